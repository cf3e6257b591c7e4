// Stand-in for the palio application framework: a component with its models' transfer state under it:
// nothing while they are ready, a line of text while they wait or after they failed.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;

import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;

public class ObjectTransferBorder extends JPanel {

	private final ObjectTransferModel transfer;
	private final JLabel state = new JLabel();

	public ObjectTransferBorder(Component inner, ObjectTransferModel transfer) {
		super(new BorderLayout());
		this.transfer = transfer;
		add(inner);
		add(state, BorderLayout.SOUTH);
		state.setForeground(Color.RED.darker());
		transfer.addObjectTransferListener(m -> SwingUtilities.invokeLater(this::showState));
		showState();
	}

	private void showState() {
		ObjectTransferState now = transfer.getObjectTransferState();
		state.setVisible(now != ObjectTransferState.READY);
		state.setText(now == ObjectTransferState.WAITING ? CommonsLanguage.getText("transfer.waiting")
			: CommonsLanguage.getText("transfer.failed", transfer.getTransferError()));
	}
}
