/*
 * Turns the selected, non-blank text of an editable component into a lang module lookup, proposing
 * the trimmed selection as the key. If there is no usable selection or the component can't be
 * edited, it only beeps.
 */
package solvitix.editor.features.i18n;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.gui.ExtendedAction;

/**
 * Replaces the selected text with a call of the portal's lang module, $lang.get("key"), under a key the
 * designer gives (the text itself at first).
 */
public class InternationalizationUsingModuleLang extends ExtendedAction {

    private final JTextComponent editor;

    public InternationalizationUsingModuleLang(JTextComponent editor, Session session) {
        super(Language.getText("editor.lang-i18n"));
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        String selected = editor.getSelectedText();
        if (selected == null || selected.trim().isEmpty() || !editor.isEditable()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Object key = JOptionPane.showInputDialog(editor, Language.getText("editor.lang-i18n.prompt"), null,
                                                 JOptionPane.QUESTION_MESSAGE, null, null, selected.trim());
        // A blank or cancelled key leaves the text unchanged. Double quotes in the key are escaped
        // with backslashes so the string literal stays closed: the key say "hi" gives
        // $lang.get("say \"hi\"").
        if (key != null && key.toString().trim().length() > 0)
            editor.replaceSelection("$lang.get(\"" + key.toString().trim().replace("\"", "\\\"") + "\")");
    }

}
