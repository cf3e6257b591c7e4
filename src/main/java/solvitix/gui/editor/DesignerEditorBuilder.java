/*
 * Builds designer editors: each method creates a Swing widget, registers a matching editor through
 * addEditor, and returns the component the caller should place. Input widgets are wrapped as
 * Controls and bound to an OmeaFunctionModel expression with the builder's shared context, while
 * labels get a LabelComponentEditor.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import palio.application.gui.Control;
import palio.application.gui.Controls;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.gui.editors.Editor;

public class DesignerEditorBuilder extends EditorBuilder
{
	private final OmeaContext context;

	public DesignerEditorBuilder(OmeaContext context)
	{
		this.context = context;
	}

	public Component label(String label)
	{
		JLabel jlabel = new JLabel(label);
		addEditor(new LabelComponentEditor(jlabel));
		return jlabel;
	}

	public Component textField(OmeaFunctionModel exp)
	{
		JTextField field = new JTextField();
		// Only the width is forced to 300, for both minimum and preferred size, and the height
		// keeps the field's own preferred value.
		Dimension size = field.getPreferredSize();
		size.width = 300;
		field.setMinimumSize(size);
		field.setPreferredSize(size);

		Control control = Controls.asControl(field);
		Editor editor = new ControlBasedEditor(context, exp, control);
		addEditor(editor);

		// The caller receives the control's pane rather than the bare field, so layout uses what
		// Controls produced.
		return control.getPane();
	}

	public Component checkBox(OmeaFunctionModel exp)
	{
		JCheckBox field = new JCheckBox();

		Control control = Controls.asControl(field);
		Editor editor = new ControlBasedEditor(context, exp, control);
		addEditor(editor);

		return control.getPane();
	}

	public Component checkBox(String label, OmeaFunctionModel exp) {
		JCheckBox field = new JCheckBox(label);

		Control control = Controls.asControl(field);
		Editor editor = new ControlBasedEditor(context, exp, control);
		addEditor(editor);

		return control.getPane();
	}
}
