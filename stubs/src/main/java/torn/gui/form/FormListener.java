// Stand-in for the torn framework: told of a form's fields.
package torn.gui.form;

public interface FormListener {

	void fieldAdded(FormEvent e);

	void dataChanged(FormEvent e);
}
