// Stand-in for the torn framework: a form of named fields.
package torn.gui.form;

import java.util.Collection;

import javax.swing.JComponent;

import torn.util.ValidationException;

public interface Form {

	Object getField(Object id);

	void setField(String id, Object value);

	Collection<String> getFields();

	JComponent getPane();

	/** Takes the values shown as the form's whole content: the listeners hear of all fields. */
	void acceptContents();

	void addFieldValidator(String id, FieldValidator validator);

	/** Runs every field's validators; the first refusal names its field. */
	void validateContents() throws ValidationException;

	void setDefaultField(String id);

	void focusDefaultField();
}
