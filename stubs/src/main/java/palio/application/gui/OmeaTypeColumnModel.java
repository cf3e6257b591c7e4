// Stand-in for the palio application framework: the columns of a table of a type's objects.
package palio.application.gui;

import javax.swing.table.TableCellRenderer;

import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.DefaultColumns;

public class OmeaTypeColumnModel extends DefaultColumns<OmeaObjectId> {

	private final OmeaType type;

	public OmeaTypeColumnModel(OmeaType type) {
		this.type = type;
	}

	public OmeaTypeColumnModel(OmeaType type, ObjectSpace space) {
		this(type);
	}

	public void addKey(String title, Class<?> keyClass) {
		add(title, type.key(keyClass), keyClass);
	}

	public void addKey(String title, int minWidth, int preferredWidth, int maxWidth, Class<?> keyClass) {
		add(title, minWidth, preferredWidth, maxWidth, type.key(keyClass), keyClass);
	}

	public void addAttribute(String title, String attribute, Class<?> attributeClass) {
		add(title, type.attribute(attribute), attributeClass);
	}

	/** A column of the referenced objects, shown by the renderer. */
	public void addReference(String title, String reference, TableCellRenderer renderer) {
		add(title, type.reference(reference), renderer, OmeaObjectId.class);
	}
}
