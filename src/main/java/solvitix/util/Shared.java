package solvitix.util;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import solvitix.select.CategorizedSelectionFrame;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;

import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.SelectionFrame;
import palio.application.util.CommonsLanguage;

import torn.delegate.Getter;
import torn.delegate.SelectionDelegate;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

/**
 * Form fields that the designer's forms share.
 */
public class Shared
{
    /**
     * Adds the "name" and "code" fields, both required.
     * @param form  the form
     */
    public static void addNameAndCodeFields(StandardForm form)
    {
        form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        form.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("code", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addFieldValidator("code", FieldValidators.maxChars(256));
    }

    /**
     * Adds a choice of the objects of a type, with a button that chooses them by folder.
     * @param env       environment of the objects
     * @param form      the form
     * @param fieldId   the field
     * @param label     label of the field
     * @param type      the objects' type
     * @param notNull   whether the field is required
     */
    @SuppressWarnings("unchecked")
    public static void addChoiceField(PalioEnvironment env, StandardForm form, String fieldId, String label, String type, boolean notNull)
    {
        PalioType items = env.getType(type);
        FormUtils.addChoiceField(form, fieldId, label, notNull,
            SwingModels.createList(new SetBasedListModel(items.all(), items.cachedPresentationForList().extractTitle(), Comparators.default_ascending), null),
            createChoiceButton(env, type, form, fieldId));
        form.setRendererForField(fieldId, env.cachedGlobalListRenderer());
    }

    /**
     * A button that chooses an object of a type for a form's field.
     */
    public static Component createChoiceButton(PalioEnvironment env, String type, final StandardForm form, final String fieldId)
    {
        return createChoiceButton(env, type,
            new SelectionDelegate()
            {
                public void objectSelected(Object item)
                {
                    form.setField(fieldId, item);
                }
            },
            new Getter()
            {
                public Object get()
                {
                    return form.getField(fieldId);
                }
            });
    }

    /**
     * A button that shows a window to choose an object of a type: folders on the left and the chosen
     * folder's objects on the right, the folder tree itself for folders, or a plain list for a type without folders.
     * @param env       environment of the objects
     * @param type      the objects' type
     * @param set       takes the object chosen
     * @param current   gives the object chosen now
     * @return the button
     */
    public static Component createChoiceButton(final PalioEnvironment env, final String type, final SelectionDelegate set, final Getter current)
    {
        JButton button = new JButton("...");
        button.addActionListener(e ->
        {
            PalioType items = env.getType(type);
            SelectionFrame frame = "types".equals(type)
                ? new GenericSelectionFrame(env.types.createSelector(), Language.getText(type + ".select"))
                : items.pool().getReferencedPool("type") == null
                ? new GenericSelectionFrame(items.createSelectionPane(null, true), Language.getText(type + ".select"))
                : new CategorizedSelectionFrame(env, type, false);
            frame.setSelectionDelegate(set);
            Window owner = SwingUtilities.getWindowAncestor((Component)e.getSource());
            frame.setLocationRelativeTo(owner);
            frame.setVisible(true);
        });
        return button;
    }
}
