package solvitix.gui;

import java.awt.Color;

/**
 * Turns the "#rrggbb" colours of the version control into colours.
 */
public class RGBToColor
{
  /**
   * Returns the colour, or null for no colour ("" or null).
   */
  public static Color getColor( Object rgb )
  {
    return rgb == null || "".equals( rgb ) ? null : Color.decode( (String)rgb );
  }
}
