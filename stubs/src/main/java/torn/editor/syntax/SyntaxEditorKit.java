// Stand-in for the torn framework: the editor kit of syntax documents. Its line views wrap only when
// the text component's "lineWrap" client property is true, put tab stops every "TabSize" pixels (an
// attribute of the document's root element), and take their fonts from the styles.
package torn.editor.syntax;

import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SyntaxEditorKit extends StyledEditorKit {

	private final ViewFactory styled = super.getViewFactory();
	private final PropertyChangeListener wrapHandler = e -> {
		JEditorPane editor = (JEditorPane) e.getSource();
		relayout(editor.getUI().getRootView(editor));
		editor.revalidate();
		editor.repaint();
	};

	public ViewFactory getViewFactory() {
		return element -> "paragraph".equals(element.getName()) ? new LineView(element) : styled.create(element);
	}

	public void install(JEditorPane editor) {
		super.install(editor);
		editor.addPropertyChangeListener("lineWrap", wrapHandler);
	}

	public void deinstall(JEditorPane editor) {
		editor.removePropertyChangeListener("lineWrap", wrapHandler);
		super.deinstall(editor);
	}

	private static void relayout(View view) {
		if (view instanceof LineView)
			view.preferenceChanged(null, true, true);
		for (int i = 0; i < view.getViewCount(); i++)
			relayout(view.getView(i));
	}

	static class LineView extends ParagraphView {

		LineView(Element element) {
			super(element);
		}

		private boolean wraps() {
			return getContainer() != null && Boolean.TRUE.equals(((javax.swing.JComponent) getContainer()).getClientProperty("lineWrap"));
		}

		protected void layout(int width, int height) {
			super.layout(wraps() ? width : Short.MAX_VALUE, height);
		}

		public float getMinimumSpan(int axis) {
			return axis == X_AXIS && !wraps() ? getPreferredSpan(axis) : super.getMinimumSpan(axis);
		}

		public float nextTabStop(float x, int tabOffset) {
			Object size = getDocument().getDefaultRootElement().getAttributes().getAttribute("TabSize");
			if (!(size instanceof Integer) || (Integer) size <= 0)
				return super.nextTabStop(x, tabOffset);
			int tab = (Integer) size;
			float base = getTabBase();
			return base + ((int) (x - base) / tab + 1) * tab;
		}
	}
}
