/*
 * Builds four tabs from the session's environment: patches, the history of changes, the tasks
 * split under their groups, and the global parameters, all read-only for a session without the
 * designer role. Other modules navigate here through showElementHistory and showItem, which rely
 * on the content pane already being made.
 */
package solvitix.modules.projects;

import java.awt.Container;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.Navigable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * The project module: the portal's patches, the designers' history of changes,
 * the tasks with their groups, and the global parameters.
 */
public class ProjectManager extends Module implements Navigable {

	private final JTabbedPane tabs = new JTabbedPane();
	private Container history;
	private Selector<OmeaObjectId> groups, tasks;
	private JSplitPane tasksPane;

	public ProjectManager (Session session) {
		super(session, "PROJECT_MANAGER", Language.getText("projects.module-title"));
	}

	public Container createContentPane () {
		PalioEnvironment palio = session.palio();
		boolean readOnly = !session.hasRoles(false, "designer");
		tabs.addTab(palio.patches.lang("title"), palio.patches.createSelector(true).getPane());
		history = palio.history.createSelector().getPane();
		tabs.addTab(palio.history.lang("title"), history);
		groups = palio.taskGroups.createSelectionPane(true, readOnly);
		// The tasks pane is built on the groups selector, so that selecting a group decides which
		// tasks are listed.
		tasks = palio.tasks.createSelectionPane(groups, readOnly);
		tasksPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, groups.getPane(), tasks.getPane());
		tabs.addTab(palio.tasks.lang("title"), tasksPane);
		tabs.addTab(palio.globals.lang("title"), palio.globals.createSelectionPane(readOnly).getPane());
		return tabs;
	}

	public void requestFocus () {
		tabs.requestFocusInWindow();
	}

	/**
	 * Shows the history of the element's changes.
	 */
	public void showElementHistory (OmeaObjectId id) {
		session.palio().history.showObjectHistory(id);
		// The history tab exists only after createContentPane; before that the history is still
		// filtered but no tab is selected.
		if (history != null)
			tabs.setSelectedComponent(history);
	}

	/**
	 * Shows the task in the tasks tab, its group chosen.
	 */
	public void showItem (Object item) {
		try {
			// Selects the task's group first, so that the task list holds the task before it is
			// selected.
			groups.setSelectedItem(session.palio().context().get((OmeaObjectId) item).getReference("group"));
			tasks.setSelectedItem(item);
		} catch (OmeaException | VetoException e) {
			Messages.showErrorMessage(e);
		}
		// Runs even after an error, so the tasks tab is shown either way.
		tabs.setSelectedComponent(tasksPane);
	}
}
