// Stand-in for the palio application framework: a window in which the user chooses an item; the choice
// goes to the selection delegate.
package palio.application.gui;

import javax.swing.JButton;

import palio.application.util.CommonsLanguage;

import torn.delegate.SelectionDelegate;

public abstract class SelectionFrame extends CommonFrame {

	protected SelectionDelegate selectionDelegate;

	public SelectionFrame(String title, boolean modal) {
		super(title);
		setModal(modal);
	}

	public void setSelectionDelegate(SelectionDelegate delegate) {
		selectionDelegate = delegate;
	}

	/** Hands the item to the delegate. */
	public void select(Object item) {
		if (selectionDelegate != null)
			selectionDelegate.objectSelected(item);
	}

	public JButton createCancelButton() {
		JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancel.addActionListener(e -> cancel());
		return cancel;
	}

	public abstract void ok();

	public void cancel() {
		close();
	}
}
