// Stand-in for the palio application framework: the objects whose date lies between two dates typed
// as yyyy-MM-dd or yyyy-MM-dd HH:mm; an empty end is open.
package palio.application.filters;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import palio.application.gui.SpringUtilities;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

public class TimestampFilter extends Filter {

	private final OmeaPool pool;
	private final String attribute;
	private final JTextField from = new JTextField(14), to = new JTextField(14);
	private final JPanel pane = new JPanel();

	public TimestampFilter(OmeaPool pool, String attribute, Object unused, String title) {
		super(title);
		this.pool = pool;
		this.attribute = attribute;
		DocumentListener changed = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fireChanged();
			}
			public void removeUpdate(DocumentEvent e) {
				fireChanged();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		};
		from.getDocument().addDocumentListener(changed);
		to.getDocument().addDocumentListener(changed);
		pane.add(SpringUtilities.makeCompactGrid(2, 2, 4, 4, false, false,
			new JLabel(CommonsLanguage.getText("filters.from")), from, new JLabel(CommonsLanguage.getText("filters.to")), to));
	}

	public Component getPane() {
		return pane;
	}

	/** The date typed; a day alone ends at its last moment when it is the upper bound. */
	private static Date date(String text, boolean end) {
		try {
			return DataFormats.shortTimestampFormat.parse(text.trim());
		} catch (ParseException e) {
			try {
				Date day = DataFormats.dateFormat.parse(text.trim());
				if (!end)
					return day;
				Calendar next = Calendar.getInstance();
				next.setTime(day);
				next.add(Calendar.DAY_OF_MONTH, 1);
				return new Date(next.getTimeInMillis() - 1);
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	public Query getQuery() {
		Date start = date(from.getText(), false), end = date(to.getText(), true);
		return start == null && end == null ? null : Queries.between(OmeaFunctions.attribute(pool, attribute), start, end);
	}

	public void clear() {
		from.setText("");
		to.setText("");
	}
}
