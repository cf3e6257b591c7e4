/*
 * Builds a navigation panel for one environment: a tree of types, with pages, objects and privs
 * hung under their type, plus an optional table mode where the tree shows only types and a list
 * beside it shows the elements of the selected type. Toolbar toggles call refreshView, which
 * decides which selector is shown and which pools the tree displays, and refreshFilters, which
 * passes the current tree selection to setDetails to filter the detail list. The shared title
 * function feeds sortableDataComparator, so the tree and the list sort the same way.
 * createMenuForObject builds the context menus, reusing actions kept in fields. setUsages and
 * setEditorContext add colour and bold styling to the presentations after construction.
 */
package solvitix.navigator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import solvitix.gui.GenericComponents;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.actions.DeleteOmeaAction;
import solvitix.navigator.actions.ExportTypeToPortalFileAction;
import solvitix.navigator.actions.MoveElementAction;
import solvitix.navigator.mvc.CreateControllerPageAction;
import solvitix.types.palio.ObjectTypes;
import solvitix.types.palio.Objects;
import solvitix.types.palio.Pages;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.types.palio.Privs;
import solvitix.types.palio.Types;
import solvitix.types.palio.extra.NavigatorElementPresentation;
import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.Home;
import palio.application.config.Configuration;
import palio.application.config.ConfigurationListener;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.sets.CachedObjectSet;
import torn.omea.gui.models.sets.CompoundSetModel;
import torn.omea.gui.models.sets.ObjectSetListener;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.SwitchableSelector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.TimeoutExecutor;
import torn.util.CollectionUtils;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class Navigator
{
	private final PalioEnvironment environment;
	/**
	 * What callers get from getSelector: the switchable selector's pane with the toolbar placed
	 * above it.
	 */
	private final Selector publicSelector;
	/**
	 * Wraps either treeSelector alone or cascadeSelector (tree plus detail list), as refreshView
	 * decides.
	 */
	private final SwitchableSelector selector;
	private final NavigatorElementPresentation typePresentation;
	private final NavigatorElementPresentation pagePresentation;
	private final NavigatorElementPresentation objectPresentation;
	private final NavigatorElementPresentation privPresentation;
	private final AbstractPresentation<OmeaObjectId> presentation;
	private final JToggleButton showPages;
	private final JToggleButton showObjects;
	private final JToggleButton showPrivs;
	private final JToggleButton showTable;
	private final JToggleButton showAllDescendants;
	private final TreeSelector treeSelector;
	/**
	 * Contains all four pools; refreshView toggles the visibility of the page, object and priv
	 * sets in it.
	 */
	private CompoundSetModel<OmeaObjectId> treeSet;
	/**
	 * detailPages, detailObjects, detailPrivs and cascadeSelector stay null until table mode is
	 * first shown, and setDetails does nothing while they are null.
	 */
	private QuerySetModel detailPages;
	private QuerySetModel detailObjects;
	private QuerySetModel detailPrivs;
	private CascadeSelector cascadeSelector;
	/**
	 * Produces the sort key used by both the tree and the detail list: the object paired with its
	 * current title.
	 */
	private final DynamicFunction<OmeaObjectId, SortableData> title;
	private boolean readOnly;

	public Selector getSelector()
	{
		return publicSelector;
	}

	@SuppressWarnings({"unchecked"})
	public Navigator(PalioEnvironment environment, boolean readOnly)
	{
		this.readOnly = readOnly;
		this.environment = environment;

		// pages, objects and privs are shown or hidden in refreshView according to the toolbar state
		treeSet = new CompoundSetModel(true, new ObjectSetModel[]
		{
			environment.types.all(),
			environment.pages.all(),
			environment.objects.all(),
			environment.privs.all()
		});

		// Tells the tree where each element hangs: a type under its "parent", and every page,
		// object and priv under its "type".
		ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parent = Functions.compound(
			environment.types.reference("parent"),
			environment.objects.reference("type"),
			environment.pages.reference("type"),
			environment.privs.reference("type"));

		pagePresentation = environment.pages.cachedPresentationForTree();
		objectPresentation = environment.objects.cachedPresentationForTree();
		privPresentation = environment.privs.cachedPresentationForTree();
		typePresentation = environment.types.cachedPresentationForTree();
		presentation = new CompoundPresentation(typePresentation, objectPresentation, pagePresentation, privPresentation);

		title = new DynamicFunction<OmeaObjectId, SortableData>()
		{
			public ObjectSpace getParameterSpace()
			{
				return Spaces.javaClass(OmeaObjectId.class);
			}

			public SortableData getResult(OmeaObjectId object) throws ResultUnavailableException
			{
				return new SortableData(object, presentation.getTitle(object));
			}
		};

		// Registers title on each pool's title function, so a renamed element reaches the tree and
		// list models and can be re-sorted.
		pagePresentation.extractTitle().addObjectChangesListener(title);
		objectPresentation.extractTitle().addObjectChangesListener(title);
		privPresentation.extractTitle().addObjectChangesListener(title);
		typePresentation.extractTitle().addObjectChangesListener(title);

		// Children are ordered by passing each object's title result through
		// sortableDataComparator.
		SetBasedTreeModel tree = new SetBasedTreeModel(treeSet, parent, title, sortableDataComparator);
		CommonTree jTree = new CommonTree(tree, presentation);
		jTree.setShowsRootHandles(true);
		// The root is hidden, so top-level types appear as the first level and rely on root
		// handles to expand.
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(presentation));

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(presentation, tree);

		// Switching table mode changes which detail filters may be non-empty, so all three are
		// refreshed.
		showTable = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
				new Property("ShortDescription", Language.getText("navigator.show-table")),
				new Property("SmallIcon", ResourceManager.getIcon("cool/table.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
				refreshFilters(true, true, true);
			}
		});
		// Binds the toggle to a global configuration key, which keeps its state and gives false as
		// the default.
		Home.getGlobalConfiguration().connect(showTable, "application.navigator.show-table", false);

		showPages = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
				new Property("ShortDescription", Language.getText("navigator.show-pages")),
				new Property("SmallIcon", ResourceManager.getIcon("cool/page.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
				// Only the page filter depends on this toggle, so the other two are left alone.
				refreshFilters(true, false, false);
			}
		});
		Home.getGlobalConfiguration().connect(showPages, "application.navigator.show-pages", true);

		showObjects = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
				new Property("ShortDescription", Language.getText("navigator.show-objects")),
				new Property("SmallIcon", ObjectTypes.jPalioClassicIcon)) 
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
				refreshFilters(false, true, false);
			}
		});
		Home.getGlobalConfiguration().connect(showObjects, "application.navigator.show-objects", true);

		showPrivs = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
				new Property("ShortDescription", Language.getText("navigator.show-privs")),
				new Property("SmallIcon", ResourceManager.getIcon("cool/key.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
				refreshFilters(false, false, true);
			}
		});
		Home.getGlobalConfiguration().connect(showPrivs, "application.navigator.show-privs", true);

		// This button is not in the initial toolbar; refreshView inserts it only while table mode
		// is on.
		showAllDescendants = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
			new Property("ShortDescription", Language.getText("navigator.show-all-descendants")),
			new Property("SmallIcon", ResourceManager.getIcon("cool/descendants.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshView();
				refreshFilters(true, true, true);
			}
		});
		Home.getGlobalConfiguration().connect(showAllDescendants, "application.navigator.show-all-descendants", true);

		// The action tells every listener of title that all results changed, so titles are
		// recomputed and re-sorted when this setting flips.
		JToggleButton codePriority = CommonUIManager.createToggleToolBarButton(new ExtendedAction
		(
			new Property("ShortDescription", Language.getText("navigator.code-priority")),
			new Property("SmallIcon", ResourceManager.getIcon("cool/a-b.gif"))
		)
		{
			public void actionPerformed(ActionEvent e)
			{
				title.allObjectsChanged();
			}
		});
		DesignerConfiguration.codePriority().connect(codePriority);

		// The refresh action reloads treeSet; showAllDescendants is left out here because
		// refreshView adds it at index 1, right after showTable.
		JToolBar tools = Swing.toolBar(false, showTable, "-", showPages, showObjects, showPrivs, "-",
				codePriority, "-", ActionBuilder.defaultRefreshAction(treeSet));

		treeSelector = new TreeSelector(jTree, new ObjectTransferBorder( 
			new JScrollPane(jTree), allTransfers), tree, treeSet);
		treeSelector.setPopupHandler(createTreePopupHandler());

		selector = new SwitchableSelector();
		publicSelector = ComponentFactory.replaceSelectorPane(selector,
			Swing.borderVertical(0, tools, selector.getPane(), null));

		Messages.showTransferErrors(publicSelector.getPane(), allTransfers);

		// Calling updateUI on the tree makes its cells render again when the short-code setting
		// changes.
		DesignerConfiguration.shortCodeInTree().addConfigurationListener(new ConfigurationListener()
		{
			public void contentChanged(Configuration.Element source)
			{
				treeSelector.getControl().updateUI();
			}

			public void childRemoved(Configuration.Element parent, Configuration.Element child)
			{
			}

			public void childAdded(Configuration.Element parent, Configuration.Element child)
			{
			}
		});

		// Applies the toggle states restored from configuration; if table mode was saved as on,
		// the cascade selector is built here.
		refreshView();
		refreshFilters(true, true, true);
	}

	/**
	 * refreshView runs first so that cascadeSelector exists before it is used when table mode is
	 * on.
	 */
	public void requestFocus()
	{
		refreshView();
		if (showTable.isSelected()) cascadeSelector.getDetailtSelector().getControl().requestFocus();
		else treeSelector.getControl().requestFocus();
	}

	private void refreshView()
	{
		// The descendants button must be in the toolbar exactly when table mode is on; e.g. table
		// on and button absent gives true != false, so it is added at index 1.
		Container toolbar = showTable.getParent();
		if (showTable.isSelected() != (showAllDescendants.getParent() == toolbar))
		{
			if (showTable.isSelected()) toolbar.add(showAllDescendants, 1);
			else toolbar.remove(showAllDescendants);
			toolbar.validate();
			toolbar.repaint();
		}

		if (showTable.isSelected())
		{
			// The detail sets, list and cascade selector are built once, on the first switch to
			// table mode, and reused afterwards.
			if (cascadeSelector == null)
			{
				detailPages = environment.createEmptySet(PalioMetaData.pages());
				detailObjects = environment.createEmptySet(PalioMetaData.objects());
				detailPrivs = environment.createEmptySet(PalioMetaData.privs());
				CompoundSetModel<OmeaObjectId> details = new CompoundSetModel(false, detailPages, detailObjects, detailPrivs);
				// Uses the same title function and comparator as the tree, so detail entries sort
				// like tree nodes.
				SetBasedListModel<OmeaObjectId> list = new SetBasedListModel(details,  title, sortableDataComparator);
				JList jList = new JList(SwingModels.createList(list, presentation));
				jList.setCellRenderer(SwingModels.createListRenderer(presentation));
				ListSelector detailSelector = new ListSelector(jList, new ObjectTransferBorder( 
					new JScrollPane(jList), OmeaModels.compoundTransferModels(presentation, list)), list, null);
				detailSelector.setPopupHandler(createDetailsPopupHandler());

				Messages.showTransferErrors(publicSelector.getPane(), list);

				cascadeSelector = new CascadeSelector(treeSelector, detailSelector,
					new CascadeSelector.CascadeHandler()
					{
						// Any change of the master item lets the detail selection change.
						public boolean willDetailSelectionChange(CascadeSelector selector,
							Object oldMasterItem, Object newMasterItem)
						{
							return true;
						}

						// When a detail element is picked, the tree selects that element's type
						// through its "type" reference; a vetoed selection is ignored and a lookup
						// error is shown.
						public void adjustMasterSelector(CascadeSelector selector, Object newDetailItem)
						{
							if (newDetailItem == null) return;

							try
							{
								if (newDetailItem instanceof OmeaObjectId)
								{
									selector.getMasterSelector().setSelectedItem(
										environment.context().get((OmeaObjectId) newDetailItem).getReference("type"));								
								}
							}
							catch (OmeaException e)
							{
								Messages.showErrorMessage(e);
							}
							catch (VetoException ex)
							{
								// swallowed
							}
						}

						// Every master selection change re-filters all three detail sets.
						public void adjustDetailSelector(CascadeSelector selector, Object newMasterItem)
						{
							refreshFilters(true, true, true);
						}
					})
				{
					protected JComponent createPane(Selector masterSelector, Selector detailSelector)
					{
						JComponent split = super.createPane(masterSelector, detailSelector);
						split.setBorder(null);
						return split;
					}
				};
			}
			// A Swing component has only one parent, so after tree mode the tree pane may sit
			// elsewhere; it is re-added at index 0 of the cascade pane, the master side.
			if (treeSelector.getPane().getParent() != cascadeSelector.getPane())
			{
				cascadeSelector.getPane().add(treeSelector.getPane(), 0);
			}

			selector.setWrappedSelector(cascadeSelector);
		}
		else
		{
			selector.setWrappedSelector(treeSelector);
		}

		// In table mode the tree holds only types; otherwise each pool is shown when its toggle is
		// on.
		treeSet.setModelVisible(environment.pages.all(), !showTable.isSelected() && showPages.isSelected());
		treeSet.setModelVisible(environment.objects.all(), !showTable.isSelected() && showObjects.isSelected());
		treeSet.setModelVisible(environment.privs.all(), !showTable.isSelected() && showPrivs.isSelected());
	}

	/**
	 * The flags choose which detail filters to rebuild. If the tree selection is not an
	 * OmeaObjectId (for example nothing is selected), the filters keep their previous queries.
	 */
	private void refreshFilters(boolean pages, boolean objects, boolean privs)
	{
		final Object newMasterItem = treeSelector.getSelectedItem();
		if (newMasterItem instanceof OmeaObjectId)
		{
			if (showAllDescendants.isSelected())
			{
				// Descendants can only be collected from a tree model that has loaded, so the work
				// is deferred until the model reports it is ready.
				final ObjectTreeModel tree = treeSelector.getMapper();

				Runnable selectDescendants = new Runnable()
				{
					public void run()
					{
						// When READY, the filters are applied; when WAITING, the same runnable is
						// queued again; any other state drops the update.
						Collection ids = OmeaModels.getAllDescendants(tree, newMasterItem);
						ObjectTransferState state = tree.getObjectTransferState();
						if (state == ObjectTransferState.READY)
						{
							setDetails(ids, pages, objects, privs);
						}
						else if (state == ObjectTransferState.WAITING)
						{
							OmeaModels.invokeWhenReady(tree, this, null);
						}
					}};

				OmeaModels.invokeWhenReady(tree, selectDescendants, null);
			}
			else
			{
				// Without descendant mode, only elements whose type is the selected item itself
				// are listed.
				setDetails(Collections.singleton(newMasterItem), pages, objects, privs);							
			}
		}
	}

	/**
	 * Reference paths to the "type" field of each pool, used in the detail-set filter queries.
	 */
	static final Reference pagesType = OmeaFunctions.path(PalioMetaData.pages(), "type");
	static final Reference objectsType = OmeaFunctions.path(PalioMetaData.objects(), "type");
	static final Reference privsType = OmeaFunctions.path(PalioMetaData.privs(), "type");
	private Types.CreateTypeAction createTypeAction;
	private Pages.CreatePageAction createPageAction;
	private Pages.CreatePageWithObjectAction createPageWithObjectAction;
	private Privs.CreatePrivAction createPrivAction;
	private Objects.CreateObjectAction createObjectAction;
	private Objects.CreateGroovyClassAction createGroovyClassAction;
	
	/**
	 * Each requested set either matches elements whose type is in types, or gets an empty query
	 * when table mode or that pool's toggle is off.
	 */
	private void setDetails(Collection types, boolean pages, boolean objects, boolean privs)
	{
		if (cascadeSelector == null) return;

		if (pages) detailPages.setFilter(showTable.isSelected() && showPages.isSelected()
			? Queries.refAccessOneOf(pagesType, types)
			: Queries.none(detailPages.getPool()));

		if (objects) detailObjects.setFilter(showTable.isSelected() && showObjects.isSelected()
			? Queries.refAccessOneOf(objectsType, types)
			: Queries.none(detailObjects.getPool()));

		if (privs) detailPrivs.setFilter(showTable.isSelected() && showPrivs.isSelected()
			? Queries.refAccessOneOf(privsType, types)
			: Queries.none(detailPrivs.getPool()));
	}

	/**
	 * Keeps one delete action per pool, created the first time an item of that pool is
	 * right-clicked.
	 */
	private final HashMap<OmeaPool, DeleteOmeaAction> deleteActions = new HashMap<OmeaPool, DeleteOmeaAction>(5);

	private Types.EditTypeAction editTypeAction;
	private Pages.EditPageAction editPageAction;
	private Privs.EditPrivAction editPrivAction;
	private Objects.EditObjectAction editObjectAction;
	private MoveElementAction moveElementAction;
	private Pages.GoToBodyOrHeaderAction goToHeaderAction;
	private Pages.GoToBodyOrHeaderAction goToBodyAction;
	private Pages.SetAsDefaultPage setAsDefaultPageAction;
	private ExportTypeToPortalFileAction exportDirectory;
	private Action collapseAll;
	private Action expandAll;
	private CreateControllerPageAction createControllerPageAction;

	/**
	 * Detail-list menus pass tree=false, which leaves out the create, export and tree sections.
	 * Null is allowed, so a menu also opens on empty space.
	 */
	private SelectorPopupHandler createDetailsPopupHandler()
	{
		return new SelectorPopupHandler()
		{
			public JPopupMenu createMenuForObject(Object object, Point location)
			{
				return Navigator.this.createMenuForObject(object, false);
			}

			public void performDoubleClick(Object object)
			{
			}

			public boolean isNullAllowed()
			{
				return true;
			}
		};
	}

	private SelectorPopupHandler<Object> createTreePopupHandler()
	{
		return new SelectorPopupHandler<Object>()
		{
			public JPopupMenu createMenuForObject(Object object, Point location)
			{
				return Navigator.this.createMenuForObject(object, true);
			}

			public void performDoubleClick(Object object)
			{
			}

			public boolean isNullAllowed()
			{
				return true;
			}
		};
	}

	@SuppressWarnings({"unchecked"})
	public JPopupMenu createMenuForObject(Object object, boolean tree)
	{
		JPopupMenu popup = new JPopupMenu();
		OmeaObjectId item = (OmeaObjectId) object;
		// pool is null only when the click hit no item; later tests rely on this.
		String pool = item == null ? null : item.getPool().getId();

		boolean separator = false;

		// Creation is offered only in a writable tree, on empty space or on a type; on empty space
		// only "create type" appears, because of the object != null check below.
		if (!readOnly && tree && (pool == null || pool.equals("types")))
		{
			JMenu createItemPopup = new JMenu(Language.getText("navigator.create-item.menu"));
			popup.add(createItemPopup);
			separator = true;

			{
				if (createTypeAction == null)
				{
					createTypeAction = environment.types.new CreateTypeAction(selector.getPane());
					createTypeAction.putValue(Action.NAME, environment.types.lang("single"));
				}

				// item may be null here, when the menu was opened on empty space.
				createTypeAction.setParent(item);
				createItemPopup.add(createTypeAction);
				createItemPopup.addSeparator();
			}

			if (object != null)
			{
				if (createPageAction == null)
				{
					createPageAction = environment.pages.new CreatePageAction(selector.getPane());
					createPageAction.putValue(Action.NAME, environment.pages.lang("single"));
				}

				createPageAction.setParent(item);
				createItemPopup.add(createPageAction);


				if (createPageWithObjectAction == null)
				{
					createPageWithObjectAction = environment.pages.new CreatePageWithObjectAction(selector.getPane());
					createPageWithObjectAction.putValue(Action.NAME, environment.pages.lang("with-object"));
				}

				createPageWithObjectAction.setParent(item);
				createItemPopup.add(createPageWithObjectAction);


				if (createPrivAction == null)
				{
					createPrivAction = environment.privs.new CreatePrivAction(selector.getPane());
					createPrivAction.putValue(Action.NAME, environment.privs.lang("single"));
				}

				createPrivAction.setParent(item);
				createItemPopup.add(createPrivAction);


				if (createObjectAction == null)
				{
					createObjectAction = environment.objects.new CreateObjectAction(selector.getPane());
					createObjectAction.putValue(Action.NAME, environment.objects.lang("single"));
				}

				createObjectAction.setParent(item);
				createItemPopup.add(createObjectAction);


				createItemPopup.addSeparator();

				if (createGroovyClassAction == null)
				{
					createGroovyClassAction = environment.objects.new CreateGroovyClassAction(selector.getPane());
					createGroovyClassAction.putValue(Action.NAME, environment.objects.lang("groovy-class"));
				}

				createGroovyClassAction.setParent(item);
				createItemPopup.add(createGroovyClassAction);
				
				if (createControllerPageAction == null)
				{
					createControllerPageAction = new CreateControllerPageAction(environment, selector.getPane());
					createControllerPageAction.putValue(Action.NAME, Language.getText("mvc.create-controller-action-name"));
				}
				
				createControllerPageAction.setParent(item);
				createItemPopup.add(createControllerPageAction);
			}
		}

		// item is non-null in this block, so pool is non-null too.
		if (item != null && !readOnly)
		{
			if (separator)
			{ 
				popup.addSeparator();
				separator = false;
			}

			// Only these four pool ids get an edit entry; move and delete below are added for any
			// item.
			if (pool.equals("types"))
			{
				if (editTypeAction == null)
				{
					editTypeAction = environment.types.new EditTypeAction(selector.getPane());
					editTypeAction.putValue(Action.NAME, CommonsLanguage.getText("generics.edit") + "...");
				}

				editTypeAction.setItem(item);
				popup.add(editTypeAction);
			}
			else if (pool.equals("pages"))
			{
				if (editPageAction == null)
				{
					editPageAction = environment.pages.new EditPageAction(selector.getPane());
					editPageAction.putValue(Action.NAME, CommonsLanguage.getText("generics.edit") + "...");
				}

				editPageAction.setItem(item);
				popup.add(editPageAction);
			}
			else if (pool.equals("privs"))
			{
				if (editPrivAction == null)
				{
					editPrivAction = environment.privs.new EditPrivAction(selector.getPane());
					editPrivAction.putValue(Action.NAME, CommonsLanguage.getText("generics.edit") + "...");
				}

				editPrivAction.setItem(item);
				popup.add(editPrivAction);
			}
			else if (pool.equals("objects"))
			{
				if (editObjectAction == null)
				{
					editObjectAction = environment.objects.new EditObjectAction(selector.getPane());
					editObjectAction.putValue(Action.NAME, CommonsLanguage.getText("generics.edit") + "...");
				}

				editObjectAction.setItem(item);
				popup.add(editObjectAction);
			}


			if (moveElementAction == null)
			{
				moveElementAction = new MoveElementAction(environment, selector.getPane());
				moveElementAction.putValue(Action.NAME, CommonsLanguage.getText("generics.move") + "...");
			}

			moveElementAction.setItem(item);
			popup.add(moveElementAction);


			// The delete action is looked up by the item's pool; on first use the pool's PalioType
			// is resolved from the pool id.
			DeleteOmeaAction deleteAction = deleteActions.get(item.getPool());
			if (deleteAction == null)
			{
				PalioType type = environment.getType(pool);
				deleteAction = new DeleteOmeaAction(environment, type, selector.getPane());
				deleteAction.putValue(Action.NAME, CommonsLanguage.getText("generics.delete"));
				deleteActions.put(item.getPool(), deleteAction);
			}

			deleteAction.setItem(item);
			popup.add(deleteAction);
			separator = true;
		}

		// Export is offered on a type or, with a null root, on empty space in the tree.
		if (tree && (pool == null || pool.equals("types")))
		{
			if (separator)
			{
				popup.addSeparator();
				separator = false;
			}

			if (exportDirectory == null)
			{
				exportDirectory = new ExportTypeToPortalFileAction(environment, selector.getPane());
			}

			exportDirectory.setRoot(item);

			popup.add(exportDirectory);
			separator = true;
		}

		// The go-to submenu is added only if it got entries; e.g. in read-only mode, for an item
		// that is not a page, it stays empty and is left out.
		if (item != null)
		{
			if (separator)
			{
				popup.addSeparator();
				separator = false;
			}

			JMenu goToMenu = new JMenu(Language.getText("navigator.go-to.menu"));

			if (pool.equals("pages"))
			{
				if (goToHeaderAction == null)
				{
					goToHeaderAction = environment.pages.new GoToBodyOrHeaderAction(selector, true);
					goToHeaderAction.putValue(Action.NAME, Language.getText("pages.header"));
				}
				goToHeaderAction.setItem(item);

				if (goToBodyAction == null)
				{
					goToBodyAction = environment.pages.new GoToBodyOrHeaderAction(selector, false);
					goToBodyAction.putValue(Action.NAME, Language.getText("pages.body"));
				}
				goToBodyAction.setItem(item);

				goToMenu.add(goToHeaderAction);
				goToMenu.add(goToBodyAction);
				goToMenu.addSeparator();
			}

			if (!readOnly)
			{
				goToMenu.add(GenericComponents.createShowElementHistoryMenuItem(environment.getSession(), selector));
			}
			
			if (goToMenu.getPopupMenu().getComponentCount() > 0)
			{
				popup.add(goToMenu);
				separator = true;
			}
		}

		// pool != null repeats the item check, so this section needs an item from the "pages"
		// pool.
		if (!readOnly && pool != null && pool.equals("pages"))
		{
			if (separator)
			{ 
				popup.addSeparator();
				separator = false;
			}

			{
				JMenu toolsMenu = new JMenu(Language.getText("navigator.tools"));

				if (setAsDefaultPageAction == null)
				{
					setAsDefaultPageAction = environment.pages.new SetAsDefaultPage();
					setAsDefaultPageAction.putValue(Action.NAME, Language.getText("pages.set-as-default-page"));
				}

				setAsDefaultPageAction.setItem(item);
				toolsMenu.add(setAsDefaultPageAction);

				popup.add(toolsMenu);
				separator = true;
			}
		}

		if (tree)
		{
			if (separator)
			{ 
				popup.addSeparator();
				separator = false;
			}

			JMenu treeMenu = new JMenu(Language.getText("navigator.tree.menu"));

			// expandAll and collapseAll are always created together, so one null check covers
			// both.
			if (expandAll == null)
			{
				// Wraps a static call to GUIUtils.expandAll with the tree control already bound as
				// its argument.
				expandAll = new GenericAction(Language.getText("navigator.tree.expand-all"),
					(Function) Dynamic.curry(new StaticInvocation(
						GUIUtils.class, "expandAll", new Class[] {JTree.class}), new Object[] {treeSelector.getControl()}));

				collapseAll = new AbstractAction(Language.getText("navigator.tree.collapse-all"))
				{
					public void actionPerformed(ActionEvent e)
					{
						ObjectTreeModel tree = treeSelector.getMapper();
						// Collapses the subtree of each top-level node under the hidden root, so
						// the top-level nodes themselves stay visible.
						int s = tree.getChildCount(ObjectTreeModel.ROOT);
						for (int i = 0; i < s; i++)
						{
							GUIUtils.collapseAll(treeSelector.getControl(),
								new TreePath(new Object[] {ObjectTreeModel.ROOT,
									tree.getChild(ObjectTreeModel.ROOT, i)}));
						}
					}
				};
			}

			treeMenu.add(expandAll);
			treeMenu.add(collapseAll);
			popup.add(treeMenu);
		}

		return popup;
	}

	/**
	 * Sort key pairing an element with its title; equals and hashCode use both fields.
	 */
	private static class SortableData
	{
		private final OmeaObjectId object;
		private final String title;

		public SortableData(OmeaObjectId object, String title)
		{
			this.object = object;
			this.title = title;
		}

		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final SortableData that = (SortableData) o;

			if (!object.equals(that.object)) return false;
			return title.equals(that.title);
		}

		public int hashCode()
		{
			return title.hashCode() + object.hashCode();
		}
	}

	/**
	 * Order: types before everything else, then title ignoring case, then title with case, then
	 * pool order, then numeric key. Example: pages "ABC" and "abc" tie ignoring case, and "ABC"
	 * sorts first by compareTo. A null title sorts after a non-null one.
	 */
	private static final Comparator<SortableData> sortableDataComparator =
		new Comparator<SortableData>()
		{
			// Pool ids in tie-break order; the assert below expects every compared object's pool
			// id to be in this array.
			private final String[] pools = new String[] {"types", "pages", "objects", "privs"};

			public int compare(SortableData o1, SortableData o2)
			{
				if (o1.object.getPool().getId().equals("types") !=
					o2.object.getPool().getId().equals("types"))
				{
					return o1.object.getPool().getId().equals("types") ? -1 : 1;
				}

				int result = o1.title != null && o2.title != null ? o1.title.compareToIgnoreCase(o2.title) :
					o1.title != null ? -1 : o2.title != null ? 1 : 0;
				if (result != 0) return result;

				result = o1.title != null && o2.title != null ? o1.title.compareTo(o2.title) :
					o1.title != null ? -1 : o2.title != null ? 1 : 0;
				if (result != 0) return result;

				int i1 = CollectionUtils.indexOf(pools, o1.object.getPool().getId());
				int i2 = CollectionUtils.indexOf(pools, o2.object.getPool().getId());
				assert i1 != -1 && i2 != -1;

				if (i1 < i2) return -1;
				if (i1 > i2) return 1;

				// Final tie-break that requires both ids to be SimplePool.Id with Long keys.
				return ((Long) ((SimplePool.Id) (o1.object)).getKey()).compareTo(
					(Long) ((SimplePool.Id)  (o2.object)).getKey());
			}
		};

	public void setUsages(ObjectSetModel<OmeaObjectId> pages, ObjectSetModel<OmeaObjectId> tasks)
	{
		// Pages found in the given set are coloured blue. Membership is answered from the cached
		// wrapper, and its listener below refreshes an entry when a page is added or removed.
		final ObjectSetModel<OmeaObjectId> cachedPages = new CachedObjectSet(pages);
		class PageUsages extends DynamicFunction<OmeaObjectId, Color> implements ObjectSetListener
		{
			public ObjectSpace getParameterSpace()
			{
				return environment.pages.space();
			}

			public Color getResult(OmeaObjectId object)
			{
				return cachedPages.contains(object) ? Color.BLUE : null;
			}

			public void contentChanged()
			{
			}

			/**
			 * Each insert or remove reports the page as changed, so its colour is looked up again.
			 */
			public void objectInserted(Object object)
			{
				objectChanged(object);
			}

			public void objectRemoved(Object object)
			{
				objectChanged(object);
			}
		}
		PageUsages pageHighlight = new PageUsages();
		cachedPages.addObjectSetListener(pageHighlight);
		pagePresentation.setColor(pageHighlight);
	}

	/**
	 * Links the navigator to an edit context: objects whose modified state flips get their style
	 * refreshed, and the modified set is sent to the session through two timed executors.
	 */
	public void setEditorContext(final ObjectEditContext context)
	{
		class ObjectModification extends ObjectChangesSupport<OmeaObjectId> implements ChangeListener, TimeoutExecutor.Task
		{
			private final TimeoutExecutor asynchronousEditionStatusSender;
			private final TimeoutExecutor asynchronousEditionStatusKeepAliveSender;

			/**
			 * The modified set seen at the last change event; it starts empty and the next event
			 * is compared against it.
			 */
			private Collection<OmeaObjectId> currentlyModifiedObjects = Collections.emptyList();

			ObjectModification()
			{
				super(Spaces.<OmeaObjectId>javaClass(OmeaObjectId.class));

				// Batches bursts of state changes into one send after 50 ms.
				asynchronousEditionStatusSender = new TimeoutExecutor(
					50
					, this);

				/*
				  perform each 40 minutes
				*/

				asynchronousEditionStatusKeepAliveSender = new TimeoutExecutor(
					1000 * 60 * 40, new TimeoutExecutor.Task()
				{
					public void performObjects(Collection objects) throws Throwable
					{
						// After each keep-alive send, a new token is queued, so the send repeats
						// on this interval.
						ObjectModification.this.performObjects(objects);

						// post next keep alive...
						asynchronousEditionStatusKeepAliveSender.addObject("KEEP_ALIVE");
					}
				});
			}

			@SuppressWarnings({"unchecked"})
			public void stateChanged(ChangeEvent e)
			{
				// Each change event is queued on both executors; the objects' modified-state diff
				// is computed below.
				asynchronousEditionStatusSender.addObject(e);
				asynchronousEditionStatusKeepAliveSender.addObject(e);


				// Collects ids whose modified flag changed. Example: before {A,B}, now {B,C}: the
				// first loop adds C, the second adds A, and B is not listed.
				Collection<OmeaObjectId> modificationStateChanges = new ArrayList<OmeaObjectId>(3);
				Collection newModifiedObjects = context.getModifiedItems();

				for (Object object : newModifiedObjects)
				{
					OmeaObjectId id = (OmeaObjectId) object;
					if (!currentlyModifiedObjects.contains(id))
					{
						modificationStateChanges.add(id);
					}
				}

				for (OmeaObjectId id : currentlyModifiedObjects)
				{
					if (!context.isItemModified(id))
					{
						modificationStateChanges.add(id);
					}
				}

				currentlyModifiedObjects = newModifiedObjects;

				for (OmeaObjectId objectId : modificationStateChanges)
				{
					objectChanged(objectId);
				}
			}

			@SuppressWarnings({"unchecked"})
			public void performObjects(Collection objects) throws Throwable
			{
				// Sends the keys of every item in the context's current modified list, whatever
				// was queued; the TreeSet sorts them and drops duplicates.
				try
				{
					Set<Long> ids = new TreeSet<Long>();
					for (Object o : context.getModifiedItemList())
						ids.add((Long) ((SimplePool.Id) o).getKey());
					environment.getSession().versionControlMarkObjectsAsEdited(ids);
				}
				catch (OmeaException ex)
				{
					Messages.showErrorMessage(ex);
				}
			}
		}

		ObjectModification objectModification = new ObjectModification();
		context.addModificationStateListener(objectModification);


		// Adds bold for modified items to the presentation's own style, and updates when either
		// one changes.
		class ModificationStyleFunction extends DynamicFunction<OmeaObjectId, Integer>
		{
			private final ObjectFunctionModel<OmeaObjectId, Integer> originalStyle;
			private final ObjectSpace space;

			ModificationStyleFunction(ObjectFunctionModel<OmeaObjectId, Integer> originalStyle, ObjectSpace space)
			{
				this.originalStyle = originalStyle;
				this.space = space;

				// The original style may be null, in which case only the modification flag counts.
				if (originalStyle != null) originalStyle.addObjectChangesListener(this);
				objectModification.addObjectChangesListener(this);
			}

			public ObjectSpace getParameterSpace()
			{
				return space;
			}

			public Integer getResult(OmeaObjectId object) throws ResultUnavailableException
			{
				int style = Font.PLAIN;
				// modified items are shown bold on top of their original style
				if (context.isItemModified(object)) style |= Font.BOLD;
				// Styles are bit flags combined with OR; e.g. ITALIC (2) on a modified item gives
				// BOLD|ITALIC (3).
				if (originalStyle != null) style |= originalStyle.getResult(object);
				return style;
			}
		}

		// Only pages, objects and privs get the modification style; the type presentation is left
		// unchanged.
		pagePresentation.setStyle(new ModificationStyleFunction(pagePresentation.extractStyle(), environment.pages.space()));
		objectPresentation.setStyle(new ModificationStyleFunction(objectPresentation.extractStyle(), environment.objects.space()));
		privPresentation.setStyle(new ModificationStyleFunction(privPresentation.extractStyle(), environment.privs.space()));
	}
}
