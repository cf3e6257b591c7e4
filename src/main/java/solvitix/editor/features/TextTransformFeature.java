/*
 * Builds three actions that work on the selection, by index: 0 upper case, 1 lower case, 2
 * capitalised words. Each replaces the selected text of an editable component with transform's
 * result.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.gui.ExtendedAction;

/**
 * Changes the case of the selected text: upper case, lower case, capitals at word starts.
 */
public class TextTransformFeature {

    public static Object[] createTextTransformActions(final JTextComponent textComponent) {
        Object[] actions = new Object[3];
        for (int i = 0; i < 3; i++) {
            final int what = i;
            actions[i] = new ExtendedAction(Language.getText("editor.transform." + new String[]{"upper", "lower", "capitalize"}[i])) {
                public void actionPerformed(ActionEvent e) {
                    String selected = textComponent.getSelectedText();
                    if (selected == null || !textComponent.isEditable())
                        return;
                    int start = textComponent.getSelectionStart();
                    textComponent.replaceSelection(transform(selected, what));
                    // Reselects from the old start over the original length, so the changed text
                    // stays selected for another transform.
                    textComponent.select(start, start + selected.length());
                }
            };
        }
        return actions;
    }

    static String transform(String text, int what) {
        if (what == 0)
            return text.toUpperCase();
        if (what == 1)
            return text.toLowerCase();
        // Lower-cases everything, then upper-cases the first character and every character that
        // follows a non-letter-or-digit. For example, "hello wORLD-x1y" becomes "Hello World-X1y";
        // the "y" stays lower case because it follows a digit.
        StringBuilder capitalized = new StringBuilder(text.toLowerCase());
        for (int i = 0; i < capitalized.length(); i++)
            if (i == 0 || !Character.isLetterOrDigit(capitalized.charAt(i - 1)))
                capitalized.setCharAt(i, Character.toUpperCase(capitalized.charAt(i)));
        return capitalized.toString();
    }

}
