// Stand-in for the torn framework: the kind of objects a model or function takes.
package torn.omea.gui;

public interface ObjectSpace {

	boolean contains(Object object);
}
