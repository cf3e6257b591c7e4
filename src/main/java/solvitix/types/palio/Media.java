package solvitix.types.palio;

import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.types.util.DisplayShortCodeConfiguration;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.presentation.AbstractPresentation;

/**
 * The portal's media: files kept in folders and sent with their mime type.
 */
public class Media extends PalioType
{
	public Media(PalioEnvironment env)
	{
		super(env, "media");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		return new NavigatorElementPresentation(this, null, DisplayShortCodeConfiguration.codeFunction(this, tree));
	}
}
