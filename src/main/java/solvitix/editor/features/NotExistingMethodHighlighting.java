/*
 * Marks calls to functions that the session's function catalogue doesn't know with a red zigzag
 * underline. Edits, a document swap and a change of the preference all restart one 300 ms timer,
 * so a burst of typing leads to a single rescan once typing pauses. The rescan first removes the
 * underlines it added last time. If the preference is on and the document is a SyntaxDocument, it
 * then asks unknownCalls for offset pairs and adds one highlight per pair.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import solvitix.modules.functions.FunctionManager;
import solvitix.project.Session;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.prefs.Preferences;

/**
 * Underlines, with a red wave, the functions called in Palio code that the function catalogue does
 * not know (refactor preference "highlight-not-existing-methods").
 */
public class NotExistingMethodHighlighting {

    public static void install(final JTextComponent textComponent, final Session session, final Preferences preferencesNode) {
        // Holds the tags returned by addHighlight, so the next rescan removes exactly the
        // underlines it added and leaves other highlights in place.
        final List<Object> highlights = new ArrayList<Object>();
        final Timer timer = new Timer(300, e -> {
            for (Object tag : highlights)
                textComponent.getHighlighter().removeHighlight(tag);
            highlights.clear();
            if (preferencesNode.getBoolean("highlight-not-existing-methods", true) && textComponent.getDocument() instanceof SyntaxDocument)
                for (int[] call : unknownCalls((SyntaxDocument) textComponent.getDocument(), FunctionManager.getFunctionManager(session)))
                    try {
                        highlights.add(textComponent.getHighlighter().addHighlight(call[0], call[1], WAVE));
                    } catch (BadLocationException ex) {
                        // the text changed meanwhile
                    }
        });
        // The timer doesn't repeat, so restarting it works as a debounce: the scan runs once, 300
        // ms after the last event.
        timer.setRepeats(false);
        new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }
        }.install(textComponent);
        textComponent.addPropertyChangeListener("document", e -> timer.restart());
        preferencesNode.addPreferenceChangeListener("highlight-not-existing-methods", e -> timer.restart());
    }

    /** Start and end offsets of the calls of functions that are not in the catalogue. */
    static List<int[]> unknownCalls(SyntaxDocument document, FunctionManager functions) {
        List<int[]> unknown = new ArrayList<int[]>();
        String text = palio.application.util.Utils.getText(document);
        TokenWalker token = document.getTokenWalkerForPosition(0);
        int start = -1;
        do {
            // Consecutive tokens styled "PalioMethod" form one call name; start holds the offset
            // of the first of them and is -1 between runs.
            boolean method = token.getTokenStyle() == "PalioMethod";
            if (method && start < 0)
                start = token.getTokenStartOffset();
            if (!method && start >= 0) {
                // A run closes at the first token that isn't a method. For example, a run covering
                // " $foo" gives "foo" after trimming and dropping one leading dollar sign, and
                // that name is looked up in the catalogue.
                String name = text.substring(start, token.getTokenStartOffset()).trim().replaceFirst("^\\$", "");
                if (functions.getFunctionInfo(name) == null)
                    unknown.add(new int[]{start, token.getTokenStartOffset()});
                start = -1;
            }
        } while (token.next());
        return unknown;
    }

    private static final Highlighter.HighlightPainter WAVE = (Graphics g, int p0, int p1, Shape bounds, JTextComponent c) -> {
        try {
            Rectangle from = c.modelToView(p0), to = c.modelToView(p1);
            g.setColor(Color.RED);
            // Draws 2-pixel segments two pixels above the bottom of the start line, alternating
            // between y and y+1. At x=10 a segment goes from y+1 up to y; at x=12 it goes from y
            // back to y+1, which makes the wave.
            int y = from.y + from.height - 2;
            for (int x = from.x; x < to.x; x += 2)
                g.drawLine(x, y + (x / 2 % 2), x + 2, y + ((x / 2 + 1) % 2));
        } catch (BadLocationException e) {
            // the text changed meanwhile
        }
    };

}
