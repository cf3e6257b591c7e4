/*
 * Static factory helpers that assemble Swing selector components over Omea object sets: list and
 * table selectors inside transfer-status borders, cascade master/detail selectors, selector/editor
 * split panes and selection panes with a small top menu of create, delete and refresh actions. The
 * Palio table builders derive a column model from the item pool, pass it to createTableSelector
 * and then wrap the result with createSelectionPane. The Function-taking createSelectionPane
 * builds the create action and delegates to the Action-taking one. genericCascadeHandler filters a
 * detail query set by each detail's "type" reference to the selected master, optionally widening
 * the filter to all descendants in the types tree, and re-applies it when the shared facilities
 * preference changes.
 */
package solvitix.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import solvitix.main.ModuleManager;
import solvitix.modules.projects.ProjectManager;
import solvitix.project.Session;
import solvitix.types.palio.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.session.OmeaEnvironment;
import palio.application.session.OmeaType;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.FormSetup;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Factory;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.AffinityFeature;
import torn.omea.gui.functions.ChoiceFunction;
import torn.omea.gui.models.ObjectColumnModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.ObjectSetModel;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.CascadeSelector;
import torn.omea.gui.selectors.CascadeSelector.CascadeHandler;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.SwingFactory;
import torn.omea.gui.swing.SwingModels;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class GenericComponents
{
  /**
   * Shared preference node; the cascade handlers built by genericCascadeHandler listen on it and
   * re-filter when it changes.
   */
  public static final Preferences facilitiesPreferences = Preferences.getGlobalInstance().node( "/gui/facilities" );
  /**
   * Boolean key read with a default of true, so widening to subtypes is on unless the preference
   * explicitly turns it off.
   */
  public static final String SELECTING_TYPE_SELECTS_SUBTYPES = "selecting-type-selects-subtypes";

  /**
   * The returned handler is also registered as a preference listener, and the disposal of that
   * registration is added to the caller's disposables, so disposing them removes the listener.
   */
  public static CascadeHandler genericCascadeHandler( final PalioEnvironment context, final QuerySetModel details, Disposables disposables )
  {
    // A single path from a detail object to its master through the details pool's "type"
    // attribute, used in both directions: to find the master of a selected detail and to filter
    // details by a master.
    final Reference detailToMaster = OmeaFunctions.path( details.getPool(), "type" );

    class Handler implements CascadeHandler, PreferenceChangeListener
    {
      /**
       * Last master passed to adjustDetailSelector, kept so a preference change can rebuild the
       * filter without a new selection; while it is still null, updateDetailView does nothing.
       */
      Object lastMasterItem;

      /**
       * Always true, so every master change is reported as changing the detail selection.
       */
      public boolean willDetailSelectionChange( CascadeSelector selector, Object oldMasterItem, Object newMasterItem )
      {
        return true;
      }

      /**
       * Selecting a detail selects its master: the detail is resolved through detailToMaster and
       * the result is set on the master selector. Items that are not OmeaObjectId, null included,
       * are ignored; lookup failures are shown as error messages, and a vetoed master change is
       * silently dropped, leaving the master selection as it was.
       */
      public void adjustMasterSelector( CascadeSelector selector, Object newDetailItem )
      {
        try {
          if( newDetailItem instanceof OmeaObjectId)
            selector.getMasterSelector().setSelectedItem( detailToMaster.getResult( context.context(),
                                                                                                               (OmeaObjectId)newDetailItem ) );
        }
        catch( OmeaException e ) { Messages.showErrorMessage( e ); }
        catch( VetoException e ) {}
      }

      /**
       * Re-applies the filter for the remembered master, so toggling the subtype preference takes
       * effect immediately.
       */
      public void preferenceChange( PreferenceChangeEvent e )
      {
        updateDetailView( lastMasterItem );
      }

      /**
       * The master is stored before filtering so that later preference changes use this same item.
       */
      public void adjustDetailSelector( CascadeSelector selectorr, final Object newMasterItem )
      {
        lastMasterItem = newMasterItem;
        updateDetailView( newMasterItem );
      }

      /**
       * Rebuilds the detail filter for a master. When subtypes are selected, details whose type is
       * any descendant of the master in the types tree pass; otherwise only details whose type
       * equals the master pass. A master that is not an OmeaObjectId leaves the current filter
       * untouched.
       */
      private void updateDetailView( final Object newMasterItem )
      {
        if( newMasterItem instanceof OmeaObjectId ) {
          if( facilitiesPreferences.getBoolean( SELECTING_TYPE_SELECTS_SUBTYPES, true ) ) {
            final ObjectTreeModel tree = context.types.treeModel();
            // Descendants can only be collected once the types tree has finished loading. If the
            // tree is READY the filter is set; if it is still WAITING the runnable re-queues
            // itself; any other state leaves the filter unchanged.
            Runnable selectDescendants = new Runnable()
            {
              public void run()
              {
                // Collected before the state check; when the tree is not READY this result is
                // simply discarded.
                Collection ids = OmeaModels.getAllDescendants( tree, newMasterItem );

                ObjectTransferState state = tree.getObjectTransferState();

                if( state == ObjectTransferState.READY )
                  details.setFilter( Queries.refAccessOneOf( detailToMaster, ids ) );
                else
                if( state == ObjectTransferState.WAITING )
                  OmeaModels.invokeWhenReady( tree, this, null );
              }
            };

            // The first attempt is also deferred through invokeWhenReady; the state check inside
            // the runnable covers the case where it runs while loading is still pending.
            OmeaModels.invokeWhenReady( tree, selectDescendants, null );
          }
          else
            details.setFilter( Queries.refAccess( detailToMaster, (OmeaObjectId)newMasterItem ) );
        }
      }
    }

    // One instance serves as both cascade handler and preference listener, so both paths share the
    // same lastMasterItem.
    Handler handler = new Handler();

    disposables.add( Disposal.addPreferenceChangeListenerAndCreateDisposal( GenericComponents.facilitiesPreferences,
        GenericComponents.SELECTING_TYPE_SELECTS_SUBTYPES, handler, false ) );

    return handler;
  }

  /**
   * Rozwija cale drzewo kiedy
   * drzewo po raz pierwszy staje sie widoczne i
   * jego wezly zaladowane (przy dynamicznym ladowaniu
   * wezly sa ladowane w czasie gdy drzewo jest niewidoczne).
   */
  public static void expandAllAfterFirstExposition( final JTree tree, final ObjectTransferModel transfer )

  {
    // Expands every node of the tree; it is run only through invokeWhenReady on the transfer
    // model, so the nodes it expands have been loaded.
    final Runnable whenReady = new Runnable()
      {
        public void run()
        {
          GUIUtils.expandAll( tree );
        }
      };

    // An already visible tree only has to wait for loading; a hidden one first waits for its first
    // ancestorAdded event.
    if( tree.isShowing() )
      OmeaModels.invokeWhenReady( transfer, whenReady, null );
    else
    {
      tree.addAncestorListener( new AncestorListener()
        {
          public void ancestorAdded( AncestorEvent event )
          {
            // The listener removes itself first, so expansion happens only on the first exposure,
            // and a tree the user has collapsed is not expanded again when it is re-added.
            tree.removeAncestorListener( this );
            OmeaModels.invokeWhenReady( transfer, whenReady, null );
          }

          public void ancestorRemoved( AncestorEvent event ) {}
          public void ancestorMoved( AncestorEvent event ) {}
        } );
    }
  }

  /**
   * Items are shown sorted ascending by the cached global presentation's title. The border
   * reflects the combined transfer state of the presentation and the list model, and transfer
   * errors from either are reported on the selector's pane.
   */
  public static ListSelector createDefaultListSelector( PalioEnvironment env, ObjectSetModel<OmeaObjectId> items, boolean autoSelectionEnabled )
  {
    AbstractPresentation<OmeaObjectId> content = env.cachedGlobalPresentationForList();
    SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>( items, content.extractTitle(), Comparators.default_ascending );
    JList jList = SwingFactory.createList( list, content );
    // Compounding both models makes the border track both the loading of titles and the loading of
    // the item set.
    ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( new ObjectTransferModel[] { content, list } );
    ListSelector<OmeaObjectId> selector = new ListSelector<OmeaObjectId>( jList, new ObjectTransferBorder( new JScrollPane( jList ),
                                                                                                   allTransfers ), list, items );
    Messages.showTransferErrors( selector.getPane(), allTransfers );
    selector.setAutoSelectionEnabled( autoSelectionEnabled );
    return selector;
  }


  /**
   *  Tworzy CascadeSelector podzielony pionowo.
   *  Stosunek master-details wynosi 0.6f
   *
   * @param  masterSelector Master
   * @param  detailSelector Details
   * @param  cascadeHandler cascade handler
   * @return Utworzony Cascade Selector.
   */
  public static CascadeSelector createVerticallySplitCascadeSelector( Selector masterSelector, Selector detailSelector,
                                                      CascadeHandler cascadeHandler )
  {
    return new CascadeSelector( masterSelector, detailSelector, cascadeHandler )
    {
      // Overrides only how the two panes are laid out; the cascade wiring between master and
      // detail comes from CascadeSelector itself.
      protected JComponent createPane( Selector masterSelector, Selector detailSelector )
      {
        JSplitPane pane = Utils.createVerticalSplit( masterSelector.getPane(), detailSelector.getPane(), .6f );
        pane.setBorder( Borders.empty );
        return pane;
      }
    };
  }

    /**
       * Buduje panel typu Master/Detail (poziomy JSplitPane)
       * bazujacy na dowolnej implementacji selectora
       *
       * @param  selector Selektor
       * @param  editor To edycji
       * @param  splitPosition Polozenie podzialu
       * @return Panel Master/Detail polaczony z edytorem
       */
      public static Container createSelectorEditorPane( Selector selector, Editor editor, float splitPosition )
      {
        // The editor is connected before the split is built, so the pane is already linked to the
        // selector when it is returned; the 800x600 preferred size is what the split requests from
        // its layout.
        Editors.connectSelectorToEditor( editor, selector );
        JSplitPane mainSplit = Utils.createHorizontalSplit( selector.getPane(), editor.getPane(), splitPosition );
        mainSplit.setPreferredSize( new Dimension( 800, 600 ) );
        return mainSplit;
      }

  /**
   * When readOnly, the first menu array is null, so neither the create action nor the delete
   * action appears; the refresh action is added in every case. The delete action is labelled by a
   * locale built from the pool id.
   */
  public static Selector<OmeaObjectId> createSelectionPane( OmeaEnvironment env, Selector<OmeaObjectId> selector,
                                                        String name, OmeaObjectSetModel items, Action createItemAction, boolean readOnly )
    {
      DefaultActionLocale locale = new DefaultActionLocale( items.getPool().getId() );

      return MenuFactory.appendSmallTopMenu( selector, name,
                                             readOnly ? null : new Object[] { createItemAction,
                                                                              ActionBuilder.action_delete_selected( selector, env, locale ) },
                                             new Object[] { ActionBuilder.defaultRefreshAction( items ) } );
    }
    /**
     * Builds the create action from createItemActionImpl; it is enabled only while the given
     * selector has a selection, or always when that selector is null. In read-only mode the action
     * is still built, but the delegate leaves it out of the menu.
     */
    public static Selector createSelectionPane( OmeaEnvironment context, Selector selector, String name, OmeaObjectSetModel items,
                                               Selector enableCreateItemActionIfSomethingSelected, Function createItemActionImpl, boolean readOnly )
    {
      Action createItemAction = ActionBuilder.action_create( selector, createItemActionImpl, new DefaultActionLocale( items.getPool().getId() ) );

      if( enableCreateItemActionIfSomethingSelected != null )
        ActionBuilder.enableWhenItemSelected( enableCreateItemActionIfSomethingSelected, createItemAction );
      else
        createItemAction.setEnabled( true );

      return createSelectionPane( context, selector, name, items, createItemAction, readOnly );
    }

    //
    // Utilities
    //

    public static SelectorPopupHandler<OmeaObjectId> createShowElementHistoryPopupHandler( final Session session, final Selector<OmeaObjectId> selector )
    {
      // The menu is built lazily once and reused for every object and click point; the object
      // argument is ignored, because the menu item acts on the selector's current selection.
      return new SelectorPopupHandler<OmeaObjectId>()
      {
        private JPopupMenu cachedMenu = null;

        public JPopupMenu createMenuForObject( OmeaObjectId object, Point p )
        {
          if( cachedMenu == null ) {
            cachedMenu = new JPopupMenu();
            cachedMenu.add( createShowElementHistoryMenuItem( session, selector ) );
          }

          return cachedMenu;
        }
      };
    }

    /**
     * One icon serves as both the menu icon and the small action icon. The action is enabled only
     * while the selector has a selection; when invoked it opens the PROJECT_MANAGER module for the
     * session, casts it to ProjectManager and shows the history of the selected item, and it does
     * nothing if the selection is null.
     */
    public static JMenuItem createShowElementHistoryMenuItem( final Session session, final Selector<OmeaObjectId> selector )
    {
            Action showElementHistory = new ExtendedAction( Language.getText( "designer-history.show-object-history" ),
                    new Property( "MenuItemIcon", ResourceManager.getIcon( "small/binocular.gif" ) ),
                                                            new Property( Action.SMALL_ICON, ResourceManager.getIcon( "small/binocular.gif" ) ) )
            {
              public void actionPerformed( ActionEvent e )
              {
                OmeaObjectId selection = selector.getSelectedItem();

                // Checked again at invocation because enabling follows selection only through
                // ActionBuilder, and a null selection must not be passed on.
                if( selection != null ) {
                    ProjectManager projectManager = (ProjectManager)ModuleManager.openModule( session, "PROJECT_MANAGER" );
                    projectManager.showElementHistory(selection);

                }
              }
            };

            ActionBuilder.enableWhenItemSelected( selector, showElementHistory );
            return GUIUtils.createMenuItem( showElementHistory );
    }


    /**
     * Rows are sorted ascending by sortBy in a sortable table wrapped in a transfer-status border
     * over both the column and list models. The element-history popup is installed only when not
     * read-only.
     */
    public static TableSelector<OmeaObjectId> createTableSelector( Session session, OmeaObjectSetModel items, ObjectColumnModel content, ObjectFunctionModel<OmeaObjectId, ?> sortBy, boolean autoSelectionEnabled, boolean multipleSelectionEnabled, boolean readOnly )
    {
      SetBasedListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>( items, sortBy, Comparators.default_ascending );
      CommonTable table = new CommonTable( SwingModels.createSortableTable( list, content ) );
      ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( new ObjectTransferModel[] { content, list } );
      ObjectTransferBorder pane = new ObjectTransferBorder( new JScrollPane( table ), allTransfers );
      TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>( table, pane, list, items );
      selector.setAutoSelectionEnabled( autoSelectionEnabled );
      selector.setMultipleSelectionEnabled(multipleSelectionEnabled);
      Messages.showTransferErrors( selector.getPane(), allTransfers );

      if( !readOnly )
        selector.setPopupHandler( createShowElementHistoryPopupHandler( session, selector ) );

      return selector;
    }

    public static TableSelector<OmeaObjectId> createPalioTableSelector( PalioEnvironment env, OmeaObjectSetModel items, boolean autoSelectionEnabled, boolean multipleSelectionEnabled, boolean readOnly )
    {
      // The column model is built from the type of the items' pool in the items' space, and the
      // rows are later sorted by that type's key read as Long.
      OmeaType type = env.getType( items.getPool() );
      OmeaTypeColumnModel content = new OmeaTypeColumnModel( type, items.getSpace() );

      content.addKey( "ID", -1, 40, 80, Long.class );

      // Only the "objects" pool gets an icon column. The nested choice picks the page icon when
      // the page-bodies affinity feature holds, otherwise the task icon when the task-objects
      // feature holds, otherwise the empty icon.
      if( type.pool().getId().equals( "objects" ) )
        content.add( "[I]", -1, 20, 20, new ChoiceFunction( new AffinityFeature( env.pageBodies() ), PalioEnvironment.icon_page,
                                                                               new ChoiceFunction( new AffinityFeature( env.taskObjects() ), PalioEnvironment.icon_task,
                                                                                                   PalioEnvironment.icon_empty ) ), Icon.class );

      // A code column is added only if the pool defines a "code" attribute; the name column below
      // is always added.
      if( type.pool().isAttribute( "code" ) )
        content.addAttribute( CommonsLanguage.getText( "generics.code" ), "code", String.class );

      content.addAttribute( CommonsLanguage.getText( "generics.name" ), "name", String.class );

    return createTableSelector( env.getSession(), items, content, type.key( Long.class), autoSelectionEnabled, multipleSelectionEnabled, readOnly );
    }

  /**
   * Tworzy Selector tabelaryczny
   *
   * @param name  Name (type)
   * @param context Srodowisko
   * @param items Elementy
   * @param masterSelector Selektor nadrzedny
   * @param selectorStyle Styl (jesli null => domyslny)
   * @param createItemActionImpl Akcja kreation
   * @param readOnly Uzywane tylko do widku
   * @return Tworzony selector tabelaryczny
   */
  public static Selector createPalioTableSelectionPane( String name, PalioEnvironment context, OmeaObjectSetModel items
                                                      , Selector masterSelector, Function selectorStyle,
                                                       Function createItemActionImpl, boolean readOnly )
  {
    // Auto-selection and multiple selection are both enabled. selectorStyle is applied before the
    // selector is wrapped, so the menu pane is built around the styled selector.
    TableSelector selector = GenericComponents.createPalioTableSelector( context, items, true, true, readOnly );

    if( selectorStyle != null )
      selectorStyle.invoke( selector );

    // masterSelector is passed on to the Function overload, where it decides when the create
    // action is enabled.
    return createSelectionPane( context, selector, name, items, masterSelector,
                                createItemActionImpl, readOnly );
  }

  /**
   * Form-based variant: the create action opens a form for the pool's item type through
   * formFactory and formSetup, and the same itemType string labels the actions.
   */
  public static Selector createPalioTableSelectionPane( PalioEnvironment context, String name, OmeaObjectSetModel items,
                                                       Factory formFactory, FormSetup formSetup,
                                                       Selector masterSelector, Function selectorSetup, boolean readOnly )
  {
    String itemType = items.getPool().getId();

    TableSelector<OmeaObjectId> baseSelector = GenericComponents.createPalioTableSelector( context, items, true, true, readOnly );

    if( selectorSetup != null )
      selectorSetup.invoke( baseSelector );

    Action createItemAction = ActionBuilder.action_create_form( baseSelector, itemType, context, formFactory, null,
                                                                formSetup, new DefaultActionLocale( itemType ) );

    // With a master selector and write access, creating is allowed only while the master has a
    // selection; without a master it is always enabled.
    if( masterSelector != null ) {
      if (!readOnly)
        ActionBuilder.enableWhenItemSelected( masterSelector, createItemAction );
    }
    else
      createItemAction.setEnabled( true );

    // Applied after the branches above, so in read-only mode the action ends up disabled whichever
    // branch ran, including the master case that skipped enableWhenItemSelected.
    if (readOnly)
    	 createItemAction.setEnabled(false);

    return createSelectionPane( context, baseSelector, name, items, createItemAction, readOnly );
  }

  /**
   * Table variant with caller-supplied columns and sort order. Its create action is always enabled
   * rather than tied to any selection, and readOnly only removes the menu actions and the history
   * popup.
   */
  public static Selector<OmeaObjectId> createGenericTableSelectionPane( Session sesssion, OmeaEnvironment context, String name, OmeaObjectSetModel items,
                                                         ObjectColumnModel<OmeaObjectId> content, ObjectFunctionModel<OmeaObjectId, ?> sortBy,
                                                         Function createItem, boolean readOnly )
  {
    String itemType = items.getPool().getId();
    TableSelector<OmeaObjectId> baseSelector = GenericComponents.createTableSelector( sesssion, items, content, sortBy, true, true, readOnly );
    Action createItemAction = ActionBuilder.action_create( baseSelector, createItem, new DefaultActionLocale( itemType ) );
    createItemAction.setEnabled( true );
    return createSelectionPane( context, baseSelector, name, items, createItemAction, readOnly );
  }
}
