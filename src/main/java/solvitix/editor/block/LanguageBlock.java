package solvitix.editor.block;

/**
 * A piece of a line in one language: where it starts in the text array, how long it is and its
 * language type (a TokenIDCorrector id).
 */
public class LanguageBlock implements Comparable<LanguageBlock> {

    private final int startOffset;
    private final int length;
    private int languageType;

    public LanguageBlock(int startOffset, int length, int languageType) {
        this.startOffset = startOffset;
        this.length = length;
        this.languageType = languageType;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getBlockLenth() {
        return length;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public int compareTo(LanguageBlock other) {
        return Integer.compare(startOffset, other.startOffset);
    }

}
