/*
 * Filters the designers' history down to one element, shows that element in its label and reports
 * each change so the history's query is built again.
 */
package solvitix.modules.projects;

import java.awt.Component;

import javax.swing.JLabel;

import solvitix.types.palio.PalioEnvironment;

import palio.application.filters.Filter;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

/**
 * The history of one element: the rows whose pool and id are the element's.
 */
public class ObjectHistoryFilter extends Filter
{
	private final JLabel pane = new JLabel();
	private OmeaObjectId object;

	public ObjectHistoryFilter(PalioEnvironment env, String title)
	{
		super(title);
	}

	public void setObject(OmeaObjectId object)
	{
		this.object = object;
		pane.setText(object == null ? "" : object.getPool().getId() + " " + object.getKey());
		// Fires on every call, even for the same element, so the history refreshes.
		fireChanged();
	}

	public Component getPane()
	{
		return pane;
	}

	public Query getQuery()
	{
		// Without an element there is no query.
		if (object == null)
			return null;
		// The key is compared as text: an element with key 42 matches rows whose objectID is "42"
		// and whose objectPool is its pool's id.
		return Queries.and(
			Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.designerHistory(), "objectPool"), OmeaFunctions.fixed(object.getPool().getId())),
			Queries.isEqual(OmeaFunctions.attribute(PalioMetaData.designerHistory(), "objectID"), OmeaFunctions.fixed(String.valueOf(object.getKey()))));
	}

	public void clear()
	{
		setObject(null);
	}
}
