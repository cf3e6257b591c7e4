/*
 * Provides undo and redo actions, bound to Ctrl+Z and Ctrl+Y, that work on an UndoManager stored
 * as a property of the document the component currently shows. A listener on that document's
 * edits, moved over whenever the document property changes, keeps each action enabled only while
 * its step is possible. The disposables remove both the property listener and the edit listener.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;

/**
 * Undo (Ctrl+Z) and redo (Ctrl+Y). The history belongs to the document, so every view of an object
 * shares it.
 */
public class UndoRedoFeature {

    public final Action undoAction, redoAction;

    public UndoRedoFeature(final JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
        undoAction = new ExtendedAction(Language.getText("editor.undo"), new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK))) {
            public void actionPerformed(ActionEvent e) {
                UndoManager history = history(textComponent.getDocument());
                // The canUndo check avoids the exception UndoManager throws when there is nothing
                // to undo; update still runs to refresh both actions.
                if (history.canUndo())
                    history.undo();
                update(textComponent);
            }
        };
        redoAction = new ExtendedAction(Language.getText("editor.redo"), new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK))) {
            public void actionPerformed(ActionEvent e) {
                UndoManager history = history(textComponent.getDocument());
                if (history.canRedo())
                    history.redo();
                update(textComponent);
            }
        };
        // Only the input map is filled here, and the key strokes resolve to the action names
        // "undo" and "redo".
        textComponent.getInputMap().put((KeyStroke) undoAction.getValue(Action.ACCELERATOR_KEY), "undo");
        textComponent.getInputMap().put((KeyStroke) redoAction.getValue(Action.ACCELERATOR_KEY), "redo");

        // The refresh is deferred because this listener may be notified before the history has
        // recorded the edit, which would leave canUndo stale.
        final UndoableEditListener updater = e -> javax.swing.SwingUtilities.invokeLater(() -> update(textComponent));
        // Creating the history first registers its listener before the updater's.
        history(textComponent.getDocument());
        textComponent.getDocument().addUndoableEditListener(updater);
        // When the document changes, the updater moves to the new document, which gets a history
        // if it has none yet, and the actions are refreshed for it.
        disposables.add(Disposal.addPropertyChangeListenerAndCreateDisposal(textComponent, "document", e -> {
            ((Document) e.getOldValue()).removeUndoableEditListener(updater);
            history((Document) e.getNewValue());
            ((Document) e.getNewValue()).addUndoableEditListener(updater);
            update(textComponent);
        }));
        // This removes the updater from the document shown at disposal time; each history stays on
        // its own document.
        disposables.add(() -> textComponent.getDocument().removeUndoableEditListener(updater));
        update(textComponent);
    }

    private void update(JTextComponent textComponent) {
        UndoManager history = history(textComponent.getDocument());
        undoAction.setEnabled(history.canUndo());
        redoAction.setEnabled(history.canRedo());
    }

    /** The document's history of changes, kept from the first time it is asked for. */
    private static UndoManager history(Document document) {
        // The history is keyed by the UndoManager class object, so through this method each
        // document holds at most one history.
        UndoManager history = (UndoManager) document.getProperty(UndoManager.class);
        if (history == null) {
            history = new UndoManager();
            // The manager records only edits made after its first creation.
            document.addUndoableEditListener(history);
            document.putProperty(UndoManager.class, history);
        }
        return history;
    }

}
