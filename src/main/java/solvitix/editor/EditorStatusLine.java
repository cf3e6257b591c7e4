/*
 * Builds the status bar and refreshes its text from the editor on every caret move, overwrite
 * toggle or document swap.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import palio.application.gui.Swing;

import torn.editor.features.TextInsertionModeSwitch;

/**
 * The line under an editor: buttons of its actions, then the caret's line and column and whether typed
 * text is inserted (INS) or overwrites (OVR).
 */
public class EditorStatusLine extends JPanel {

    private final JTextComponent editor;
    private final JLabel position = new JLabel();
    private final JLabel mode = new JLabel();

    public EditorStatusLine(JTextComponent editor, TextInsertionModeSwitch modeSwitch, Object[] actions) {
        super(new BorderLayout());
        this.editor = editor;
        JToolBar buttons = Swing.toolBar(false, actions);
        // A zero minimum width lets the toolbar shrink, so the position and mode at the east side
        // stay visible in a narrow editor.
        buttons.setMinimumSize(new Dimension(0, buttons.getPreferredSize().height));
        add(buttons, BorderLayout.CENTER);
        JPanel state = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 2));
        state.add(position);
        state.add(mode);
        add(state, BorderLayout.EAST);
        editor.addCaretListener(e -> update());
        editor.addPropertyChangeListener("overwrite", e -> update());
        editor.addPropertyChangeListener("document", e -> update());
        // Fills the labels before any event arrives.
        update();
    }

    private void update() {
        int caret = editor.getCaretPosition();
        Element root = editor.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(caret);
        // Line and column are counted from 1: a caret at offset 10 on the second line, which
        // starts at offset 7, shows "2:4".
        position.setText((line + 1) + ":" + (caret - root.getElement(line).getStartOffset() + 1));
        mode.setText(TextInsertionModeSwitch.isOverwrite(editor) ? "OVR" : "INS");
    }

}
