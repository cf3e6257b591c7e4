package solvitix.editor.features.autotext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import torn.editor.autotext.AutoTextGenerator;

/**
 * Once a new line is begun under a PL/SQL line that opens a block (BEGIN, ... LOOP, IF ... THEN),
 * gives the block's end (END;, END LOOP;, END IF;) on a line of its own under the caret, indented like
 * the opening line and in its case; unless the next line holds that end already.
 */
public class PLSQLStatementCloser implements AutoTextGenerator {

    private static final Pattern OPENING = Pattern.compile("^(\\s*)(?!end\\b)(?:(begin)|.*\\b(loop)|if\\b.*\\b(then))\\s*$",
                                                           Pattern.CASE_INSENSITIVE);

    public String getAutoText(Document document, int position) {
        try {
            Element root = document.getDefaultRootElement();
            int index = root.getElementIndex(position);
            Element line = root.getElement(index);
            if (index == 0 || !text(document, line).trim().isEmpty())
                return null;
            Matcher opening = OPENING.matcher(text(document, root.getElement(index - 1)));
            if (!opening.matches())
                return null;
            String keyword = opening.group(2) != null ? opening.group(2) : opening.group(3) != null ? opening.group(3) : opening.group(4);
            String end = opening.group(2) != null ? "end;" : opening.group(3) != null ? "end loop;" : "end if;";
            if (keyword.equals(keyword.toUpperCase()))
                end = end.toUpperCase();
            if (index + 1 < root.getElementCount() && text(document, root.getElement(index + 1)).trim().equalsIgnoreCase(end))
                return null;
            return "\n" + opening.group(1) + end;
        } catch (BadLocationException e) {
            return null;
        }
    }

    private static String text(Document document, Element line) throws BadLocationException {
        return document.getText(line.getStartOffset(), line.getEndOffset() - 1 - line.getStartOffset());
    }

}
