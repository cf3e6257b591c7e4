// Stand-in for the torn framework: one field of a form, its component and its value.
package torn.gui.form;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class FormField {

	private final String id;
	private final String label;
	final List<FieldValidator> validators = new ArrayList<FieldValidator>();

	protected FormField(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The component shown, or null for an invisible field. */
	public abstract JComponent getComponent();

	public abstract Object getContents();

	public abstract void setContents(Object value);
}
