/*
 * Shows or hides a pair of history buttons on an object editor toolbar, following the boolean
 * preference "object-editor-history-enabled". The listener is registered through Disposal and the
 * returned disposal is kept in the given disposables. The History object and its buttons are
 * created once, on the first enable, and then reused, so turning the preference off only removes
 * them from the toolbar. Defaults are enabled and 20 items.
 */
package solvitix.modules.object;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.History;
import solvitix.project.Session;
import solvitix.util.Disposal;

import palio.application.gui.Borders;

import torn.gui.GUIUtils;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorHistoryFeature {

    public static void install(Session project, JToolBar toolbar, Selector selector, BrowseRequestHandler browseRequestHandler, Preferences preferencesNode, Disposables disposables) {
        disposables.add(
            Disposal.addPreferenceChangeListenerAndCreateDisposal(
                preferencesNode, "object-editor-history-enabled",
                new PreferenceChangeListener() {
                    JToolBar.Separator separator;
                    History history;
                    JButton firstButton, secondButton;

                    public void preferenceChange(PreferenceChangeEvent e) {
                        boolean enabled = preferencesNode.getBoolean("object-editor-history-enabled", true);
                        if (enabled) {
                            // Guards the one-time creation, so toggling the preference never
                            // builds a second history or a second set of buttons.
                            if (history == null) {
                                history = History.createHistory(project, selector, browseRequestHandler);
                                history.setMaxItems(preferencesNode.getInt("object-editor-history-max-items", 20));
                                Action[] actions = history.createActions();
                                firstButton = GUIUtils.createToolBarButton(actions[0]);
                                secondButton = GUIUtils.createToolBarButton(actions[1]);
                                separator = new JToolBar.Separator();
                            }
                            // Container.add moves a component that is already a child, so enabling
                            // twice does not duplicate buttons; each enable appends them at the
                            // toolbar's end.
                            toolbar.add(separator);
                            toolbar.add(firstButton);
                            toolbar.add(secondButton);
                            firstButton.setBorder(Borders.empty2Pixels);
                            secondButton.setBorder(Borders.empty2Pixels);
                            // Needed after changing the toolbar's children, or the layout and
                            // display would not update.
                            toolbar.revalidate();
                            toolbar.repaint();
                        } else {
                            // If history was never enabled, there are no components to remove.
                            if (history != null) {
                                toolbar.remove(secondButton);
                                toolbar.remove(firstButton);
                                toolbar.remove(separator);
                                toolbar.revalidate();
                                toolbar.repaint();
                            }
                        }
                    }
                },
                true
            )
        );
    }
}
