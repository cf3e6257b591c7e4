/*
 * Keeps, for each schema the user edits, a sorted list of its elements that carry a "name"
 * property, and shows the list for the current schema through the wrapped selector. startEditing
 * builds a schema's set model and list selector on first use, then registers for schema events.
 * Element and property events add elements to the model or remove them as "name" appears or
 * disappears. schemaClosed detaches all listeners and drops the cached model and selector.
 */
package solvitix.modules.schema.main;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JScrollPane;

import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.ProjectListener;
import solvitix.modules.schema.project.SchemaHolder;

import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SwitchableSelector;
import torn.omea.gui.swing.SwingModels;
import torn.schema.Element;
import torn.schema.Properties;
import torn.schema.Schema;
import torn.schema.SchemaException;
import torn.schema.event.PropertiesEvent;
import torn.schema.event.PropertiesListener;
import torn.schema.event.SchemaListener;
import torn.schema.util.InteractionMode;
import torn.util.VetoException;

/**
* Nawigator po elementach schematu.
* Nasłuchuje zmian w schematach oraz we własnościach ich elementów i na tej podstawie
* aktualizuje listę elementów posiadających własność "name".
*/
public class ElementNavigator extends SwitchableSelector implements Editor,ProjectListener,SchemaListener,PropertiesListener
{
/**
 * Both maps are filled together in startEditing and cleared together in schemaClosed, so a schema
 * has a selector exactly when it has a model.
 */
private final Map<Schema,Selector> selectors=new HashMap<Schema,Selector>();
private final Map<Schema,StaticSetModel<Element>> models=new HashMap<Schema,StaticSetModel<Element>>();

/**
 * The last holder passed to startEditing, kept even when its schema is not loaded, so schemaOpened
 * can build the view later.
 */
private SchemaHolder currentSchemaHolder=null;

public ElementNavigator(DefaultSchemaProject project)
{			
	// Only project events are subscribed here; schema listeners are added per schema when it is
	// first edited.
	project.addProjectListener(this);
}

/** element dodano do schematu schema */
public void elementAdded(Schema schema,Element element)
{
	Properties properties=element.getProperties();
	// The listener is added to every element, named or not, so a later propertyAdded for "name"
	// can bring it into the list.
	properties.addPropertiesListener(this);
	// The model exists here because the schema listener is registered only after the model is
	// stored in startEditing.
	StaticSetModel<Element> model=models.get(schema);
	if(properties.containsProperty("name")) 
		model.addObject(element);		
}

/** element usunięto ze schematu schema */
public void elementRemoved(Schema schema,Element element)
{
	Properties properties=element.getProperties();
	properties.removePropertiesListener(this);
	StaticSetModel<Element> model=models.get(schema);
	model.removeObject(element);
}

/** zmiana aktywnego elementu. */
public void focusChanged(Schema schema)
{	     
	try
	{
		Element element=schema.getActiveElement();
		// A veto on the new selection is swallowed so the schema's own focus change is not
		// disturbed.
		setSelectedItem(element);        
	}
	catch(VetoException ex)
	{}
}

/** zmiana zaznaczonych elementów. */
public void selectionChanged(Schema schema,Element element) {}

/** zmiana trybu interakcji - ignorowana. */
public void interactionModeChanged(Schema schema,InteractionMode before,InteractionMode now) {}
	
/** zmiana wartości własności "name" odświeża tytuł elementu. */
public void propertyChanged(PropertiesEvent e)
{   
 	if(e.getProperty().equals("name")) 
	{
		Element element=(Element)e.getSource();
		// Only the shown title is refreshed; membership does not change when the value changes.
		title.objectChanged(element);
	}
}

/** dodanie własności "name" dodaje element do modelu schematu. */
public void propertyAdded(PropertiesEvent e)
{
	if(e.getProperty().equals("name")) 
	{
		Element element=(Element)e.getSource();
		models.get(element.getSchema()).addObject(element);
	}
}

/** usunięcie własności "name" usuwa element z modelu schematu. */
public void propertyRemoved(PropertiesEvent e)
{   
 	if(e.getProperty().equals("name")) 
	{
		Element element=(Element)e.getSource();
		models.get(element.getSchema()).removeObject(element);            	
	}
}

/** zmiana wartości wszystkich własności (inna postać zdarzenia propertyAdded/propertyRemoved). */
public void propertiesChanged(PropertiesEvent e)
{
	Element element=(Element)e.getSource();
	// The event does not say which property changed, so every title is refreshed and membership is
	// recomputed from the current properties.
	title.allObjectsChanged();
	if(element.getProperties().containsProperty("name"))
		models.get(element.getSchema()).addObject(element);
	else
		models.get(element.getSchema()).removeObject(element);
}

public void schemaOpened(Schema schema)
{
	// Identity comparison: only the schema of the held holder is rebuilt, covering the case where
	// startEditing ran while that schema was still null.
	if(currentSchemaHolder!=null && schema==currentSchemaHolder.getSchema()) startEditing(currentSchemaHolder);
}

public void schemaClosed(Schema schema)
{
	schema.removeSchemaListener(this);
	// Elements still in the schema lose the listener that startEditing or elementAdded attached.
	for(Element element : schema.getElements()) element.getProperties().removePropertiesListener(this);
	selectors.remove(schema);
	StaticSetModel<Element> elements=models.remove(schema);
	// Emptying the detached model clears any list still bound to it.
	if(elements!=null) elements.setEmptyContent();
}

public void schemaStored(Schema schema) {}

public void startEditing(Object item)
{
	// Other items leave the current holder and the shown list unchanged.
	if(!(item instanceof SchemaHolder))return;
	currentSchemaHolder=(SchemaHolder)item;

	Schema schema=currentSchemaHolder.getSchema();			
	if(schema!=null)
	{
		Selector selector=selectors.get(schema);
		// A cached selector is reused, so returning to a schema keeps its list instead of
		// rebuilding it.
		if(selector==null)
		{
			StaticSetModel<Element> elements=new StaticSetModel<Element>(Spaces.javaClass(Element.class));
			for(Element element : schema.getElements()) 
			{
				Properties properties=element.getProperties();
				properties.addPropertiesListener(this);
				if(properties.containsProperty("name")) 
					elements.addObject(element);
			}
			selector=create(elements);
			selectors.put(schema,selector);			
			models.put(schema,elements);
			// Registered last, after the model is in the map, because the callbacks look it up
			// without a null check.
			schema.addSchemaListener(this);			
		}
		setWrappedSelector(selector);	
	}
	else
	{
		// With no schema loaded, nothing is shown until schemaOpened reports it.
		setWrappedSelector(null);
	}	
}

public void stopEditing()
{	
	currentSchemaHolder=null;
	setWrappedSelector(null);	
}

public void cancelEditing() throws VetoException
{
	stopEditing();
}

/**
 * Shared by all schemas; reads the "name" value and turns a SchemaException into an unavailable
 * result with access variant.
 */
private static final DynamicFunction<Element,String> title=new DynamicFunction<Element,String>()
{
	public ObjectSpace getParameterSpace() {return Spaces.javaClass(Element.class);}

	public String getResult(Element object) throws ResultUnavailableException
	{
		try
		{
			return (String)object.getProperties().getValue("name");
		}
		catch(SchemaException ex)
		{
			throw new ResultUnavailableException(ResultUnavailableException.Variant.NO_ACCESS,ex);
		}		
	}
};

/**
 * One static presentation serves every list, taking its title from the shared function and its
 * icon from the element.
 */
private static final MatrixPresentation<Element> presentation=new MatrixPresentation<Element>(Spaces.javaClass(Element.class));
static
{
	presentation.setTitle(title);
	presentation.setIcon(new DynamicFunction<Element,Icon>()
	{
		public ObjectSpace getParameterSpace() {return Spaces.javaClass(Element.class);}
		public Icon getResult(Element object) throws ResultUnavailableException {return object.getIcon();}
	});	
}

private static Selector create(ObjectSetModel<Element> elements)
{
	// Entries are sorted ascending by their title.
	SetBasedListModel<Element> list=new SetBasedListModel<Element>(elements,title,Comparators.default_ascending);
	JList jList=new JList(SwingModels.createList(list,presentation));	
	jList.setCellRenderer(SwingModels.createListRenderer(presentation));	
	return new ListSelector(jList,new JScrollPane(jList),list,null);
}

}
