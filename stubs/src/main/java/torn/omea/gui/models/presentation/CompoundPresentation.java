// Stand-in for the torn framework: shows each object by the first presentation whose space holds it.
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.models.ResultUnavailableException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CompoundPresentation<T> extends AbstractPresentation<T> {

	private final ObjectPresentation[] parts;

	public CompoundPresentation(ObjectPresentation... parts) {
		this.parts = parts;
		for (ObjectPresentation part : parts)
			if (part instanceof AbstractPresentation)
				((AbstractPresentation) part).addObjectChangesListener(this);
	}

	private ObjectPresentation part(Object object) {
		for (ObjectPresentation part : parts)
			if (!(part instanceof AbstractPresentation) || ((AbstractPresentation) part).getSpace().contains(object))
				return part;
		return null;
	}

	public String getTitle(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? (object == null ? null : object.toString()) : part.getTitle(object);
	}

	public Icon getIcon(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? null : part.getIcon(object);
	}

	public Icon getFlag(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? null : part.getFlag(object);
	}

	public String getHint(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? null : part.getHint(object);
	}

	public String getInfo(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? null : part.getInfo(object);
	}

	public Color getColor(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? null : part.getColor(object);
	}

	public int getStyle(T object) throws ResultUnavailableException {
		ObjectPresentation part = part(object);
		return part == null ? 0 : part.getStyle(object);
	}
}
