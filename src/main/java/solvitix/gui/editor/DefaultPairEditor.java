/*
 * Edits the pairs in a PairPool that link one master object to content objects, shown as a table
 * of linked content with create, delete and refresh actions. startEditing filters the pair set to
 * pairs whose master reference points at the current object; the table shows the content those
 * pairs reference. A popup list offers every content object of the referenced type not yet linked,
 * and choosing one by mouse release, Space or Enter creates the pair in a background transaction;
 * deletion removes pairs the same way. Which pair slot holds the master is decided by comparing
 * the pool's left slot name to refToMaster.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.sets.AccessedSetModel2;
import torn.omea.gui.models.sets.DifferenceSetModel;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.utils.Threads;
import torn.util.VetoException;

public class DefaultPairEditor implements Editor {

	/**
	 * Pair objects of the pool, empty until startEditing sets a filter.
	 */
	private final QuerySetModel pairs;
	private final PairPool pairPool;
	private final String refToMaster;
	private final Selector details;
	/**
	 * Every object of the content type minus those already linked; it feeds the popup list and the
	 * create button's transfer border.
	 */
	private final ObjectSetModel<OmeaObjectId> unselectedContent;
	private final PalioEnvironment project;

	/**
	 * Assigned only when the editor is not read-only; showPopup uses its screen position and size.
	 */
	private Component createItemButton;
	private JList unselectedList;
	/**
	 * Built on the first showPopup, once the unselected set is ready.
	 */
	private PopupList popup = null;

	/**
	 * Master whose pairs are shown; null while nothing is being edited, which makes create and
	 * delete return early.
	 */
	private OmeaObjectId currentObjectId;
	private final Action createItemAction;

	public DefaultPairEditor(String name, PalioEnvironment environment, String pool, String refToContent, String refToMaster, boolean readOnly) {
		pairPool = (PairPool) environment.pool(pool);
		project = environment;
		this.refToMaster = refToMaster;

		pairs = environment.createEmptySet(pairPool);
		Selector contentSelector;
			OmeaObjectSetModel content = new AccessedSetModel2(pairs, refToContent);
			contentSelector = GenericComponents.createPalioTableSelector(environment, content, false, false, readOnly);
			unselectedContent = new DifferenceSetModel (
					environment.getType(pairPool.getReferencedPool(refToContent).getId()).all(),
					content);

		DefaultActionLocale locale = new DefaultActionLocale(pairPool.getReferencedPool(refToContent).getId());
		createItemAction = ActionBuilder.action_create(contentSelector, new MethodInvocation(this, "showPopup"), locale);
		// Stays disabled until startEditing receives a non-null object.
		createItemAction.setEnabled(false);
		Action deleteItemAction = readOnly ? null :
				ActionBuilder.action_delete(contentSelector, new MethodInvocation(this, "deleteItem"),locale);
		// In read-only mode the top menu gets no create button or delete action, only refresh.
		details = MenuFactory.appendSmallTopMenu(contentSelector, name, readOnly ? null :
				new Object[] { createItemButton = new ObjectTransferBorder(GUIUtils.createToolBarButton(createItemAction), unselectedContent),
						deleteItemAction },
				new Object[] { ActionBuilder.defaultRefreshAction(content)});
	}

	public Component getPane() {
		return details.getPane();
	}

	public void hidePopup() {
		if (popup != null) {
			popup.hide();
		}
	}

	public void showPopup() {
		Point buttonPosition = createItemButton.getLocationOnScreen();
		// The popup opens just below the button: a button at (100, 40) with height 24 puts it at
		// (100, 64).
		Point popupLocation = new Point(buttonPosition.x,
				buttonPosition.y + createItemButton.getHeight());

		if (popup == null) {
			// On the first call the list and popup are built once the unselected set is ready, and
			// showPopup is called again to take the path below.
			OmeaModels.invokeWhenReady(unselectedContent, new Runnable() {
				public void run() {
					unselectedList = createUnselectedList();
					popup = new PopupList(details.getPane(), unselectedList);
					showPopup();
				}
			}, null);
			return;
		}

		// Nothing opens when every content object is already linked.
		if (unselectedContent.getObjectCount() > 0) {
			popup.show(popupLocation);
		}
	}

	private JList createUnselectedList() {
		final JList unselectedList = GenericComponents.createDefaultListSelector(project, unselectedContent, false).getControl();
		unselectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		unselectedList.addMouseListener(
				new MouseAdapter() {
					public void mouseReleased(MouseEvent event) {
						Object selected = unselectedList.getSelectedValue();
						// Requiring the release point inside the list keeps a release outside it
						// from creating an item.
						if (selected != null && unselectedList.contains(event.getPoint())) {
							createItem(selected);
							hidePopup();
						}
					}
				});
		unselectedList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				int keyCode = event.getKeyCode();
				if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_ENTER) {
					Object selected = unselectedList.getSelectedValue();
					if (selected != null) {
						createItem(selected);
						hidePopup();
					}
				}
			}
		});

		return unselectedList;
	}

	public void deleteItem (final Object object) {
		// Copied so the background task works on the master current at call time even if editing
		// moves on.
		final OmeaObjectId currentObjectId = this.currentObjectId;
		if (currentObjectId == null)
			return;
		Threads.startAsynchronous(false, new Runnable() {
			public void run() {
				TransactionContext context = new TransactionContext(project.context());
				// Reports errors raised by the transaction context; it is removed in finally so it
				// does not outlive this transaction.
				EditableContextListener listener = new EditableContextListener() {
					public void stateChanged(EditableContext context) {}
					public void changesCanceled(EditableContext context) {}
					public void changesCommited(EditableContext context) {}
					public void errorOccured(EditableContext context, OmeaException ex) {
						Messages.showErrorMessage(ex);
					}
					public void objectChanged(EditableContext context, OmeaObjectId id) {}
				};
				context.addEditableContextListener(listener);
				try{
					// Accepts a collection of content ids or a single id; each is turned into its
					// pair id and made transitory, and all are committed together.
					if (object instanceof Collection) {
						for (Object o : (Collection) object) {
							OmeaObjectId contentObject = (OmeaObjectId) o;
							// When the left slot is the master reference the pair id is (master,
							// content), otherwise (content, master).
							PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
									? pairPool.getObjectId(currentObjectId, contentObject)
									: pairPool.getObjectId(contentObject, currentObjectId);
							context.getEditable(id).makeTransitory();
						}
					}
					else {
						PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
								? pairPool.getObjectId(currentObjectId, (OmeaObjectId) object)
								: pairPool.getObjectId((OmeaObjectId) object, currentObjectId);
						context.getEditable(id).makeTransitory();
					}
					context.commit();
				} catch (OmeaException e) {
					// A failure on any item rolls back the whole batch, so no pair is removed.
					context.rollback();
					Messages.showErrorMessage(e);
				} finally {
					context.removeEditableContextListener(listener);
				}
			}
		});

	}

	public void createItem(final Object object) {
		// Copied so the background process links to the master current at call time.
		final OmeaObjectId currentObjectId = this.currentObjectId;
		if (currentObjectId == null)
			return;
		new MonitoredBackgroundProcess ("Item creation process", false,
				createItemButton, Language.getText("DefaultPairEditor.item-creation")) {
			@Override
			public void performProcess() {
				TransactionContext context = new TransactionContext(project.context());
				EditableContextListener listener = new EditableContextListener() {
					public void stateChanged(EditableContext context) {}
					public void changesCanceled(EditableContext context) {}
					public void changesCommited(EditableContext context) {}
					public void errorOccured(EditableContext context, OmeaException ex) {
						Messages.showErrorMessage(ex);
					}
					public void objectChanged(EditableContext context, OmeaObjectId id) {}
				};
				context.addEditableContextListener(listener);
				try {
					PairPool.Id id = pairPool.getLeftSlot().equals(refToMaster)
							? pairPool.getObjectId(currentObjectId, (OmeaObjectId) object)
							: pairPool.getObjectId((OmeaObjectId) object, currentObjectId);
					// A cancel seen here rolls back the still-empty transaction before anything is
					// created.
					if (isCanceled()) {
						context.rollback();
						return;
					}
					// Creates the pair object matching the computed id, makes it permanent and
					// commits it.
					context.newTransitoryObject(Queries.is(id)).makePermanent();
					context.commit();
				} catch (OmeaException e) {
					// The process is canceled first, then the error goes through executeGUI_anyway
					// and the transaction is rolled back.
					cancel();
					executeGUI_anyway(new Runnable() {
						public void run() {
							Messages.showErrorMessage(e);
						}
					});
					context.rollback();
				} finally {
					context.removeEditableContextListener(listener);
				}
			}
		}.start();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// EDITOR
	//-----------------------------------------------------------------------------------------------------------------

	public void cancelEditing() throws VetoException {
	}

	public void startEditing(Object item) {
		// A null item gives an empty filter, so the table shows nothing and create is disabled;
		// otherwise only pairs whose refToMaster reference equals the item are shown.
		currentObjectId = (OmeaObjectId) item;
		if (currentObjectId != null)
			pairs.setFilter(Queries.refAccess(pairPool, refToMaster, currentObjectId));
		else
			pairs.setEmptyFilter();
		createItemAction.setEnabled(currentObjectId != null);
	}

	public void stopEditing() {
		// Stopping is the same as editing nothing.
		startEditing(null);
	}

}
