// Stand-in for the torn framework: a form listener that does nothing until overridden.
package torn.gui.form;

public class FormAdapter implements FormListener {

	public void fieldAdded(FormEvent e) {
	}

	public void dataChanged(FormEvent e) {
	}
}
