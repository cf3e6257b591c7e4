// Stand-in for the torn framework: a growing list of tokens kept as types and end offsets.
package torn.editor.syntax;

import java.util.Arrays;
import java.util.Objects;

public class DefaultTokenSet<S> implements TokenSet<S> {

	private int[] types = new int[16];
	private int[] ends = new int[16];
	private int count;
	private S state;

	/** Appends a token of the length; a length below 1 adds nothing. */
	public void safeAddToken(int length, int type) {
		if (length <= 0)
			return;
		if (count == types.length) {
			types = Arrays.copyOf(types, count * 2);
			ends = Arrays.copyOf(ends, count * 2);
		}
		types[count] = type;
		ends[count] = (count == 0 ? 0 : ends[count - 1]) + length;
		count++;
	}

	public DefaultTokenSet<S> copy() {
		DefaultTokenSet<S> copy = new DefaultTokenSet<S>();
		copy.types = types.clone();
		copy.ends = ends.clone();
		copy.count = count;
		copy.state = state;
		return copy;
	}

	public void clear() {
		count = 0;
	}

	public int getTokenCount() {
		return count;
	}

	public int getTokenType(int index) {
		return types[Objects.checkIndex(index, count)];
	}

	public void setTokenType(int index, int type) {
		types[Objects.checkIndex(index, count)] = type;
	}

	public int getTokenEndOffset(int index) {
		return ends[Objects.checkIndex(index, count)];
	}

	public S getState() {
		return state;
	}

	public void setState(S state) {
		this.state = state;
	}
}
