package solvitix.editor;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import solvitix.Gui;
import solvitix.gui.GenericComponents;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;

import palio.application.gui.Borders;
import palio.application.session.DefaultSessionSource;
import palio.server.StandInServer;
import palio.services.designer.PalioMetaData;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.selectors.Selector;

/**
 * The object editor built as ObjectManager builds it: an ObjectEditContext, the objects' selector, the
 * ObjectContentEditor beside it and its menus, in a window of its own.
 */
public class EditorBench {

	final Session session;
	final ObjectEditContext editContext;
	final Selector<OmeaObjectId> selector;
	final ObjectContentEditor editor;
	final JFrame frame = new JFrame("objects");
	final List<String> browsed = new ArrayList<String>();
	final List<String> storageErrors = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	EditorBench(Session session) {
		this.session = session;
		editContext = new ObjectEditContext(session, (item, type, e) -> storageErrors.add(e.getMessage()));
		selector = GenericComponents.createDefaultListSelector(session.palio(), session.palio().objects.all(), false);
		editor = new ObjectContentEditor(session, selector, editContext,
			(type, id) -> type + " " + id, (type, id) -> browsed.add(type + " " + id), false);
		JMenuBar bar = new JMenuBar();
		bar.add(GUIUtils.createMenu("Object", new Object[] { action("Save", () -> editContext.saveChanges(selector.getSelectedItem())),
			action("Save all", editContext::saveAllChanges), action("Cancel changes", () -> editContext.revokeChanges(selector.getSelectedItem(), null)),
			editor.getActionMap().get("export-content-to-file"),
			editor.getActionMap().get("import-content-from-file") }));
		bar.add(editor.createEditMenu("Edit"));
		bar.add(GUIUtils.createMenu("Search", editor.getSearchActions(false)));
		bar.add(editor.createCustomizeMenu("Customize"));
		frame.setJMenuBar(bar);
		editor.setBorder(Borders.empty);
		javax.swing.JSplitPane split = (javax.swing.JSplitPane) GenericComponents.createSelectorEditorPane(selector, editor, 0.3f);
		split.setDividerLocation(200);
		frame.setContentPane(split);
		frame.pack();
		frame.setVisible(true);
	}

	interface Body {
		void run() throws Exception;
	}

	/** An action of the Object menu, as ObjectManager has them. */
	private static javax.swing.Action action(String name, Body body) {
		return new javax.swing.AbstractAction(name) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					body.run();
				} catch (Exception ex) {
					palio.application.util.Messages.showErrorMessage(ex);
				}
			}
		};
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

	/** Selects the object, as the user does in the navigator, and waits for the editor to show it. */
	void open(OmeaObjectId id) throws Exception {
		Gui.waitFor("the editor of " + id, () -> {
			try {
				selector.setSelectedItem(id);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return id.equals(text().getClientProperty("content"));
		});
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

	/** Creates an object of the type with the source, in the session's data. */
	static OmeaObjectId createObject(Session session, String code, long type, String content) throws Exception {
		TransactionContext transaction = new TransactionContext(session.palio().context());
		OmeaObject object = transaction.newTransitoryObject(Queries.all(PalioMetaData.objects()));
		object.makePermanent();
		object.setAttribute("code", code);
		object.setAttribute("name", code);
		object.setReference("object-type", PalioMetaData.objectTypes().getObjectId(type));
		transaction.commit();
		transaction = new TransactionContext(session.palio().context());
		transaction.getEditable(PalioMetaData.getInstance().getPool("object tags").getObjectId(object.getId().getKey())).setAttribute("content", content);
		transaction.commit();
		return object.getId();
	}

	/** By hand: java ... solvitix.editor.EditorBench [port]; a server with a few objects and the editor. */
	public static void main(String[] args) throws Exception {
		Gui.newHome();
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		Session session = new Session(new DefaultSessionSource("designer", null, "localhost", server.getPort(), "portal"), "designer", "designer");
		createObject(session, "page.body", 1, "<table class=\"t\">\n<tr><td>$sql.read(\"select 1\", [x]) $(page.css)</td></tr>\n</table>\n$// note\n");
		createObject(session, "lib.Util", 101, "/* a class */\nclass Util {\n  def s = \"\"\"text\"\"\" // c\n}\n");
		createObject(session, "page.css", 201, "body { color: #fff; margin: 1em }\n");
		createObject(session, "page.js", 201, "function f(a) { return a; } // c\n");
		javax.swing.SwingUtilities.invokeLater(() -> new EditorBench(session).frame.setSize(1100, 700));
	}
}
