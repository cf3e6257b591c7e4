package solvitix.editor.features.marker;

import javax.swing.text.Document;

import palio.application.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;

/**
 * Relates a bracket to its pair (only brackets in tokens of the same style count, so brackets in
 * strings and comments are apart), and an HTML tag to its closing or opening tag. The bracket just
 * before the caret goes first, then the one after it, then the tag at or just before the caret.
 */
public class GenericPalioMarkAreaSelector implements MarkAreaSelector {

    private static final String OPENING = "([{", CLOSING = ")]}";

    public Fragment[] selectMarkArea(Document document, int position) {
        if (!(document instanceof SyntaxDocument))
            return null;
        SyntaxDocument syntax = (SyntaxDocument) document;
        String text = Utils.getText(syntax);
        for (int at : new int[]{position - 1, position}) {
            if (at < 0 || at >= text.length())
                continue;
            char c = text.charAt(at);
            int open = OPENING.indexOf(c), close = CLOSING.indexOf(c);
            if (open >= 0 || close >= 0) {
                int pair = findPair(syntax, text, at, open >= 0 ? 1 : -1);
                return pair < 0 ? null : new Fragment[]{new Fragment(at, at + 1), new Fragment(pair, pair + 1)};
            }
        }
        TagWalker tag = TagParser.getTagWalkerForPosition(syntax, position);
        if (tag.current() == null)
            tag = TagParser.getTagWalkerForPosition(syntax, position - 1);
        TagInfo other = TagParser.findComplementaryTag(tag);
        if (other == null)
            return null;
        return new Fragment[]{new Fragment(tag.current().getTagStartOffset(), tag.current().getTagEndOffset()),
            new Fragment(other.getTagStartOffset(), other.getTagEndOffset())};
    }

    /** The offset of the bracket that pairs the one at the offset, searching in the direction; -1 for none. */
    private static int findPair(SyntaxDocument document, String text, int at, int direction) {
        char c = text.charAt(at);
        char pair = direction > 0 ? CLOSING.charAt(OPENING.indexOf(c)) : OPENING.charAt(CLOSING.indexOf(c));
        String style = styleAt(document, at);
        int depth = 0;
        for (int i = at; i >= 0 && i < text.length(); i += direction) {
            char d = text.charAt(i);
            if ((d == c || d == pair) && styleAt(document, i) == style)
                depth += d == c ? 1 : -1;
            if (depth == 0)
                return i;
        }
        return -1;
    }

    private static String styleAt(SyntaxDocument document, int offset) {
        return document.getTokenWalkerForPosition(offset).getTokenStyle();
    }

}
