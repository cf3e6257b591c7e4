// Stand-in for the torn framework: the view of a document's lines that leaves out the lines the text
// component's "hidden-lines" client property (a BitSet of line indexes) names.
package torn.editor.textblock;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.BitSet;

import javax.swing.JComponent;
import javax.swing.SizeRequirements;
import javax.swing.text.BoxView;
import javax.swing.text.Element;

public class FilterableBoxView extends BoxView {

	public FilterableBoxView(Element element, int axis) {
		super(element, axis);
	}

	public static boolean isHidden(JComponent component, int line) {
		BitSet hidden = component == null ? null : (BitSet) component.getClientProperty("hidden-lines");
		return hidden != null && hidden.get(line);
	}

	private boolean hidden(int index) {
		return getContainer() instanceof JComponent && isHidden((JComponent) getContainer(), index);
	}

	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		int offset = 0;
		for (int i = 0; i < getViewCount(); i++) {
			spans[i] = hidden(i) ? 0 : (int) Math.min(getView(i).getPreferredSpan(axis), Integer.MAX_VALUE);
			offsets[i] = offset;
			offset += spans[i];
		}
	}

	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		r = super.calculateMajorAxisRequirements(axis, r);
		long span = 0;
		for (int i = 0; i < getViewCount(); i++)
			if (!hidden(i))
				span += (long) getView(i).getPreferredSpan(axis);
		r.minimum = r.preferred = (int) Math.min(span, Integer.MAX_VALUE);
		return r;
	}

	protected void paintChild(Graphics g, Rectangle alloc, int index) {
		if (!hidden(index))
			super.paintChild(g, alloc, index);
	}
}
