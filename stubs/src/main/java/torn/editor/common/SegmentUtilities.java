// Stand-in for the torn framework: comparing segments.
package torn.editor.common;

import javax.swing.text.Segment;

public class SegmentUtilities {

	public static boolean equals(Segment segment, String text) {
		return segment.toString().equals(text);
	}
}
