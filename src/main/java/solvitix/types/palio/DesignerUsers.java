/*
 * Presents designer users as a matrix titled by login with a key icon, and gives a list of all of
 * them sorted by login.
 */
package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;

/**
 * The designers who may log on to the portal.
 */
public class DesignerUsers extends PalioType
{
	public DesignerUsers(PalioEnvironment env)
	{
		super(env, "designer-users");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
		content.setTitle(attribute("login", String.class));
		content.setIcon(PalioEnvironment.icon_key);
		return content;
	}

	private ObjectListModel<OmeaObjectId> list = null;

	/**
	 * All designers, by login.
	 */
	public ObjectListModel<OmeaObjectId> getList()
	{
		// The list is built on the first call and the same model is returned afterwards, ascending
		// by the login attribute.
		if (list == null)
			list = new SetBasedListModel<OmeaObjectId>(all(), attribute("login"), Comparators.default_ascending);
		return list;
	}
}
