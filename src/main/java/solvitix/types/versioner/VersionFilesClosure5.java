package solvitix.types.versioner;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import solvitix.util.Language;

import palio.application.util.BOLikeContext;
import palio.application.util.Messages;

import torn.gui.DataModels;
import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;

/**
 * Adds a file to the selected version: a full one, or an update from another version,
 * which the server makes of the portal as it is now.
 */
public class VersionFilesClosure5 extends ExtendedAction
{
    private final VersionFiles files;
    private final Selector<OmeaObjectId> versionSelector;

    public VersionFilesClosure5(VersionFiles files, String name, Property shortDescription, Property menuItemIcon, Property smallIcon,
        Selector<OmeaObjectId> versionSelector)
    {
        super(name, shortDescription, menuItemIcon, smallIcon);
        this.files = files;
        this.versionSelector = versionSelector;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void actionPerformed(ActionEvent e)
    {
        OmeaObjectId version = versionSelector.getSelectedItem();
        if (version == null)
            return;
        Versions versions = files.environment().versions;
        JComboBox from = new JComboBox(DataModels.createComboBoxModel(SwingModels.createList(Lists.compound(new ObjectListModel[] {
            Lists.singleton(null), Lists.set(versions.all(), versions.attribute("name"), Comparators.default_ascending) }), null)));
        from.setSelectedItem(null);
        from.setRenderer(SwingModels.createListRenderer(versions.cachedPresentationForList()));
        Object[] message = { Language.getText("files.create.diff-version"), from };
        if (JOptionPane.showConfirmDialog(versionSelector.getPane(), message, Language.getText("files.create.title"),
            JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        BOLikeContext context = files.environment().sharedLocalContext();
        try
        {
            OmeaObject file = context.newTransitoryObject(Queries.all(files.pool()));
            file.makePermanent();
            file.setReference("version", version);
            file.setReference("diff-version", (OmeaObjectId)from.getSelectedItem());
            context.commitChanges();
        }
        catch (OmeaException ex)
        {
            context.cancelChanges();
            Messages.showErrorMessage(ex);
        }
    }
}
