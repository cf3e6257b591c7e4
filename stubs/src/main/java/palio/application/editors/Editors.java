// Stand-in for the palio application framework: editors of the object a selector selects: a form module
// shows the object; Apply saves the form into it and commits, Revert shows it again.
package palio.application.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import palio.application.util.BOLikeContext;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;

import torn.gui.form.Form;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.ValidationException;

public class Editors {

	public static FormEditorModule createFormEditorModule(String title, EditableContext context, Form form) {
		return new FormEditorModule(title, context, form);
	}

	public static Editor createDefaultEntityEditor(EditableContext context, Selector<?> selector, FormEditorModule module) {
		return createDefaultEntityEditor(context, selector, module, new Action[0]);
	}

	public static Editor createDefaultEntityEditor(EditableContext context, Selector<?> selector, FormEditorModule module, Action[] actions) {
		return new EntityEditor((BOLikeContext) context, module, actions);
	}

	/** The editor edits what the selector selects. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void connectSelectorToEditor(final Editor editor, Selector selector) {
		selector.addObjectSelectionListener(new SelectedObjectListener() {
			public void selectedObjectChanged(Object previous, Object next) {
				editor.stopEditing();
				if (next != null)
					editor.startEditing(next);
			}
		});
		if (selector.getSelectedItem() != null)
			editor.startEditing(selector.getSelectedItem());
	}

	private static class EntityEditor implements Editor {

		private final BOLikeContext context;
		private final Form form;
		private final JPanel pane = new JPanel(new BorderLayout());
		private final JButton apply = new JButton(CommonsLanguage.getText("generics.apply"));
		private final JButton revert = new JButton(CommonsLanguage.getText("generics.revert"));
		private OmeaObjectId item;

		EntityEditor(BOLikeContext context, FormEditorModule module, Action[] actions) {
			this.context = context;
			this.form = module.form;
			pane.setBorder(BorderFactory.createTitledBorder(module.title));
			pane.add(form.getPane());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			for (Action action : actions)
				buttons.add(new JButton(action));
			buttons.add(apply);
			buttons.add(revert);
			pane.add(buttons, BorderLayout.SOUTH);
			apply.addActionListener(e -> apply());
			revert.addActionListener(e -> cancelEditing());
			stopEditing();
		}

		public Component getPane() {
			return pane;
		}

		public void startEditing(Object item) {
			this.item = item instanceof OmeaObjectId ? (OmeaObjectId) item : null;
			cancelEditing();
		}

		public void stopEditing() {
			startEditing(null);
		}

		public void cancelEditing() {
			try {
				DataTransfer.importDataFromObject(item == null ? null : context.get(item, false), form);
			} catch (OmeaException e) {
				Messages.showErrorMessage(e);
			}
			apply.setEnabled(item != null);
			revert.setEnabled(item != null);
		}

		private void apply() {
			try {
				form.validateContents();
				DataTransfer.exportDataToObject(context.getEditable(item), form);
				context.commitChanges();
			} catch (ValidationException e) {
				Messages.showErrorMessage(e.getMessage());
			} catch (OmeaException e) {
				context.cancelChanges();
				Messages.showErrorMessage(e);
			}
		}
	}
}
