// Stand-in for the torn framework: a text field that holds a number of one class.
package torn.gui;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.JTextField;

public class NumericField extends JTextField {

	private final Class<? extends Number> numberClass;

	public NumericField(Class<? extends Number> numberClass) {
		super(8);
		this.numberClass = numberClass;
	}

	/** The number typed, or null when the field is empty or holds no number. */
	public Number getNumber() {
		String text = getText().trim();
		if (text.length() == 0)
			return null;
		try {
			if (numberClass == Long.class)
				return Long.valueOf(text);
			if (numberClass == Integer.class)
				return Integer.valueOf(text);
			if (numberClass == BigInteger.class)
				return new BigInteger(text);
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setNumber(Number number) {
		setText(number == null ? "" : number.toString());
	}
}
