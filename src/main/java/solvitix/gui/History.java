/*
 * Keeps a bounded list of object ids selected in a selector, with a current index, and two actions
 * that step back and forward through it. Each selection of an object id is recorded by visited,
 * unless it comes from the actions' own browsing; the browsing flag marks that case while the
 * browse request runs. update enables each action only when there is an entry to move to.
 */
package solvitix.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import solvitix.editor.BrowseRequestHandler;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * The objects a selector selected one after another, to go back and forward through.
 */
public class History
{
  private final List<Object> items = new ArrayList<Object>();
  private final BrowseRequestHandler browser;
  /**
   * Index of the shown entry in items; -1 while the list is empty.
   */
  private int current = -1;
  private int maxItems = 20;
  private boolean browsing;
  private final Action back, forward;

  private History( Selector selector, BrowseRequestHandler browser )
  {
    this.browser = browser;
    back = action( "history.back", "cool/back.gif", -1 );
    forward = action( "history.forward", "cool/forward.gif", 1 );
    selector.addObjectSelectionListener( new SelectedObjectListener()
    {
      public void selectedObjectChanged( Object previous, Object next )
      {
        if( next instanceof OmeaObjectId && !browsing )
          visited( next );
      }
    } );
    update();
  }

  public static History createHistory( Session session, Selector selector, BrowseRequestHandler browser )
  {
    return new History( selector, browser );
  }

  public void setMaxItems( int maxItems )
  {
    this.maxItems = maxItems;
  }

  /**
   * The back and forward actions.
   */
  public Action[] createActions()
  {
    return new Action[] { back, forward };
  }

  private void visited( Object item )
  {
    // Reselecting the shown entry adds nothing. Otherwise the entries after the current one are
    // dropped, as in a browser: with A, B, C and current at A, visiting D leaves A, D. The oldest
    // entries go once the list grows past maxItems, so a lowered limit only takes effect on the
    // next visit.
    if( current >= 0 && item.equals( items.get( current ) ) )
      return;
    items.subList( current + 1, items.size() ).clear();
    items.add( item );
    while( items.size() > maxItems )
      items.remove( 0 );
    current = items.size() - 1;
    update();
  }

  private Action action( String key, String icon, final int step )
  {
    return new ExtendedAction( Language.getText( key ), new Property( Action.SHORT_DESCRIPTION, Language.getText( key ) ),
      new Property( Action.SMALL_ICON, ResourceManager.getIcon( icon ) ) )
    {
      public void actionPerformed( ActionEvent e )
      {
        current += step;
        update();
        browsing = true;
        try {
          browser.browse( "object", items.get( current ) );
        }
        finally {
          browsing = false;
        }
      }
    };
  }

  private void update()
  {
    back.setEnabled( current > 0 );
    forward.setEnabled( current < items.size() - 1 );
  }
}
