// Stand-in for the torn framework: a span of text, from a start offset to an end offset.
package torn.editor.common;

public class Fragment {

	private final int start, end;

	public Fragment(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStartOffset() {
		return start;
	}

	public int getEndOffset() {
		return end;
	}

	public boolean equals(Object o) {
		return o instanceof Fragment && ((Fragment) o).start == start && ((Fragment) o).end == end;
	}

	public int hashCode() {
		return start * 31 + end;
	}
}
