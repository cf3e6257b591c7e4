// Stand-in for the palio application framework: the objects whose reference points at one of the items
// chosen in a selector; with nothing chosen and the check on, those whose reference is set at all.
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.selectors.Selector;

public class ReferenceFilter extends Filter {

	private final OmeaPool pool;
	private final String reference;
	private final Selector<?> chooser;
	private final JCheckBox onlySet;
	private final JPanel pane = new JPanel(new BorderLayout());

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ReferenceFilter(OmeaPool pool, String reference, String title, String checkLabel, Selector chooser) {
		super(title);
		this.pool = pool;
		this.reference = reference;
		this.chooser = chooser;
		onlySet = new JCheckBox(checkLabel);
		onlySet.addActionListener(e -> fireChanged());
		chooser.addObjectSelectionListener((previous, next) -> fireChanged());
		pane.add(chooser.getPane());
		pane.add(onlySet, BorderLayout.SOUTH);
	}

	public Component getPane() {
		return pane;
	}

	public Query getQuery() {
		if (!chooser.getSelectedItems().isEmpty())
			return Queries.refAccessOneOf(pool, reference, chooser.getSelectedItems());
		return onlySet.isSelected() ? Queries.not(Queries.accessNull(pool, reference)) : null;
	}

	public void clear() {
		onlySet.setSelected(false);
		try {
			chooser.setSelectedItem(null);
		} catch (torn.util.VetoException e) {
			// the selection stays
		}
	}
}
