/*
 * Presents roles in the navigator with a key icon, labelled by their code attribute.
 */
package solvitix.types.palio;

import solvitix.types.palio.extra.NavigatorElementPresentation;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.util.ResourceManager;

/**
 * The roles of the portal's users, to which privileges are given.
 */
public class Roles extends PalioType
{
	public Roles(PalioEnvironment env)
	{
		super(env, "roles");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		return new NavigatorElementPresentation(this, ResourceManager.getIcon("cool/key.gif"), attribute("code", String.class));
	}
}
