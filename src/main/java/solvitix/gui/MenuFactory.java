package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import torn.omea.gui.ComponentFactory;
import torn.omea.gui.selectors.Selector;

public class MenuFactory
{
  /**
   * Puts a small header over the selector's pane: its title, then the left items,
   * and the right items at the other end. Items are actions or components; nulls are skipped.
   */
  public static <T> Selector<T> appendSmallTopMenu( Selector<T> selector, String title, Object[] leftItems, Object[] rightItems )
  {
    JToolBar left = smallToolBar( leftItems );
    left.add( new JLabel( title ), 0 );
    left.add( Box.createHorizontalStrut( 6 ), 1 );

    JPanel header = new JPanel( new BorderLayout() );
    header.add( left, BorderLayout.CENTER );
    header.add( smallToolBar( rightItems ), BorderLayout.EAST );

    JPanel pane = new JPanel( new BorderLayout() );
    pane.add( header, BorderLayout.NORTH );
    pane.add( selector.getPane(), BorderLayout.CENTER );
    return ComponentFactory.replaceSelectorPane( selector, pane );
  }

  private static JToolBar smallToolBar( Object[] items )
  {
    JToolBar bar = new JToolBar();
    bar.setFloatable( false );
    bar.setBorder( BorderFactory.createEmptyBorder( 1, 2, 1, 2 ) );
    if( items != null )
      for( Object item : items ) {
        if( item instanceof Action ) {
          JButton button = bar.add( (Action)item );
          button.setMargin( new Insets( 1, 1, 1, 1 ) );
          if( button.getIcon() == null )
            button.setText( (String)( (Action)item ).getValue( Action.NAME ) );
        }
        else
        if( item instanceof Component ) {
          ( (Component)item ).setMaximumSize( ( (Component)item ).getPreferredSize() );
          bar.add( (Component)item );
        }
      }
    return bar;
  }

  /**
   * Adds a separator to the menu unless it is empty or ends with one; returns the menu.
   */
  public static JPopupMenu addSeparatorIfNone( JPopupMenu menu )
  {
    int count = menu.getComponentCount();
    if( count > 0 && !( menu.getComponent( count - 1 ) instanceof JSeparator ) )
      menu.addSeparator();
    return menu;
  }
}
