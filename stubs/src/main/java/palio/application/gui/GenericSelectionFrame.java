// Stand-in for the palio application framework: a window to choose an item of a selector.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import palio.application.util.Messages;
import palio.application.util.CommonsLanguage;

import torn.omea.gui.selectors.Selector;

public class GenericSelectionFrame extends SelectionFrame {

	private final Selector<?> selector;

	public GenericSelectionFrame(Selector<?> selector, String title) {
		super(title, true);
		this.selector = selector;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(createOkButton());
		buttons.add(createCancelButton());
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(selector.getPane());
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		pack();
	}

	public void ok() {
		Object item = selector.getSelectedItem();
		if (item == null) {
			Messages.showErrorMessage(CommonsLanguage.getText("generics.select-anything"));
			return;
		}
		select(item);
		close();
	}
}
