/*
 * Binds four editing keys on a text component and runs them through one action class, chosen by a
 * number: 0 and 1 shift lines, 2 toggles line comments and 3 toggles a block comment. The comment
 * markers depend on the type of the document's tokenizer. Each change ends by selecting what it
 * touched, so the same key can be pressed again on the same range.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.editor.CssTwoLevelSemanticTokenizer;
import solvitix.editor.GroovyTwoLevelSemanticTokenizer;
import solvitix.editor.JavaScriptTwoLevelSemanticTokenizer;
import solvitix.editor.SqlTokenizer;
import solvitix.util.Language;

import torn.editor.syntax.SyntaxDocument;
import torn.gui.ExtendedAction;
import torn.prefs.Preferences;
import torn.util.Property;

/**
 * Actions on the lines of the selection: shift them right or left by one tab stop (Alt+Right,
 * Alt+Left), comment them out or in (Ctrl+/), and comment the selection as a block (Ctrl+Shift+/), in
 * the comment syntax of the document's language.
 */
public class AutomatedTextManagement {

    private static final Preferences miscPreferences = Preferences.getGlobalInstance().node("/gui/editor/misc");

    public static Action shiftLineLeftAction(JTextComponent textComponent) {
        return action(textComponent, "shift-line-left", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), 0);
    }

    public static Action shiftLineRightAction(JTextComponent textComponent) {
        return action(textComponent, "shift-line-right", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), 1);
    }

    public static Action commentAction(JTextComponent textComponent) {
        return action(textComponent, "comment", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK), 2);
    }

    public static Action commentBlockAction(JTextComponent textComponent) {
        return action(textComponent, "commentBlock", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), 3);
    }

    private static Action action(final JTextComponent text, String key, KeyStroke stroke, final int what) {
        // Only the input map entry is made here; the returned action has to be put in the action
        // map under the same key before the stroke does anything.
        text.getInputMap().put(stroke, key);
        return new ExtendedAction(Language.getText("editor." + key), new Property(Action.ACCELERATOR_KEY, stroke)) {
            public void actionPerformed(ActionEvent e) {
                if (!text.isEditable())
                    return;
                try {
                    if (what == 3)
                        commentBlock(text);
                    else
                        changeLines(text, what);
                } catch (BadLocationException ex) {
                    // The checked BadLocationException is rethrown unchecked because
                    // actionPerformed cannot declare it.
                    throw new IllegalStateException(ex);
                }
            }
        };
    }

    /** Line comment, block comment start and end of the document's language; no line comment in CSS. */
    static String[] commentSyntax(Document document) {
        // Only a SyntaxDocument has a tokenizer; any other document, or a tokenizer not listed,
        // gets the Palio markers.
        Object tokenizer = document instanceof SyntaxDocument ? ((SyntaxDocument) document).getTokenizer() : null;
        if (tokenizer instanceof GroovyTwoLevelSemanticTokenizer || tokenizer instanceof JavaScriptTwoLevelSemanticTokenizer)
            return new String[]{"//", "/*", "*/"};
        if (tokenizer instanceof CssTwoLevelSemanticTokenizer)
            return new String[]{null, "/*", "*/"};
        if (tokenizer instanceof SqlTokenizer)
            return new String[]{"--", "/*", "*/"};
        return new String[]{"$//", "$/*", "*/"};
    }

    /** Shifts (0 left, 1 right) or comments (2) the lines of the selection, and selects them. */
    private static void changeLines(JTextComponent text, int what) throws BadLocationException {
        Document document = text.getDocument();
        Element root = document.getDefaultRootElement();
        int first = root.getElementIndex(text.getSelectionStart());
        // Moving the end back one character keeps a selection that ends at a line's start from
        // taking in that line; max keeps an empty selection on the caret's line.
        int last = root.getElementIndex(Math.max(text.getSelectionStart(), text.getSelectionEnd() - 1));
        String comment = commentSyntax(document)[0];
        // CSS has no line comment, so Ctrl+/ selects the whole lines, without the last newline,
        // and wraps them in one block comment.
        if (what == 2 && comment == null) {
            text.select(root.getElement(first).getStartOffset(), root.getElement(last).getEndOffset() - 1);
            commentBlock(text);
            return;
        }
        int tabSize = miscPreferences.getInt("tab-size", 4);
        String indent = miscPreferences.getBoolean("replace-tabs-with-spaces", false) ? " ".repeat(tabSize) : "\t";
        // Lines are uncommented only if every one of them starts with the marker; otherwise each
        // line gets the marker, even lines that already have it.
        boolean uncomment = true;
        for (int i = first; i <= last && what == 2; i++)
            uncomment &= line(document, root.getElement(i)).startsWith(comment);
        for (int i = first; i <= last; i++) {
            // Each edit shifts later offsets, so each line's start is read again from its element,
            // which the document keeps up to date.
            int start = root.getElement(i).getStartOffset();
            String line = line(document, root.getElement(i));
            if (what == 1)
                document.insertString(start, indent, null);
            else if (what == 2 && !uncomment)
                document.insertString(start, comment, null);
            else if (what == 2)
                document.remove(start, comment.length());
            else {
                // Shifting left removes up to tabSize leading spaces, or else one leading tab.
                // With a tab size of 4, "      x" loses four spaces and "\t\tx" loses one tab.
                int blanks = 0;
                while (blanks < line.length() && blanks < tabSize && line.charAt(blanks) == ' ')
                    blanks++;
                if (blanks == 0 && line.startsWith("\t"))
                    blanks = 1;
                document.remove(start, blanks);
            }
        }
        // The end offset minus one leaves out the newline of the last line.
        text.select(root.getElement(first).getStartOffset(), root.getElement(last).getEndOffset() - 1);
    }

    private static String line(Document document, Element line) throws BadLocationException {
        return document.getText(line.getStartOffset(), line.getEndOffset() - 1 - line.getStartOffset());
    }

    /** Puts the selection (or the caret's line) in a block comment, or takes it out of one. */
    private static void commentBlock(JTextComponent text) throws BadLocationException {
        Document document = text.getDocument();
        String[] syntax = commentSyntax(document);
        // With no selection, the caret's whole line, without its newline, is used.
        if (text.getSelectionStart() == text.getSelectionEnd()) {
            Element root = document.getDefaultRootElement();
            Element line = root.getElement(root.getElementIndex(text.getCaretPosition()));
            text.select(line.getStartOffset(), line.getEndOffset() - 1);
        }
        String selected = text.getSelectedText() == null ? "" : text.getSelectedText();
        int start = text.getSelectionStart();
        String changed = selected.startsWith(syntax[1]) && selected.endsWith(syntax[2]) && selected.length() >= syntax[1].length() + syntax[2].length()
                ? selected.substring(syntax[1].length(), selected.length() - syntax[2].length())
                : syntax[1] + selected + syntax[2];
        text.replaceSelection(changed);
        // Reselecting the new text from the old start means a second press reverses the change.
        text.select(start, start + changed.length());
    }

}
