// Stand-in for the torn framework: the state a tokenizer leaves at the end of a line.
package torn.editor.syntax;

/** Compared with equals() to see whether a change reaches the next line. */
public interface ParagraphState {
}
