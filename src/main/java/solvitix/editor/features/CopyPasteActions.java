/*
 * Builds three Swing actions that run the text component's own copy, cut and paste. Each action is
 * labelled from the language texts under "editor.<name>" and shows Ctrl plus the given key as its
 * accelerator.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.util.Property;

/**
 * Copy (Ctrl+C), cut (Ctrl+X) and paste (Ctrl+V) through the system clipboard.
 */
public class CopyPasteActions {

    public final Action copyAction, cutAction, pasteAction;

    public CopyPasteActions(final JTextComponent textComponent) {
        copyAction = action(textComponent, "copy", KeyEvent.VK_C);
        cutAction = action(textComponent, "cut", KeyEvent.VK_X);
        pasteAction = action(textComponent, "paste", KeyEvent.VK_V);
    }

    /**
     * The anonymous action keeps the name and checks it each time it fires: "copy" and "cut" call
     * their methods, and any other name pastes. So the three names passed by the constructor are
     * the only ones that give distinct behaviour.
     */
    private static Action action(final JTextComponent textComponent, final String what, int key) {
        return new ExtendedAction(Language.getText("editor." + what),
                                  new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK))) {
            public void actionPerformed(ActionEvent e) {
                if ("copy".equals(what))
                    textComponent.copy();
                else if ("cut".equals(what))
                    textComponent.cut();
                else
                    textComponent.paste();
            }
        };
    }

}
