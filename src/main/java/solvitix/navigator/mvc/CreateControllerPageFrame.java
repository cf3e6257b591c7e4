/*
 * Runs a modal dialog that collects a controller definition: a class name and a list of request
 * handlers, each with parameters, view object codes and privilege codes. The edits write straight
 * into the shared ControllerData and its handler objects, and every edit ends in updateOkButton.
 * When the dialog is confirmed, validateFields checks the data and rejects class names already
 * used by an object or a page. executeAction then creates, in order, any missing view objects, any
 * missing privileges, the generated controller object, a page bound to it, and the
 * page-to-privilege links. The detail editors are rebound whenever the handler selection changes,
 * so they always act on the selected handler.
 */
package solvitix.navigator.mvc;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import solvitix.gui.OkCancelFormsDialog;
import solvitix.main.Navigation;
import solvitix.navigator.mvc.model.ControllerData;
import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.AbstractDocumentListener;
import solvitix.util.Language;

import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.dynamic.MethodInvocation;
import torn.gui.DataModels;
import torn.gui.GenericAction;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.WrappedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;

public class CreateControllerPageFrame extends OkCancelFormsDialog {
    /**
     * Tab indices used by the generic add and remove buttons; they must match the order in which
     * defineLayout adds the tabs (params, view, privs).
     */
    private static final int TAB_PARAMETERS = 0;
    private static final int TAB_VIEW = 1;
    private static final int TAB_PRIVILEGES = 2;

    /**
     * Attached to each params table model created on selection, so that cell edits, row inserts
     * and row deletes re-evaluate the OK button.
     */
    private final TableModelListener sharedTableModelListener;

    /**
     * Shown when no handler is selected; it never gets the shared listener, because it has no
     * handler behind it to edit.
     */
    private static final TableModel EMPTY_REQUEST_PARAMS_TABLE_MODEL = new RequestParamsTableModel(new LinkedList<>());

    private final JTextField classNameField;
    /**
     * Wraps the handler list held by controllerData; the list selector and the add/remove actions
     * work through this model.
     */
    private final WrappedListModel<ControllerData.RequestHandler> requestHandlersModel;
    private final AbstractPresentation<ControllerData.RequestHandler> requestHandlersPresentation;
    private final ListSelector<ControllerData.RequestHandler> requestHandlerSelector;

    private final JButton addRequestHandlerButton;
    private final JButton removeRequestHandlerButton;
    private final JTextField requestHandlerMethodNameField;
    private final JCheckBox isDefaultHandlerField;
    private final JTabbedPane requestHandlerPropertiesTabs;
    //...and inside tabs:
    private final JTable requestParamsTable;
    private final WrappedListModel<String> privsModel;
    private final ListSelector<String> privSelector;
    private final WrappedListModel<String> viewsModel;
    private final ListSelector<String> viewSelector;
    // These act on whichever tab is selected
    private final JButton requestHandlerGenericAddActionButton;
    private final JButton requestHandlerGenericRemoveActionButton;

    private final JLabel statusBar;

    private final PalioEnvironment env;
    private final OmeaObjectId parent;
    private final String defaultCodePrefix;
    /**
     * Starts with its class name set to defaultCodePrefix, and the class name field is seeded from
     * it.
     */
    private ControllerData controllerData;

    /**
     * Cached copy of the selector's current item, refreshed in requestHandlerSelected; the field
     * listeners write into this handler and do nothing while it is null.
     */
    private ControllerData.RequestHandler selectedRequestHandler;

    public CreateControllerPageFrame(Frame parentFrame, PalioEnvironment env, OmeaObjectId parent, String defaultCodePrefix) {
        super(parentFrame, Language.getText("mvc.title"), Dialog.ModalityType.DOCUMENT_MODAL);
        this.env = env;
        this.parent = parent;
        this.defaultCodePrefix = defaultCodePrefix;
        this.controllerData = new ControllerData();

        controllerData.setClassName(defaultCodePrefix);

        // Class name
        classNameField = new JTextField(controllerData.getClassName());
        // Fires on every insert and remove, so controllerData, the title and the OK button follow
        // each keystroke.
        classNameField.getDocument().addDocumentListener(new AbstractDocumentListener() {
            protected void documentUpdate(DocumentEvent e) {
                controllerClassNameChanged();
            }
        });

        // Request mappings
        requestHandlersModel = new WrappedListModel(Spaces.javaClass(ControllerData.RequestHandler.class),
                controllerData.getRequestHandlers());
        // Lists handlers by method name and shows the default handler in bold; objectChanged must
        // be called after either property changes so the row repaints.
        requestHandlersPresentation = new AbstractPresentation<ControllerData.RequestHandler>() {
            @Override
            public String getTitle(ControllerData.RequestHandler object) throws ResultUnavailableException {
                return object.getMethodName();
            }

            public int getStyle(ControllerData.RequestHandler object) throws ResultUnavailableException {
                return object.isDefaultHandler() ? Font.BOLD : Font.PLAIN;
            }
        };
        requestHandlerSelector = SwingFactory.createListSelector(requestHandlersModel, requestHandlersPresentation);
        requestHandlerSelector.setAutoSelectionEnabled(true);
        requestHandlerSelector.setMultipleSelectionEnabled(false);
        requestHandlerSelector.addObjectSelectionListener(new SelectedObjectListener<ControllerData.RequestHandler>() {
            public void selectedObjectChanged(ControllerData.RequestHandler previous, ControllerData.RequestHandler next) {
                requestHandlerSelected();
            }
        });
        // MethodInvocation names the target method as a string, so renaming addRequestHandler or
        // the other invoked methods means changing these strings too.
        addRequestHandlerButton = new JButton(new GenericAction(
                Language.getText("mvc.add-request-handler"),
                new MethodInvocation(this, "addRequestHandler")));
        GenericAction removeRequestHandlerAction = new GenericAction(
                Language.getText("mvc.remove-request-handler"),
                new MethodInvocation(this, "removeRequestHandler"));
        // Keeps the remove button disabled while nothing is selected in the handler list.
        ActionBuilder.enableWhenItemSelected(requestHandlerSelector, removeRequestHandlerAction);
        removeRequestHandlerButton = new JButton(removeRequestHandlerAction);

        requestHandlerMethodNameField = new JTextField();
        requestHandlerMethodNameField.getDocument().addDocumentListener(new AbstractDocumentListener() {
            protected void documentUpdate(DocumentEvent e) {
                requestHandlerMethodNameChanged();
            }
        });
        isDefaultHandlerField = new JCheckBox(new GenericAction(
                Language.getText("mvc.default-request-handler"),
                new MethodInvocation(this, "isDefaultHandlerFlagChanged")));

        // Tabs
        requestHandlerPropertiesTabs = new JTabbedPane();

        // The type choices offered for a request parameter; the renderer below shows each by its
        // simple name, for example Object[].class as "Object[]" and byte[].class as "byte[]".
        JComboBox paramTypeEditor = new JComboBox<>(DataModels.createComboBoxModel(new Class[]{
                String.class, Long.class, Boolean.class, Date.class, Object[].class, byte[].class}));
        AbstractPresentation<Class<?>> paramTypePresentation = new AbstractPresentation<Class<?>>() {
            @Override
            public String getTitle(Class<?> object) throws ResultUnavailableException {
                return object.getSimpleName();
            }
        };
        paramTypeEditor.setRenderer(SwingModels.createListRenderer(paramTypePresentation));
        requestParamsTable = new JTable();
        // Registered under Class.class because getColumnClass reports the runtime class of the
        // type cell's value, and that value is itself a Class object.
        requestParamsTable.setDefaultRenderer(Class.class, SwingModels.createTableRenderer(paramTypePresentation));
        requestParamsTable.setDefaultEditor(Class.class, new DefaultCellEditor(paramTypeEditor));

        // Both list models start empty and are re-wrapped onto the selected handler's lists in
        // requestHandlerSelected.
        privsModel = new WrappedListModel(Spaces.string(), Collections.emptyList());
        privSelector = SwingFactory.createListSelector(privsModel, null);
        privSelector.setMultipleSelectionEnabled(false);
        privSelector.setAutoSelectionEnabled(true);
        viewsModel = new WrappedListModel(Spaces.string(), Collections.emptyList());
        viewSelector = SwingFactory.createListSelector(viewsModel, null);
        viewSelector.setMultipleSelectionEnabled(false);
        viewSelector.setAutoSelectionEnabled(true);

        requestHandlerGenericAddActionButton = new JButton(new GenericAction(Language.getText("mvc.request-handler-generic-add"),
                new MethodInvocation(this, "requestHandlerGenericAddActionPerformed")));
        requestHandlerGenericRemoveActionButton = new JButton(new GenericAction(Language.getText("mvc.request-handler-generic-remove"),
                new MethodInvocation(this, "requestHandlerGenericRemoveActionPerformed")));

        sharedTableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                updateOkButton();
            }
        };

        statusBar = new JLabel();

        // Syncs the detail editors with the initial selection before the dialog is shown; with no
        // handler selected they are cleared and disabled.
        requestHandlerSelected();
        initPackAndShow(null);
    }

    /**
     * For example, class name "OrderController" gives the localized title followed by " -
     * OrderController"; an empty name leaves the title alone.
     */
    private void updateFrameTitle() {
        String title = Language.getText("mvc.title");

        String classNameText = classNameField.getText();
        if (!JavaUtils.isEmpty(classNameText)) {
            title += " - " + classNameText;
        }

        setTitle(title);
    }

    /**
     * Creates and commits an object of the given type under parent. When content is given, the
     * object is read back after the first commit, and content is written on the object its "tag"
     * reference points to, with a second commit. On failure, pending changes are cancelled and the
     * exception is rethrown.
     */
    private OmeaObjectId createObject(OmeaObjectId objectType, String code, String name, String content)
            throws OmeaException {
        BOLikeContext context = env.sharedLocalContext();
        try {
            OmeaObject newObject = context.newTransitoryObject(Queries.all(PalioMetaData.objects()));
            newObject.makePermanent();
            newObject.setReference("type", parent);
            newObject.setReference("object-type", objectType);
            newObject.setAttribute("code", code);
            newObject.setAttribute("name", name);
            context.commitChanges();
            if (content != null) {
                context.getEditable(context.get(newObject.getId()).getReference("tag")).setAttribute("content", content);
                context.commitChanges();
            }
            return newObject.getId();
        } catch (OmeaException e) {
            context.cancelChanges();
            throw e;
        }
    }

    /**
     * Creates a page under parent whose body is the given object; isProtected is stored as the
     * page's "protected" attribute.
     */
    private OmeaObjectId createPage(OmeaObjectId bodyId, String code, String name, boolean isProtected)
            throws OmeaException {
        BOLikeContext context = env.sharedLocalContext();
        try {
            OmeaObject newPage = context.newTransitoryObject(Queries.all(PalioMetaData.pages()));
            newPage.makePermanent();
            newPage.setReference("type", parent);
            newPage.setReference("body", bodyId);
            newPage.setAttribute("code", code);
            newPage.setAttribute("name", name);
            newPage.setAttribute("protected", isProtected);
            context.commitChanges();
            return newPage.getId();
        } catch (OmeaException e) {
            context.cancelChanges();
            throw e;
        }
    }

    /**
     * Creates a privilege under parent with the given code and name, committing at once; failures
     * cancel pending changes and rethrow.
     */
    private OmeaObjectId createPriv(String code, String name) throws OmeaException {
        BOLikeContext context = env.sharedLocalContext();
        try {
            OmeaObject newPriv = context.newTransitoryObject(Queries.all(PalioMetaData.privs()));
            newPriv.makePermanent();
            newPriv.setReference("type", parent);
            newPriv.setAttribute("code", code);
            newPriv.setAttribute("name", name);
            context.commitChanges();
            return newPriv.getId();
        } catch (OmeaException e) {
            context.cancelChanges();
            throw e;
        }
    }

    /**
     * The "pages privs" pair pool derives one object id from the page and privilege pair; making
     * that id permanent stores the link between them.
     */
    private void createPagePriv(OmeaObjectId page, OmeaObjectId priv) throws OmeaException {
        PairPool pagesPrivs = (PairPool) PalioMetaData.getInstance().getPool("pages privs");

        BOLikeContext context = env.sharedLocalContext();
        try {
            context.newTransitoryObject(Queries.is(pagesPrivs.getObjectId(page, priv))).makePermanent();
            context.commitChanges();
        } catch (OmeaException e) {
            context.cancelChanges();
            throw e;
        }
    }

    /**
     * Each helper commits on its own, so an exception partway through leaves the objects created
     * before it in place. The error is then shown and false is returned.
     */
    public boolean executeAction() {
        try {
            // A view code is skipped if the environment's code map already has it or a query on
            // objects by code finds a match; otherwise an empty object of the classic type is
            // created for it.
            for (String objectCode : controllerData.getUsedObjects()) {
                if (env.codeToObject().contains(objectCode)) {
                    continue;
                }
                QueryResult existingObject = env.context().select(
                        Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.objects(), "code"),
                                OmeaFunctions.fixed(objectCode)));
                if (existingObject.hasNext()) {
                    continue;
                }
                createObject(ObjectTypes.jPalioClassicId, objectCode,
                        "MVC view generated for controller " + controllerData.getClassName(), null);
            }

            // Holds the id of every used privilege, whether found by code or newly created, so all
            // of them can be linked to the page below.
            Collection<OmeaObjectId> generatedOrExistingPrivs = new ArrayList<>();
            for (String privCode : controllerData.getUsedPrivs()) {
                QueryResult existingPriv = env.context().select(
                        Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.privs(), "code"),
                                OmeaFunctions.fixed(privCode)));
                if (existingPriv.hasNext()) {
                    generatedOrExistingPrivs.add(existingPriv.next().getId());
                    continue;
                }
                generatedOrExistingPrivs.add(createPriv(privCode,
                        "Privilege for MVC for controller " + controllerData.getClassName()));
            }

            StringBuilder builder = new StringBuilder(256);
            builder.append(ControllerGenerator.generateController(controllerData));
            // The controller object and its page share the class name as their code, which is why
            // validateFields checks both the object and page code maps.
            OmeaObjectId controllerBody = createObject(ObjectTypes.groovyId, controllerData.getClassName(),
                    "Generated MVC controller", builder.toString());
            // The page is marked protected only when at least one privilege is used; with none,
            // the loop below links nothing.
            OmeaObjectId controllerPage = createPage(controllerBody, controllerData.getClassName(),
                    "Page connected to MVC controller " + controllerData.getClassName(), !generatedOrExistingPrivs.isEmpty());

            for (OmeaObjectId privToConnectToPage : generatedOrExistingPrivs) {
                createPagePriv(controllerPage, privToConnectToPage);
            }

            return true;
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return false;
        }
    }

    /**
     * The structural validator runs first, and its message key and parameters become a red status
     * message. Passing it sets a green "OK" before the code checks, which can still replace it
     * with a "code-taken" error.
     */
    public boolean validateFields() {
        ControllerValidator.ValidationResult validationResult = ControllerValidator.validate(controllerData);
        if (!validationResult.isValid()) {
            setStatusBarErrorMessage(Language.getText(validationResult.getMessage(), validationResult.getMessageParams()));
            return false;
        } else {
            setStatusBarMessage("OK");
        }

        // Check codes
        if (env.codeToObject().contains(controllerData.getClassName())) {
            setStatusBarErrorMessage(Language.getText("mvc.validation.code-taken", controllerData.getClassName()));
            return false;
        }
        if (env.codeToPage().contains(controllerData.getClassName())) {
            setStatusBarErrorMessage(Language.getText("mvc.validation.code-taken", controllerData.getClassName()));
            return false;
        }

        return true;
    }

    /**
     * Five columns: right-aligned labels, a gap, a growing field column at least 200dlu wide, a
     * gap, and a preferred-width column for button panes.
     */
    public DefaultFormBuilder defineLayout() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("right:p, 4dlu, fill:200dlu:grow, 4dlu, fill:p", ""));

        builder.append(Language.getText("mvc.controller-class-name"),
                classNameField, 3);
        builder.appendSeparator(Language.getText("mvc.request-handlers"));
        builder.nextLine();
        builder.appendRow("fill:100dlu:grow");
        // Spans three columns so the add/remove button pane that follows lands in the last column
        // of the same grown row.
        builder.append(requestHandlerSelector.getPane(), 3);
        builder.append(createAddRemoveButtonPane(addRequestHandlerButton, removeRequestHandlerButton));
        builder.nextLine();

        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine();
        builder.append(Language.getText("mvc.request-handler-method-name"), requestHandlerMethodNameField);
        builder.append(isDefaultHandlerField);
        builder.nextLine();

        builder.appendSeparator(Language.getText("mvc.request-handler-details"));
        builder.nextLine();
        builder.appendRow("fill:default:grow");
        builder.append(requestHandlerPropertiesTabs, 3);
        // The tabs are added in the order of TAB_PARAMETERS, TAB_VIEW and TAB_PRIVILEGES;
        // reordering them changes which list the generic buttons act on.
        requestHandlerPropertiesTabs.addTab(Language.getText("mvc.request-handler-params"),
                ResourceManager.getIcon("cool/table.gif"),
                createScrollPane(requestParamsTable, 400, 150));
        requestHandlerPropertiesTabs.addTab(Language.getText("mvc.request-handler-view"),
                ResourceManager.getIcon("cool/object-palio.png"),
                viewSelector.getPane());
        requestHandlerPropertiesTabs.addTab(Language.getText("mvc.request-handler-privs"),
                ResourceManager.getIcon("cool/key.gif"),
                privSelector.getPane());

        builder.append(createAddRemoveButtonPane(requestHandlerGenericAddActionButton, requestHandlerGenericRemoveActionButton));
        builder.nextLine();

        builder.append(statusBar, 3);

        return builder;
    }

    /**
     * Stacks the two buttons in one growing column, so both take the width of the wider one, and
     * wraps the panel with Swing.borderVertical.
     */
    private JPanel createAddRemoveButtonPane(JButton addButton, JButton removeButton) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:p:grow", ""));
        builder.append(addButton); builder.nextLine();
        builder.append(removeButton); builder.nextLine();
        return Swing.borderVertical(4, builder.getPanel(), null, null);
    }

    public void removeRequestHandler() {
        // The instanceof test also filters out a null selection.
        Object selectedRequestHandler = requestHandlerSelector.getSelectedItem();
        if (selectedRequestHandler instanceof ControllerData.RequestHandler) {
            requestHandlersModel.removeObject((ControllerData.RequestHandler) selectedRequestHandler);
        }
        updateOkButton();
    }

    /**
     * A cancelled or empty input adds nothing. Selecting the new handler triggers the selection
     * listener, which loads it into the detail editors.
     */
    public void addRequestHandler() {
        String methodName = (String) InputDialog.getUserInput(this,
                Language.getText("mvc.add-request-handler-title"),
                Navigation.createStringInput());
        if (JavaUtils.isEmpty(methodName)) {
            return;
        }

        ControllerData.RequestHandler requestHandler = new ControllerData.RequestHandler();
        requestHandler.setMethodName(methodName);
        requestHandlersModel.addObject(requestHandler);
        requestHandlerSelector.setSelectedItem(requestHandler);
        updateOkButton();
    }

    private void requestHandlerSelected() {
        selectedRequestHandler = requestHandlerSelector
                .getSelectedItem();
        if (selectedRequestHandler != null) {
            requestHandlerMethodNameField.setText(selectedRequestHandler.getMethodName());
            isDefaultHandlerField.setSelected(selectedRequestHandler.isDefaultHandler());
            viewsModel.setWrapped(selectedRequestHandler.getView());
            privsModel.setWrapped(selectedRequestHandler.getPrivs());
            // The table model wraps the handler's own params list, so cell edits and row changes
            // go straight into that handler.
            requestParamsTable.setModel(new RequestParamsTableModel(selectedRequestHandler.getParams()));
            // Each model created here gets the shared listener; the previous model is simply
            // replaced in the table.
            requestParamsTable.getModel().addTableModelListener(sharedTableModelListener);
        } else {
            requestHandlerMethodNameField.setText("");
            isDefaultHandlerField.setSelected(false);
            viewsModel.setWrapped(Collections.emptyList());
            privsModel.setWrapped(Collections.emptyList());
            requestParamsTable.setModel(EMPTY_REQUEST_PARAMS_TABLE_MODEL);
        }
        // All detail controls are enabled only while a handler is selected, so the generic buttons
        // never act without one.
        setRequestHandlerPanelEnabled(selectedRequestHandler != null);
    }

    private void controllerClassNameChanged() {
        controllerData.setClassName(classNameField.getText());
        updateFrameTitle();
        updateOkButton();
    }

    /**
     * setText in requestHandlerSelected also fires this, writing the loaded name back into the
     * same handler; the null check covers clearing the field when nothing is selected.
     */
    private void requestHandlerMethodNameChanged() {
        if (selectedRequestHandler != null) {
            selectedRequestHandler.setMethodName(requestHandlerMethodNameField.getText());
            requestHandlersPresentation.objectChanged(selectedRequestHandler);
            updateOkButton();
        }
    }

    /**
     * Only the selected handler's flag changes; other handlers keep theirs.
     */
    public void isDefaultHandlerFlagChanged() {
        if (selectedRequestHandler != null) {
            selectedRequestHandler.setDefaultHandler(isDefaultHandlerField.isSelected());
            requestHandlersPresentation.objectChanged(selectedRequestHandler);
            updateOkButton();
        }
    }

    private void setRequestHandlerPanelEnabled(boolean enabled) {
        requestHandlerMethodNameField.setEnabled(enabled);
        isDefaultHandlerField.setEnabled(enabled);
        requestParamsTable.setEnabled(enabled);
        viewSelector.getControl().setEnabled(enabled);
        privSelector.getControl().setEnabled(enabled);
        requestParamsTable.setEnabled(enabled);
        requestHandlerGenericAddActionButton.setEnabled(enabled);
        requestHandlerGenericRemoveActionButton.setEnabled(enabled);
        requestHandlerPropertiesTabs.setEnabled(enabled);
    }

    /**
     * Green icon for success, red icon for errors; both replace the previous text.
     */
    private void setStatusBarMessage(String statusBarMessage) {
        statusBar.setText(statusBarMessage);
        statusBar.setIcon(ResourceManager.getIcon("cool/light-green.gif"));
    }

    private void setStatusBarErrorMessage(String statusBarMessage) {
        statusBar.setText(statusBarMessage);
        statusBar.setIcon(ResourceManager.getIcon("cool/light-red.gif"));
    }

    /**
     * Acts on the list of whichever tab is showing. In the params tab, entering "id" adds a
     * required String parameter whose request name is also "id". The view and privilege inputs are
     * prefilled with defaultCodePrefix, and a code already in the list is not added again.
     */
    public void requestHandlerGenericAddActionPerformed() {
        switch (requestHandlerPropertiesTabs.getSelectedIndex()) {
        case TAB_PARAMETERS: {
            String paramName = (String) InputDialog.getUserInput(this,
                    Language.getText("mvc.add-param-title"),
                    Navigation.createStringInput());
            if (JavaUtils.isEmpty(paramName)) {
                return;
            }
            ControllerData.RequestParam requestParam = new ControllerData.RequestParam();
            requestParam.setParamName(paramName);
            requestParam.setType(String.class);
            requestParam.setRequestParamName(paramName);
            requestParam.setRequired(true);
            ((RequestParamsTableModel) requestParamsTable.getModel()).addRow(requestParam);
            break;
        }
        case TAB_VIEW: {
            InputElement objectCodeInput = Navigation.createStringInput();
            objectCodeInput.setValue(defaultCodePrefix);
            String objectCode = (String) InputDialog.getUserInput(this,
                    Language.getText("mvc.add-view-title"),
                    objectCodeInput);
            if (!JavaUtils.isEmpty(objectCode) && viewsModel.getIndex(objectCode) == -1) {
                viewsModel.addObject(objectCode);
            }
            updateOkButton();
            break;
        }
        case TAB_PRIVILEGES: {
            InputElement privCodeInput = Navigation.createStringInput();
            privCodeInput.setValue(defaultCodePrefix);
            String privCode = (String) InputDialog.getUserInput(this,
                    Language.getText("mvc.add-priv-title"),
                    privCodeInput);
            if (!JavaUtils.isEmpty(privCode) && privsModel.getIndex(privCode) == -1) {
                privsModel.addObject(privCode);
            }
            break;
        }
        }
    }

    /**
     * Removes the selected entry from the list of the showing tab; with nothing selected it
     * returns without changes.
     */
    public void requestHandlerGenericRemoveActionPerformed() {
        switch (requestHandlerPropertiesTabs.getSelectedIndex()) {
        case TAB_PARAMETERS: {
            // No row sorter is set on the table, so the selected view row is also the model row
            // passed to removeRow.
            int selectedIndex = requestParamsTable.getSelectedRow();
            if (selectedIndex == -1) {
                return;
            }
            ((RequestParamsTableModel) requestParamsTable.getModel()).removeRow(selectedIndex);
            break;
        }
        case TAB_VIEW: {
            String selectedView = viewSelector.getSelectedItem();
            if (selectedView == null) {
                return;
            }
            viewsModel.removeObject(selectedView);
            updateOkButton();
            break;
        }
        case TAB_PRIVILEGES: {
            String selectedPriv = privSelector.getSelectedItem();
            if (selectedPriv == null) {
                return;
            }
            privsModel.removeObject(selectedPriv);
            break;
        }
        }
    }

    /**
     * Table model that reads and writes directly on a handler's RequestParam list, one row per
     * parameter, with six columns fixed by the index constants.
     */
    private static class RequestParamsTableModel extends AbstractTableModel {
        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_TYPE = 1;
        private static final int COLUMN_REQUEST_NAME = 2;
        private static final int COLUMN_VALUE = 3;
        private static final int COLUMN_REQUIRED = 4;
        private static final int COLUMN_FORMAT = 5;

        /**
         * Filled once, when the class initializes, with localized headers at the column-constant
         * positions; its length is the column count.
         */
        private static final String[] columnNames;

        static {
            columnNames = new String[6];
            columnNames[COLUMN_NAME] = Language.getText("mvc.request-param-name");
            columnNames[COLUMN_TYPE] = Language.getText("mvc.request-param-type");
            columnNames[COLUMN_REQUEST_NAME] = Language.getText("mvc.request-param-request-name");
            columnNames[COLUMN_VALUE] = Language.getText("mvc.request-param-value");
            columnNames[COLUMN_REQUIRED] = Language.getText("mvc.request-param-required");
            columnNames[COLUMN_FORMAT] = Language.getText("mvc.request-param-format");
        }

        private final List<ControllerData.RequestParam> requestParamsList;

        /**
         * Keeps the given list rather than a copy, so the owning handler sees every change made
         * through the table.
         */
        public RequestParamsTableModel(List<ControllerData.RequestParam> list) {
            requestParamsList = list;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return requestParamsList.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ControllerData.RequestParam requestParam = requestParamsList.get(rowIndex);
            switch (columnIndex) {
            case COLUMN_NAME:
                return requestParam.getParamName();
            case COLUMN_TYPE:
                return requestParam.getType();
            case COLUMN_REQUEST_NAME:
                return requestParam.getRequestParamName();
            case COLUMN_VALUE:
                return requestParam.getValue();
            case COLUMN_REQUIRED:
                return requestParam.isRequired();
            case COLUMN_FORMAT:
                return requestParam.getFormat();
            default:
                return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // The column class is taken from the first row's value. For example, the type cell
            // holds a Class, so the result is Class.class and the combo editor applies; a Boolean
            // in the required column gives a checkbox; a null value gives Object.class.
            Object value = getValueAt(0, column);
            return value != null ? value.getClass() : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Every cell is editable; setValueAt casts each value according to its column.
            return true;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            ControllerData.RequestParam requestParam = requestParamsList.get(row);
            switch (col) {
            case COLUMN_NAME:
                requestParam.setParamName((String) value);
                break;
            case COLUMN_TYPE:
                // The combo editor supplies one of the six Class values offered in the
                // constructor.
                requestParam.setType((Class) value);
                break;
            case COLUMN_REQUEST_NAME:
                requestParam.setRequestParamName((String) value);
                break;
            case COLUMN_VALUE:
                requestParam.setValue((String) value);
                break;
            case COLUMN_REQUIRED:
                requestParam.setRequired((Boolean) value);
                break;
            case COLUMN_FORMAT:
                requestParam.setFormat((String) value);
                break;
            }
            // Fired for every column so renderers and the shared listener see the change.
            fireTableCellUpdated(row, col);
        }

        public void removeRow(int row) {
            requestParamsList.remove(row);
            // The list and the event use the same index, keeping table rows aligned with the list.
            fireTableRowsDeleted(row, row);
        }

        public void addRow(ControllerData.RequestParam requestParam) {
            requestParamsList.add(requestParam);
            // The new row is always last; for example, when the list grows to 3, the event covers
            // rows 2 to 2.
            fireTableRowsInserted(requestParamsList.size() - 1, requestParamsList.size() - 1);
        }
    }
}
