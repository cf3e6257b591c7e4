package solvitix.types.palio;

import solvitix.gui.GenericComponents;
import solvitix.util.Language;

import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

/**
 * A kind of the portal's objects: its pool, its functions and presentations,
 * and its texts under its name in the designer's texts.
 */
public abstract class PalioType extends OmeaType
{
	public PalioType(PalioEnvironment env, String type)
	{
		super(env, type);
	}

	public PalioEnvironment environment()
	{
		return (PalioEnvironment)super.environment();
	}

	public String lang(String key)
	{
		return Language.getText(type() + "." + key);
	}

	public String lang(String key, Object... params)
	{
		return Language.getText(type() + "." + key, params);
	}

	/**
	 * The editor of the objects the selector selects; a type without one of its own has none.
	 */
	public Editor createEditor(Selector selector, boolean readOnly)
	{
		return null;
	}

	/**
	 * A table of the type's objects.
	 */
	public Selector<OmeaObjectId> createSelectionPane(Selector<OmeaObjectId> master, boolean readOnly)
	{
		return GenericComponents.createPalioTableSelector(environment(), all(), true, false, readOnly);
	}
}
