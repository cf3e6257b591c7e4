/*
 * Provides a Swing window that searches object sources for a text pattern and lists the matching
 * objects in a tree. The search can be limited to objects whose type lies under a chosen type or
 * any of its descendant types, and to one object type. search() first tests each unsaved modified
 * item against its in-memory content on the calling thread. It then starts an asynchronous query
 * over stored content that skips those items. All hits go into foundObjects, which feeds the tree
 * through visibleElements and keeps the status bar count current, and a running search counter
 * makes callbacks from superseded searches be ignored.
 */
package solvitix.tools.search;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import solvitix.gui.FormsFrame;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;
import solvitix.util.Shared;

import palio.application.Home;
import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Control;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.EventDispatcherQueryMonitor;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.RecursiveAccessedSetModel;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticOmeaSetModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class ObjectsFinder extends FormsFrame {

    /**
     * Holds the current hits; it is the set the tree shows and the status bar counts, and search()
     * empties and refills it on each run.
     */
    private final StaticOmeaSetModel foundObjects;
    /**
     * Points either at foundObjects alone or at foundObjects plus the ancestor type folders of the
     * hits, depending on the tree toggle.
     */
    private final RedirectedSetModel<OmeaObjectId> visibleElements;
    private final TreeSelector selector;
    /**
     * Supplies the modified items and their unsaved content, so a search matches what the user
     * currently has rather than only what is stored.
     */
    private final ModificationInfo modificationInfo;
    private final PalioEnvironment env;

    private final JToggleButton treeView;

    private final Control objectType;
    private final JButton searchButton;
    private final JCheckBox pathSearch = new JCheckBox(Language.getText("objects.find-frame.search-in-path"));
    private final JComboBox pathSelection;
    private final Component pathSelector;
    private final JTextField searchInput = new JTextField();
    private final JCheckBox caseSensitive = new JCheckBox(Language.getText("objects.find-frame.case-sensitive"), true);
    private final JCheckBox sqlSearch = new JCheckBox(Language.getText("objects.find-frame.sql-wildcards"));
    private final JCheckBox objectTypeSearch = new JCheckBox(Language.getText("objects.find-frame.search-in-object-types"));

    public ObjectsFinder(PalioEnvironment env, final ModificationInfo modificationInfo) {
        super(Language.getText("objects.find-frame.title"));
        this.modificationInfo = modificationInfo;
        this.env = env;
        foundObjects = new StaticOmeaSetModel(env.context(), "objects");
        // The space covers both the types pool and the objects pool, because with the tree toggle
        // on, type folders appear next to objects.
        visibleElements = new RedirectedSetModel<OmeaObjectId>(
                Spaces.union(new ObjectSpace[]{Spaces.omeaPool(PalioMetaData.types()), Spaces.omeaPool(PalioMetaData.objects())}));
        // An object's parent node is its "type" reference and a type's parent node is its "parent"
        // reference, so objects hang under their type and types under their parent type.
        final ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement =
                Functions.compound(new ObjectFunctionModel[]{env.objects.reference("type"), env.types.reference("parent")});
        final ObjectFunctionModel<OmeaObjectId, ?> nameElement =
                Functions.compound(new ObjectFunctionModel[]{env.objects.attribute("code"), env.types.attribute("name")});
        SetBasedTreeModel tree = new SetBasedTreeModel(visibleElements, parentElement,
                nameElement, Comparators.default_ascending);
        ObjectPresentation content = env.cachedPresentationForList(new String[]{"objects", "types"});
        CommonTree jTree = new CommonTree(tree, new ObjectChangesModel[]{(ObjectChangesModel) content});
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(new CompoundPresentation(new ObjectPresentation[]{content})));
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[]{(ObjectTransferModel) content, tree});
        // The selector shows the tree but takes foundObjects as its set model, so the hits are
        // what it works with.
        selector = new TreeSelector(jTree, new ObjectTransferBorder(new JScrollPane(jTree), allTransfers), tree, foundObjects);
        Messages.showTransferErrors(selector.getPane(), allTransfers);
        selector.setPopupHandler(new SelectorPopupHandler<Object>() {
            public void performDoubleClick(Object object) {
                // Only object ids are forwarded, so a double-click on any other node does nothing.
                if (object instanceof OmeaObjectId) {
                    select(object);
                }
            }
        });
        // The view starts flat, showing only the hits; the toggle below can add folders.
        visibleElements.setModel(foundObjects);
        treeView = CommonUIManager.createToggleToolBarButton(new ExtendedAction(
                new Property(Action.SHORT_DESCRIPTION, Language.getText("objects.find-frame.tree")),
                new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/tree.gif"))) {
            public void actionPerformed(ActionEvent event) {
                if (treeView.isSelected()) {
                    // Adds every type reached by walking parentElement up from each hit, so each
                    // object is shown nested under its chain of type folders.
                    RecursiveAccessedSetModel<OmeaObjectId> folders = new RecursiveAccessedSetModel<OmeaObjectId>(foundObjects,
                            parentElement, Spaces.omeaPool(PalioMetaData.types()));
                    CompoundSetModel<OmeaObjectId> objectsAndFolders = new CompoundSetModel<OmeaObjectId>(false,
                            new ObjectSetModel[]{foundObjects, folders});
                    visibleElements.setModel(objectsAndFolders);
                } else {
                    // Turning the toggle off goes back to the flat set and drops the folders.
                    visibleElements.setModel(foundObjects);
                }
            }
        });
        // Enter triggers a search from anywhere in the window, not only while the text field has
        // focus. The method is named here as a string, so it has to keep matching search().
        searchInput.registerKeyboardAction(new GenericActionListener(this, "search"),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        searchButton = new JButton(Language.getText("objects.find-frame.search"));
        searchButton.addActionListener(new GenericActionListener(this, "search"));
        pathSelection = env.types.createComboBox();

        // Lets the type choice button read the combo box's current type and write the type the
        // user picks back into it.
        class Handler implements SelectionDelegate, Getter {
            public void objectSelected(Object object) {
                pathSelection.setSelectedItem(object);
            }
            public Object get() {
                return pathSelection.getSelectedItem();
            }
        }

        Handler handler = new Handler();
        pathSelector = Shared.createChoiceButton(env, "types", handler, handler);
        objectType = env.objectTypes.createChoiceField();
        initPackAndShow(null);
        Home.getGlobalConfiguration().connect(this, "application.objects.finder");
    }

    private JLabel statusBar = new JLabel();

    /**
     * Example: 12 hits yield the localized "objects found" text with "12" as its argument.
     */
    private static String formatObjectsFound(int objectsFound) {
        return Language.getText("objects.find-frame.objects-found", Integer.toString(objectsFound));
    }

    private SelectionDelegate selectionDelegate;

    /**
     * Incremented at the start of each search; asynchronous callbacks compare their captured
     * number with it and drop results from an older search.
     */
    private int searches;

    /**
     * Does nothing when no delegate has been set.
     */
    private void select(Object obj) {
        if (selectionDelegate != null)
            selectionDelegate.objectSelected(obj);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }

    /**
     * Escapes the backslash as well as % and _, so a literal backslash typed by the user is not
     * read as an escape. Example: 50%_a\b becomes 50\%\_a\\b.
     */
    private static String escapeWildcards(String text) {
        StringBuffer buf = new StringBuffer(text.length() + 10);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                buf.append("\\\\");
            } else if (c == '%') {
                buf.append("\\%");
            } else if (c == '_') {
                buf.append("\\_");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Runs one search from the current form state, replacing the previous results.
     */
    public void search() {
        String filterString = searchInput.getText();
        boolean caseSensitive = this.caseSensitive.isSelected();
        boolean useWildcards = sqlSearch.isSelected();
        // Empty input leaves the previous results in place; it only shows a hint and returns focus
        // to the field.
        if (filterString.length() == 0) {
            Messages.showInfoMessage(this, Language.getText("objects.find-frame.input-anything"));
            searchInput.requestFocus();
            return;
        }
        // The transfer is started and the set emptied before any hit is added, so hits from the
        // synchronous and asynchronous phases both land in a clean set.
        foundObjects.transferStarted();
        foundObjects.setEmptyContent();
        // The captured value is final so the query monitor can compare it later; a newer search
        // raises searches and makes this one stale.
        final int search = ++searches;
        Collection modifiedItems = modificationInfo.getModifiedItems();
        Query pathQuery = null;
        // With path search checked but no type chosen, no path restriction is applied.
        if (pathSearch.isSelected()) {
            OmeaObjectId root = (OmeaObjectId) pathSelection.getSelectedItem();
            if (root != null) {
                try {
                    LinkedList<OmeaObjectId> typesToCheck = new LinkedList<OmeaObjectId>();
                    LinkedList<OmeaObjectId> typesToQuery = new LinkedList<OmeaObjectId>();
                    typesToCheck.add(root);
                    typesToQuery.add(root);
                    // Breadth-first walk: each pass asks for the types whose parent is in the
                    // current frontier, makes those children the new frontier, and adds them to
                    // typesToQuery; it stops at a level with no children. Example: root A with
                    // children B and C, and C with child D, gives frontiers [A], [B,C], [D], then
                    // stops with typesToQuery [A,B,C,D].
                    while (!typesToCheck.isEmpty()) {
                        QueryResult result = env.context().select(Queries.refAccessOneOf(PalioMetaData.types(),
                                "parent", typesToCheck));
                        if (result.hasNext() == false) {
                            break;
                        }
                        // The first child is read before clearing the frontier; the clear happens
                        // only after a non-empty result is known.
                        OmeaObjectId typeId = result.next().getId();
                        typesToCheck.clear();
                        typesToCheck.add(typeId);
                        typesToQuery.add(typeId);
                        while (result.hasNext()) {
                            typeId = result.next().getId();
                            typesToCheck.add(typeId);
                            typesToQuery.add(typeId);
                        }
                    }
                    pathQuery = Queries.refAccessOneOf(PalioMetaData.objects(), "type", typesToQuery);
                } catch (OmeaException e) {
                    // A failed type lookup ends the search with the set empty and the error
                    // recorded on it; no query is started.
                    foundObjects.transferFailed();
                    foundObjects.transferError(e);
                    return;
                }
            }
        }
        Query objectType = null;
        // The object type restriction applies only when the box is checked and a type is chosen.
        if (objectTypeSearch.isSelected() && (this.objectType.getValue() != null)) {
            objectType = Queries.refAccess(PalioMetaData.objects(), "object-type", (OmeaObjectId) this.objectType.getValue());
        }
        // The pattern is wrapped in % so it matches anywhere in the content. Example: input a_b
        // gives %a\_b% with wildcards off and %a_b% with wildcards on, where _ then matches any
        // one character.
        String pattern = '%' + (useWildcards ? filterString : escapeWildcards(filterString)) + '%';
        // Matches against the content attribute of the object's "tag" reference, using the case
        // setting read above.
        Query likeQuery = Queries.isLike(OmeaFunctions.attribute("content", OmeaFunctions.reference(env.objects.pool(), "tag")),
                pattern, caseSensitive);
        // Each modified item is tested against its unsaved content with the same pattern, path and
        // type conditions. This runs synchronously, so an error here stops the search before the
        // main query starts.
        for (Object modifiedItem : modifiedItems) {
            OmeaObjectId modifiedObjectKey = (OmeaObjectId) modifiedItem;
            String content = (String) modificationInfo.getItemContent(modifiedObjectKey);
            // the unsaved source in place of the saved one, with the same folder and type conditions
            Query modifiedQuery = Queries.and(Queries.is(modifiedObjectKey), Queries.isLike(OmeaFunctions.fixed(content), pattern, caseSensitive));
            if (pathQuery != null) {
                modifiedQuery = Queries.and(modifiedQuery, pathQuery);
            }
            if (objectType != null) {
                modifiedQuery = Queries.and(modifiedQuery, objectType);
            }
            try {
                if (env.context().select(modifiedQuery).hasNext()) {
                    foundObjects.addObject(modifiedObjectKey);
                }
            } catch (OmeaException e) {
                foundObjects.transferFailed();
                foundObjects.transferError(e);
                return;
            }
        }
        // The stored-content query is the LIKE condition, ANDed with the path query and the object
        // type query when they are set.
        env.context().selectLater(
                objectType != null
                        ? Queries.and(pathQuery != null ? Queries.and(pathQuery, likeQuery) : likeQuery, objectType)
                        : pathQuery != null ? Queries.and(pathQuery, likeQuery) : likeQuery,
                new EventDispatcherQueryMonitor(new QueryMonitor() {
                    public void performObject(OmeaObject object) {
                        // Modified items are skipped because they were already judged by their
                        // unsaved content; a match on old stored content must not add them back.
                        if (search == searches && !modifiedItems.contains(object.getId())) {
                            foundObjects.addObject(object.getId());
                        }
                    }

                    public void queryError(OmeaException error) {
                        // Errors and completion are reported only for the current search, so a
                        // stale query cannot mark a newer one as failed or finished.
                        if (search == searches) {
                            foundObjects.transferFailed();
                            foundObjects.transferError(error);
                        }
                    }

                    public void queryCompleted() {
                        if (search == searches) {
                            foundObjects.transferCompleted();
                        }
                    }
                })
        );
    }

    /**
     * Empties the hits without touching the search counter, so a query still running can add
     * objects afterwards.
     */
    protected void clear() {
        foundObjects.setEmptyContent();
    }

    private Component createStatusPane() {
        statusBar.setBorder(new CompoundBorder(new EtchedBorder(), Borders.empty2Pixels));
        statusBar.setText(formatObjectsFound(0));
        // Every change to the hit set recounts the whole set instead of adjusting the number, so
        // inserts, removals and resets all keep the label exact.
        foundObjects.addObjectSetListener(new ObjectSetListener<OmeaObjectId>() {
            public void contentChanged() {
                update();
            }

            public void objectInserted(OmeaObjectId object) {
                update();
            }

            public void objectRemoved(OmeaObjectId object) {
                update();
            }

            public void update() {
                statusBar.setText(formatObjectsFound(foundObjects.getObjectCount()));
            }
        });
        return statusBar;
    }

    @Override
    public DefaultFormBuilder defineLayout() {
        // Five columns: labels, a gap, a growing field, a gap, and buttons. Rows spanning 5
        // columns take the full width.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(
                new FormLayout("left:p, 4dlu, 100dlu:grow, 8dlu, p", ""));
        formBuilder.append(Language.getText("objects.find-frame.search-pattern"));
        formBuilder.append(searchInput);
        formBuilder.append(searchButton);
        formBuilder.nextLine();
        formBuilder.append(pathSearch);
        formBuilder.append(pathSelection);
        formBuilder.append(pathSelector);
        formBuilder.nextLine();
        formBuilder.append(objectTypeSearch);
        formBuilder.append(objectType.getPane());
        formBuilder.nextLine();
        formBuilder.append(caseSensitive, 5);
        formBuilder.nextLine();
        formBuilder.append(sqlSearch, 5);
        formBuilder.nextLine();
        formBuilder.append(Swing.toolBar(false, new Object[]{treeView}), 5);
        formBuilder.nextLine();
        // The selector's row is the only one that grows, so extra window height goes to the tree.
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(selector.getPane(), 5);
        formBuilder.nextLine();
        formBuilder.append(createStatusPane(), 5);
        return formBuilder;
    }
}
