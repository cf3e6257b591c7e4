/*
 * Shows the project's schemas, the elements of the selected one and its diagram, and keeps the
 * three in step. Picking a holder in the selector runs show, which points the navigator at the
 * holder, starts loading it if needed, and puts the schema or a label into the diagram. Picking an
 * element in the navigator selects its holder and then activates the element in the schema. The
 * project reports schemas opened, closed and stored through the listener methods at the end, which
 * refresh the diagram. The menu bar joins the selector's file items, GIF and XML export, and
 * template choices.
 */
package solvitix.modules.schema;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import solvitix.main.Module;
import solvitix.modules.schema.io.StorageHandler;
import solvitix.modules.schema.main.ElementNavigator;
import solvitix.modules.schema.main.SchemaSelector;
import solvitix.modules.schema.project.DefaultSchemaProject;
import solvitix.modules.schema.project.ProjectListener;
import solvitix.modules.schema.project.SchemaHolder;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.schema.Element;
import torn.schema.Schema;
import torn.schema.SymbolLibrary;
import torn.schema.Template;
import torn.schema.util.DefaultSchema;

/**
 * The database schemas module: the schemas of the project (from disc, from the server's repository and
 * new ones), the elements of the selected schema and its diagram. Picking an element in the diagram or
 * among the elements picks it in the other.
 */
public final class SchemaManager extends Module implements ProjectListener {
	
	/**
	 * These are the radio items of the templates menu, in order. Null is the item that shows
	 * everything, so it starts selected while template is still null.
	 */
	private static final Template[] TEMPLATES = {
		null,
		new Template(Language.getText("schema.template.columns"), "column"),
		new Template(Language.getText("schema.template.names"))
	};
	
	private final DefaultSchemaProject project;
	private final SchemaSelector selector;
	private final ElementNavigator navigator;
	/**
	 * The viewport holds either the schema itself, which is a Component, or a centred label.
	 */
	private final JScrollPane diagram = new JScrollPane();
	/**
	 * This is the template last picked in the menu; a menu bar built later marks its item as
	 * selected.
	 */
	private Template template = null;
	
	public SchemaManager(Session session) {
		super(session, "SCHEMA_MANAGER", Language.getText("schema.module-title"));
		// The project gets this module and a "database" symbol library before the selector and
		// navigator are built on it.
		project = new DefaultSchemaProject(this);
		project.openLibrary("database", new SymbolLibrary("database", "table", "reference"));
		// Registering here routes opening, closing and storing of schemas back to schemaOpened,
		// schemaClosed and schemaStored.
		project.addProjectListener(this);
		selector = SchemaSelector.create(project);
		navigator = new ElementNavigator(project);
		// The selector's items are schema holders, so next is cast to one; show also accepts null
		// when nothing is selected.
		selector.addObjectSelectionListener((previous, next) -> show((SchemaHolder)next));
		// Only Element selections are followed; anything else the navigator selects is ignored.
		navigator.addObjectSelectionListener((previous, next) -> {
			if (next instanceof Element) selectElement((Element)next);
		});
	}
	
	public Container createContentPane() {
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, selector.getPane(), navigator.getPane());
		// The selector and the element list share extra height equally.
		left.setResizeWeight(0.5);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, diagram);
		// The left column starts 250 pixels wide.
		split.setDividerLocation(250);
		// This fills the diagram for whatever is already selected when the pane is built.
		show(selectedHolder());
		return split;
	}
	
	public void requestFocus() {
		selector.getControl().requestFocusInWindow();
	}
	
	public Component[] createMenuBar() {
		JMenu schemas = new JMenu(Language.getText("schema.menu"));
		selector.createFileMenu(schemas.getPopupMenu());
		schemas.addSeparator();
		schemas.add(exportItem(StorageHandler.StorageType.GIF, "gif"));
		schemas.add(exportItem(StorageHandler.StorageType.XML, "xml"));
		JMenu templates = new JMenu(Language.getText("schema.menu.template"));
		ButtonGroup group = new ButtonGroup();
		for (final Template each : TEMPLATES) {
			JMenuItem item = new JRadioButtonMenuItem(each == null ? Language.getText("schema.template.all") : each.getName(), each == template);
			// Storing the pick in template and handing it to the project happen together; each is
			// captured per item.
			item.addActionListener(e -> project.setActiveTemplate(template = each));
			group.add(item);
			templates.add(item);
		}
		return new Component[] { schemas, templates };
	}
	
	private JMenuItem exportItem(final StorageHandler.StorageType type, final String extension) {
		// The text keys come from the extension: "gif" gives "schema.export.gif" for the title and
		// "schema.export.gif-file" for the file text.
		final String title = Language.getText("schema.export." + extension);
		JMenuItem item = new JMenuItem(title);
		item.addActionListener(e -> {
			// A holder that is selected but not yet loaded also has no schema, so it gets the same
			// error as no selection.
			if (getSelectedSchema() == null)
				Messages.showErrorMessage(CommonsLanguage.getText("generics.select-anything"));
			else
				StorageHandler.executeStorageTask(project, type, title, extension, Language.getText("schema.export." + extension + "-file"));
		});
		return item;
	}
	
	private SchemaHolder selectedHolder() {
		return (SchemaHolder)selector.getSelectedItem();
	}
	
	/**
	 * The search compares by identity and returns null when no holder of the project has this
	 * schema.
	 */
	private SchemaHolder holderOf(Schema schema) {
		for (SchemaHolder holder : project.getSchemas().getObjects())
			if (holder.getSchema() == schema) return holder;
		return null;
	}
	
	/** Shows the schema of the holder (loaded first when it is not) with its elements. */
	private void show(SchemaHolder holder) {
		if (holder == null) navigator.stopEditing();
		else navigator.startEditing(holder);
		// Loading starts only for an EMPTY holder with a disc or repository file (canBeLoaded).
		if (holder != null && holder.canBeLoaded())
			project.startOpening(holder);
		// With no holder the label asks for a schema; a holder that has no schema yet shows the
		// loading label.
		Schema schema = holder == null ? null : holder.getSchema();
		diagram.setViewportView(schema != null ? (Component)schema : 
			new JLabel(Language.getText(holder == null ? "schema.ui.choose-schema" : "schema.ui.loading"), JLabel.CENTER));
	}
	
	public DefaultSchemaProject getProject() {
		return project;
	}
	
	public Schema getSelectedSchema() {
		SchemaHolder holder = selectedHolder();
		return holder == null ? null : holder.getSchema();
	}
	
	/** Picks the element in its schema, which is selected first. */
	public void selectElement(Element element) {
		// The holder is selected first so its schema is the one shown before the element becomes
		// active. An element whose schema is in no holder is still activated.
		SchemaHolder holder = holderOf(element.getSchema());
		if (holder != null && holder != selectedHolder())
			selector.setSelectedItem(holder);
		((DefaultSchema)element.getSchema()).setActiveElement(element);
	}
	
	public void schemaOpened(Schema schema) {
		SchemaHolder holder = holderOf(schema);
		// If the holder is already selected the selection does not change, so show is called
		// directly. Otherwise selecting it lets the constructor's selector listener show it.
		if (holder == selectedHolder()) show(holder);
		else selector.setSelectedItem(holder);
	}
	
	public void schemaClosed(Schema schema) {
		// The closed schema may be the one shown, so the current selection is shown again.
		show(selectedHolder());
	}
	
	public void schemaStored(Schema schema) {
		diagram.repaint();
	}
}
