/*
 * Builds a toolbar panel holding one pull-down button that lists the objects an EditContext
 * reports as modified and opens the chosen one for browsing. A set model is refilled from the
 * context whenever its modification state changes, and a list selector turns that set into a
 * JList. A popup built on the first click shows that list under the button. The static install
 * method adds or removes the panel in a toolbar as a boolean preference changes.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.GenericComponents;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.Utils;

import torn.editor.context.EditContext;
import torn.gui.PopupList;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * Simple component that can be added to other components and used as
 * quick object selection tool. Shows a pull-down list of modified
 * objects.
 */
public class ModifiedObjectsFastAccess extends JPanel {

    public ModifiedObjectsFastAccess(Session session, EditContext context, BrowseRequestHandler browseRequestHandler) {
        // BoxLayout needs a reference to the panel it lays out, which cannot be passed while the
        // superclass constructor runs. So the layout is given as null here and set on the next
        // line.
        super(null);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(createSelectionButton(session, context, browseRequestHandler));
    }

    private Component createSelectionButton(final Session session, final EditContext context, final BrowseRequestHandler browseRequestHandler) {
        final JButton button = new JButton(
            Language.getText("objects.modified"),
            ResourceManager.getIcon("widgets/pull-down.gif")
        );

        // Holds the ids of modified objects. It is rebuilt wholesale, not patched, each time the
        // context reports a change.
        final StaticSetModel<OmeaObjectId> items = new StaticSetModel(Spaces.javaClass(OmeaObjectId.class));
        final ChangeListener refill = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Clears the set first and then re-adds every item from the context, so objects
                // that are no longer modified drop out. Each item is cast to OmeaObjectId, and any
                // other type makes the cast throw.
                items.resetAll();
                for (Object o: context.getModifiedItemList()) {
                    items.addObject((OmeaObjectId) o);
                }
            }
        };
        context.addModificationStateListener(refill);
        // Fills the set once now, because the listener only runs on later changes. The event
        // argument is unused, so null is passed.
        refill.stateChanged(null);

        final ListSelector selector = GenericComponents.createDefaultListSelector(session.palio(), items, false);
        final JList list = selector.getControl();
        // Uses the model behind the displayed list, so the button follows what the popup actually
        // shows.
        Utils.enableWhenNotEmpty(list.getModel(), button);

        button.addActionListener(new ActionListener() {
            // created lazily on first click
            private PopupList popup;

            public void actionPerformed(ActionEvent e) {
                // Popup and mouse listener are created together on the first click only, so
                // repeated clicks add no extra listener.
                if (popup == null) {
                    popup = new PopupList(button, list);
                    list.addMouseListener(new MouseAdapter() {
                        public void mousePressed(MouseEvent e) {
                            Object item = list.getSelectedValue();
                            // A press with no selected value browses nothing but still hides the
                            // popup.
                            if (item != null) {
                                browseRequestHandler.browse("object", item);
                            }
                            popup.hide();
                        }
                    });
                }

                // The popup's top-left corner goes at the button's bottom-left corner on screen.
                Point location = button.getLocationOnScreen();
                popup.show(location.x, location.y + button.getHeight());
            }
        });
        return button;
    }

    /**
     * Both sizes are pinned to the preferred size, so the toolbar layout keeps the panel at its
     * natural width.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Shows or hides the panel in the toolbar as the preference changes, under its own key. A
     * missing value means enabled, and the disposal added to disposables detaches the listener.
     */
    public static void install(final Session session, JToolBar toolbar, final EditContext context, final BrowseRequestHandler browseRequestHandler, Preferences preferencesNode, Disposables disposables) {
        disposables.add(
            Disposal.addPreferenceChangeListenerAndCreateDisposal(
                preferencesNode, "modified-objects-fast-access-enabled",
                new PreferenceChangeListener() {
                    ModifiedObjectsFastAccess pane;
                    JToolBar.Separator separator;

                    public void preferenceChange(PreferenceChangeEvent e) {
                        boolean enabled = preferencesNode.getBoolean("modified-objects-fast-access-enabled", true);
                        if (enabled) {
                            // The pane is built once and kept when hidden. Its refill listener
                            // stays registered on the context while the pane is off the toolbar.
                            if (pane == null) {
                                pane = new ModifiedObjectsFastAccess(session, context, browseRequestHandler);
                                separator = new JToolBar.Separator();
                            }
                            toolbar.add(separator);
                            toolbar.add(pane);
                            toolbar.revalidate();
                            toolbar.repaint();
                        } else {
                            if (pane != null) {
                                toolbar.remove(pane);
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
} // class
