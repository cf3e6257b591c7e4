/*
 * Adds Ctrl+Space completion to a text component. The word before the caret is the prefix, and the
 * text just before that word chooses the list of names: object codes from the session's Palio
 * context, or function names from the function manager. Names are matched against the prefix
 * without regard to case.
 */
package solvitix.editor.features;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.modules.functions.FunctionManager;
import solvitix.project.Session;

import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;

/**
 * Ctrl+Space completes the word before the caret: an object code after "$(", a function name after
 * "$". One candidate is put in at once; more are offered in a menu.
 */
public class CodeCompletionFeature {

    public static void installCodeCompletion(final JTextComponent textComponent, final Session session, final Preferences preferencesNode) {
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "complete-code");
        textComponent.getActionMap().put("complete-code", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The preference is read on every key press, with a default of on, so turning it
                // off takes effect at once.
                if (textComponent.isEditable() && preferencesNode.getBoolean("code-completion-enabled", true))
                    complete(textComponent, session);
            }
        });
    }

    private static void complete(final JTextComponent text, Session session) {
        final int caret = text.getCaretPosition();
        String before;
        try {
            before = text.getDocument().getText(0, caret);
        } catch (BadLocationException e) {
            return;
        }
        int start = caret;
        // A word is made of letters, digits, '_' and '.', so "$(abc.de" gives the prefix "abc.de".
        while (start > 0 && (Character.isLetterOrDigit(before.charAt(start - 1)) || "_.".indexOf(before.charAt(start - 1)) >= 0))
            start--;
        final String prefix = before.substring(start);
        List<String> candidates = new ArrayList<String>();
        // Text ending in "$(" asks for object codes and text ending in "$" asks for functions;
        // anything else gives no candidates and a beep.
        for (String name : before.substring(0, start).endsWith("$(") ? objectCodes(session)
                : before.substring(0, start).endsWith("$") ? FunctionManager.getFunctionManager(session).getFunctionNames() : new ArrayList<String>())
            if (name.regionMatches(true, 0, prefix, 0, prefix.length()))
                candidates.add(name);
        if (candidates.isEmpty())
            Toolkit.getDefaultToolkit().beep();
        else if (candidates.size() == 1)
            insert(text, caret, prefix, candidates.get(0));
        else {
            JPopupMenu menu = new JPopupMenu();
            // The menu lists at most 30 candidates and leaves the rest out.
            for (final String candidate : candidates.subList(0, Math.min(candidates.size(), 30))) {
                JMenuItem item = new JMenuItem(candidate);
                // Each item keeps the caret and prefix from the moment of the key press, and
                // replaces that range.
                item.addActionListener(e -> insert(text, caret, prefix, candidate));
                menu.add(item);
            }
            try {
                Rectangle at = text.modelToView(caret);
                menu.show(text, at.x, at.y + at.height);
            } catch (BadLocationException e) {
                // the caret moved meanwhile
            }
        }
    }

    private static void insert(JTextComponent text, int caret, String prefix, String completion) {
        // The prefix is replaced rather than extended, so the candidate's own case is kept, e.g.
        // "abc" becomes "ABCD".
        text.select(caret - prefix.length(), caret);
        text.replaceSelection(completion);
    }

    private static Iterable<String> objectCodes(Session session) {
        TreeSet<String> codes = new TreeSet<String>();
        try {
            OmeaContext context = session.palio().context();
            for (OmeaObjectId id : context.list(PalioMetaData.objects())) {
                OmeaObject object = context.get(id, false);
                // Objects without a code are skipped; the TreeSet sorts the codes and drops
                // duplicates.
                if (object != null && object.getAttribute("code") != null)
                    codes.add((String) object.getAttribute("code"));
            }
        } catch (Exception e) {
            // no codes to offer
        }
        // If reading fails partway, the codes collected before the failure are still returned, and
        // the set may be empty.
        return codes;
    }

}
