/*
 * Builds a menu with an encode action and a decode action, each applied to whichever editable text
 * component has the permanent focus when it is chosen. Encoding turns every character above 127
 * into a decimal numeric entity, and decoding turns decimal or hexadecimal numeric entities back
 * into characters. A character is copied unchanged when its style's resolve parent is one of the
 * given styles. The document is rewritten only if the result differs from the original text.
 */
package solvitix.editor.features;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import solvitix.util.Language;

import torn.gui.ExtendedAction;

/**
 * Turns the national characters of the focused editor's selection (or of all its text) into numeric
 * HTML entities, or back; text in the given styles (tag names) is left as it is.
 */
public class ContextSensitiveTextConversionFeature {

    /**
     * Group 1 is "x" for a hexadecimal entity and empty for a decimal one, and group 2 holds the
     * digits; for example, &#xE9; gives "x" and "E9", which are parsed in base 16 as 233.
     */
    private static final Pattern ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    public static JMenuItem createMenu(String title, final Style[] styles) {
        JMenu menu = new JMenu(title);
        for (final boolean encode : new boolean[]{true, false})
            menu.add(new ExtendedAction(Language.getText(encode ? "editor.html-text-conversion.encode" : "editor.html-text-conversion.decode")) {
                public void actionPerformed(ActionEvent e) {
                    Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                    if (focused instanceof JTextComponent && ((JTextComponent) focused).isEditable())
                        convert((JTextComponent) focused, styles, encode);
                }
            });
        return menu;
    }

    /**
     * With no selection, the whole document is converted.
     */
    static void convert(JTextComponent text, Style[] styles, boolean encode) {
        int start = text.getSelectionStart(), end = text.getSelectionEnd();
        if (start == end) {
            start = 0;
            end = text.getDocument().getLength();
        }
        Document document = text.getDocument();
        try {
            String selected = document.getText(start, end - start);
            StringBuilder converted = new StringBuilder();
            Matcher entity = ENTITY.matcher(selected);
            for (int i = 0; i < selected.length(); i++) {
                char c = selected.charAt(i);
                // The style is looked up by document offset, so the text's start is added to the
                // index into the string.
                boolean kept = isStyled(document, start + i, styles);
                if (encode && c > 127 && !kept) {
                    // A surrogate pair becomes one entity for its full code point, and i then
                    // skips the low surrogate, since charCount is 2.
                    converted.append("&#").append(selected.codePointAt(i)).append(';');
                    i += Character.charCount(selected.codePointAt(i)) - 1;
                } else if (!encode && !kept && entity.region(i, selected.length()).lookingAt()) {
                    converted.appendCodePoint(Integer.parseInt(entity.group(2), entity.group(1).isEmpty() ? 10 : 16));
                    i = entity.end() - 1;
                } else
                    converted.append(c);
            }
            // When nothing changed, the remove and insert are skipped, so the document gets no
            // edits at all.
            if (!converted.toString().equals(selected)) {
                document.remove(start, end - start);
                document.insertString(start, converted.toString(), null);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is true only for a styled document whose character element at the offset resolves to
     * one of the given styles.
     */
    private static boolean isStyled(Document document, int offset, Style[] styles) {
        return document instanceof StyledDocument
                && Arrays.asList(styles).contains(((StyledDocument) document).getCharacterElement(offset).getAttributes().getResolveParent());
    }

}
