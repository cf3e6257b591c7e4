// Stand-in for the torn framework: a presentation that shows nothing until overridden, and passes on its functions' changes.
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.models.ModelSupport;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public abstract class AbstractPresentation<T> extends ModelSupport<T> implements ObjectPresentation<T>, ObjectChangesListener<T> {

	private final ObjectSpace space;

	public AbstractPresentation() {
		this(Spaces.anything);
	}

	public AbstractPresentation(ObjectSpace space) {
		this.space = space;
	}

	public String getTitle(T object) throws ResultUnavailableException {
		return null;
	}

	public Icon getIcon(T object) throws ResultUnavailableException {
		return null;
	}

	public Icon getFlag(T object) throws ResultUnavailableException {
		return null;
	}

	public ObjectSpace getSpace() {
		return space;
	}

	public String getHint(T object) throws ResultUnavailableException {
		return null;
	}

	public String getInfo(T object) throws ResultUnavailableException {
		return null;
	}

	public Color getColor(T object) throws ResultUnavailableException {
		return null;
	}

	public int getStyle(T object) throws ResultUnavailableException {
		return 0;
	}

	/** Passes the function's changes on to this presentation's listeners. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void connectToFunction(ObjectFunctionModel function) {
		if (function != null)
			function.addObjectChangesListener(this);
	}

	public void objectChanged(T object) {
		fireObjectChanged(object);
	}

	public void allObjectsChanged() {
		fireAllObjectsChanged();
	}

	/** The titles as a function that changes with this presentation. */
	public ObjectFunctionModel<T, String> extractTitle() {
		DynamicFunction<T, String> title = new DynamicFunction<T, String>() {
			public ObjectSpace getParameterSpace() {
				return space;
			}
			public String getResult(T object) throws ResultUnavailableException {
				return getTitle(object);
			}
		};
		addObjectChangesListener(title);
		return title;
	}
}
