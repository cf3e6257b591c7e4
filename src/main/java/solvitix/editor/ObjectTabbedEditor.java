/*
 * Keeps a row of header-only tabs in step with a list of object ids, index for index, and shows
 * every object in the single root editor below. A user's tab choice goes to the selector, which
 * decides the object shown. openTab and dropTab change the tabs under the updating flag so that
 * their own selection changes are not sent to the selector. Titles are rebuilt for every tab when
 * an item's modification state or the short-code setting changes, and after each openTab.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import solvitix.types.palio.PalioEnvironment;
import solvitix.types.util.DisplayShortCodeConfiguration;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;

import torn.editor.context.EditContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/**
 * The tabs of the objects opened in the editor, over the root editor that shows the object of the
 * selected tab. A tab shows the object's code, starred while its changes are not saved; choosing a
 * tab selects its object; a tab's close button drops it.
 */
public class ObjectTabbedEditor extends JPanel {

    private final PalioEnvironment palio;
    private final Selector selector;
    private final ObjectContentEditor.TextEditor rootEditor;
    private final EditContext editContext;
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    /**
     * Item i belongs to tab i; every add or remove changes both together.
     */
    private final List<OmeaObjectId> items = new ArrayList<OmeaObjectId>();
    /**
     * True while the tabs are changed here; the change listener then ignores the selection events
     * these changes fire.
     */
    private boolean updating;
    /**
     * Turns an id into the code shown in its tab, built from the short-code setting for tabs.
     */
    private final ObjectFunctionModel<OmeaObjectId, String> tabCode;

    public ObjectTabbedEditor(PalioEnvironment palio, ObjectContentEditor owner, Selector selector,
                              ObjectContentEditor.TextEditor rootEditor, EditContext editContext) {
        super(new BorderLayout());
        this.palio = palio;
        this.selector = selector;
        this.rootEditor = rootEditor;
        this.editContext = editContext;
        this.tabCode = DisplayShortCodeConfiguration.codeFunction(palio.objects, DesignerConfiguration.shortCodeInTabs());
        add(tabs, BorderLayout.NORTH);
        add(rootEditor.getPane(), BorderLayout.CENTER);
        tabs.addChangeListener(e -> {
            if (!updating && tabs.getSelectedIndex() >= 0)
                try {
                    selector.setSelectedItem(items.get(tabs.getSelectedIndex()));
                } catch (VetoException ex) {
                    // the selector keeps its item
                }
        });
        ChangeListener titleUpdater = e -> updateTitles();
        editContext.addModificationStateListener(titleUpdater);
        DesignerConfiguration.shortCodeInTabs().addConfigurationListener(new ConfigurationListener() {
            public void contentChanged(Configuration.Element source) {
                updateTitles();
            }

            public void childAdded(Configuration.Element parent, Configuration.Element child) {
            }

            public void childRemoved(Configuration.Element parent, Configuration.Element child) {
            }
        });
    }

    /**
     * Selects the tab of the object, made when it has none.
     */
    public void openTab(OmeaObjectId id) {
        updating = true;
        try {
            if (!items.contains(id)) {
                items.add(id);
                // The tab holds an empty strut: the content is the root editor's pane, not the
                // tab's.
                tabs.addTab(null, Box.createVerticalStrut(0));
                // The new tab is the last, so its index is items.size() - 1; its header component
                // carries the title label and the close button.
                tabs.setTabComponentAt(items.size() - 1, createTabComponent(id));
            }
            // This selection is not passed to the selector, since updating is set.
            tabs.setSelectedIndex(items.indexOf(id));
        } finally {
            updating = false;
        }
        updateTitles();
    }

    /**
     * Removes the tab of the object; the editor shows the object of the tab selected then, or nothing.
     */
    public void dropTab(OmeaObjectId id) {
        int index = items.indexOf(id);
        if (index < 0)
            return;
        // Read before removal: only dropping the tab of the shown object makes the editor change.
        boolean shown = id.equals(rootEditor.getEditedItem());
        updating = true;
        try {
            items.remove(index);
            tabs.removeTabAt(index);
        } finally {
            updating = false;
        }
        // After removal the tab pane has moved its selection to another tab or to none; the shown
        // object is replaced by that tab's object, or the root editor is cleared when no tab is
        // left.
        if (shown && tabs.getSelectedIndex() >= 0)
            try {
                selector.setSelectedItem(items.get(tabs.getSelectedIndex()));
            } catch (VetoException ex) {
                // the selector keeps its item
            }
        else if (shown)
            editContext.clearEditedItem(rootEditor);
    }

    private JPanel createTabComponent(final OmeaObjectId id) {
        JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        tab.setOpaque(false);
        // The title label must stay component 0, where updateTitles finds it.
        tab.add(new JLabel());
        JButton close = new JButton("\u00d7");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.setToolTipText(Language.getText("editor.close-tab"));
        // The close button captures the id, not an index, since indexes shift as other tabs close.
        close.addActionListener(e -> dropTab(id));
        tab.add(close);
        return tab;
    }

    private void updateTitles() {
        for (int i = 0; i < items.size(); i++) {
            OmeaObjectId id = items.get(i);
            // The id's string stays the title unless the object can be read and has a code; e.g. a
            // modified object whose title code is "main" shows "*main".
            String code = String.valueOf(id);
            try {
                OmeaObject object = palio.context().get(id, false);
                if (object != null && object.getAttribute("code") != null)
                    code = tabCode.getResult(id);
            } catch (Exception e) {
                // the tab keeps the id as its title
            }
            JLabel title = (JLabel) ((JPanel) tabs.getTabComponentAt(i)).getComponent(0);
            title.setText(editContext.isItemModified(id) ? "*" + code : code);
        }
    }

}
