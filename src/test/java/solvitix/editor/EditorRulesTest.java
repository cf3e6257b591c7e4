/*
 * Checks single editor features on a bare JTextArea or document, outside any session window. Each
 * test installs one feature with the shared preferences node and asserts caret offsets, text,
 * attributes or returned values. A test that changes a key in the node puts null back at its end,
 * so later tests see the feature's default again.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;
import javax.swing.text.PlainDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import solvitix.Gui;
import solvitix.editor.features.LineWrapFeature;
import solvitix.editor.features.SmartHomeKeyFeature;
import solvitix.editor.features.ReplaceTabsWithSpacesFeature;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TabulatorFeature;
import solvitix.editor.features.autotext.PLSQLStatementCloser;
import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;

import torn.editor.common.Fragment;
import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * The rules the editor's features rest on.
 */
public class EditorRulesTest {

	/**
	 * Shared by every test and set once in home(); the features installed in the tests read their
	 * settings from it.
	 */
	private static Preferences rules;

	@BeforeClass
	public static void home() throws Exception {
		Gui.newHome();
		rules = Preferences.getGlobalInstance().node("/test/rules");
	}

	/**
	 * The text goes in before the caret is set, because setCaretPosition throws
	 * IllegalArgumentException for an offset beyond the text.
	 */
	private static JTextArea area(String text, int caret) {
		JTextArea area = new JTextArea(text);
		area.setCaretPosition(caret);
		return area;
	}

	@Test
	public void smartHomeGoesToTheTextThenToTheLineStart() {
		JTextArea area = area("a\n  \tlet x\n", 10);
		SmartHomeKeyFeature.install(area, rules, new Disposables());
		ActionEvent home = new ActionEvent(area, 0, "home");
		area.getActionMap().get("home").actionPerformed(home);
		assertEquals(5, area.getCaretPosition());
		area.getActionMap().get("home").actionPerformed(home);
		assertEquals(2, area.getCaretPosition());
		area.getActionMap().get("home").actionPerformed(home);
		assertEquals(5, area.getCaretPosition());
		area.setCaretPosition(1);
		area.getActionMap().get("home").actionPerformed(home);
		assertEquals(0, area.getCaretPosition());
		// With the key off, Home from 8 goes straight to the line start, 2, instead of 5.
		rules.put("smart-home-key-enabled", Boolean.FALSE);
		area.setCaretPosition(8);
		area.getActionMap().get("home").actionPerformed(home);
		assertEquals(2, area.getCaretPosition());
		rules.put("smart-home-key-enabled", null);
	}

	@Test
	public void tabStopsCountTabsAndSpaces() {
		rules.put("tab-size", 4);
		// Each pair is the text and the result of Tab at its end, with stops every 4 columns and a
		// tab reaching the next stop. "\tab" ends at column 6, so 2 spaces; "abcd" is already on a
		// stop, so a full 4; "a\tb" ends at 5, so 3.
		String[][] cases = { { "ab", "ab  " }, { "\tab", "\tab  " }, { "abcd", "abcd    " }, { "a\tb", "a\tb   " } };
		for (String[] c : cases) {
			JTextArea area = area(c[0], c[0].length());
			ReplaceTabsWithSpacesFeature.install(area, rules, new Disposables());
			area.getActionMap().get("tab").actionPerformed(new ActionEvent(area, 0, "tab"));
			assertEquals(c[1], area.getText());
		}
		rules.put("tab-size", null);
	}

	@Test
	public void tabWidthWithoutAStyle() {
		JTextArea area = area("", 0);
		area.setDocument(new SyntaxDocument(SyntaxHighlightingFeature.createStyleContext(), SyntaxHighlightingFeature.getTokenizer("palioLanguage")));
		// After install, the root element of the document must carry a positive TabSize even
		// though null is passed in the second place.
		TabulatorFeature.install(area, null, rules, new Disposables());
		assertTrue((Integer) area.getDocument().getDefaultRootElement().getAttributes().getAttribute("TabSize") > 0);
	}

	@Test
	public void lineWrapMenuShowsTheDefault() {
		JTextArea area = area("", 0);
		LineWrapFeature lineWrap = new LineWrapFeature(area, rules, true, new Disposables());
		assertEquals(Boolean.TRUE, area.getClientProperty("lineWrap"));
		assertTrue(lineWrap.createMenuElement().isSelected());
	}

	@Test
	public void plsqlBlocksAreClosedOnceInTheirCase() throws Exception {
		String[][] cases = { { "BEGIN\n", "\nEND;" }, { "  for i in 1..3 loop\n  ", "\n  end loop;" }, { "IF x > 1 THEN\n", "\nEND IF;" },
			{ "elsif x then\n", null }, { "end loop\n", null }, { "begin\n\nend;", null }, { "select 1 from dual\n", null }, { "begin\nx", null } };
		for (String[] c : cases) {
			PlainDocument document = new PlainDocument();
			document.insertString(0, c[0], null);
			// The caret goes just after the first newline, plus 2 past the indent when the text
			// starts with two spaces. For "  for i in 1..3 loop\n  " that is 23, the text's end,
			// and the closer keeps the indent and lower case.
			int caret = c[0].indexOf('\n') + 1 + (c[0].startsWith("  ") ? 2 : 0);
			assertEquals(c[0], c[1], new PLSQLStatementCloser().getAutoText(document, caret));
		}
	}

	@Test
	public void markerPairsBracketsOfOneStyleAndTagsByName() throws Exception {
		SyntaxDocument document = new SyntaxDocument(SyntaxHighlightingFeature.createStyleContext(), SyntaxHighlightingFeature.getTokenizer("palioLanguage"));
		String text = "$if(\"(\", [x])<div><div>a</div></div>";
		document.insertString(0, text, null);
		GenericPalioMarkAreaSelector selector = new GenericPalioMarkAreaSelector();
		// Offsets: '(' 3, '(' in the quotes 5, '[' 9, ']' 11, ')' 12, outer "<div>" 13, inner 18,
		// first "</div>" 24, last 30. A caret just after a bracket marks it and its partner; at 9
		// the '[' after the caret is taken.
		assertMark(selector.selectMarkArea(document, 4), 3, 12);
		assertMark(selector.selectMarkArea(document, 13), 12, 3);
		assertMark(selector.selectMarkArea(document, 9), 9, 11);
		// The '(' at 5 is inside the quoted string, and the selector gives no pair for it.
		assertNull(selector.selectMarkArea(document, 6));
		int inner = text.indexOf("<div>", 15), outerEnd = text.lastIndexOf("</div>");
		// Tags pair by nesting: the outer "<div>" pairs with the last "</div>" at 30, not the
		// first at 24.
		assertMark(selector.selectMarkArea(document, 14), 13, outerEnd);
		assertMark(selector.selectMarkArea(document, inner + 1), inner, text.indexOf("</div>"));
		assertMark(selector.selectMarkArea(document, text.length()), outerEnd, 13);
	}

	/**
	 * Element 0 is the fragment at the caret and element 1 its partner; only their start offsets
	 * are compared.
	 */
	private static void assertMark(Fragment[] area, int at, int mark) {
		assertEquals(at, area[0].getStartOffset());
		assertEquals(mark, area[1].getStartOffset());
	}
}
