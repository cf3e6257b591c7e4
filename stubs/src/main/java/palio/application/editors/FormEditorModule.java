// Stand-in for the palio application framework: a titled form that shows an object of an editable context.
package palio.application.editors;

import torn.gui.form.Form;
import torn.omea.framework.core.EditableContext;

public class FormEditorModule {

	final String title;
	final EditableContext context;
	final Form form;

	FormEditorModule(String title, EditableContext context, Form form) {
		this.title = title;
		this.context = context;
		this.form = form;
	}
}
