// Stand-in for the torn framework: segments to read document text into.
package torn.editor.common;

import javax.swing.text.Segment;

public class SegmentCache {

	public static Segment getSegment() {
		return new Segment();
	}

	public static void releaseSegment(Segment segment) {
	}
}
