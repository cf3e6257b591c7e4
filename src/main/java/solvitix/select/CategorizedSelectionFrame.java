/*
 * Builds a dialog for picking an object of the given type, where a category selector cascades into
 * a list over a set that starts empty for that type's pool, joined by a generic cascade handler
 * that shares the set and the frame's disposables. Double-clicking the list is wired to ok(), as
 * is the OK button's action, and ok() hands the chosen id to select().
 */
package solvitix.select;

import javax.swing.Box;
import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.CommonUIManager;
import palio.application.gui.SelectionFrame;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.Selector;
import torn.util.GenericActionListener;

public class CategorizedSelectionFrame extends SelectionFrame {

    private final Selector selector;

    public CategorizedSelectionFrame(PalioEnvironment env, String type, boolean readOnly) {
        super(Language.getText(type + ".select"), true);
        QuerySetModel objects = env.createEmptySet(env.pool(type));
        Selector categories = env.types.createSelector();
        Selector items = GenericComponents.createDefaultListSelector(env, objects, true);
        Utils.onDoubleClick(items.getPane(), new GenericActionListener(this, "ok"));
        this.selector = GenericComponents.createVerticallySplitCascadeSelector(
                categories,
                items,
                GenericComponents.genericCascadeHandler(env, objects, getDisposables()));
        JPanel pane = GUIUtils.createVerticalPanel();
        pane.add(selector.getPane());
        pane.add(Box.createVerticalStrut(4));
        pane.add(Utils.createMainButtonBar(new Object[]{createOkButton(), createCancelButton()}));
        setContentPane(pane);
        pack();
        CommonUIManager.installLookAndFeelHandler(this, getDisposables());
    }

    /**
     * True by default; when false, ok() leaves the frame open after each selection so several
     * objects can be picked in turn.
     */
    private boolean closeOnOk = true;

    public void setCloseOnOk(boolean close) {
        closeOnOk = close;
    }

    public void ok() {
        OmeaObjectId obj = (OmeaObjectId) selector.getSelectedItem();
        // A null selection shows an error and keeps the frame open instead of calling select().
        if (obj != null) {
            select(obj);
            if (closeOnOk) close();
        } else {
            Messages.showErrorMessage(Language.getText("generics.select-anything"));
        }
    }

    public void cancel() {
        // Clearing the delegate first means close() runs with no selection delegate set.
        selectionDelegate = null;
        close();
    }
}
