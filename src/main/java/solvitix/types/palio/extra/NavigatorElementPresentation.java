/*
 * Supplies the icon, hint, title and secondary info shown for objects of one Omea type, plus a
 * read-only function model exposing the title. The constructor passes the code, name and
 * description functions to connectToFunction and registers on the code-priority setting, whose
 * content changes mark every object changed. Title and info read that setting on each call, so one
 * shows the code and the other the name, and a change of the setting swaps them.
 */
package solvitix.types.palio.extra;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.utils.JavaUtils;

/**
 *	Redefiniuje podstawowe podpowiedzi dla niektórych obiektów typu palio-object
 *	tak aby zawierały kod i nazwę.
 *
 */
public class NavigatorElementPresentation extends MatrixPresentation<OmeaObjectId>
	implements ConfigurationListener
{
	/**
	 * Read only by getHint; the title and info use the code and name functions instead.
	 */
	private final ObjectFunctionModel<OmeaObjectId,String> descriptionFunction;
	private final ObjectFunctionModel<OmeaObjectId,String> codeFunction;
	private final ObjectFunctionModel<OmeaObjectId,String> nameFunction;
	private final ImageIcon icon;
			
	/**
	 * The code function comes from the caller, while name and description are looked up as "name"
	 * and "description" attributes of the given type.
	 */
	public NavigatorElementPresentation(OmeaType type, ImageIcon icon,
		ObjectFunctionModel<OmeaObjectId,String> codeFunction)
	{
		super(type.space());
		
		this.icon = icon;
		this.descriptionFunction = type.attribute("description", String.class);
		this.codeFunction = codeFunction;
		this.nameFunction = type.attribute("name", String.class);
		connectToFunction(codeFunction);
		connectToFunction(nameFunction);
		connectToFunction(descriptionFunction);
		
		// Without this registration, toggling code priority would not mark objects changed and
		// would not cause titles and info to be recomputed.
		DesignerConfiguration.codePriority().addConfigurationListener(this);
	}
	
	
	public Icon getIcon(OmeaObjectId object) throws ResultUnavailableException {
		return icon;
	}

	public String getHint(OmeaObjectId object) throws ResultUnavailableException {
		// A hint from the superclass takes precedence; only when it is null is a hint built from
		// the object's key and description.
		if (super.getHint(object) != null) return super.getHint(object);
		String description = descriptionFunction.getResult(object);
		// The cast requires ids from a SimplePool; any other id type throws ClassCastException.
		// With key 42 and description "Main" the hint is "ID: 42. Main"; with an empty description
		// it is "ID: 42".
		Object key = ((SimplePool.Id)object).getKey();
		return JavaUtils.isEmpty(description) ? "ID: " + key :
			"ID: " + key + ". " + description;
	}

	/**
	 * With code priority on, the title is the code and getInfo returns the name; with it off the
	 * two are swapped.
	 */
	public String getTitle(OmeaObjectId object) throws ResultUnavailableException {
		return DesignerConfiguration.codePriority().get() ?
			codeFunction.getResult(object) : nameFunction.getResult(object);
	}
	public String getInfo(OmeaObjectId object) throws ResultUnavailableException {
		return DesignerConfiguration.codePriority().get() ?
			nameFunction.getResult(object) : codeFunction.getResult(object);
	}
	
	/**
	 * Any content change of the code-priority element may alter every title and info string, so
	 * all objects are reported changed.
	 */
	public void contentChanged(Configuration.Element source) {
		allObjectsChanged();
	}
	public void childAdded(Configuration.Element parent, Configuration.Element child) {
	}
	public void childRemoved(Configuration.Element parent, Configuration.Element child) {
	}
	
	private ObjectFunctionModel<OmeaObjectId,String> extractedTitle;
	/**
	 * Built on first call and cached, so every caller shares one model instance.
	 */
	public ObjectFunctionModel<OmeaObjectId,String> extractTitle() {
		if(extractedTitle==null) {
			extractedTitle = new ObjectFunctionModel<OmeaObjectId,String>() {
				public ObjectSpace getParameterSpace() {
					return Spaces.anything;
				}
				public boolean isEditable() {
					return false;
				}
				public String getResult(OmeaObjectId object) throws ResultUnavailableException {
					return NavigatorElementPresentation.this.getTitle(object);
				}
				// Ignored, which matches isEditable returning false.
				public void updateResult(OmeaObjectId object, Object value) {
				}
	
				public ObjectTransferState getObjectTransferState() {
					return NavigatorElementPresentation.this.getObjectTransferState();
				}
				public void addObjectTransferListener(ObjectTransferListener l) {
					NavigatorElementPresentation.this.addObjectTransferListener(l);
				}
				public void removeObjectTransferListener(ObjectTransferListener l) {
					NavigatorElementPresentation.this.removeObjectTransferListener(l);
				}
				// The title may come from either the code or the name, so listeners are attached
				// to both functions.
				public void addObjectChangesListener(
					ObjectChangesListener<? super OmeaObjectId> l)
				{
					NavigatorElementPresentation.this.codeFunction.addObjectChangesListener(l);
					NavigatorElementPresentation.this.nameFunction.addObjectChangesListener(l);
				}
				public void removeObjectChangesListener(
					ObjectChangesListener<? super OmeaObjectId> l)
				{
					NavigatorElementPresentation.this.codeFunction.removeObjectChangesListener(l);
					NavigatorElementPresentation.this.nameFunction.removeObjectChangesListener(l);
				}
			};
		}
		return extractedTitle;
	}
}
