/*
 * Binds one Control to the value an OmeaFunctionModel computes for one edited object, and writes
 * user edits back through that model. Each refresh recomputes the value, records through the
 * AccessionTracer callback which other objects the computation read, and schedules a Swing update
 * only when the control's value or editability differs. Transaction, context and object-change
 * notices trigger a refresh when they involve the edited object or a recorded accessed object. The
 * locked flag, held while run applies values on the Swing thread, stops the control's own change
 * events from being written back or re-entering refresh.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import palio.application.gui.Control;
import palio.application.util.Utils;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class ControlBasedEditor implements Editor, ChangeListener, ContextListener, EditableContextListener, Runnable, AccessionTracer
{
	private OmeaObjectId editedObject = null;
	/**
	 * True only while run is applying values to the control; refresh and stateChanged do nothing
	 * while it is set, and re-entry from run's own thread gets past the synchronized lock.
	 */
	private boolean locked = false;
	/**
	 * Set after a successful computation and cleared after a failure or contextClosed;
	 * stateChanged writes back only while it is true.
	 */
	private boolean valid = false;
	/**
	 * Pending value and editability produced by refresh and applied later by run on the Swing
	 * thread.
	 */
	private Object shouldBeValue = null;
	private boolean shouldBeEditable = false;

	private final OmeaContext context;
	private final OmeaFunctionModel exp;
	private final Control control;

	public ControlBasedEditor(OmeaContext context, OmeaFunctionModel exp, Control control)
	{
		this.context = context;
		this.exp = exp;
		this.control = control;

		control.addChangeListener(this);
		context.addContextListener(this);
		// Starts from the context's type; stateChanged(EditableContext) later overwrites it with
		// the context's live editability.
		contextEditable = context instanceof EditableContext;
		if (contextEditable)
			((EditableContext)context).addEditableContextListener(this);
		// The control stays read-only until a successful refresh grants editability.
		control.setEditable(false);
	}

	private synchronized void refresh()
	{
		if (locked) {
			return;
		}

		// The list is rebuilt on every evaluation, so it names only what the latest computation
		// read.
		clearAccessedObjectList();

		if (editedObject == null) {
			shouldBeValue = null;
			shouldBeEditable = false;
			sendToSwing();
			return;
		}

		try {
			// Passing this as the tracer routes the model's reported reads into objectAccessed.
			shouldBeValue = exp.getResult(context, editedObject, this);
		} catch (OmeaException e) {
			e.printStackTrace();
			// On failure the control is cleared and made read-only, and write-back stops until a
			// later success.
			valid = false;
			shouldBeValue = null;
			shouldBeEditable = false;
			sendToSwing();
			return;
		}

		valid = true;
		shouldBeEditable = contextEditable;
		sendToSwing();
	}

	private synchronized void sendToSwing()
	{
		// Skips the Swing hop when nothing differs: an equal value and equal editability schedule
		// no task.
		if (!Utils.equals(shouldBeValue, control.getValue())
			|| shouldBeEditable != control.isEditable()) {

			SwingUtilities.invokeLater(this);
		}
	}

	public synchronized void run()
	{
		locked = true;

		control.setEditable(shouldBeEditable);
		// The value is set only when it differs, avoiding a needless change event.
		if (!Utils.equals(shouldBeValue, control.getValue())) {
			control.setValue(shouldBeValue);
		}

		locked = false;
	}

	//-----------------------------------------------------------------------------------------------------------------

	private ArrayList accessedObjects = null;

	public synchronized void objectAccessed(OmeaObjectId id)
	{
		assert editedObject != null;
		// The edited object is checked separately by the notice handlers, so it is not recorded;
		// the test compares references.
		if (id == editedObject) {
			return;
		}
		if (accessedObjects == null) {
			accessedObjects = new ArrayList(2);
		}
		accessedObjects.add(id);
	}

	private synchronized void clearAccessedObjectList()
	{
		if (accessedObjects == null) {
			return;
		}
		accessedObjects.clear();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// EDITOR
	//-----------------------------------------------------------------------------------------------------------------

	public synchronized void startEditing(Object item)
	{
		editedObject = (OmeaObjectId) item;
		refresh();
	}

	public synchronized void stopEditing()
	{
		editedObject = null;
		refresh();
	}

	public void cancelEditing() throws VetoException { }

	public Component getPane()
	{
		return control.getPane();
	}

	public synchronized void stateChanged(ChangeEvent e)
	{
		// On an update failure refresh recomputes the value so the control shows the model's state
		// again.
		if (contextEditable && valid && !locked && editedObject != null) {
			try {
				exp.updateResult(context, editedObject, control.getValue());
			} catch (OmeaException e1) {
				e1.printStackTrace();
				refresh();
			}
		}
	}

	public synchronized void transactionCommited(TransactionNotice notice)
	{
		if (editedObject == null) {
			return;
		}

		final Collection changed = notice.getChangedObjects();
		final Collection deleted = notice.getDeletedObjects();

		// Any change to the edited object or to an object it was computed from makes the shown
		// value stale.
		if (changed.contains(editedObject) || deleted.contains(editedObject)) {
			refresh();
			return;
		}

		if (accessedObjects == null) {
			return;
		}

		for (int i = 0, s = accessedObjects.size(); i < s; i++) {
			Object accessedObject = accessedObjects.get(i);
			if (changed.contains(accessedObject) || deleted.contains(accessedObject)) {
				refresh();
				return;
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// CONTEXT LISTENER
	//-----------------------------------------------------------------------------------------------------------------

	public void contextOpened()
	{
		refresh();
	}

	public void contextClosed()
	{
		valid = false;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// EDITABLE CONTEXT LISTENER
	//-----------------------------------------------------------------------------------------------------------------

	private  boolean contextEditable;

	public synchronized void objectChanged(EditableContext context, OmeaObjectId id)
	{
		if (editedObject == null) {
			return;
		}

		if (id == editedObject || accessedObjects != null && accessedObjects.contains(id)) {
			refresh();
		}
	}

	public void changesCanceled(EditableContext context)
	{
		// A cancel is handled like a state change, rereading editability and refreshing.
		stateChanged(context);
	}

	public synchronized void changesCommited(EditableContext context)
	{
	}

	public void stateChanged(EditableContext context)
	{
		// A context that is committing counts as not editable, so the control turns read-only
		// during a commit.
		contextEditable = context.isEditable() && !context.isCommiting();
		refresh();
	}

	public synchronized void errorOccured(EditableContext context, OmeaException ex)
	{
	}
}
