/*
 * Holds the tabs under an object editor; at present one usages tab, whose viewer follows the
 * edited item through startEditing and stopEditing.
 */
package solvitix.modules.object;

import javax.swing.JTabbedPane;

import solvitix.editor.ObjectContentEditor;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.omea.gui.selectors.Selector;
import torn.util.Disposable;

/**
 * The tabs of per-object features under the object editor.
 */
public class ObjectTabbedFeatures extends JTabbedPane implements Disposable {

    private final ObjectUsagesViewer usages;

    public ObjectTabbedFeatures(ObjectContentEditor editor, Session session, Selector objectSelector, ObjectEditContext context, boolean readOnly) {
        usages = new ObjectUsagesViewer(session.palio());
        addTab(Language.getText("objects.usages"), usages.getPane());
    }

    public ObjectUsagesViewer getUsages() {
        return usages;
    }

    public void startEditing(Object item) {
        usages.startEditing(item);
    }

    public void stopEditing() {
        usages.stopEditing();
    }

    public void dispose() {
        // Disposal just stops the usages viewer's editing.
        usages.stopEditing();
    }
}
