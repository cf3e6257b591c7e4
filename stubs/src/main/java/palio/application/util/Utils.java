// Stand-in for the palio application framework: Swing helpers.
package palio.application.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.dynamic.Factory;

public class Utils {

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static JSplitPane createVerticalSplit(Component top, Component bottom, float ratio) {
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		split.setResizeWeight(ratio);
		return split;
	}

	public static JSplitPane createHorizontalSplit(Component left, Component right, float ratio) {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setResizeWeight(ratio);
		return split;
	}

	/** The component is enabled while the list holds something. */
	public static void enableWhenNotEmpty(final ListModel<?> model, final Component component) {
		component.setEnabled(model.getSize() > 0);
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				contentsChanged(e);
			}
			public void intervalRemoved(ListDataEvent e) {
				contentsChanged(e);
			}
			public void contentsChanged(ListDataEvent e) {
				component.setEnabled(model.getSize() > 0);
			}
		});
	}

	/** The action's accelerator key calls it while the focus is in the component. */
	public static void registerActionKeyBinding(JComponent component, String name, Action action) {
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), name);
		component.getActionMap().put(name, action);
	}

	/** Calls the listener on a double click anywhere in the component. */
	public static void onDoubleClick(Component component, final ActionListener listener) {
		component.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					listener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "double-click"));
			}
		});
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				onDoubleClick(child, listener);
	}

	/** A row of buttons at the right: buttons, or actions made buttons. */
	public static Component createMainButtonBar(Object[] buttons) {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (Object button : buttons)
			bar.add(button instanceof Action ? new JButton((Action) button) : (Component) button);
		return bar;
	}

	/** Shows the popup menu the factory makes where the user asks for one. */
	public static void installPopupMenu(final JComponent component, final Factory factory) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			private void show(MouseEvent e) {
				if (e.isPopupTrigger())
					((JPopupMenu) factory.createObject()).show(component, e.getX(), e.getY());
			}
		});
	}

	/**
	 * The items named by keys: the component's action of the key, else its client property of the key
	 * (a MenuCapable gives its menu element); "-" and other objects stay, keys of nothing are left out.
	 */
	public static Object[] lookupActions(JComponent component, Object[] keys) {
		List<Object> found = new ArrayList<Object>();
		for (Object key : keys) {
			Object item = key;
			if (key instanceof String && !"-".equals(key)) {
				item = component.getActionMap().get(key);
				if (item == null)
					item = component.getClientProperty(key);
				if (item instanceof MenuCapable)
					item = ((MenuCapable) item).createMenuElement();
			}
			if (item != null)
				found.add(item);
		}
		return found.toArray();
	}

	public static String getText(Document document) {
		try {
			return document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Replaces the whole text, unless it is the same. */
	public static void setText(Document document, String text) {
		if (text == null)
			text = "";
		if (text.equals(getText(document)))
			return;
		try {
			document.remove(0, document.getLength());
			document.insertString(0, text, null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The colour moved towards white by the share (0 to 1). */
	public static Color brighter(Color color, double share) {
		return new Color((int) (color.getRed() + (255 - color.getRed()) * share), (int) (color.getGreen() + (255 - color.getGreen()) * share),
			(int) (color.getBlue() + (255 - color.getBlue()) * share));
	}

	/** An empty component that holds a place. */
	public static Component createFiller() {
		return Box.createRigidArea(new java.awt.Dimension(0, 0));
	}

	/** A window of the application to place dialogs over, or null. */
	public static Frame getArbitraryParentFrame() {
		for (Frame frame : Frame.getFrames())
			if (frame instanceof JFrame && frame.isShowing())
				return frame;
		return null;
	}
}
