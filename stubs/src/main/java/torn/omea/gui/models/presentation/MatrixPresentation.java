// Stand-in for the torn framework: a presentation put together from one function per part.
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MatrixPresentation<T> extends AbstractPresentation<T> {

	private ObjectFunctionModel title, info, hint, icon, flag, color, style;

	public MatrixPresentation() {
	}

	public MatrixPresentation(ObjectSpace space) {
		super(space);
	}

	private ObjectFunctionModel connect(ObjectFunctionModel function) {
		connectToFunction(function);
		return function;
	}

	public void setTitle(ObjectFunctionModel title) {
		this.title = connect(title);
	}

	public void setInfo(ObjectFunctionModel info) {
		this.info = connect(info);
	}

	public void setHint(ObjectFunctionModel hint) {
		this.hint = connect(hint);
	}

	public void setIcon(ObjectFunctionModel icon) {
		this.icon = connect(icon);
	}

	public void setFlag(ObjectFunctionModel flag) {
		this.flag = connect(flag);
	}

	public void setColor(ObjectFunctionModel color) {
		this.color = connect(color);
	}

	public void setStyle(ObjectFunctionModel style) {
		this.style = connect(style);
	}

	/** The style function, or null when none is set. */
	public ObjectFunctionModel<T, Integer> extractStyle() {
		return style;
	}

	private static String text(ObjectFunctionModel function, Object object) throws ResultUnavailableException {
		Object value = function == null ? null : function.getResult(object);
		return value == null ? null : value.toString();
	}

	public String getTitle(T object) throws ResultUnavailableException {
		return text(title, object);
	}

	public String getInfo(T object) throws ResultUnavailableException {
		return text(info, object);
	}

	public String getHint(T object) throws ResultUnavailableException {
		return text(hint, object);
	}

	public Icon getIcon(T object) throws ResultUnavailableException {
		return icon == null ? null : (Icon) icon.getResult(object);
	}

	public Icon getFlag(T object) throws ResultUnavailableException {
		return flag == null ? null : (Icon) flag.getResult(object);
	}

	public Color getColor(T object) throws ResultUnavailableException {
		return color == null ? null : (Color) color.getResult(object);
	}

	public int getStyle(T object) throws ResultUnavailableException {
		Object value = style == null ? null : Comparators.result(style, object);
		return value == null ? 0 : (Integer) value;
	}
}
