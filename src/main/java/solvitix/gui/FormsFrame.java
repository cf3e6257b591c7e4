/*
 * Builds and shows a Swing frame whose body is a JGoodies form produced by a subclass. A subclass
 * implements defineLayout, may override createButtonPane to add a bottom strip, and then calls
 * initPackAndShow to assemble, size and display the window. Objects registered through addDisposal
 * are released when dispose runs.
 */
package solvitix.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.GenericActionListener;

public abstract class FormsFrame extends JFrame {
    
    private final Disposables disposables = new Disposables();
    
    public FormsFrame(String title) {
        super(title);
    }
    
    public abstract DefaultFormBuilder defineLayout();
    
    protected JComponent createButtonPane() {
        return null;
    }
    
    protected void initPackAndShow(Dimension fixedSize) {
        DefaultFormBuilder formBuilder = defineLayout();
        // Adds an unrelated-components gap after the last form row, separating the form from the
        // button pane.
        formBuilder.appendUnrelatedComponentsGapRow();
        JPanel container = new JPanel(new BorderLayout());
        container.add(formBuilder.getPanel(), BorderLayout.CENTER);
        JComponent buttonPane = createButtonPane();
        if (buttonPane != null)
            container.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(container);
        container.setBorder(Borders.DIALOG_BORDER);
        
        // The preferred size is read before sizing so it can be clamped below. For example,
        // preferred 400x300 with fixed 350x500 gives a minimum of 350x300.
        Dimension minimalSize = getPreferredSize();
        if (fixedSize != null) {
            setSize( fixedSize );
            // setSize alone does not lay out the children, so validate is needed here; pack does
            // this itself.
            validate();
        }
        else
            pack();
        minimalSize.width = Math.min(minimalSize.width, getWidth());
        minimalSize.height = Math.min(minimalSize.height, getHeight());
        
        // Escape is bound to a listener built from this frame and the name dispose.
        getRootPane().registerKeyboardAction(new GenericActionListener(this, "dispose"),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        setMinimumSize(minimalSize);
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }
    
    protected JScrollPane createScrollPane(Component inner, int width, int height) {
        JScrollPane scroller = new JScrollPane(inner);
        scroller.setPreferredSize( new Dimension(width, height) );
        return scroller;
    }
    
    // JFrame implementation ---------------------------------------------------
    
    @Override
    public void dispose() {
        // Registered disposables are released before the frame's own native resources.
        disposables.disposeAll();
        super.dispose();
    }
    
    public void addDisposal(Disposable disposable) {
        disposables.add(disposable);
    }
}
