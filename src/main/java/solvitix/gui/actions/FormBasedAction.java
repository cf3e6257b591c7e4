/*
 * Swing action that, on its first trigger, builds a modal form dialog and then reuses that same
 * dialog on every later trigger. Subclasses fill the form in createForm, may prepare it or refuse
 * display in setupFrame, and apply the entered data in performAction. An OmeaException from either
 * hook is shown as an error message and the hook's result becomes false. The constructor stores
 * every given Property as a key/value pair of the action.
 */
package solvitix.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JViewport;

import palio.application.gui.StandardFormFrame;
import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.errors.OmeaException;
import torn.util.Property;

public abstract class FormBasedAction extends AbstractAction
{
	private StandardFormFrame frame = null;
	private Component parent;
	private final String title;
	private final boolean flowForm;

	protected Component getParent()
	{
		return parent;
	}

	public FormBasedAction(String name, String title, Component parent, boolean flowForm, Property... properties)
	{
		super(name);
		this.title = title;
		this.flowForm = flowForm;
		for (Property property : properties) {
			putValue(property.getName(), property.getValue());
		}
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The dialog is built only when frame is still null, so the setup below runs once and
		// later calls just show the dialog again.
		if (frame == null) {
			frame = new StandardFormFrame(title, 75) {
				protected Form createForm() {
					StandardForm form = flowForm ? new StandardForm(new FlowFormLayout()) : new StandardForm();
					FormBasedAction.this.createForm(form);
					// A field named "name" becomes the default field, and the overridden show
					// focuses it each time the dialog appears.
					if (form.getFields().contains("name")) {
						form.setDefaultField("name");
					}

					return form;
				}

				public void show()
				{
					super.show();
					getForm().focusDefaultField();
				}

				protected boolean performAction()
				{
					StandardForm form = (StandardForm) getForm();
					try {
						FormBasedAction.this.performAction(form);
						return true;
					} catch (OmeaException ex) {
						Messages.showErrorMessage(ex);
						return false;
					}
				}

				protected boolean canShowFrame()
				{
					if (!super.canShowFrame()) return false;
					try {
						return FormBasedAction.this.setupFrame((StandardForm) getForm());
					} catch (OmeaException ex) {
						Messages.showErrorMessage(ex);
						return false;
					}
				}
			};
			frame.setModal(true);
			frame.setParentFrameFromComponent(parent);
			frame.setupFrame();
			frame.pack();

			// When the parent sits directly in a JViewport, the dialog is centred on the viewport
			// instead, and the parent field keeps that replacement.
			if (parent.getParent() instanceof JViewport) {
				parent = parent.getParent();
			}
			GUIUtils.centerOn(frame, parent);
		}
		frame.setVisible(true);
	}

	protected abstract void createForm(StandardForm form);

	/**
	 * The default hook allows display without preparation, and overrides may return false to
	 * refuse.
	 */
	protected boolean setupFrame(StandardForm form) throws OmeaException
	{
		return true;
	}

	protected abstract void performAction(StandardForm form) throws OmeaException;
}
