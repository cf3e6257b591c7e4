/*
 * Finds the Palio object code or function name at the caret from the token styles of a
 * SyntaxDocument and passes it to a browse handler, or beeps if there is none. A symbol is the
 * whole run of characters around the offset that share the matched style.
 */
package solvitix.editor.features;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Language;

import torn.editor.syntax.SyntaxDocument;
import torn.gui.ExtendedAction;
import torn.util.Property;

/**
 * Shows the object whose code, or the function whose name, is at the caret (Ctrl+B).
 */
public class BrowseSymbolAtCursor extends ExtendedAction {

    private final JTextComponent editor;
    private final BrowseRequestHandler handler;

    public BrowseSymbolAtCursor(JTextComponent editor, BrowseRequestHandler handler, boolean readOnly) {
        super(Language.getText("editor.browse-symbol-at-cursor"),
              new Property(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)));
        this.editor = editor;
        this.handler = handler;
        editor.getInputMap().put((KeyStroke) getValue(ACCELERATOR_KEY), "browse-symbol-at-cursor");
    }

    public void actionPerformed(ActionEvent e) {
        // The first element of the pair is the kind ("object" or "function") and the second is the
        // text to browse.
        String[] symbol = symbolAt(editor.getDocument(), editor.getCaretPosition());
        if (symbol != null)
            handler.browse(symbol[0], symbol[1]);
        else
            Toolkit.getDefaultToolkit().beep();
    }

    /**
     * The symbol at or just before the offset: {"object", code} for an object code, {"function", name}
     * for a function called; null for anything else.
     */
    public static String[] symbolAt(Document document, int offset) {
        if (!(document instanceof SyntaxDocument))
            return null;
        SyntaxDocument syntax = (SyntaxDocument) document;
        // The offset is tried first and then the character before it, so a caret placed just after
        // a symbol still finds it.
        for (int at : new int[]{offset, offset - 1}) {
            if (at < 0 || at >= syntax.getLength())
                continue;
            String style = styleAt(syntax, at);
            // Only the two Palio styles count; any other style moves on to the next position to
            // try.
            if (style != "PalioObjectCode" && style != "PalioMethod")
                continue;
            int start = at, end = at + 1;
            // The run grows both ways while neighbours share the style; a code at offsets 10 to 12
            // with the caret at 11 gives start 10 and end 13.
            while (start > 0 && styleAt(syntax, start - 1) == style)
                start--;
            while (end < syntax.getLength() && styleAt(syntax, end) == style)
                end++;
            String text = palio.application.util.Utils.getText(syntax).substring(start, end).trim();
            // A leading '$' is removed from a function name, so "$foo" becomes "foo".
            return style == "PalioObjectCode" ? new String[]{"object", text} : new String[]{"function", text.replaceFirst("^\\$", "")};
        }
        return null;
    }

    private static String styleAt(SyntaxDocument document, int offset) {
        return document.getTokenWalkerForPosition(offset).getTokenStyle();
    }

}
