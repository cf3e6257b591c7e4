package solvitix.editor;

import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;

import solvitix.Gui;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

/**
 * The Objects module of a session, opened in the session's window as the user opens it, and what the
 * editor tests do in it.
 */
public class EditorBench {

	final ObjectManager manager;
	final ObjectContentEditor editor;
	final JFrame frame;

	EditorBench(Session session) {
		manager = (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER");
		editor = manager.getContentEditor();
		frame = MainFrame.getFrame(session);
	}

	JEditorPane text() {
		return (JEditorPane) editor.getEditor().getTextComponent();
	}

	JMenu menu(String title) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			if (title.equals(frame.getJMenuBar().getMenu(i).getText()))
				return frame.getJMenuBar().getMenu(i);
		throw new AssertionError("no menu " + title);
	}

	/** Shows the object in the module, as the navigator does, and waits for the editor to show it. */
	void open(OmeaObjectId id) throws Exception {
		Gui.onEdt(() -> manager.showItem(id));
		Gui.waitFor("the editor of " + id, () -> id.equals(text().getClientProperty("content")));
	}

	/** Types the text into the editor as keys: Enter, Tab, Home and Insert as their keys, the rest typed. */
	void type(String keys) throws Exception {
		JEditorPane text = text();
		for (char c : keys.toCharArray())
			Gui.onEdt(() -> {
				int code = c == '\n' ? KeyEvent.VK_ENTER : c == '\t' ? KeyEvent.VK_TAB : c == '\u0001' ? KeyEvent.VK_HOME : c == '\u0002' ? KeyEvent.VK_INSERT : 0;
				if (code != 0)
					key(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
				if (code == 0 || code == KeyEvent.VK_ENTER)
					key(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			});
		Gui.onEdt(() -> { });
	}

	/** Presses a key with modifiers in the editor. */
	void press(int code, int modifiers) throws Exception {
		Gui.onEdt(() -> key(new KeyEvent(text(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Gives the key to the editor as if it had the focus. */
	private void key(KeyEvent e) {
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(text(), e);
	}

	/** Creates an object of the type with the source in the folder, in the session's data. */
	public static OmeaObjectId createObject(Session session, OmeaObjectId folder, String code, long type, String content) throws Exception {
		TransactionContext transaction = new TransactionContext(session.palio().context());
		OmeaObject object = transaction.newTransitoryObject(Queries.all(PalioMetaData.objects()));
		object.makePermanent();
		object.setAttribute("code", code);
		object.setAttribute("name", code);
		object.setReference("type", folder);
		object.setReference("object-type", PalioMetaData.objectTypes().getObjectId(type));
		transaction.commit();
		transaction = new TransactionContext(session.palio().context());
		transaction.getEditable(PalioMetaData.getInstance().getPool("object tags").getObjectId(object.getId().getKey())).setAttribute("content", content);
		transaction.commit();
		return object.getId();
	}

	/** Creates a folder in the parent folder, or at the top for null, in the session's data. */
	public static OmeaObjectId createFolder(Session session, OmeaObjectId parent, String code) throws Exception {
		TransactionContext transaction = new TransactionContext(session.palio().context());
		OmeaObject folder = transaction.newTransitoryObject(Queries.all(PalioMetaData.types()));
		folder.makePermanent();
		folder.setAttribute("code", code);
		folder.setAttribute("name", code);
		folder.setReference("parent", parent);
		transaction.commit();
		return folder.getId();
	}
}
