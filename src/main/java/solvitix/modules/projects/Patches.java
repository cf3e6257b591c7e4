/*
 * Shows the server's patch records as a name-sorted tree selector with a small toolbar, and sends
 * each patch command as a "palio.patches" query on the session connection. createPresentation asks
 * the server for the active patch and stores it in activePatch. A single shared flag function
 * reads that field to draw a green flag on the active row. The activate and deactivate actions
 * change the field and notify that function. The open and close actions listen to selection and
 * object changes, and re-read the selected patch's endDate to enable themselves and the activate
 * action. CreatePatchFrame is built by the create action's factory and submits an OPEN command.
 */
package solvitix.modules.projects;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;

import solvitix.gui.MenuFactory;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.DefaultActionLocale;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;

import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.ConstructorInvocation;
import torn.dynamic.Dynamic;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.IsNullFeature;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.util.Property;
import torn.util.ResourceManager;

public class Patches extends PalioType {
					
	public Patches (PalioEnvironment env) {
		super (env, "patches");
	}
	
	/**
	 * Id of the patch the server reports as current, or null when none is active. If the lookup
	 * fails, the earlier value stays. Only isActiveFunction and SelectActivePatchAction read or
	 * change it.
	 */
	private OmeaObjectId activePatch = null;
	/**
	 * Created once and reused by every later presentation, so the objectChanged calls made by the
	 * actions go to that one instance.
	 */
	private DynamicFunction<OmeaObjectId,Icon> isActiveFunction;
	
	public AbstractPresentation<OmeaObjectId> createPresentation (boolean tree) {
		final MatrixPresentation<OmeaObjectId> content = new MatrixPresentation (space());		
		try {
			// Each call re-queries the server. On OmeaException an error message is shown and the
			// assignment below is skipped.
			Long currentPatchId = this.getCurrentPatch();
			this.activePatch = (currentPatchId != null) ? pool().getObjectId(currentPatchId) : null;
		} catch (OmeaException e) {
			Messages.showErrorMessage("patches.cannot-get-current-patch", e);
		}		
		if (isActiveFunction == null) {			
			isActiveFunction = new DynamicFunction<OmeaObjectId, Icon>() {

				public ObjectSpace getParameterSpace() {
					return Patches.this.space();
				}

				@Override
				public Icon getResult(OmeaObjectId object) {					
					// Only the object equal to activePatch gets the flag icon. Every other patch,
					// and every patch when none is active, gets null.
					return (Patches.this.activePatch != null && Patches.this.activePatch.equals(object)) ? ResourceManager.getIcon("small/green-flag.gif") : null;
				}											
			};			 			
		}						
		// The folder icon depends on whether the patch's endDate is null, which is the same test
		// the open and close actions use.
		content.setIcon(new ChoiceFunction (new IsNullFeature(this.attribute("endDate")),PalioEnvironment.icon_folder,PalioEnvironment.icon_folder_teal));							
		content.setTitle(this.attribute("name",String.class));
		content.setHint(this.attribute("description",String.class)); 
		content.setFlag(this.isActiveFunction);
		return content;
	}
	
	private ObjectTreeModel treeModel = null;
	
	/**
	 * Built lazily and cached. Nodes nest by the "parent" reference, and siblings are ordered by
	 * name.
	 */
	public ObjectTreeModel getTreeModel() {
		if (treeModel == null) {
			treeModel = new SetBasedTreeModel(all(),reference("parent"),attribute("name"),Comparators.comparable);					
		}		
		return treeModel;
	}
	
	public Selector createSelector(boolean includeHeader) {
		
		final OmeaObjectSetModel              items = all();		
		final ObjectTreeModel                 tree = getTreeModel();
		final CommonTree                      jTree = new CommonTree(tree,new ObjectChangesModel[] { cachedPresentationForList() });
		jTree.setShowsRootHandles(true);
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(cachedPresentationForList()));															
		// The presentation and tree transfer models are merged, so one border and one error
		// display cover both.
		final ObjectTransferModel             allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] { cachedPresentationForList(), tree });		
		final TreeSelector selector = new TreeSelector(jTree,new ObjectTransferBorder(new JScrollPane(jTree),allTransfers),tree,items);
		 
		Messages.showTransferErrors(selector.getPane(),allTransfers);
    
		// Without a header the bare selector is returned, and none of the actions below are
		// created or wired.
		if (!includeHeader) return selector;
		
		/* Actions **/						
		class SelectActivePatchAction extends ExtendedAction {
		
			/**
			 * True activates the selected patch. False clears the active patch.
			 */
			private final boolean notNull;
			
			public SelectActivePatchAction(boolean notNull) {
				super	(Language.getText(notNull ? "patches.set-active" : "patches.set-inactive"),
						 new Property("ShortDescription",Language.getText(notNull ? "patches.set-active-description" : "patches.set-inactive-description")),
						 new Property("MenuItemIcon",ResourceManager.getIcon(notNull ? "small/green-flag.gif" : "small/green-flag-delete.gif")),
						 new Property("SmallIcon",ResourceManager.getIcon(notNull ? "small/green-flag.gif" : "small/green-flag-delete.gif")));				
				this.notNull = notNull;
			}
			
			public void actionPerformed(ActionEvent e) {
				Object item = selector.getSelectedItem();
				// Activation needs a selected pool id. Deactivation runs with any selection, even
				// none, and sends SET with null.
				if (item instanceof SimplePool.Id || (!notNull)) {
					try {
						// The server is updated first, so a failed SET throws before activePatch
						// or the flags are touched.
						setCurrentPatch(notNull ? (Long)((SimplePool.Id)item).getKey() : null);
						// The old id is notified before the field is reassigned and the new id
						// after it, so both rows repaint. Switching from A to B fires
						// objectChanged(A), then objectChanged(B).
						if (activePatch != null) isActiveFunction.objectChanged(activePatch);
						activePatch = notNull ? (OmeaObjectId)item : null;
						if (activePatch != null) isActiveFunction.objectChanged(activePatch);						
					} catch (OmeaException e1) {
						Messages.showErrorMessage(e1);
					}										
				}
			}
			
		}
		
		final SelectActivePatchAction selectActivePatchAction = new SelectActivePatchAction(true);
		final SelectActivePatchAction selectInActivePatchAction = new SelectActivePatchAction(false);
		
		class ReopenClosePatchAction 
			extends ExtendedAction
				implements SelectedObjectListener, ObjectChangesListener<OmeaObjectId>  {

			/**
			 * True makes this the reopen action, false the close action.
			 */
			private final boolean open;		
			
			public ReopenClosePatchAction (boolean open) {
				
				super	(Language.getText(open ? "patches.open" : "patches.close"),
						 new Property("ShortDescription",Language.getText(open ? "patches.open-description" : "patches.close-description")),
						 new Property("MenuItemIcon",ResourceManager.getIcon(open ? "small/folder.gif" : "small/folder-teal.gif")),
						 new Property("SmallIcon",ResourceManager.getIcon(open ? "small/folder.gif" : "small/folder-teal.gif")));
				this.open = open;				
			}
			
			/**
			 * A close or reopen changes endDate without changing the selection, so any object
			 * change re-evaluates enablement against the current selection.
			 */
			public void objectChanged(OmeaObjectId object) {
				allObjectsChanged();
			}

			public void allObjectsChanged() {
				selectedObjectChanged(null,selector.getSelectedItem());				
			}
			
			public void actionPerformed(ActionEvent e) {
				Object item = selector.getSelectedItem();
				if (item instanceof SimplePool.Id) {
					try {
						if (open)  reopenPatch((Long)((SimplePool.Id)item).getKey());
						else closePatch((Long)((SimplePool.Id)item).getKey());
					} catch (OmeaException e1) {
						Messages.showErrorMessage(e1);
					}					
				}
			}

			public void selectedObjectChanged(Object previous, Object next) {
				if (next instanceof SimplePool.Id) {
					try {
						// endDate is read fresh from the context on each selection or change
						// event.
						Date endDate = (Date)(Patches.this.environment().context().get((OmeaObjectId)next).getAttribute("endDate"));
						// The action is enabled only when the patch is not already in its target
						// state. For an open patch (endDate null) with open=true, true != true
						// gives false, so reopen is disabled and close is enabled.
						setEnabled((endDate == null) != open);
						// Only open patches can be activated. Both action instances set this to
						// the same value.
						selectActivePatchAction.setEnabled(endDate == null);
					} catch (OmeaException e) {
						// A failed lookup disables both actions, just as a selection that is not a
						// pool id does.
						setEnabled(false);
						selectActivePatchAction.setEnabled(false);
					} 
				} else {
					setEnabled(false);
					selectActivePatchAction.setEnabled(false);
				}
			}
			
		}
		
		final ReopenClosePatchAction closeAction = new ReopenClosePatchAction(false);
		final ReopenClosePatchAction openAction = new ReopenClosePatchAction(true);		
		
		selector.addObjectSelectionListener(openAction);
		selector.addObjectSelectionListener(closeAction);
		cachedPresentationForList().addObjectChangesListener(closeAction);
		cachedPresentationForList().addObjectChangesListener(openAction);
		
		// Listeners fire only on later changes, so enablement for the current selection is
		// computed once here.
		closeAction.selectedObjectChanged(null,selector.getSelectedItem());
		openAction.selectedObjectChanged(null,selector.getSelectedItem());
			
		// CreatePatchFrame is an inner class, so its constructor takes this Patches as a leading
		// enclosing-instance argument, followed by the selector and the locale. The actionLocale
		// field read in the last argument is already set, because Java evaluates the arguments
		// left to right and actionLocale() runs first.
		final Action createAction 
			= ActionBuilder.action_create_frame(
				selector,
				Dynamic.factory(
					new ConstructorInvocation("solvitix.modules.projects.Patches$CreatePatchFrame"),
					new Object[] { this, selector, actionLocale() }
				),
				actionLocale
		);
				
		Action action_save = 
				new DownloadFileAction(selector,"patches",environment().getSession(),"palio.patches") {
				
										@Override
										protected String getDefaultName(OmeaObjectId object) throws OmeaException {
											// The suggested download name is the patch's name plus
											// ".zip".
											return Patches.this.context().get(object).getAttribute("name") + ".zip";
										}
										
										@Override
										protected Object createDownloadRequest(OmeaObjectId object) {
											// The request pairs the DOWNLOAD command with the
											// selected patch's pool key.
											return new Object[] { "DOWNLOAD", ((SimplePool.Id)object).getKey() };
										}												
									};
		 		
		// "-" entries are separators. The refresh action for the item set goes in the second
		// group.
		return MenuFactory.appendSmallTopMenu(
				selector, Language.getText("patches.title"), 
				new Object[] {													
					createAction,
					"-",
					openAction,
					closeAction,
					"-",
					selectActivePatchAction,
					selectInActivePatchAction,
					"-",
					action_save
				},
				new Object[] { 
					ActionBuilder.defaultRefreshAction(items) 
				});
			
	}
	
	public class CreatePatchFrame extends StandardFormFrame {
		
		private final Selector selector;
		
		public CreatePatchFrame(final Selector selector, ActionLocale names) {
			super(names.creation ( ), 75);
			this.selector  = selector;
			this.setModal(true);
			Component parent = selector.getPane();
			this.setParentFrameFromComponent(parent);
			this.setupFrame();
			this.pack();
			// When the selector pane sits inside a viewport, the frame is centred on the viewport
			// rather than on the pane.
			if (parent.getParent() instanceof JViewport) {
				parent = parent.getParent();
			}
			GUIUtils.centerOn(this,parent);
		}
		
		/**
		 * The parent choice lists all patches sorted by name. The name is required and limited to
		 * 100 characters; the description is limited to 4000.
		 */
		protected Form createForm() {
			StandardForm form = new StandardForm();
			OmeaObjectSetModel items = Patches.this.all();
			ObjectListModel<OmeaObjectId> list = new SetBasedListModel (items,Patches.this.attribute("name"),Comparators.default_ascending);
			ListModel listModel = SwingModels.createList(list,Patches.this.cachedPresentationForList());
			FormUtils.addChoiceField(form,"parent",Language.getText("patches.parent"),false,listModel,null);
			form.setRendererForField("parent",Patches.this.environment().cachedGlobalListRenderer());
			form.addStringField("name",CommonsLanguage.getText("generics.name"),2);
			form.addTextAreaField("description",CommonsLanguage.getText("generics.description"),6,1152);			 
			form.addFieldValidator("name",FieldValidators.notNull());
			form.addFieldValidator("name",FieldValidators.maxChars(100));
			form.addFieldValidator("description",FieldValidators.maxChars(4000));			
			return form;
		}
		
		protected boolean performAction()  {		
			try {
				Form form = getForm();
				OmeaObjectId selectedItem = (OmeaObjectId)form.getField("parent");
				// With no parent chosen, null is sent as the parent id.
				Long parentId = (selectedItem == null) ? null : (Long)((SimplePool.Id)selectedItem).getKey();
				Patches.this.openPatch( parentId, (String)form.getField("name"), (String)form.getField("description") );
				// Returns true only after the server confirms the OPEN. On OmeaException it shows
				// the error and returns false.
				return true;
			} catch (OmeaException ex) {
				Messages.showErrorMessage(ex);
				return false;
			}
		}

		@Override
		protected boolean canShowFrame() {
			if (!super.canShowFrame()) return false;
			// Each time the frame is shown, the parent field is preset to whatever is selected in
			// the tree.
			getForm().setField("parent",selector.getSelectedItem());
			return true;
		}
		
	}
	
	/**
	 * Created lazily by actionLocale() and shared by the create action and its frame.
	 */
	private ActionLocale actionLocale = null;
	
	private ActionLocale actionLocale() {
		if (actionLocale == null) actionLocale = new DefaultActionLocale(type());
		return actionLocale;
	}
	
	/**
	 * Every server call follows the same pattern: a query on the session connection to
	 * "palio.patches" with a command array, where a Throwable result is rethrown wrapped in
	 * OmeaException. GET returns the active patch's key as a Long, or null.
	 */
	private Long getCurrentPatch() throws OmeaException {
		Object result = CallCases.query 	(
												environment().getSession().getConnection(),
												"palio.patches", new Object[] { "GET" }
										).call();							
		if (result instanceof Throwable) throw new OmeaException((Throwable)result);
		return (Long)result; 
	}
	
	/**
	 * A null id clears the active patch on the server.
	 */
	private void setCurrentPatch(Long id) throws OmeaException {
		Object result = CallCases.query 	(
												environment().getSession().getConnection(),
												"palio.patches", new Object[] { "SET", id }
										).call();							
		if (result instanceof Throwable) throw new OmeaException((Throwable)result);		
		// The confirmation check runs only when assertions are enabled. Otherwise any
		// non-Throwable result is accepted.
		assert CallParts.CONFIRMATION.equals(result);
	}
	
	/**
	 * Sends the parent key, name and description of a new patch. A null parentId is passed through
	 * as is.
	 */
	private void openPatch(Long parentId, String name, String description) throws OmeaException {
		Object result = CallCases.query 	(
												environment().getSession().getConnection(),
												"palio.patches", new Object[] { "OPEN", parentId, name, description }
										).call();							
		if (result instanceof Throwable) throw new OmeaException((Throwable)result);		
		assert CallParts.CONFIRMATION.equals(result);
	}	
	
	/**
	 * Sends CLOSE for the given pool key. The server result decides the patch's new endDate, which
	 * the presentation and the actions then read.
	 */
	private void closePatch(Long id) throws OmeaException {
		Object result = CallCases.query 	(
												environment().getSession().getConnection(),
												"palio.patches", new Object[] { "CLOSE", id }
										).call();							
		if (result instanceof Throwable) throw new OmeaException((Throwable)result);
		assert CallParts.CONFIRMATION.equals(result);
	}
	
	/**
	 * Sends REOPEN for the given pool key, the counterpart of closePatch, with the same error
	 * handling.
	 */
	private void reopenPatch(Long id) throws OmeaException {	
		Object result = CallCases.query 	(
												environment().getSession().getConnection(),
												"palio.patches", new Object[] { "REOPEN", id }
										).call();							
		if (result instanceof Throwable) throw new OmeaException((Throwable)result);
		assert CallParts.CONFIRMATION.equals(result);
	}
	
}
