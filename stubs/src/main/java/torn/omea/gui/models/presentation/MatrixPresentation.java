// Stand-in for the torn framework: a presentation put together from one function per part.
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

public class MatrixPresentation<T> extends AbstractPresentation<T> {

	private ObjectFunctionModel<T, ?> title, icon;

	public MatrixPresentation() {
	}

	public MatrixPresentation(ObjectSpace space) {
		super(space);
	}

	public void setTitle(ObjectFunctionModel<T, ?> title) {
		this.title = title;
		connectToFunction(title);
	}

	public void setIcon(ObjectFunctionModel<T, ?> icon) {
		this.icon = icon;
		connectToFunction(icon);
	}

	public String getTitle(T object) throws ResultUnavailableException {
		Object result = title == null ? null : title.getResult(object);
		return result == null ? null : result.toString();
	}

	public Icon getIcon(T object) throws ResultUnavailableException {
		return icon == null ? null : (Icon) icon.getResult(object);
	}
}
