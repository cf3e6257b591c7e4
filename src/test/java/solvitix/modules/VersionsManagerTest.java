/*
 * Drives the versions manager end to end in a single test. It starts a server, logs a designer on
 * and builds a folder with an object and a privilege. It then makes versions, adds full and update
 * files to them, downloads and executes a file, and deletes files and versions. Helpers press
 * buttons with Gui.later and wait for the dialogs that follow. Attribute values come from the
 * palio context or, for versions and files, from the module's versioner environment, which is
 * reached by reflection. The static session is set inside the test, so every helper needs the test
 * to have logged on first.
 */
package solvitix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import palio.application.gui.StandardFormFrame;
import palio.application.util.BOLikeContext;
import palio.server.Servers;
import palio.server.StandInServer;

import torn.omea.framework.core.OmeaObjectId;

public class VersionsManagerTest {

	private static Session session;

	/**
	 * Creates a version with the Create a version form. It polls until the tree shows a node for
	 * it, then selects that node, so the next Add acts on this version.
	 */
	private static OmeaObjectId version(JTree versions, String name) throws Exception {
		Gui.later(Gui.actionButton("Create a version")::doClick);
		StandardFormFrame form = Gui.formDialog("Create a version");
		Gui.onEdt(() -> form.getForm().setField("name", name));
		Gui.click(form, "OK");
		OmeaObjectId version = Gui.waitForValue("the version " + name, () -> Gui.findIn(versions, name));
		Gui.select(versions, version);
		return version;
	}

	/**
	 * With from null the dialog is confirmed as it opens, which gives a full file. Otherwise the
	 * combo entry whose version name equals from is picked, giving an update from that version.
	 */
	private static void addFile(String from) throws Exception {
		Gui.later(Gui.actionButton("Add")::doClick);
		JDialog dialog = Gui.dialog("Add a file to the version");
		if (from != null)
			Gui.onEdt(() -> {
				javax.swing.JComboBox<?> versions = Gui.find(dialog, javax.swing.JComboBox.class, c -> true);
				for (int i = 0; i < versions.getItemCount(); i++)
					if (versions.getItemAt(i) != null && from.equals(attribute((OmeaObjectId) versions.getItemAt(i), "name")))
						versions.setSelectedIndex(i);
			});
		Gui.click(dialog, "OK");
	}

	/**
	 * Ids of the versions and files pools skip the palio context and are read from the
	 * versioner's. Other ids also fall back to the versioner when palio gives null, and any
	 * exception gives null.
	 */
	static Object attribute(OmeaObjectId id, String name) {
		try {
			Object found = id.getPool().getId().equals("versions") || id.getPool().getId().equals("files")
				? null : session.palio().context().get(id).getAttribute(name);
			return found != null ? found : versioner().context().get(id).getAttribute(name);
		} catch (Exception e) {
			return null;
		}
	}

	private static solvitix.types.versioner.VersionerEnvironment versioner() throws Exception {
		// Reads the private versioner field of the module that openModule returns, with access
		// forced open by setAccessible.
		java.lang.reflect.Field field = VersionsManager.class.getDeclaredField("versioner");
		field.setAccessible(true);
		return (solvitix.types.versioner.VersionerEnvironment) field.get(ModuleManager.openModule(session, "VERSIONS_MANAGER"));
	}

	/**
	 * Renames through the shared local context and commits, outside the GUI, so the next version
	 * file has a changed object to carry.
	 */
	private static void rename(OmeaObjectId object, String name) throws Exception {
		BOLikeContext context = session.palio().sharedLocalContext();
		context.getEditable(object).setAttribute("name", name);
		context.commitChanges();
	}

	@Test
	public void versionsGetFilesWhichAreDownloadedExecutedAndDeleted() throws Exception {
		Gui.newHome();
		StandInServer server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		Component window = MainFrame.getFrame(session).getContentPane();
		OmeaObjectId folder = Gui.create(session, session.palio().types.new CreateTypeAction(window), null, "Create a folder", "v", "V");
		OmeaObjectId object = Gui.create(session, session.palio().objects.new CreateObjectAction(window), folder, "Create an object", "obj", "Original");
		OmeaObjectId priv = Gui.create(session, session.palio().privs.new CreatePrivAction(window), folder, "Add a privilege", "read", "Read");
		Gui.onEdt(() -> ModuleManager.openModule(session, "VERSIONS_MANAGER"));
		JTree versions = Gui.find(MainFrame.getFrame(session), JTree.class, t -> t.isShowing());
		JTable files = Gui.find(MainFrame.getFrame(session), JTable.class, t -> t.isShowing());

		// Version 1.0 gets a full file, shown in the table as full version 1.0.
		OmeaObjectId first = version(versions, "1.0");
		addFile(null);
		Gui.waitFor("the full file", () -> files.getRowCount() == 1 && "full version 1.0".equals(files.getValueAt(0, 1)));
		OmeaObjectId second = version(versions, "1.1");
		// Made while 1.0 was selected, 1.1 has 1.0 as its parent in the versioner context.
		assertEquals(first, versioner().context().get(second).getReference("parent"));
		// The rename before the update gives the update from 1.0 to 1.1 a change to carry.
		rename(object, "Changed");
		addFile("1.0");
		Gui.waitFor("the update file", () -> files.getRowCount() == 1 && "update 1.0 \u2192 1.1".equals(files.getValueAt(0, 1)));
		Gui.onEdt(() -> files.setRowSelectionInterval(0, 0));
		// The update archive holds the changed object under sources, named by folder and object
		// codes: v and obj give sources/v.obj.txt.
		try (ZipFile zip = new ZipFile(Gui.download("Download the file"))) {
			assertTrue(Collections.list(zip.entries()).stream().anyMatch(e -> e.getName().equals("sources/v.obj.txt")));
		}

		Gui.select(versions, first);
		Gui.waitFor("the full file", () -> files.getRowCount() == 1);
		Gui.onEdt(() -> files.setRowSelectionInterval(0, 0));
		File full = Gui.download("Download the file");
		assertTrue(full.length() > 0);
		// After the full 1.0 file is downloaded, the object is renamed again and the privilege is
		// deleted by making it transitory and committing, so executing the file has changes to act
		// on.
		rename(object, "Changed again");
		BOLikeContext context = session.palio().sharedLocalContext();
		context.getEditable(priv).makeTransitory();
		context.commitChanges();
		Gui.later(Gui.actionButton("Execute")::doClick);
		StandardFormFrame execute = Gui.formDialog("Execute the version file");
		// Ticking Leave privileges alone sets the form's ignore-roles field to TRUE.
		Gui.onEdt(() -> ((javax.swing.JCheckBox) Gui.field(execute.getForm().getPane(), "Leave privileges alone")).doClick());
		Gui.onEdt(() -> assertEquals(Boolean.TRUE, execute.getForm().getField("ignore-roles")));
		Gui.click(execute, "OK");
		// Executing the 1.0 file brings the name back to Original, while with privileges left
		// alone the deleted privilege stays absent.
		Gui.waitFor("the object back as it was", () -> "Original".equals(attribute(object, "name")));
		assertNull(session.palio().context().get(priv, false));

		Gui.select(versions, second);
		Gui.waitFor("the update file", () -> files.getRowCount() == 1 && files.getValueAt(0, 1).toString().startsWith("update"));
		Gui.onEdt(() -> files.setRowSelectionInterval(0, 0));
		// Deleting the only file of 1.1 empties the table before the version itself is deleted
		// after confirmation.
		Gui.later(Gui.actionButton("Delete the file")::doClick);
		Gui.waitFor("no file", () -> files.getRowCount() == 0);
		Gui.later(Gui.actionButton("Delete the version")::doClick);
		Gui.click(Gui.dialog("Delete 1 item"), "Yes");
		Gui.waitFor("one version", () -> versions.getRowCount() == 1);

		// Counts the server's files before trying an update from 1.2, which has no full file; the
		// error dialog ends the attempt, and the count must not change.
		int before = Servers.count(server, "portal", "files");
		version(versions, "1.2");
		version(versions, "1.3");
		addFile("1.2");
		Gui.click(Gui.dialog("The version to update from has no full file"), "OK");
		assertEquals(before, Servers.count(server, "portal", "files"));
	}
}
