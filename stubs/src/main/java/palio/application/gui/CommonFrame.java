// Stand-in for the palio application framework: a dialog window of the application, with its disposables.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import palio.application.util.CommonsLanguage;

import torn.util.Disposables;

public class CommonFrame extends JDialog {

	private final Disposables disposables = new Disposables();

	public CommonFrame(String title) {
		super((Frame) null, title);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
			public void windowOpened(WindowEvent e) {
				frameWasShown();
			}
		});
	}

	public Disposables getDisposables() {
		return disposables;
	}

	/** The window is placed over the component's window. */
	public void setParentFrameFromComponent(Component component) {
		setLocationRelativeTo(component == null ? null : SwingUtilities.getWindowAncestor(component));
	}

	/** The window is placed over the frame. */
	public void setParentFrame(Frame frame) {
		setLocationRelativeTo(frame);
	}

	protected void frameWasShown() {
	}

	/** What the OK button does; closes the window unless overridden. */
	public void ok() {
		close();
	}

	public JButton createOkButton() {
		JButton button = new JButton(CommonsLanguage.getText("generics.ok"));
		button.addActionListener(e -> ok());
		getRootPane().setDefaultButton(button);
		return button;
	}

	public JButton createCloseButton() {
		JButton button = new JButton(CommonsLanguage.getText("generics.close"));
		button.addActionListener(e -> close());
		return button;
	}

	public void close() {
		disposables.disposeAll();
		dispose();
	}

	/** A disposed window releases its disposables too. */
	public void dispose() {
		disposables.disposeAll();
		super.dispose();
	}

	/** Puts the tool bar over the content pane. */
	public void setToolBar(JToolBar toolBar) {
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(toolBar, BorderLayout.NORTH);
		pane.add(getContentPane(), BorderLayout.CENTER);
		setContentPane(pane);
	}
}
