/*
 * Gives a text component case-insensitive find, find-next, go-to-line and replace-all, each as an
 * action with a keystroke. The last searched text is shared state. findText and searchAndReplace
 * set it through setSearched, which also builds a MatchedTextResolver for it and announces it as
 * the "matchedText" property; findNext and find reuse it. Matches are found in a lower-cased copy
 * of the whole document, and the offsets found there are applied to the document.
 */
package solvitix.editor.features;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.search.MatchedTextResolver;
import torn.gui.ExtendedAction;
import torn.util.Property;

/**
 * Find (Ctrl+F), find next (F3), go to line (Ctrl+G) and search and replace (Ctrl+R). Searching ignores
 * case; the searched text is the "matchedText" whose matches the editor highlights.
 */
public class SearchFeature {

    public final Action findTextAction, findNextAction, goToLineAction, searchAndReplaceAction;

    private final JTextComponent text;
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private String searched;
    private MatchedTextResolver matchedText;

    public SearchFeature(JTextComponent textComponent) {
        text = textComponent;
        findTextAction = action("find-text", KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), 0);
        findNextAction = action("find-next", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), 1);
        goToLineAction = action("go-to-line", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK), 2);
        searchAndReplaceAction = action("search-and-replace", KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), 3);
    }

    /**
     * Puts the keystroke into the component's input map under the key name and returns an action
     * labelled from the language texts. The int picks which method to run, and any value above 2
     * means replace.
     */
    private Action action(String key, KeyStroke stroke, final int what) {
        text.getInputMap().put(stroke, key);
        return new ExtendedAction(Language.getText("editor." + key), new Property(Action.ACCELERATOR_KEY, stroke)) {
            public void actionPerformed(ActionEvent e) {
                switch (what) {
                    case 0: findText(); break;
                    case 1: findNext(); break;
                    case 2: goToLine(); break;
                    default: searchAndReplace();
                }
            }
        };
    }

    public MatchedTextResolver getMatchedText() {
        return matchedText;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(property, listener);
    }

    private void setSearched(final String searched) {
        this.searched = searched;
        MatchedTextResolver old = matchedText;
        // The resolver gets a slice of a char array and reports match positions relative to the
        // slice start, or null if there are none. Each search resumes after the previous match, so
        // matches never overlap: "aa" in "aaaa" yields 0–2 and 2–4.
        matchedText = (a, offset, count) -> {
            List<Fragment> found = new ArrayList<Fragment>();
            String line = new String(a, offset, count).toLowerCase(), lower = searched.toLowerCase();
            for (int at = line.indexOf(lower); at >= 0; at = line.indexOf(lower, at + lower.length()))
                found.add(new Fragment(at, at + lower.length()));
            return found.isEmpty() ? null : found.toArray(new Fragment[found.size()]);
        };
        // A new resolver object is made on every call, so the old and new values always differ.
        // Listeners are therefore notified even when the same text is searched again.
        listeners.firePropertyChange("matchedText", old, matchedText);
    }

    /**
     * The dialog proposes the selection, or else the previous search. Cancelling or leaving the
     * field empty keeps the previous state.
     */
    public void findText() {
        String selected = text.getSelectedText();
        Object answer = JOptionPane.showInputDialog(text, Language.getText("editor.find-text.prompt"), null,
                JOptionPane.QUESTION_MESSAGE, null, null, selected != null ? selected : searched);
        if (answer != null && answer.toString().length() > 0) {
            setSearched(answer.toString());
            // Searching from the selection start lets the selected text itself be the first match.
            find(text.getSelectionStart());
        }
    }

    /**
     * After a find, the caret sits at the end of the selected match, so searching from the caret
     * moves on to the next match. If nothing has been searched yet, it asks first.
     */
    public void findNext() {
        if (searched == null)
            findText();
        else
            find(text.getCaretPosition());
    }

    /** Selects the next match from the offset on, going round to the top. */
    private void find(int from) {
        String all = Utils.getText(text.getDocument()).toLowerCase(), lower = searched.toLowerCase();
        int at = all.indexOf(lower, from);
        // If there is no match after the offset, the search wraps to the first match in the
        // document; not-found is reported only when there is no match at all.
        if (at < 0)
            at = all.indexOf(lower);
        if (at < 0)
            Messages.showInfoMessage(text, Language.getText("editor.find-text.not-found", searched));
        else {
            text.select(at, at + lower.length());
            text.requestFocusInWindow();
        }
    }

    public void goToLine() {
        Element root = text.getDocument().getDefaultRootElement();
        String answer = JOptionPane.showInputDialog(text, Language.getText("editor.go-to-line.prompt", root.getElementCount()));
        try {
            int line = Integer.parseInt(answer.trim()) - 1;
            text.setCaretPosition(root.getElement(Math.max(0, Math.min(line, root.getElementCount() - 1))).getStartOffset());
            text.requestFocusInWindow();
        } catch (RuntimeException e) {
            // no number given
        }
    }

    /** Replaces every match of a text by another. */
    public void searchAndReplace() {
        JTextField find = new JTextField(searched != null ? searched : "", 20), replace = new JTextField(20);
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel(Language.getText("editor.find-text.prompt")));
        form.add(find);
        form.add(new JLabel(Language.getText("editor.search-and-replace.with")));
        form.add(replace);
        if (JOptionPane.showConfirmDialog(text, form, Language.getText("editor.search-and-replace"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
                || find.getText().length() == 0)
            return;
        setSearched(find.getText());
        String all = Utils.getText(text.getDocument()).toLowerCase(), lower = searched.toLowerCase();
        int count = 0;
        try {
            // Walks the matches from the end backwards, so each remove and insert leaves the
            // offsets of the earlier matches, which are still to be replaced, unchanged. count
            // ends as the number of replacements.
            for (int at = all.lastIndexOf(lower); at >= 0; at = all.lastIndexOf(lower, at - lower.length()), count++) {
                text.getDocument().remove(at, lower.length());
                text.getDocument().insertString(at, replace.getText(), null);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        Messages.showInfoMessage(text, Language.getText("editor.search-and-replace.done", count));
    }

}
