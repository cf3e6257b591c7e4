/*
 * Builds the Palio designer change-history view: a filter pane whose combined query drives a set
 * model, which is shown as a sortable table inside a selector. createSelector wires the date,
 * user, patch and object filters into that set model through a change listener. Every filter query
 * is ANDed with a fixed rule that leaves out records whose objectPool is "object tags" or "media
 * contents". It also stores the filter pane and object filter in fields, which showObjectHistory
 * later reuses, so that method only has an effect after createSelector has run.
 */
package solvitix.modules.projects;

import java.util.Date;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.MenuFactory;
import solvitix.types.palio.DesignerUsers;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.Language;

import palio.application.filters.Filter;
import palio.application.filters.FilterPane;
import palio.application.filters.ReferenceFilter;
import palio.application.filters.TimestampFilter;
import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.Attribute;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.functions.OmeaPoolFunctionGenerator;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.SimpleSetModel2;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;

/**
* Moduł historii zmian w Palio
*/
public class DesignerHistory extends PalioType
{
	public DesignerHistory(PalioEnvironment env)
	{
		super(env, "designer-history");
	}
	
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree)
	{
		return null;
	}
	
	/**
	 * Builds a multi-selection list of all designer users and wraps it in a ReferenceFilter on the
	 * history "user" attribute. The list model and its presentation are combined into one transfer
	 * model, so the border and error messages cover both.
	 */
	private Filter createUserFilter()
	{
		DesignerUsers users = environment().designerUsers;
		ObjectPresentation<OmeaObjectId> usersPresentation = users.cachedPresentationForList();
		JList jList = SwingFactory.createList(users.getList(), usersPresentation);
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
			new ObjectTransferModel[] {users.getList(), (ObjectTransferModel)usersPresentation});
		ListSelector<OmeaObjectId> selector = new ListSelector<OmeaObjectId>(jList,
			new ObjectTransferBorder(new JScrollPane(jList), allTransfers), users.getList(), environment().designerUsers.all());
		Messages.showTransferErrors(selector.getPane(), allTransfers);
		// Auto-selection is off, so nothing is selected and the filter does not narrow results
		// until the user picks someone.
		selector.setAutoSelectionEnabled(false);
		selector.setMultipleSelectionEnabled(true);
		return new ReferenceFilter(pool(), "user", Language.getText("designer-history.user"), Language.getText("designer-history.only-users"), selector);
	}
	
	/**
	 * Creates a new filter pane, result set and table on each call, and overwrites allFilters and
	 * objectSelectionFilter. Later showObjectHistory calls therefore act on the most recently
	 * built selector.
	 */
	public Selector createSelector()
	{
		final Attribute objectPoolAttribute = OmeaFunctions.attribute(pool(), "objectPool");
		objectSelectionFilter = new ObjectHistoryFilter(environment(), Language.getText("designer-history.object"));
		allFilters = new FilterPane(new Filter[]
		{
			new TimestampFilter(pool(), "operationDate", null, Language.getText("designer-history.operationDate")),
			createUserFilter(),
			new ReferenceFilter(pool(), "patch", Language.getText("designer-history.patch"),
				Language.getText("designer-history.only-patches"), environment().patches.createSelector(false)),
			objectSelectionFilter
		});
		allFilters.getLeftPane().setBorder(new TitledBorder(CommonsLanguage.getText("filters")));
		// Applied even when no filter is active, so rows from these two pools never reach the
		// table.
		final Query staticPartOfQuery = Queries.and(Queries.not(Queries.isEqual(objectPoolAttribute, OmeaFunctions.fixed("object tags"))),
			Queries.not(Queries.isEqual(objectPoolAttribute, OmeaFunctions.fixed("media contents"))));
		// The set starts with an empty query, so the table stays empty until the filter pane fires
		// its first change.
		final QuerySetModel items = new SimpleSetModel2(context(), Queries.none(pool()), environment(), 500, false);
		allFilters.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					Query q = allFilters.getQuery();
					// A null query from the pane means no filter is set, and then only the static
					// exclusion is used.
					items.setFilter(q != null ? Queries.and(staticPartOfQuery, q) : staticPartOfQuery);
				}
			});
		final OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);
		OmeaPoolFunctionGenerator generator = new OmeaPoolFunctionGenerator(pool(), context());
		OmeaFunctionModel objectIdAttribute = OmeaFunctions.attribute(pool(), "objectID");
		content.addAttribute(Language.getText("designer-history.operationDate"), "operationDate", Date.class);
		final ObjectFunctionModel<OmeaObjectId, String> operationTypeModel = attribute("operationType", String.class);
		// Shows a localized label rather than the raw value: a stored operationType of "insert" is
		// looked up as "designer-history.operationType-insert".
		content.add(Language.getText("designer-history.operationType"), new StaticFunction<OmeaObjectId, String>(Spaces.omeaPool(pool())) {
			public String getResult(OmeaObjectId object) throws ResultUnavailableException
			{
				return Language.getText("designer-history.operationType-" + operationTypeModel.getResult(object));
			}}, String.class);
		// Turns a history record into the id of the object it refers to, using the record's
		// objectPool and objectID attributes. Of its methods, only getResultClass, canBeUpdated,
		// getPool and the tracer-taking getCachedResult return values; the rest throw
		// UnsupportedOperationException.
		class RedirectedObject implements OmeaIdFunction
		{
			/**
			 * Builds the pool's key by calling its key class's String constructor through
			 * reflection, so the key class must have one.
			 */
			private OmeaObjectId idForPool(SimplePool pool, String id) throws Throwable
			{
				return pool.getObjectId(pool.getKeyClass().getConstructor(String.class).newInstance(id));
			}
			
			public Class getResultClass() { return OmeaObjectId.class; }
			public Object getCachedResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
			{
				String poolID = (String)objectPoolAttribute.getCachedResult(context, object, tracer);
				String objectID = (String)objectIdAttribute.getCachedResult(context, object, tracer);
				OmeaPool omeaPool = PalioMetaData.getInstance().getPool(poolID);
				// For single-key pools, objectID is the whole key. Any reflection or lookup
				// failure is shown to the user, and the cell gets null instead of an exception.
				if (omeaPool instanceof SimplePool)
				{
					try
					{
						return idForPool((SimplePool)omeaPool, objectID);
					}
					catch (Throwable e)
					{
						Messages.showErrorMessage(e);
						return null;
					}
				}
				// Any other pool is handled as a PairPool whose objectID holds both keys joined by
				// a colon: "12:34" yields left key "12" and right key "34". An objectID with no
				// colon makes keys[1] throw, and that is caught below.
				String[] keys = objectID.split(":");
				try
				{
					return ((PairPool)omeaPool).getObjectId(idForPool((SimplePool)((PairPool)omeaPool).getLeftPool(), keys[0]), idForPool((SimplePool)((PairPool)omeaPool).getRightPool(), keys[1]));
				}
				catch (Throwable e)
				{
					Messages.showErrorMessage(e);
					return null;
				}
			}
			public Object getResult(OmeaContext context, OmeaObjectId object, AccessionTracer tracer) throws OmeaException
			{
				throw new UnsupportedOperationException();
			}
			public boolean canBeUpdated()
			{
				return false;
			}
			public Object getCachedResult(OmeaContext context, OmeaObjectId object) throws OmeaObjectUnavailableException
			{
				throw new UnsupportedOperationException();
			}
			public Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException
			{
				throw new UnsupportedOperationException();
			}
			public void updateResult(OmeaContext context, OmeaObjectId object, Object obj) throws OmeaException
			{
				throw new UnsupportedOperationException();
			}
			public String toString()
			{
				throw new UnsupportedOperationException();
			}
			public OmeaPool getPool()
			{
				return PalioMetaData.designerHistory();
			}
			public OmeaPool getResultPool()
			{
				throw new UnsupportedOperationException();
			}
		}
		// Both columns below share this one converted function. The first shows the id with the
		// default rendering, and the second draws the same object through the environment's global
		// table renderer.
		ObjectFunctionModel<OmeaObjectId, OmeaObjectId> objectFunctionModel = generator.convert(new RedirectedObject(), OmeaObjectId.class);
		content.add(Language.getText("designer-history.object"), objectFunctionModel, OmeaObjectId.class);
		content.add(Language.getText("designer-history.view"), objectFunctionModel, environment().cachedGlobalTableRenderer(), OmeaObjectId.class);
		content.addReference(Language.getText("designer-history.patch"), "patch", environment().cachedGlobalTableRenderer());
		content.addReference(Language.getText("designer-history.user"), "user", environment().cachedGlobalTableRenderer());
		// Rows are ordered by their Long key in descending order.
		SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(items, key(Long.class), Comparators.default_descending);
		CommonTable table = new CommonTable(SwingModels.createSortableTable(list, content));
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
			new ObjectTransferModel[] {content, list});
		// Combines the column model and list model, so the border and the error reports reflect
		// loading in either one.
		ObjectTransferBorder pane = new ObjectTransferBorder(new JScrollPane(table), allTransfers);
		TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(table, pane, list, items);
		Messages.showTransferErrors(selector.getPane(), allTransfers);
		Selector<OmeaObjectId> menuSelector = MenuFactory.appendSmallTopMenu(selector, Language.getText("designer-history.title"), null,
			new Object[] {ActionBuilder.defaultRefreshAction(items)});
		// Keeps the menu selector's behaviour but replaces its pane with a vertical split: filters
		// on top, table below.
		return ComponentFactory.replaceSelectorPane(menuSelector, Swing.splitVertical(allFilters.getPane(), menuSelector.getPane()));
	}
	
	/**
	 * Both fields stay null until createSelector runs, which is why showObjectHistory checks each
	 * one before using it.
	 */
	private FilterPane allFilters = null;
	private ObjectHistoryFilter objectSelectionFilter = null;
	
	/**
	* Pokazuje historię obiektu objectId
	*/
	public void showObjectHistory(OmeaObjectId objectId)
	{
		// Clears all filters first, so the result lists every change to objectId, not just those
		// within earlier date, user or patch limits.
		if (allFilters != null)
			allFilters.clear();
		if (objectSelectionFilter != null)
			objectSelectionFilter.setObject(objectId);
		if (allFilters != null)
		{
			// Makes the object filter the active one and flushes the pane, which lets the change
			// listener in createSelector run the new query against the result set.
			allFilters.setActiveFilter(objectSelectionFilter);
			allFilters.flush();
		}
	}
}
