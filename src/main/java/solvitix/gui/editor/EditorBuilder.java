package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

/**
 * Collects the editors of a pane's controls, so that the pane's item is
 * given to all of them at once.
 */
public class EditorBuilder implements Editor
{
	private final List<Editor> editors = new ArrayList<Editor>();

	protected void addEditor(Editor editor)
	{
		editors.add(editor);
	}

	public Component getPane()
	{
		return null;
	}

	public void startEditing(Object item)
	{
		for (Editor editor : editors)
			editor.startEditing(item);
	}

	public void stopEditing()
	{
		for (Editor editor : editors)
			editor.stopEditing();
	}

	public void cancelEditing() throws VetoException
	{
		for (Editor editor : editors)
			editor.cancelEditing();
	}
}
