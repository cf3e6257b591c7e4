// Stand-in for the palio application framework: background work whose owner shows a wait cursor and
// the progress text as its tool tip while it runs.
package palio.application.util;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import torn.omea.utils.BackgroundProcess;

public abstract class MonitoredBackgroundProcess extends BackgroundProcess {

	private final Component owner;
	private final String progress;

	public MonitoredBackgroundProcess(String name, boolean modal, Component owner, String progress) {
		super(name);
		this.owner = owner;
		this.progress = progress;
	}

	public void start() {
		monitor(true);
		super.start();
	}

	protected void processFinished() {
		SwingUtilities.invokeLater(() -> monitor(false));
	}

	private void monitor(boolean running) {
		if (owner == null)
			return;
		owner.setCursor(running ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
		if (owner instanceof JComponent)
			((JComponent) owner).setToolTipText(running ? progress : null);
	}

	/** Runs on the event thread. */
	public void executeGUI_anyway(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Runs on the event thread unless the process was cancelled by then. */
	public void executeGUI_ifNotCancelled(final Runnable runnable) {
		SwingUtilities.invokeLater(() -> {
			if (!isCanceled())
				runnable.run();
		});
	}
}
