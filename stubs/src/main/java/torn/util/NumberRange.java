// Stand-in for the torn framework: the numbers between two bounds; a null bound is open.
package torn.util;

import java.math.BigDecimal;

public class NumberRange {

	private final Number min, max;

	public NumberRange(Number min, Number max) {
		this.min = min;
		this.max = max;
	}

	public boolean contains(Number number) {
		BigDecimal value = new BigDecimal(number.toString());
		return (min == null || value.compareTo(new BigDecimal(min.toString())) >= 0)
			&& (max == null || value.compareTo(new BigDecimal(max.toString())) <= 0);
	}

	public String toString() {
		return "[" + (min == null ? "" : min) + ", " + (max == null ? "" : max) + "]";
	}
}
