package solvitix.gui;

/**
 * An element of a combo box: a value shown by its label.
 */
public class UIModelElement<T>
{
  private final T element;
  private final String label;

  public UIModelElement( T element, String label )
  {
    this.element = element;
    this.label = label;
  }

  public T getElement()
  {
    return element;
  }

  public String toString()
  {
    return label;
  }
}
