/*
 * Base for form dialogs: the subclass supplies the form builder, optional field validation and the
 * action to run, then calls initPackAndShow to build and show everything. OK runs validation and
 * then the action, and sets the result only when both return true. Cancel, Escape and the close
 * box just dispose the dialog, leaving the result false.
 */
package solvitix.gui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import palio.application.util.CommonsLanguage;

/**
 * The dialog twin of FormsFrame: a form laid out by the subclass, with OK and Cancel.
 * OK runs the action and closes the dialog when it succeeds.
 */
public abstract class OkCancelFormsDialog extends JDialog {
    
    private final JButton okButton = new JButton(new AbstractAction(CommonsLanguage.getText("generics.ok")) {
        public void actionPerformed(ActionEvent e) {
            // validateFields is checked again here because the button's enabled state only follows
            // it when updateOkButton is called.
            if (validateFields() && executeAction()) {
                result = true;
                dispose();
            }
        }
    });
    private boolean result;
    
    public OkCancelFormsDialog(Frame owner, String title, Dialog.ModalityType modality) {
        super(owner, title, modality);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
    
    public abstract DefaultFormBuilder defineLayout();
    
    public abstract boolean executeAction();
    
    public boolean validateFields() {
        return true;
    }
    
    protected JComponent createButtonPane() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        panel.add(okButton);
        panel.add(new JButton(new AbstractAction(CommonsLanguage.getText("generics.cancel")) {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));
        return panel;
    }
    
    /**
     * Subclasses call this as fields change, so OK is enabled only while validation passes.
     */
    protected void updateOkButton() {
        okButton.setEnabled(validateFields());
    }
    
    public boolean getResult() {
        return result;
    }
    
    /**
     * The layout must be defined before the button pane and the root pane settings. Enter triggers
     * OK because it is the default button, and the first updateOkButton call sets OK's state
     * before the dialog appears. A given size is used instead of packing. With a blocking
     * modality, setVisible returns only after the dialog closes, so getResult can be read right
     * after this call.
     */
    protected void initPackAndShow(Dimension fixedSize) {
        DefaultFormBuilder formBuilder = defineLayout();
        formBuilder.appendUnrelatedComponentsGapRow();
        JPanel container = new JPanel(new BorderLayout());
        container.add(formBuilder.getPanel(), BorderLayout.CENTER);
        container.add(createButtonPane(), BorderLayout.SOUTH);
        setContentPane(container);
        container.setBorder(Borders.DIALOG_BORDER);
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(e -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        updateOkButton();
        
        if (fixedSize != null)
            setSize(fixedSize);
        else
            pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
    
    protected JScrollPane createScrollPane(Component inner, int width, int height) {
        JScrollPane scroller = new JScrollPane(inner);
        scroller.setPreferredSize(new Dimension(width, height));
        return scroller;
    }
}
