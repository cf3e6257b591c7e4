// Stand-in for the torn framework: a document listener of whatever document a text component shows.
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public abstract class TextComponentDocumentHandler implements DocumentListener, PropertyChangeListener {

	public void install(JTextComponent component) {
		component.addPropertyChangeListener("document", this);
		component.getDocument().addDocumentListener(this);
	}

	public void uninstall(JTextComponent component) {
		component.removePropertyChangeListener("document", this);
		component.getDocument().removeDocumentListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (e.getOldValue() != null)
			((Document) e.getOldValue()).removeDocumentListener(this);
		if (e.getNewValue() != null)
			((Document) e.getNewValue()).addDocumentListener(this);
	}

	public void changedUpdate(DocumentEvent e) {
	}
}
