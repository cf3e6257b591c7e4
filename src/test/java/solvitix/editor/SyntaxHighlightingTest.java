/*
 * Tests the tokenizers through a SyntaxDocument, as the editor applies them. styles() builds a
 * context in which every named style has the parent "Default". document() inserts the text so the
 * tokenizer styles it, and assertStyles reads, for each character, the name of the style it
 * resolves to. The SQL tokenizer is called line by line instead, through tokenizeLine, and
 * assertSql compares whole tokens with their style names.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;

import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import org.junit.Test;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * The tokenizers as the editor uses them: in a SyntaxDocument whose StyleContext holds the styles.
 */
public class SyntaxHighlightingTest {

	/** The editor's styles (SyntaxHighlightingFeature.syntaxStyles), and more if given. */
	private static StyleContext styles(String... more) {
		// Each call builds a new context, so no test sees styles that another test added.
		StyleContext styles = new StyleContext();
		Style defaultStyle = styles.addStyle("Default", null);
		// Names are split at 694 on single spaces, so they must be separated by exactly one.
		String names = "PalioDefault JavaDefault HtmlDefault SuperPalioDefault JavaScriptDefault PalioParameterDefault"
			+ " StringDefault RegexDefault JavaKeyword JavaComment JavaScriptKeyword JavaScriptMethod JavaScriptComment"
			+ " TagMarker HtmlTag HtmlAttribute HtmlComment PalioComment PalioOperator PalioTypes PalioObjectReference"
			+ " PalioObjectCode PalioMethod PalioParameterDate PalioParameterNumber PalioParameterKeyword"
			+ " PalioGlobalVariable PalioLocalVariable";
		for (String name : names.split(" "))
			styles.addStyle(name, defaultStyle);
		// Extra names are for tokenizers whose styles are not among the editor's, as cssSheet
		// passes for its Css styles.
		for (String name : more)
			styles.addStyle(name, defaultStyle);
		return styles;
	}

	private static SyntaxDocument document(Tokenizer<ParagraphContext> tokenizer, StyleContext styles, String text) throws Exception {
		SyntaxDocument document = new SyntaxDocument(styles, tokenizer);
		// Inserting the whole text at 0 into an empty document lets the tokenizer style every
		// line, carrying its context from one line to the next.
		document.insertString(0, text, null);
		return document;
	}

	/**
	 * Pairs of a piece of the text and the style of all its characters; each piece is looked for
	 * after the one before.
	 */
	private static void assertStyles(SyntaxDocument document, String... expected) throws Exception {
		String text = document.getText(0, document.getLength());
		int from = 0;
		for (int i = 0; i < expected.length; i += 2) {
			// The search starts after the previous piece, so a repeated piece such as "<" matches
			// successive occurrences in order. Text between pieces is skipped and not checked.
			int start = text.indexOf(expected[i], from);
			assertEquals("found " + expected[i], true, start >= 0);
			for (int p = start; p < start + expected[i].length(); p++) {
				// The resolve parent is the named Style that the tokenizer set on the character,
				// so its name is the style name asserted.
				Style style = (Style) document.getCharacterElement(p).getAttributes().getResolveParent();
				assertEquals("style of '" + text.charAt(p) + "' in " + expected[i], expected[i + 1], style.getName());
			}
			from = start + expected[i].length();
		}
	}

	@Test
	public void palioWithHtml() throws Exception {
		// The string "select\n *" and the HTML comment each run over a newline, so their second
		// lines must keep the style begun on the line above.
		SyntaxDocument document = document(new PalioTwoLevelSemanticTokenizer(), styles(),
			"<p class=\"x\">Hi $sql.read(\"select\n *\", [<b>$@name</b>]) $#count $=(@n, null)</p>\n"
			+ "<!-- a\n note --> $(page.code) $// c\n");
		assertStyles(document, "<", "TagMarker", "p", "HtmlTag", "class", "HtmlAttribute", "\"x\"", "StringDefault",
			">", "TagMarker", "Hi ", "HtmlDefault", "$sql.read", "PalioMethod", "(", "PalioDefault",
			"\"select", "StringDefault", " *\"", "StringDefault", ", [", "PalioDefault", "<", "TagMarker", "b", "HtmlTag",
			"$@name", "PalioLocalVariable", "</", "TagMarker", "])", "PalioDefault", "$#count", "PalioGlobalVariable",
			"$=", "PalioOperator", "@n", "PalioLocalVariable", "null", "PalioTypes", "</", "TagMarker",
			"<!-- a", "HtmlComment", " note -->", "HtmlComment", "$(", "PalioObjectReference", "page.code", "PalioObjectCode",
			"$// c", "PalioComment");
	}

	@Test
	public void groovyClass() throws Exception {
		// The triple-quoted string runs over three lines; "\"two\" // text" inside it must stay
		// StringDefault rather than become a comment.
		SyntaxDocument document = document(new GroovyTwoLevelSemanticTokenizer(), styles(),
			"/* a class\n   over lines */\nclass A { // note\n  def s = \"\"\"one\n  \"two\" // text\n  \"\"\" + 'c'\n}\n");
		assertStyles(document, "/* a class", "JavaComment", "over lines */", "JavaComment", "class", "JavaKeyword",
			" A { ", "JavaDefault", "// note", "JavaComment", "def", "JavaKeyword", "\"\"\"one", "StringDefault",
			"\"two\" // text", "StringDefault", "\"\"\"", "StringDefault", " + ", "JavaDefault", "'c'", "StringDefault");
	}

	@Test
	public void groovyLineEndingInQuote() {
		GroovyTwoLevelSemanticTokenizer tokenizer = new GroovyTwoLevelSemanticTokenizer();
		// A null context stands for the first line. A quote left open at the end of the line still
		// gives a last token ending at 3, the line's length, styled as a string.
		TokenSet<ParagraphContext> tokens = tokenizer.tokenizeLine(null, "ab\"".toCharArray(), 0, 3);
		assertEquals(3, tokens.getTokenEndOffset(tokens.getTokenCount() - 1));
		assertEquals("StringDefault", tokenizer.getStyleName(tokens.getTokenType(tokens.getTokenCount() - 1)));
	}

	@Test
	public void cssSheet() throws Exception {
		// The sheet checks a block comment over two lines, a number split from its unit ("1.5"
		// then "em"), and a Palio variable inside a CSS value.
		String sheet = "/* sheet\n   comment */ body { color: #fff; margin: 1.5em; }\na { width: $@w }\np { width: calc(100% - 2px) }\n";
		assertStyles(document(new CssTwoLevelSemanticTokenizer(),
				styles("CssDefault", "CssComment", "CssKeyword", "CssUnit", "CssColor", "CssNumber"), sheet),
			"/* sheet", "CssComment", "comment */", "CssComment", " body { ", "CssDefault", "color", "CssKeyword",
			"#fff", "CssColor", "margin", "CssKeyword", "1.5", "CssNumber", "em", "CssUnit", "$@w", "PalioLocalVariable",
			" - ", "CssDefault", "2", "CssNumber", "px", "CssUnit");
		// the editor has no Css styles: such tokens fall back to Default
		assertStyles(document(new CssTwoLevelSemanticTokenizer(), styles(), sheet), "color", "Default", "$@w", "PalioLocalVariable");
	}

	@Test
	public void javaScript() throws Exception {
		// Inside a script element, the tag start is styled as JavaScript while the attribute name
		// and the closing '>' keep their HTML styles.
		assertStyles(document(new PalioTwoLevelSemanticTokenizer(), styles(),
				"<script type=\"text/javascript\">var x = f(1);</script>\n"),
			"<script", "JavaScriptDefault", "type", "HtmlTag", "\"text/javascript\"", "StringDefault", ">", "TagMarker",
			"var", "JavaScriptKeyword", "f", "JavaScriptMethod", "1", "PalioParameterNumber", "</script>", "JavaScriptDefault");
		// In "\"$@name\"" the quote is a string, but the Palio variable inside it keeps its own
		// style.
		assertStyles(document(new JavaScriptTwoLevelSemanticTokenizer(), styles(),
				"function f(a) { // c\n  var s = \"$@name\"; /* long\n  */ return s;\n}\n"),
			"function", "JavaScriptKeyword", "f", "JavaScriptMethod", "(a) { ", "JavaScriptDefault", "// c", "JavaScriptComment",
			"var", "JavaScriptKeyword", "\"", "StringDefault", "$@name", "PalioLocalVariable", "/* long", "JavaScriptComment",
			"*/", "JavaScriptComment", "return", "JavaScriptKeyword", "}", "JavaScriptDefault");
	}

	@Test
	public void scriptStartTagWithAUrl() throws Exception {
		// The whole URL, its "//" included, must stay one string. The text after "</script>" must
		// again be HTML.
		assertStyles(document(new PalioTwoLevelSemanticTokenizer(), styles(),
				"<script src=\"https://x.org/a.js\"></script>\n<p>b</p>\n"),
			"\"https://x.org/a.js\"", "StringDefault", "</script>", "JavaScriptDefault",
			"<", "TagMarker", "p", "HtmlTag", "b", "HtmlDefault");
	}

	@Test
	public void commentOpenedAboveRecoloursTheLinesBelow() throws Exception {
		SyntaxDocument document = document(new PalioTwoLevelSemanticTokenizer(), styles(), "a\nb $@x\nc */ d\n");
		document.insertString(0, "$/*", null);
		assertStyles(document, "$/*a", "PalioComment", "b $@x", "PalioComment", "c */", "PalioComment", " d", "HtmlDefault");
		// Removing those 3 characters must restyle the lines below back to their first styles,
		// with $@x a variable again.
		document.remove(0, 3);
		assertStyles(document, "a", "HtmlDefault", "$@x", "PalioLocalVariable", "c */ d", "HtmlDefault");
	}

	/**
	 * The test fails if it runs for more than 10000 milliseconds.
	 */
	@Test(timeout = 10000)
	public void sql() {
		SqlSemanticTokenizer tokenizer = new SqlSemanticTokenizer();
		String line = "SELECT count(*), x FROM t WHERE b IS NULL AND d > sysdate - 1 -- all";
		assertSql(tokenizer, line, "SELECT", "SqlCommonKeyword", " ", "SqlDefault", "count", "SqlSystemFunctions",
			"(", "SqlOperators", "x", "SqlDefault", "FROM", "SqlCommonKeyword", "IS", "SqlOperatorsWords",
			"NULL", "SqlOtherWords", ">", "SqlOperators", "sysdate", "SqlSystemFunctions", "-- all", "SqlComment");
		assertSql(tokenizer, "  amount number(10) /* c */", "  ", "SqlDefault", "number", "SqlDataTypes", "/* c */", "SqlComment");
		// a keyword next to text the lexer does not know is part of a longer word
		assertSql(tokenizer, "@from selectą", "from", "SqlDefault", "select", "SqlDefault");
	}

	/** Pairs of a token's text and its style name, in the order of the tokens. */
	private static void assertSql(SqlSemanticTokenizer tokenizer, String line, String... expected) {
		TokenSet<?> tokens = tokenizer.tokenizeLine(0, line.toCharArray(), 0, line.length());
		// The last token must end at the line's length, so the tokens cover the whole line.
		assertEquals(line.length(), tokens.getTokenEndOffset(tokens.getTokenCount() - 1));
		int e = 0;
		// start is the end of the token before. Only a token whose whole text equals the next
		// expected piece is checked, and the others are passed over. So pieces must be given in
		// token order, and each must be exactly one token; the " " in the first line matches the
		// first single-space token, after SELECT.
		for (int i = 0, start = 0; i < tokens.getTokenCount() && e < expected.length; start = tokens.getTokenEndOffset(i++)) {
			if (line.substring(start, tokens.getTokenEndOffset(i)).equals(expected[e])) {
				assertEquals(expected[e], expected[e + 1], tokenizer.getStyleName(tokens.getTokenType(i)));
				e += 2;
			}
		}
		// e reaches the length only if every piece was matched to a token.
		assertEquals("tokens found", expected.length, e);
	}
}
