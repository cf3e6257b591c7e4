// Stand-in for the torn framework: a master selector whose selection decides what a detail selector shows.
// Its selected items are the detail's; selecting an item asks the handler to adjust the master first.
package torn.omea.gui.selectors;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import torn.util.VetoException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class CascadeSelector implements Selector {

	/** Keeps the master and the detail in step. */
	public interface CascadeHandler {
		boolean willDetailSelectionChange(CascadeSelector selector, Object oldMasterItem, Object newMasterItem);

		void adjustMasterSelector(CascadeSelector selector, Object newDetailItem);

		void adjustDetailSelector(CascadeSelector selector, Object newMasterItem);
	}

	private final Selector master, detail;
	private final CascadeHandler handler;
	private JComponent pane;

	public CascadeSelector(Selector master, Selector detail, CascadeHandler handler) {
		this.master = master;
		this.detail = detail;
		this.handler = handler;
		master.addObjectSelectionListener(new SelectedObjectListener() {
			public void selectedObjectChanged(Object previous, Object next) {
				if (CascadeSelector.this.handler.willDetailSelectionChange(CascadeSelector.this, previous, next))
					CascadeSelector.this.handler.adjustDetailSelector(CascadeSelector.this, next);
			}
		});
		handler.adjustDetailSelector(this, master.getSelectedItem());
		pane = createPane(master, detail);
	}

	protected JComponent createPane(Selector master, Selector detail) {
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, master.getPane(), detail.getPane());
		split.setResizeWeight(0.4);
		return split;
	}

	public Selector getMasterSelector() {
		return master;
	}

	public Selector getDetailtSelector() {
		return detail;
	}

	public JComponent getPane() {
		return pane;
	}

	public JComponent getControl() {
		return detail.getControl();
	}

	public Object getSelectedItem() {
		return detail.getSelectedItem();
	}

	public Collection getSelectedItems() {
		return detail.getSelectedItems();
	}

	public void setSelectedItem(Object item) throws VetoException {
		if (item != null)
			handler.adjustMasterSelector(this, item);
		detail.setSelectedItem(item);
	}

	public void addObjectSelectionListener(SelectedObjectListener listener) {
		detail.addObjectSelectionListener(listener);
	}

	public void removeObjectSelectionListener(SelectedObjectListener listener) {
		detail.removeObjectSelectionListener(listener);
	}

	public void setPopupHandler(SelectorPopupHandler handler) {
		detail.setPopupHandler(handler);
	}
}
