package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.BitSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.text.Highlighter;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.project.Session;

import palio.application.gui.CommonFrame;
import palio.application.session.DefaultSessionSource;
import palio.server.Servers;
import palio.server.StandInServer;
import palio.services.designer.PalioMetaData;

import torn.editor.features.LineNumberPane;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.prefs.Preferences;

/**
 * The object editor in the Objects module of a session's window, against a stand-in server: one test a job.
 */
public class ObjectContentEditorTest {

	private static StandInServer server;
	private static Session session;
	private static EditorBench bench;
	private static Preferences editor;
	private static OmeaObjectId folder;

	@BeforeClass
	public static void logOn() throws Exception {
		Gui.newHome();
		editor = Preferences.getGlobalInstance().node("/gui/editor");
		server = Servers.start("portal");
		session = Gui.logon(server, "designer", "designer");
		folder = EditorBench.createFolder(session, null, "editor");
		Gui.onEdt(() -> bench = new EditorBench(session));
	}

	private static Session logOn(String login) throws Exception {
		return new Session(new DefaultSessionSource(login, null, "localhost", server.getPort(), "portal"), login, "designer");
	}

	private static OmeaObjectId open(String code, long type, String content) throws Exception {
		OmeaObjectId id = EditorBench.createObject(session, folder, code, type, content);
		bench.open(id);
		return id;
	}

	private static String text() throws Exception {
		String[] text = new String[1];
		Gui.onEdt(() -> text[0] = bench.text().getText());
		return text[0];
	}

	private static void set(String text, int caret) throws Exception {
		Gui.onEdt(() -> {
			bench.editor.getEditor().setText(text);
			bench.text().setCaretPosition(caret);
		});
	}

	private static void select(int start, int end) throws Exception {
		Gui.onEdt(() -> bench.text().select(start, end));
	}

	private static int caret() throws Exception {
		int[] caret = new int[1];
		Gui.onEdt(() -> caret[0] = bench.text().getCaretPosition());
		return caret[0];
	}

	/** Runs the editor's action of the key later, as a click does (it may open a modal dialog). */
	private static void act(String key) {
		Gui.later(() -> bench.text().getActionMap().get(key).actionPerformed(null));
	}

	/** Answers the input dialog that says the prompt. */
	private static void answer(String prompt, String value) throws Exception {
		JDialog dialog = Gui.dialog(prompt);
		Gui.onEdt(() -> Gui.find(dialog, JTextField.class, f -> true).setText(value));
		Gui.click(dialog, "OK");
		Gui.waitFor("the dialog closed", () -> !dialog.isShowing());
	}

	private static String stored(Session session, OmeaObjectId id) throws Exception {
		return (String) session.palio().context().get(PalioMetaData.getInstance().getPool("object tags")
			.getObjectId(((SimplePool.Id) id).getKey())).getAttribute("content");
	}

	private static JMenuItem item(JMenu menu, String text) {
		for (Component item : menu.getMenuComponents())
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
				return (JMenuItem) item;
		throw new AssertionError("no item " + text);
	}

	@Test
	public void j17EditSaveCancelSaveAll() throws Exception {
		OmeaObjectId a = open("j17.a", 1, "<p>a</p>\n");
		assertEquals("<p>a</p>\n", text());
		Gui.onEdt(() -> bench.text().setCaretPosition(0));
		bench.type("X");
		JMenu object = bench.menu("Object");
		Gui.waitFor("a marked", () -> item(object, "Save").isEnabled()
			&& Gui.find(bench.editor, JLabel.class, l -> "*j17.a".equals(l.getText())) != null);
		Gui.onEdt(() -> item(object, "Save").doClick());
		assertTrue(!item(object, "Save").isEnabled());
		assertEquals("X<p>a</p>\n", stored(logOn("designer"), a));

		bench.type("Y");
		Gui.later(() -> item(object, "Cancel").doClick());
		Gui.click(Gui.dialog("Drop the unsaved changes of the object?"), "Yes");
		Gui.waitFor("the change dropped", () -> "X<p>a</p>\n".equals(bench.text().getText()));
		assertTrue(!item(object, "Save all").isEnabled());

		Gui.onEdt(() -> bench.text().setCaretPosition(0));
		bench.type("1");
		OmeaObjectId b = open("j17.b", 1, "b\n");
		bench.type("2");
		bench.open(a);
		assertEquals("1X<p>a</p>\n", text());
		Gui.onEdt(() -> item(object, "Save all").doClick());
		Session other = logOn("designer");
		assertEquals("1X<p>a</p>\n", stored(other, a));
		assertEquals("2b\n", stored(other, b));
		assertTrue(!item(object, "Save all").isEnabled());

		open("editor.tab", 1, "");
		solvitix.Application.init();
		Gui.later(() -> palio.application.config.CommonPreferences.showPreferences(null));
		Gui.later(Gui.waitForComponent(JCheckBox.class, c -> "Show short codes in the object tabs".equals(c.getText()))::doClick);
		Gui.waitFor("the short code in its tab", () -> Gui.find(bench.editor, JLabel.class, l -> "tab".equals(l.getText())) != null);
		Gui.onEdt(Gui.dialog("Preferences")::dispose);
	}

	@Test
	public void j18LanguagesOfObjects() throws Exception {
		open("j18.Groovy", 101, "class A { // c\n}\n");
		SyntaxDocument groovy = (SyntaxDocument) bench.text().getDocument();
		assertEquals("JavaKeyword", groovy.getTokenWalkerForPosition(0).getTokenStyle());
		open("j18.site.css", 201, "a { color: red }\n");
		SyntaxDocument css = (SyntaxDocument) bench.text().getDocument();
		assertEquals("CssKeyword", css.getTokenWalkerForPosition(5).getTokenStyle());
		StyleContext styles = css.getStyleContext();
		assertEquals(StyleConstants.getForeground(styles.getStyle("JavaKeyword")), StyleConstants.getForeground(css.getCharacterElement(5).getAttributes()));
		open("j18.site.js", 201, "function f() {}\n");
		assertEquals("JavaScriptKeyword", ((SyntaxDocument) bench.text().getDocument()).getTokenWalkerForPosition(0).getTokenStyle());
	}

	@Test
	public void j19ViewAids() throws Exception {
		open("j19", 1, "<table>\n<tr>\n</table>\n$if(a, [" + "x ".repeat(300) + "])\n");
		JMenu customize = bench.menu("Customize");
		Gui.onEdt(() -> item(customize, "Line numbers").doClick());
		Gui.waitFor("line numbers", () -> Gui.find(bench.editor, LineNumberPane.class, Component::isShowing) != null);

		JEditorPane text = bench.text();
		Gui.waitFor("a long line scrolls", () -> !text.getScrollableTracksViewportWidth());
		Gui.onEdt(() -> item(customize, "Line wrap").doClick());
		assertEquals(Boolean.TRUE, text.getClientProperty("lineWrap"));
		Gui.waitFor("the long line wrapped", text::getScrollableTracksViewportWidth);
		Gui.onEdt(() -> item(customize, "Line wrap").doClick());

		Gui.onEdt(() -> ((JMenuItem) ((JMenu) item(customize, "Font size")).getMenuComponent(4)).doClick());
		StyleContext styles = ((SyntaxDocument) text.getDocument()).getStyleContext();
		assertEquals(23, StyleConstants.getFontSize(styles.getStyle("Default")));
		Gui.onEdt(() -> ((JMenuItem) ((JMenu) item(customize, "Font size")).getMenuComponent(2)).doClick());
		assertEquals(13, StyleConstants.getFontSize(styles.getStyle("Default")));

		Component collapser = Gui.find(bench.editor, Component.class, c -> c.getClass().getName().startsWith("torn.editor.textblock.TextBlockCollapser"));
		java.util.List<Component> repainted = new java.util.concurrent.CopyOnWriteArrayList<Component>();
		Gui.onEdt(() -> {
			javax.swing.RepaintManager painter = javax.swing.RepaintManager.currentManager(text);
			javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
				public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
					repainted.add(c);
					super.addDirtyRegion(c, x, y, w, h);
				}
			});
			Rectangle line = torn.editor.gutter.Gutter.lineBounds(text, 0);
			collapser.dispatchEvent(new MouseEvent(collapser, MouseEvent.MOUSE_CLICKED, 0, 0, 5, line.y + 2, 1, false));
			javax.swing.RepaintManager.setCurrentManager(painter);
		});
		assertEquals(BitSet.valueOf(new long[] { 6 }), text.getClientProperty("hidden-lines"));
		assertTrue("the line numbers repainted", repainted.contains(collapser.getParent()));

		set(text(), text().indexOf("(") + 1);
		Gui.waitFor("the mark", () -> bench.text().getActionMap().get("jump-to-related-token").isEnabled());
		bench.press(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK);
		assertEquals(text().lastIndexOf(")") + 1, caret());

		editor.node("misc").put("highlight-line-at-cursor-enabled", Boolean.TRUE);
		editor.node("misc").put("selection-background", Color.GREEN);
		Gui.onEdt(() -> { });
		assertTrue(Arrays.stream(text.getHighlighter().getHighlights()).map(Highlighter.Highlight::getPainter)
			.anyMatch(p -> p instanceof torn.editor.features.LineAtCursorHighlighter));
		assertEquals(Color.GREEN, text.getSelectionColor());
	}

	@Test
	public void j20TypingAids() throws Exception {
		EditorBench.createObject(session, folder, "j20.unique", 1, "");
		open("j20", 1, "");
		set("  abc", 5);
		bench.type("\n");
		assertEquals("  abc\n  ", text());
		set("", 0);
		bench.type("f(");
		Gui.waitFor("the closing bracket", () -> "f()".equals(bench.text().getText()));
		assertEquals(2, caret());
		set("", 0);
		bench.type("<b>");
		Gui.waitFor("the closing tag", () -> "<b></b>".equals(bench.text().getText()));
		set("BEGIN", 5);
		bench.type("\n");
		Gui.waitFor("the END", () -> "BEGIN\n\nEND;".equals(bench.text().getText()));

		SyntaxDocument document = (SyntaxDocument) bench.text().getDocument();
		int tab = (Integer) document.getDefaultRootElement().getAttributes().getAttribute("TabSize");
		editor.node("misc").put("tab-size", 8);
		assertEquals(2 * tab, document.getDefaultRootElement().getAttributes().getAttribute("TabSize"));
		editor.node("misc").put("replace-tabs-with-spaces", Boolean.TRUE);
		set("ab", 2);
		bench.type("\t");
		assertEquals("ab" + " ".repeat(6), text());
		editor.node("misc").put("tab-size", 4);
		editor.node("misc").put("replace-tabs-with-spaces", Boolean.FALSE);

		set("   xy", 5);
		bench.type("\u0001");
		assertEquals(3, caret());
		bench.type("\u0001");
		assertEquals(0, caret());
		set("abc", 0);
		bench.type("\u0002Q\u0002R");
		assertEquals("QRbc", text().substring(0, 4));

		set("$(j20.uni", 9);
		bench.press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
		assertEquals("$(j20.unique", text());
		set("$sql.wr", 7);
		bench.press(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
		assertEquals("$sql.write", text());
	}

	@Test
	public void j21EditingActions() throws Exception {
		open("j21", 1, "one two\nthree two\n");
		act("find-text");
		answer("Find:", "two");
		assertEquals("two", bench.text().getSelectedText());
		assertEquals(7, caret());
		bench.press(KeyEvent.VK_F3, 0);
		assertEquals(17, caret());
		act("go-to-line");
		answer("Line (1 to 3)", "2");
		assertEquals(8, caret());
		act("search-and-replace");
		JDialog replace = Gui.dialog("Replace with:");
		Gui.onEdt(() -> Gui.find(replace, JTextField.class, f -> "".equals(f.getText())).setText("2"));
		Gui.click(replace, "OK");
		Gui.click(Gui.dialog("Replaced: 2"), "OK");
		assertEquals("one 2\nthree 2\n", text());

		set("one 2\nthree 2\n", 0);
		bench.type("Z");
		bench.press(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("one 2\nthree 2\n", text());
		bench.press(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Zone 2\nthree 2\n", text());
		set("one 2\nthree 2\n", 0);

		select(0, 3);
		act("cut-to-clipboard");
		Gui.waitFor("cut", () -> bench.text().getText().startsWith(" 2"));
		act("paste-from-clipboard");
		Gui.waitFor("pasted", () -> bench.text().getText().startsWith("one 2"));

		select(0, 7);
		bench.press(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
		assertEquals("\tone 2\n\tthree 2\n", text());
		bench.press(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK);
		bench.press(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK);
		assertEquals("$//one 2\n$//three 2\n", text());
		bench.press(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK);
		select(0, 3);
		bench.press(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertEquals("$/*one*/ 2\nthree 2\n", text());

		select(11, 16);
		Gui.onEdt(() -> item((JMenu) item(bench.menu("Edit the object"), "Transform"), "Upper case").doClick());
		assertEquals("$/*one*/ 2\nTHREE 2\n", text());
		set("zażółć <b>", 0);
		java.awt.Point at = bench.text().getLocationOnScreen();
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x + 300, at.y + 60);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Gui.waitFor("the focus", bench.text()::isFocusOwner);
		select(0, 0);
		Gui.onEdt(() -> item((JMenu) item(bench.menu("Customize"), "HTML text conversion"), "National characters to HTML entities").doClick());
		assertEquals("za&#380;&#243;&#322;&#263; <b>", text());
	}

	@Test
	public void j22BrowseTooltipsLang() throws Exception {
		OmeaObjectId x = EditorBench.createObject(session, folder, "j22.x", 1, "x\n");
		open("j22", 1, "$(j22.x) $sql.read(\"s\") Hello $nosuch.fn(1)\n");
		set(text(), 12);
		act("browse-symbol-at-cursor");
		Gui.click(Gui.dialog("$sql.read: Reads the rows of a query"), "OK");

		JEditorPane text = bench.text();
		String[] tip = new String[1];
		Gui.onEdt(() -> {
			try {
				Rectangle at = text.modelToView(4);
				tip[0] = text.getToolTipText(new MouseEvent(text, MouseEvent.MOUSE_MOVED, 0, 0, at.x + 2, at.y + 2, 0, false));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("j22.x", tip[0]);
		Gui.waitFor("the unknown function underlined", () -> Arrays.stream(text.getHighlighter().getHighlights())
			.anyMatch(h -> h.getStartOffset() == 30 && h.getEndOffset() == 40));
		Object underline = Arrays.stream(text.getHighlighter().getHighlights()).filter(h -> h.getStartOffset() == 30).findFirst().get();

		int hello = text().indexOf("Hello");
		select(hello, hello + 5);
		act("lang-i18n");
		answer("Key of the text", "greeting");
		assertTrue(text().contains(" $lang.get(\"greeting\") $nosuch"));
		Gui.waitFor("the calls checked again", () -> Arrays.stream(text.getHighlighter().getHighlights()).anyMatch(h -> h.getStartOffset() == 46 && h != underline));
		assertTrue("lang.get known", Arrays.stream(text.getHighlighter().getHighlights()).noneMatch(h -> h.getStartOffset() == 24));
		set(text(), 4);
		bench.press(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		Gui.waitFor("j22.x shown", () -> x.equals(bench.text().getClientProperty("content")));
	}

	@Test
	public void j23CloneViewFilesCustomize() throws Exception {
		OmeaObjectId id = open("j23", 1, "shared\n");
		act("clone-view");
		CommonFrame clone = Gui.waitForComponent(CommonFrame.class, f -> f.isShowing() && f.getTitle().startsWith("Object "));
		JEditorPane cloned = Gui.find(clone, JEditorPane.class, p -> true);
		assertEquals(bench.text().getDocument(), cloned.getDocument());
		Gui.onEdt(() -> cloned.setCaretPosition(0));
		Gui.onEdt(() -> cloned.replaceSelection("in clone "));
		assertEquals("in clone shared\n", text());
		Gui.onEdt(() -> Gui.find(clone, AbstractButton.class, b -> "Save".equals(b.getAction() == null ? null : b.getAction().getValue("Name"))).doClick());
		assertEquals("in clone shared\n", stored(session, id));
		Gui.onEdt(clone::dispose);

		File file = Files.createTempFile("object", ".txt").toFile();
		Gui.later(() -> bench.editor.getActionMap().get("export-content-to-file").actionPerformed(null));
		choose(file);
		Gui.waitFor("the file written", () -> file.length() > 0);
		assertEquals("in clone shared\n", new String(Files.readAllBytes(file.toPath())));
		Files.write(file.toPath(), "from file\n".getBytes());
		Gui.later(() -> bench.editor.getActionMap().get("import-content-from-file").actionPerformed(null));
		choose(file);
		Gui.waitFor("the file read", () -> "from file\n".equals(bench.text().getText()));

		act("customize");
		JDialog dialog = Gui.dialog("Customize the editor");
		Gui.onEdt(() -> Gui.find(dialog, JCheckBox.class, b -> "Highlight search matches".equals(b.getText())).setSelected(false));
		Gui.later(Gui.find(dialog, javax.swing.JButton.class, b -> " ".equals(b.getText())
			&& Gui.find(b.getParent(), JCheckBox.class, c -> "Bold".equals(c.getText())) != null)::doClick);
		javax.swing.JColorChooser chooser = Gui.waitForComponent(javax.swing.JColorChooser.class, Component::isShowing);
		Gui.onEdt(() -> chooser.setColor(Color.MAGENTA));
		Gui.click(javax.swing.SwingUtilities.getWindowAncestor(chooser), "OK");
		Gui.click(dialog, "OK");
		Gui.waitFor("the preference stored", () -> !editor.node("search").getBoolean("highlight-matching-text-enabled", true));
		assertEquals(Color.MAGENTA, editor.node("text-appeareance/syntax/Default").get("foreground"));
	}

	private static void choose(File file) throws Exception {
		JFileChooser chooser = Gui.waitForComponent(JFileChooser.class, Component::isShowing);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void typedTextOverwritesInOverwriteMode() throws Exception {
		open("rules.overwrite", 1, "");
		set("ab\ncd", 1);
		bench.type("\u0002XYZ\u0002");
		assertEquals("aXYZ\ncd", text());
		assertNull(bench.text().getClientProperty("overwrite"));
		assertNotNull(bench.text().getActionMap().get("toggle-insertion-mode"));
	}
}
