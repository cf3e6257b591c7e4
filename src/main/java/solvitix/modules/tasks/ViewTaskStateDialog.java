/*
 * A modal dialog built and shown by its constructor shows a running task's thread. It has a label
 * with the thread's state, the stack one "at" line a frame in a read-only scrolling text area, and
 * a Close button. The constructor returns only after the dialog is closed.
 */
package solvitix.modules.tasks;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

/**
 * Shows the state of a running task: its thread's state and stack.
 */
public class ViewTaskStateDialog extends JDialog
{
	public ViewTaskStateDialog(Frame owner, Long taskId, Thread.State state, StackTraceElement[] stackTrace)
	{
		// The task id fills the parameter of the title text.
		super(owner, Language.getText("tasks.state-title", taskId), true);
		StringBuilder stack = new StringBuilder();
		for (StackTraceElement element : stackTrace)
			stack.append("at ").append(element).append('\n');
		// The text area asks for 16 rows and 60 columns; longer stacks scroll.
		JTextArea trace = new JTextArea(stack.toString(), 16, 60);
		trace.setEditable(false);
		JButton close = new JButton(CommonsLanguage.getText("generics.close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		JPanel pane = new JPanel(new BorderLayout(4, 4));
		pane.setBorder(Borders.empty8Pixels);
		pane.add(new JLabel(Language.getText("tasks.thread-state", state)), BorderLayout.NORTH);
		pane.add(new JScrollPane(trace));
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
