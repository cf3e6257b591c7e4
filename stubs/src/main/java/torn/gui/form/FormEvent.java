// Stand-in for the torn framework: a field of a form was added or changed.
package torn.gui.form;

public class FormEvent {

	/** The field id of a change of the whole form. */
	public static final Object ALL_FIELDS = "*";

	private final Object fieldId;
	private final boolean userAction;

	public FormEvent(Object fieldId, boolean userAction) {
		this.fieldId = fieldId;
		this.userAction = userAction;
	}

	public Object getFieldId() {
		return fieldId;
	}

	/** Whether the user typed or chose the change, rather than the program setting it. */
	public boolean isUserAction() {
		return userAction;
	}
}
