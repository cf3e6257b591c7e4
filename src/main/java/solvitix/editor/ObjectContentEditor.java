/*
 * Hosts the text editors for objects picked through a selector, all bound to one shared edit
 * context. The constructor builds a syntax style context, then a document-sharing context that
 * hands out one document per item, then a root editor placed in a tabbed editor. Each editor is a
 * JEditorPane with a gutter, installed features, a popup menu and a status line, wrapped in a
 * local editor class that registers with the edit context and swaps shared documents when its item
 * changes. Window activation tracking decides which editor receives inserted text, and every
 * listener and wrapper is added to disposables, which dispose() releases.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.editor.features.i18n.InternationalizationUsingModuleLang;
import solvitix.modules.object.ObjectEditContext;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Disposal;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.Swing;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.EditContextAdapter;
import torn.editor.context.EditContextEvent;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * Acts as the Editor for the object selector and owns the root editor, the tabbed editor and,
 * through its disposables, the lifetime of both.
 */
public class ObjectContentEditor extends JPanel implements Editor, Disposable {

    /**
     * Joins the edit-context editor contract with access to the Swing parts; DefaultTextEditor in
     * createEditorWrapper is the implementation used here.
     */
    public interface TextEditor extends torn.editor.context.Editor, Disposable {

        /**
         * In the implementation this is the composed pane of gutter, scroller and status line, not
         * the bare text component.
         */
        Component getPane();

        JTextComponent getTextComponent();

        void setText(String text);

        String getText();

        /**
         * The implementation also requests focus after moving the caret.
         */
        void moveCaretTo(int position);

    }

    /**
     * Always returns the root editor, even while a cloned view window is the active one.
     */
    public TextEditor getEditor() {
        return rootEditorWrapper;
    }

    /**
     * Tabbed container around the root editor; the item-deleted listener in the constructor drops
     * its tabs.
     */
    private final ObjectTabbedEditor openEditors;

    /**
     * Static, so every instance reads the same appearance and syntax nodes; both are passed to
     * createStyleContext.
     */
    private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

    /**
     * Collects the sharing context, the root wrapper and listener removals; dispose() releases
     * them all at once.
     */
    private final Disposables disposables = new Disposables();
    private final Session context;
    private final EditContext editContext;
    private final BrowseRequestHandler browseRequestHandler;
    /**
     * Gives out one Document per item, so the root editor and a cloned view of the same item edit
     * the same text.
     */
    private final DocumentSharingContext documentSharingContext;
    private final DescriptionResolver describer;
    private final StyleContext styleContext;
    /**
     * Set from outside; cloneView appends these actions after the save button on the cloned
     * frame's toolbar.
     */
    private Action[] insertPartActions;
    private final TextEditor rootEditorWrapper;
    /**
     * Target of textInsertionTarget; switched to the root or a cloned editor when their window is
     * activated.
     */
    private TextEditor activeEditorWrapper;
    private final Selector objectSelector;
    private boolean readOnly;

    /**
     * The order of steps matters: the style context must exist before the sharing context, and
     * createFullFeaturedEditor reads both fields, while the tabbed editor, the activator and the
     * global actions all need rootEditorWrapper.
     */
    public ObjectContentEditor(Session context,
                               Selector objectSelector,
                               ObjectEditContext editContext,
                               DescriptionResolver describer,
                               BrowseRequestHandler browseRequestHandler,
                               boolean readOnly) {
        super(new BorderLayout());
        this.objectSelector = objectSelector;
        this.readOnly = readOnly;
        this.context = context;
        this.editContext = editContext;
        this.describer = describer;
        this.browseRequestHandler = browseRequestHandler;

        // style
        styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences,
                                                                    textPreferences,
                                                                    disposables // disposables
        );

        // data sharing
        documentSharingContext = new DocumentSharingContext(context, // session
                                                            styleContext, // styleContext
                                                            editContext);
        // Registered here so the shared documents are released when the panel is disposed.
        disposables.add(documentSharingContext);

        // root editor
        rootEditorWrapper = createFullFeaturedEditor(disposables,
                                                     true,
                                                     true,
                                                     readOnly);
        // Root stays the insertion target until some other editor's window is activated.
        activeEditorWrapper = rootEditorWrapper;
        openEditors = new ObjectTabbedEditor(context.palio(),
                                             this,
                                             objectSelector,
                                             rootEditorWrapper,
                                             editContext);
        add(openEditors, BorderLayout.CENTER);

        // dropping open Editors when an objects item deleted
        editContext.addEditContextListener(new EditContextAdapter() {
            // Closes the tab of a deleted item; the cast assumes edit-context items are
            // OmeaObjectId values.
            public void itemDeleted(EditContextEvent e) {
                openEditors.dropTab((OmeaObjectId) e.getItem());
            }
        });

        // tracking which editor is active
        installRootEditorActivator();

        // commands
        createGlobalActions();
    }

    /**
     * Adds import and export actions to the panel's action map, each enabled only while the root
     * editor holds an item.
     */
    private void createGlobalActions() {
        final ActionMap actionMap = getActionMap();

        // MethodInvocation calls the method by its name, so renaming importContentFromFile would
        // break this action silently.
        Action importContentFromFileAction = new GenericAction(Language.getText("editor.import-content-from-file"), new Property("MenuItemIcon", ResourceManager.getIcon("actions/import-from-file.gif")), new MethodInvocation(this, "importContentFromFile"));
        ObjectContentEditor.enableWhenItemEdited(rootEditorWrapper, importContentFromFileAction);
        actionMap.put("import-content-from-file", importContentFromFileAction);

        Action exportContentToFileAction = new GenericAction(Language.getText("editor.export-content-to-file"), new Property("MenuItemIcon", ResourceManager.getIcon("actions/export-to-file.gif")), new MethodInvocation(this, "exportContentToFile"));
        ObjectContentEditor.enableWhenItemEdited(rootEditorWrapper, exportContentToFileAction);
        actionMap.put("export-content-to-file", exportContentToFileAction);
    }

    /**
     * Must be called before cloneView for the extra toolbar buttons to appear in cloned views.
     */
    public void setInsertPartActions(Action[] actions) {
        this.insertPartActions = actions;
    }

    /**
     * The root editor is built with both flags true and the panel's disposables; cloneView passes
     * false, false and the cloned frame's disposables, so each editor lives as long as its owner.
     */
    private TextEditor createFullFeaturedEditor(final Disposables disposables, final boolean enableBrowseAction, final boolean enableCloneViewAction,
                                                final boolean readOnly) {
        // Holds the insert or overwrite mode consulted before every replaceSelection and shown in
        // the status line.
        final TextInsertionModeSwitch textInsertionModeSwitch = new TextInsertionModeSwitch();
        final JEditorPane editor = new JEditorPane() {

            // Tooltips come from a resolver kept in the "tool-tip-resolver" client property; null
            // means no tooltip is shown.
            public String getToolTipText(MouseEvent e) {
                ToolTipResolver toolTipResolver = (ToolTipResolver) getClientProperty("tool-tip-resolver");
                return toolTipResolver != null ? toolTipResolver.getToolTipText(e) : null;
            }

            public JToolTip createToolTip() {
                JToolTip toolTip = super.createToolTip();
                toolTip.setBackground(new Color(255, 255, 200));
                return toolTip;
            }

            // The switch is prepared with the incoming text before the normal replacement runs, so
            // typing honours the current insertion mode.
            public void replaceSelection(String content) {
                textInsertionModeSwitch.prepareReplaceSelection(this, content);
                super.replaceSelection(content);
            }
        };
        textInsertionModeSwitch.install(editor);
        final Gutter gutter = createGutter(editor);

        // Action names used below, such as "undo", "find-text" or "line-wrap-menu", are looked up
        // in this editor's action map by Utils.lookupActions.
        Features.installAllFeatures(context,
                                    editor,
                                    styleContext,
                                    gutter,
                                    describer,
                                    disposables);
        // The popup is built reflectively by the static createPopupMenu with the editor and the
        // read-only flag, so that method's name and signature must stay as they are.
        Utils.installPopupMenu(editor,
                               Dynamic.factory(new StaticInvocation(this.getClass(), "createPopupMenu"), new Object[]{editor, Boolean.valueOf(readOnly)}));

        ActionMap actionMap = editor.getActionMap();

        // Opens a single CustomizeEditorDialog window built reflectively from this panel and the
        // session.
        actionMap.put("customize", new GenericAction(Language.getText("editor.customize"), new Property("MenuItemIcon", ResourceManager.getIcon("small/options.gif")), WindowPopupManager.invocation_createSingleWindow(Dynamic.factory("solvitix.editor.CustomizeEditorDialog", new Object[]{this, context}))));

        if (enableCloneViewAction) {
            // Ctrl+W clones the view; cloneView is reached by name through MethodInvocation.
            actionMap.put("clone-view", new GenericAction(Language.getText("editor.clone-view"), new Property("SmallIcon", ResourceManager.getIcon("small/gearwheel.gif")), new Property("MenuItemIcon", ResourceManager.getIcon("small/gearwheel.gif")),
                                                          new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK)),
                                                          new MethodInvocation(this, "cloneView")));
        }

        if (enableBrowseAction) {
            // Present only when enabled; createPopupMenu checks the action map for this key before
            // listing it.
            actionMap.put("browse-symbol-at-cursor", new BrowseSymbolAtCursor(editor, browseRequestHandler, readOnly));
        }

        if (!readOnly) {
            // Left out of read-only editors, and their status line and popup omit it as well.
            actionMap.put("lang-i18n", new InternationalizationUsingModuleLang(editor, context));
        }

        // "-" entries are separators; a read-only editor gets only find-text and go-to-line.
        Object[] statusLineActions = (!readOnly) ? new Object[]{"undo", "redo", "-", "find-text", "search-and-replace", "go-to-line", "-", "shift-line-left", "shift-line-right", "-", "comment", "commentBlock", "-", "lang-i18n"} : new Object[]{"find-text", "go-to-line"};
        EditorStatusLine statusLine = new EditorStatusLine(editor, textInsertionModeSwitch, Utils.lookupActions(editor, statusLineActions));

        // The gutter sits west of the scroller so its rows line up with the editor's lines.
        JPanel editorBox = new JPanel(new BorderLayout());
        {
            editor.setBorder(Borders.empty2Pixels);

            JScrollPane editorScroller = new JScrollPane(editor);
            editorScroller.setBorder(null);

            editorBox.setBorder(new InsetBorder());
            editorBox.add(gutter, BorderLayout.WEST);
            editorBox.add(editorScroller, BorderLayout.CENTER);
        }

        // Combines the editor box and the status line into the single pane the wrapper returns
        // from getPane.
        Component pane = Swing.borderVertical(0, // gap
                                              null,
                                              editorBox,
                                              statusLine);

        // The wrapper registers itself with the edit context in its constructor; adding it to
        // disposables makes it unregister when its owner is disposed.
        TextEditor editorWrapper = createEditorWrapper(editContext,
                                                       documentSharingContext,
                                                       editor,
                                                       pane, readOnly);
        disposables.add(editorWrapper);

        // Keeps the selector in step with whichever editor gains focus; a veto leaves the
        // selection unchanged and is ignored.
        editor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                OmeaObjectId object = (OmeaObjectId) editor.getClientProperty("content");
                if (object != null) {
                    try {
                        objectSelector.setSelectedItem(object);
                    } catch (VetoException e1) {
                        // nothing, ok
                    }
                }
            }
        });
        return editorWrapper;
    }

    /**
     * Background is the panel colour brightened by a 0.85 factor, so it follows the look and feel.
     */
    private Gutter createGutter(final JTextComponent textComponent) {
        final Gutter gutter = new Gutter(textComponent);
        gutter.setBackground(
                Utils.brighter(UIManager.getColor("Panel.background"),0.85));
        return gutter;
    }

    /**
     * Static so that the wrapper depends only on its parameters and not on the panel's fields.
     */
    private static TextEditor createEditorWrapper(final EditContext editContext,
                                                  final DocumentSharingContext documentSharingContext,
                                                  final JTextComponent textComponent, final Component pane,
                                                  final boolean readOnly) {

        // The edited item and its type id live as client properties "content" and "typeID" on the
        // text component; getEditedItem and getContent read them back from there.
        class DefaultTextEditor extends AbstractEditor implements TextEditor {

            /**
             * Turns every insert and remove on the current document into a content-change event,
             * which drives listeners such as enableWhenItemEdited.
             */
            final TextComponentDocumentHandler documentChangeForwarder = new TextComponentDocumentHandler() {

                public void insertUpdate(DocumentEvent e) {
                    fireContentChanged();
                }

                public void removeUpdate(DocumentEvent e) {
                    fireContentChanged();
                }
            };

            /**
             * Starts on the shared document for a null item and disabled, so nothing is editable
             * until setContent gives it an item.
             */
            DefaultTextEditor() {
                textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                textComponent.setEnabled(false);
                editContext.register(this);
                documentChangeForwarder.install(textComponent);
            }

            /**
             * Puts back the null-item document so the component stops holding an item's shared
             * document once unregistered.
             */
            public void dispose() {
                textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                editContext.unregister(this);
                documentChangeForwarder.uninstall(textComponent);
            }

            public String getContentType() {
                return "DOCUMENT";
            }

            public Object getEditedItem() {
                return textComponent.getClientProperty("content");
            }

            /**
             * Null while no item is loaded; otherwise the type id together with the full current
             * text.
             */
            public Object getContent() {
                if (getEditedItem() == null)
                    return null;
                final Document document = textComponent.getDocument();
                return new DocumentContent((Long) textComponent.getClientProperty("typeID"), Utils.getText(document));
            }

            /**
             * Does nothing when no item is loaded; otherwise resets the properties and disables
             * the component, just as the constructor does.
             */
            public void clearContent() {
                if (getEditedItem() != null) {
                    textComponent.putClientProperty("content", null);
                    textComponent.putClientProperty("typeID", null);
                    textComponent.setEnabled(false);
                    textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                }
            }

            /**
             * For a different item, switches to that item's shared document and fires a change;
             * for the same item, only rewrites the text, e.g. setContent(A, c1) then setContent(A,
             * c2) keeps A's document while setContent(B, c3) swaps to B's.
             */
            public void setContent(Object itemID, Object _content) {
                final DocumentContent content = (DocumentContent) _content;
                if (!eq(itemID, getEditedItem())) {
                    textComponent.putClientProperty("content", itemID);
                    textComponent.putClientProperty("typeID", content.getTypeId());
                    // A null item leaves the component disabled, which canInsert relies on.
                    textComponent.setEnabled(itemID != null);
                    Document document = documentSharingContext.getSharedDocument(itemID,
                                                                                 content.getTypeId(),
                                                                                 content.getTag());
                    textComponent.setDocument(document);
                    fireContentChanged();
                } else {
                    Document document = textComponent.getDocument();
                    Utils.setText(document, content.getTag());
                }
                // Cleared after each call, on either branch, so a read-only editor never becomes
                // editable whatever document is attached.
                if (readOnly)
                    textComponent.setEditable(false);
            }

            public Component getPane() {
                return pane;
            }

            public JTextComponent getTextComponent() {
                return textComponent;
            }

            public void setText(String text) {
                Document document = textComponent.getDocument();
                Utils.setText(document, text);
            }

            public String getText() {
                Document document = textComponent.getDocument();
                return Utils.getText(document);
            }

            public void moveCaretTo(int position) {
                // Swing throws IllegalArgumentException for a position below 0 or past the
                // document length.
                textComponent.setCaretPosition(position);
                textComponent.requestFocus();
            }

        }

        return new DefaultTextEditor();
    }

    /**
     * Null-safe equality: eq(null, null) is true and eq(null, x) is false for a non-null x.
     */
    private static boolean eq(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /**
     * Keeps the action enabled exactly while the editor holds an item; the listener only calls
     * setEnabled when the state really changes.
     */
    public static void enableWhenItemEdited(final torn.editor.context.Editor editor, final Action action) {
        editor.addContentChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean enabled = editor.getEditedItem() != null;
                if (enabled != action.isEnabled())
                    action.setEnabled(enabled);
            }
        });
        // Sets the initial state, since the listener only reacts to later content changes.
        action.setEnabled(editor.getEditedItem() != null);
    }

    public void cancelEditing() {
    }

    /**
     * The whole panel, including the tabbed editor, is the editor pane.
     */
    public Component getPane() {
        return this;
    }

    /**
     * A null item is ignored; otherwise the item's tab is opened and the root editor is loaded
     * with it through the edit context.
     */
    public void startEditing(Object item) {
        if (item == null)
            return;
        // The focus owner is taken before openTab and restored later on the event thread, so
        // opening a tab does not leave focus on the tab.
        final Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        openEditors.openTab((OmeaObjectId) item);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (component != null)
                    component.requestFocus();
            }
        });
        try {
            editContext.setEditedItem(rootEditorWrapper, item);
        } catch (StorageException ex) {
            // On a storage failure the root editor is cleared rather than left showing stale
            // content, then the error is shown.
            editContext.clearEditedItem(rootEditorWrapper);
            Messages.showErrorMessage(ex);
        }
    }

    public void stopEditing() {
    }

    /**
     * Each call returns a new target that reads activeEditorWrapper at call time, so text goes to
     * whichever editor window was activated last.
     */
    public TextInsertable textInsertionTarget() {
        return new TextInsertable() {
            public void insertText(String text) {
                assert canInsert();
                JTextComponent textComponent = activeEditorWrapper.getTextComponent();
                textComponent.requestFocus();
                int caretPosition = textComponent.getCaretPosition();
                Document document = textComponent.getDocument();
                try {
                    document.insertString(caretPosition, text, null);
                    // Selects the inserted text; with the caret at 10 and text "abc", the range 10
                    // to 13 is selected.
                    textComponent.select(caretPosition, caretPosition + text.length());
                } catch (BadLocationException ex) {
                    // ignore
                }
            }

            // True only when the active editor has an item loaded, since an empty editor's
            // component is disabled.
            public boolean canInsert() {
                return activeEditorWrapper != null && activeEditorWrapper.getTextComponent().isEnabled();
            }

            public Component getPane() {
                return activeEditorWrapper.getPane();
            }
        };
    }

    /**
     * The parameter shadows the readOnly field; only search-and-replace is dropped when it is
     * true.
     */
    public Object[] getSearchActions(boolean readOnly) {
        JTextComponent textComponent = rootEditorWrapper.getTextComponent();
        return Utils.lookupActions(textComponent, !readOnly ? new Object[]{"find-text", "find-next", "search-and-replace", "go-to-line"} : new Object[]{"find-text", "find-next", "go-to-line"});
    }

    public JMenu createEditMenu(String title) {
        JTextComponent textComponent = rootEditorWrapper.getTextComponent();
        // The transform submenu is built for the root text component only, as are the other
        // entries.
        return GUIUtils.createMenu(title, Utils.lookupActions(textComponent, new Object[]{"undo", "redo", "-", "copy-to-clipboard", "cut-to-clipboard", "paste-from-clipboard", "-", GUIUtils.createMenu(Language.getText("editor.transform.title"), TextTransformFeature.createTextTransformActions(textComponent)), "-", "clone-view", "-", "lang-i18n"}));
    }

    public JMenu createCustomizeMenu(String title) {
        JTextComponent textComponent = rootEditorWrapper.getTextComponent();
        return GUIUtils.createMenu(title, Utils.lookupActions(textComponent, new Object[]{"customize", "quick-font-size-adjust-menu", "html-text-conversion-menu", "line-numbering-menu", "line-wrap-menu"}));
    }

    /**
     * Static so it can be called reflectively; optional entries are checked in the action map or
     * client properties, so a cloned editor, built without browse and clone-view actions, gets a
     * menu without them.
     */
    public static JPopupMenu createPopupMenu(JTextComponent textComponent, boolean readOnly) {
        ArrayList<String> list = new ArrayList<String>();
        final ActionMap actionMap = textComponent.getActionMap();
        if (actionMap.get("browse-symbol-at-cursor") != null)
            list.add("browse-symbol-at-cursor");
        list.add("jump-to-related-token");
        if (!readOnly) {
            list.add("-");
            list.add("lang-i18n");
            list.add("-");
            list.add("undo");
            list.add("redo");
        }
        list.add("-");
        list.add("copy-to-clipboard");
        if (!readOnly) {
            list.add("cut-to-clipboard");
            list.add("paste-from-clipboard");
        }
        list.add("-");
        if (actionMap.get("customize") != null)
            list.add("customize");
        list.add("quick-font-size-adjust-menu");
        if (textComponent.getClientProperty("plsql-text-conversion-menu") != null)
            list.add("plsql-text-conversion-menu");
        list.add("html-text-conversion-menu");
        list.add("line-numbering-menu");
        list.add("line-wrap-menu");
        if (actionMap.get("clone-view") != null) {
            list.add("-");
            list.add("clone-view");
        }
        return GUIUtils.createPopupMenu(Utils.lookupActions(textComponent, list.toArray()));
    }

    /**
     * Opens a separate, maximised frame holding a second full editor on the root's current item;
     * both share one document through the sharing context, so edits appear in both.
     */
    public void cloneView() {
        final Object itemID = rootEditorWrapper.getEditedItem();
        if (itemID == null)
            return;

        // The title shows the item key, which assumes the item id is a SimplePool.Id.
        final CommonFrame clonedViewFrame = new CommonFrame(Language.getText("editor.clone-view_title", ((SimplePool.Id) itemID).getKey().toString(), describer.describe("object", itemID))) {

            public void close() {
                dispose();
            }
        };
        // Everything made for the clone is owned by the frame's disposables rather than the
        // panel's.
        final Disposables disposables = clonedViewFrame.getDisposables();

        final TextEditor editorWrapper = createFullFeaturedEditor(disposables,
                                                                  false,
                                                                  false,
                                                                  readOnly);

        try {
            editContext.setEditedItem(editorWrapper, itemID);
        } catch (StorageException ex) {
            // The wrapper is already registered with the edit context, so disposing here
            // unregisters it before the frame is ever shown.
            Messages.showErrorMessage(ex);
            disposables.disposeAll();
            return;
        }

        // Saves the item through the edit context with Ctrl+S; failures are reported and the item
        // stays modified.
        final Action saveAction = new ExtendedAction(Language.getText("editor.save"), new Property("SmallIcon", ResourceManager.getIcon("small/save.gif")), new Property("MenuItemIcon", ResourceManager.getIcon("small/save.gif")), new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK))) {
            public void actionPerformed(ActionEvent e) {
                try {
                    editContext.saveChanges(itemID);
                } catch (StorageException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        };
        // Starts with the current modification state; the listener below keeps it updated.
        saveAction.setEnabled(editContext.isItemModified(itemID));
        ChangeListener actionUpdater = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                saveAction.setEnabled(editContext.isItemModified(itemID));
            }
        };
        disposables.add(Disposal.addModificationStateListenerAndCreateDisposal(editContext, actionUpdater));

        clonedViewFrame.setContentPane((Container) editorWrapper.getPane());
        // Save comes first, followed by the insert-part actions set through setInsertPartActions.
        final Object[] toolBarData = CollectionUtils.join(new Object[]{saveAction}, insertPartActions);
        clonedViewFrame.setToolBar(Swing.toolBar(false, toolBarData));

        // Closes the cloned frame when any session is removed or the active session changes, not
        // only when this editor's session goes.
        final WorkspaceListener workspaceHandler = new WorkspaceListener() {
            public void sessionAdded(CommonSession context) {
                // nothing
            }

            public void sessionRemoved(CommonSession context) {
                clonedViewFrame.dispose();
            }

            public void activeSessionChanged(CommonSession oldContext, CommonSession newContext) {
                clonedViewFrame.dispose();
            }
        };
        disposables.add(Disposal.addWorkspaceListenerAndCreateDisposal(workspaceHandler));
        CommonUIManager.installLookAndFeelHandler(clonedViewFrame, disposables);
        // Activating the cloned frame makes its editor the insertion target.
        installEditorActivator(clonedViewFrame, editorWrapper);
        clonedViewFrame.pack();
        GUIUtils.maximize(clonedViewFrame);
        clonedViewFrame.setVisible(true);
    }

    /**
     * The target stays on the cloned editor after that window loses focus, until another editor's
     * window is activated.
     */
    private void installEditorActivator(Window window, final TextEditor editorWrapper) {
        window.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                activeEditorWrapper = editorWrapper;
            }
        });
    }

    /**
     * Follows whichever window contains the root pane and makes the root editor the insertion
     * target whenever that window is activated.
     */
    private void installRootEditorActivator() {

        class RootEditorActivator extends WindowAdapter implements AncestorListener {

            Window window;

            public void windowActivated(WindowEvent e) {
                activeEditorWrapper = rootEditorWrapper;
            }

            public void ancestorAdded(AncestorEvent event) {
                update();
            }

            public void ancestorRemoved(AncestorEvent event) {
                update();
            }

            public void ancestorMoved(AncestorEvent event) {
                // nothing
            }

            /**
             * Moves the single window listener when the pane changes windows: going from window W1
             * to W2 removes the listener from W1 and adds it to W2, and a null window just
             * detaches it.
             */
            void update() {
                Window newWindow = SwingUtilities.windowForComponent(rootEditorWrapper.getPane());
                if (newWindow != window) {
                    if (window != null)
                        window.removeWindowListener(this);
                    if (newWindow != null)
                        newWindow.addWindowListener(this);
                    window = newWindow;
                }
            }
        }

        RootEditorActivator rootEditorActivator = new RootEditorActivator();

        JComponent rootEditorPane = (JComponent) rootEditorWrapper.getPane();
        // The ancestor listener is removed when the panel's disposables are released.
        disposables.add(Disposal.addAncestorListenerAndCreateDisposal(rootEditorPane, rootEditorActivator));
    }

    public void dispose() {
        disposables.disposeAll();
    }

    /**
     * Replaces the root editor's text with a file's contents; nothing happens while no item is
     * loaded.
     */
    public void importContentFromFile() {
        Object itemID = rootEditorWrapper.getEditedItem();
        if (itemID == null)
            return;

        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(),
                             new FileOperation.FileLoadOperation() {
                                 public Object perform(InputStream stream, File fileName) throws IOException {
                                     // No charset is given, so the platform default encoding is
                                     // used, and the same is true of export.
                                     final InputStreamReader reader = new InputStreamReader(stream);
                                     final char[] chars = new char[2048];
                                     final StringBuffer buf = new StringBuffer(2048);
                                     int numread;
                                     // read returns -1 at the end of the stream, which ends the
                                     // loop; each chunk holds at most 2048 chars.
                                     while ((numread = reader.read(chars)) > 0)
                                         buf.append(chars, 0, numread);
                                     rootEditorWrapper.setText(buf.toString());
                                     return null;
                                 }

                             });
    }

    /**
     * Writes the root editor's current text to a chosen file; the writer is flushed but not closed
     * here.
     */
    public void exportContentToFile() {
        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(), new FileOperation.SaveFileOperation()

                             {
                                 public Object perform(OutputStream stream, File fileName) throws IOException {
                                     OutputStreamWriter writer = new OutputStreamWriter(stream);
                                     writer.write(rootEditorWrapper.getText());
                                     writer.flush();
                                     return null;
                                 }

                             });
    }

}
