// Stand-in for the torn framework: the blocks of lines (start line to end line) a builder finds in a
// document, which a TextBlockCollapser can fold.
package torn.editor.textblock;

import java.util.TreeMap;

import javax.swing.text.Document;
import javax.swing.text.Element;

public class DefaultTextBlockModel {

	/** Finds the blocks that start in a range of lines. */
	public interface BlockBuilder {
		void updateModel(DefaultTextBlockModel model, ModelChanges changes, int changeStartLine, int changeEndLine);
	}

	/** The blocks found by a builder: start line to end line. */
	public static class ModelChanges {
		final TreeMap<Integer, Integer> blocks = new TreeMap<Integer, Integer>();

		/** Adds a block, unless one found before ends on the same line. */
		public void addBlock(int startLine, int endLine) {
			if (endLine > startLine && !blocks.containsValue(endLine))
				blocks.put(startLine, endLine);
		}
	}

	/** Asks findBlockEndLine for each line, in order. */
	public static class BasicBlockBuilder implements BlockBuilder {
		public void updateModel(DefaultTextBlockModel model, ModelChanges changes, int changeStartLine, int changeEndLine) {
			for (int line = changeStartLine; line <= changeEndLine; line++)
				changes.addBlock(line, findBlockEndLine(model.getRoot(), line));
		}

		/** The last line of a block that starts on the line, or -1. */
		protected int findBlockEndLine(Element root, int blockStartLine) {
			return -1;
		}
	}

	private final BlockBuilder builder;
	private Element root;
	private TreeMap<Integer, Integer> blocks = new TreeMap<Integer, Integer>();

	public DefaultTextBlockModel(BlockBuilder builder) {
		this.builder = builder;
	}

	public Element getRoot() {
		return root;
	}

	/** Start line to end line. */
	public TreeMap<Integer, Integer> getBlocks() {
		return blocks;
	}

	void rebuild(Document document) {
		root = document.getDefaultRootElement();
		ModelChanges changes = new ModelChanges();
		try {
			builder.updateModel(this, changes, 0, root.getElementCount() - 1);
		} catch (RuntimeException e) {
			// a document the builder cannot read has no blocks
		}
		blocks = changes.blocks;
	}
}
