package solvitix.editor.features;

import java.awt.event.MouseEvent;

/**
 * The tool tip of an editor at a point, found where the editor asks its "tool-tip-resolver".
 */
public interface ToolTipResolver {

    String getToolTipText(MouseEvent e);

}
