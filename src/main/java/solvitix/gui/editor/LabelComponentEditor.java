package solvitix.gui.editor;

import java.awt.Component;

import javax.swing.JLabel;

import torn.omea.gui.editors.Editor;

/**
 * The editor of a label: the label stays as it is whatever is edited.
 */
public class LabelComponentEditor implements Editor
{
	private final JLabel label;

	public LabelComponentEditor(JLabel label)
	{
		this.label = label;
	}

	public Component getPane()
	{
		return label;
	}

	public void startEditing(Object item)
	{
	}

	public void stopEditing()
	{
	}

	public void cancelEditing()
	{
	}
}
