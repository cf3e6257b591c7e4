/*
 * Presents mime types as a matrix titled by each one's name.
 */
package solvitix.types.palio;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;

/**
 * The mime types that pages and media are sent with.
 */
public class MimeTypes extends PalioType
{
	public MimeTypes(PalioEnvironment env)
	{
		super(env, "mime-types");
	}

	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(space());
		content.setTitle(attribute("name", String.class));
		return content;
	}
}
