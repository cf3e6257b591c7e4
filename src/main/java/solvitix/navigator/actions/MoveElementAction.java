/*
 * Shows a modal tree of types in which the user picks where to move one element. A type is moved
 * by rewriting its `parent` reference, and any other element by rewriting its `type` reference.
 * The dialog is built on the first `actionPerformed` and reused afterwards, and `setItem` must be
 * called before each invocation. The buttons, double-click and Escape key reach `ok`, `onTop` and
 * `cancel` through reflective method invocations by name. `moveItem` checks the move against the
 * environment context, then edits and commits through the shared local context, cancelling on
 * failure.
 */
package solvitix.navigator.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import solvitix.types.palio.PalioEnvironment;
import solvitix.util.Language;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.GenericActionListener;

public class MoveElementAction extends AbstractAction
{
	/**
	 * These three fields are null until the first `actionPerformed` builds the dialog.
	 */
	private CommonFrame frame;
	private TreeSelector selector;
	private GenericAction action_onTop;

	private final PalioEnvironment environment;
	private final Component parent;
	/**
	 * The element being moved; its pool id decides whether `parent` or `type` is rewritten.
	 */
	private OmeaObjectId item;

	public void setItem(OmeaObjectId item)
	{
		this.item=item;
	}

	public MoveElementAction(PalioEnvironment env, Component parent)
	{
		this.environment=env;
		this.parent=parent;
	}

	public void actionPerformed(ActionEvent e)
	{
		// frame =============================================================================
		if(frame==null)
		{
			ObjectPresentation<OmeaObjectId> content=environment.types.cachedPresentationForTree();
			CommonTree jTree=new CommonTree
			(
				environment.types.treeModel(),
				new ObjectChangesModel[] {(ObjectChangesModel)content}
			);

			jTree.setShowsRootHandles(true);
			jTree.setRootVisible(false);
			jTree.setCellRenderer(SwingModels.createTreeRenderer(content));

			ObjectTransferModel allTransfers=OmeaModels.compoundTransferModels
			(
				new ObjectTransferModel[] {(ObjectTransferModel)content, environment.types.treeModel()}
			);

			// selector ------------------------------------------------------------------------
			selector=new TreeSelector
			(
				jTree,
				new ObjectTransferBorder
				(
					Swing.scrollable(jTree, 400, 400),
					allTransfers
				),
				environment.types.treeModel(),
				null
			);

			Messages.showTransferErrors(selector.getPane(), allTransfers);
			// Double-clicking a tree node behaves like pressing OK.
			Utils.onDoubleClick(selector.getPane(), new GenericActionListener(this, "ok"));

			frame=new CommonFrame(Language.getText("navigator.move-element.title"));
			frame.setParentFrameFromComponent(parent);
			frame.setModal(true);

			GenericAction action_ok=new GenericAction(CommonsLanguage.getText("generics.ok"), new MethodInvocation(this, "ok"));
			GenericAction action_cancel=new GenericAction(CommonsLanguage.getText("generics.cancel"), new MethodInvocation(this, "cancel"));

			action_onTop=new GenericAction(Language.getText("navigator.move-element.on-top"), new MethodInvocation(this, "onTop"));

			// OK stays disabled until a node is selected.
			ActionBuilder.enableWhenItemSelected(selector, action_ok);

			frame.setContentPane
			(
				Swing.border
				(
					Swing.borderVertical
					(
						8,
						null,
						selector.getPane(),
						Utils.createMainButtonBar(new Object[] {action_ok, action_onTop, action_cancel})
					),
					Borders.empty8Pixels
				)
			);
			// Escape closes the dialog through the same cancel action as the button.
			frame.getRootPane().registerKeyboardAction
			(
				action_cancel,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
			);
			frame.pack();
			CommonUIManager.installLookAndFeelHandler(frame, frame.getDisposables());
		}

		// Re-evaluated on every opening because the item may change. Only types may move to the
		// top, since `validateOperation` rejects a null location for other elements.
		action_onTop.setEnabled(item.getPool().getId().equals("types"));
		frame.setVisible(true);
	}

	public void ok()
	{
		OmeaObjectId object=(OmeaObjectId)selector.getSelectedItem();

		if(object!=null)
		{
			// On failure the error has been shown and the dialog stays open, so the user can pick
			// another target.
			if(!moveItem(item, object))
				return;

			frame.close();
		}
		else
			Messages.showErrorMessage(Language.getText("generics.select-anything"));
	}

	public void onTop()
	{
		if(!moveItem(item, null))
			return;

		frame.close();
	}

	public void cancel()
	{
		frame.close();
	}

	/**
	 * For a type, this walks up from the target location through `parent` links and fails if it
	 * reaches the moved type, which would create a cycle. For example, if A is the parent of B,
	 * moving A under B checks B and then its parent A, and throws. A null location skips the loop
	 * and means top level. Other elements require a target type.
	 */
	private void validateOperation(OmeaContext context, OmeaObjectId object, OmeaObjectId location) throws OmeaException
	{
		OmeaObjectId id;

		if(object.getPool().getId().equals("types"))
		{
			id=location;

			while(id!=null)
			{
				if(id.equals(object))
					throw new OmeaException(Language.getText("Utils.checkForCircularity"));

				id=context.get(id).getReference("parent");
			}
		}
		else
		{
			if(location==null)
				throw new OmeaException(Language.getText("generics.select-anything"));
		}
	}

	/**
	 * The location becomes the new parent of a type, or the new type of any other element.
	 */
	private void performOperation(EditableContext context, OmeaObject object, OmeaObjectId location) throws OmeaException
	{
		if(object.getPool().getId().equals("types"))
			object.setReference("parent", location);
		else
			object.setReference("type", location);
	}

	/**
	 * Returns true only after the change is committed; the dialog closes only in that case.
	 */
	private boolean moveItem(OmeaObjectId what, OmeaObjectId where)
	{
		BOLikeContext context;
		OmeaObject holder;

		try
		{
			validateOperation(environment.context(), what, where);
		}
		catch(OmeaException e)
		{
			Messages.showErrorMessage(e);

			return false;
		}

		// Validation reads through the environment context, but the edit goes through the shared
		// local context, which is committed as a whole.
		context=environment.sharedLocalContext();

		try
		{
			holder=context.getEditable(what);
			performOperation(context, holder, where);
			context.commitChanges();

			return true;
		}
		catch(OmeaException e)
		{
			// Cancelling drops the partly applied reference change so it does not stay pending in
			// the shared context.
			context.cancelChanges();
			Messages.showErrorMessage(e);

			return false;
		}
	}
}
