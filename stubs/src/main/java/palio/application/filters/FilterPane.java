// Stand-in for the palio application framework: filters to switch on and set; the query is the
// conjunction of the conditions of the filters switched on.
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.gui.GUIUtils;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;

public class FilterPane {

	private final Map<Filter, JCheckBox> filters = new LinkedHashMap<Filter, JCheckBox>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private final JPanel left = GUIUtils.createVerticalPanel();
	private final JPanel cards = new JPanel(new CardLayout());
	private final JSplitPane pane;

	public FilterPane(Filter[] filters) {
		for (final Filter filter : filters) {
			JCheckBox box = new JCheckBox(filter.getTitle());
			box.addActionListener(e -> {
				show(filter);
				flush();
			});
			this.filters.put(filter, box);
			left.add(box);
			cards.add(filter.getPane(), filter.getTitle());
			filter.addChangeListener(e -> {
				if (this.filters.get(filter).isSelected())
					flush();
			});
		}
		JPanel right = new JPanel(new BorderLayout());
		right.add(cards);
		pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
	}

	private void show(Filter filter) {
		((CardLayout) cards.getLayout()).show(cards, filter.getTitle());
	}

	public JComponent getLeftPane() {
		return left;
	}

	public Component getPane() {
		return pane;
	}

	/** The conditions of the filters switched on, or null when none is. */
	public Query getQuery() {
		Query query = null;
		for (Map.Entry<Filter, JCheckBox> filter : filters.entrySet()) {
			Query condition = filter.getValue().isSelected() ? filter.getKey().getQuery() : null;
			if (condition != null)
				query = query == null ? condition : Queries.and(query, condition);
		}
		return query;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/** Switches every filter off and clears it. */
	public void clear() {
		for (Map.Entry<Filter, JCheckBox> filter : filters.entrySet()) {
			filter.getValue().setSelected(false);
			filter.getKey().clear();
		}
	}

	/** Switches the filter on and shows it. */
	public void setActiveFilter(Filter filter) {
		filters.get(filter).setSelected(true);
		show(filter);
	}

	/** Tells the listeners that the query changed. */
	public void flush() {
		for (ChangeListener listener : listeners)
			listener.stateChanged(new ChangeEvent(this));
	}
}
