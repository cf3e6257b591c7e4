package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * Cuts a line of a Palio object, HTML with Palio code, into blocks. It goes on from the context
 * the line before left open: Palio code on the server; an HTML comment (6019), a tag (4013),
 * a script element (30091), a script comment (38115) or a string in a tag or a script
 * (16049, 20061) on the browser. Text outside all of them is HTML, of language type 1.
 */
public class PreviewContextBlockFinder extends BlockFinder {

    @Override
    public LanguageBlockContainer findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        // When blocks left open on the server (Palio) cover the line, they are the whole result.
        List<LanguageBlock> openBlocks = findOpenBlocks(paragraphContext, array, offset, length, objectType);
        if (openBlocks != null) {
            blocks.addAll(openBlocks);
            return blocks;
        }
        // The context the previous line left open on the browser decides where this line starts.
        int context = paragraphContext.getLastContextOnBrowser();
        if (context == 6019) {
            blocks.addAll(new DelimitedBlockFinder("<!--", "-->", 6019, ParagraphContext.BROWSER, false, true).findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (context == 38115) {
            blocks.addAll(scriptCommentFinder().findBlocks(paragraphContext, array, offset, length, objectType));
        } else if (context == 4013 || context == 30091) {
            findElementBlocks(blocks, paragraphContext, array, offset, offset + length, context);
        } else {
            findHtmlBlocks(blocks, paragraphContext, array, offset, offset + length);
        }
        return blocks;
    }

    private void findHtmlBlocks(LanguageBlockContainer blocks, ParagraphContext paragraphContext, char[] array, int offset, int end) {
        for (int a = offset; a < end; a++) {
            BlockFinder finder = palioFinderAt(paragraphContext, array, a, end, 2007);
            // A '<' as the line's last char stays HTML text.
            if (finder == null && array[a] == '<' && a + 1 < end) {
                // "<!--" is tested before "<script" and before the general '!' case. A '<'
                // followed by anything other than a letter, '/' or '!' (as in "a < 3") stays text.
                int element = startsWith(array, a, end, "<!--") ? 6019 : startsWith(array, a, end, "<script") ? 30091
                    : Character.isLetter(array[a + 1]) || array[a + 1] == '/' || array[a + 1] == '!' ? 4013 : 1;
                if (element != 1) {
                    // The context is added before the call below, so findBlocks, which branches on
                    // getLastContextOnBrowser, continues inside the element.
                    paragraphContext.addBrowserLexerContext(element);
                    finder = this;
                }
            }
            if (finder != null) {
                // HTML before the found start becomes one block of type 1, and the finder found
                // there parses the whole rest of the line.
                addBlock(blocks, offset, a - offset, 1);
                blocks.addAll(finder.findBlocks(paragraphContext, array, a, end - a, 2007));
                return;
            }
        }
        addBlock(blocks, offset, end - offset, 1);
    }

    /**
     * A tag up to its '>', or a script element up to its end tag, with strings and Palio code
     * inside as blocks of their own; the strings of the script's start tag stay in its block.
     */
    private void findElementBlocks(LanguageBlockContainer blocks, ParagraphContext paragraphContext, char[] array, int offset, int end, int context) {
        // True while inside "<script ...>", up to its '>'. Quotes there are attribute values and
        // stay in the element's block.
        boolean scriptTag = context == 30091 && startsWith(array, offset, end, "<script");
        for (int a = offset; a < end; a++) {
            // Palio code is looked for first at every char, so it breaks into strings and comments
            // of the element. The element's context stays open.
            BlockFinder finder = palioFinderAt(paragraphContext, array, a, end, 2007);
            scriptTag = scriptTag && array[a] != '>';
            if (finder == null && !scriptTag && (array[a] == '"' || array[a] == '\'')) {
                finder = stringFinder(array[a]);
            } else if (finder == null && !scriptTag && context == 30091 && startsWith(array, a, end, "//")) {
                int commentEnd = a;
                // A script "//" comment ends at "</script>" or at the line's end. The end tag is
                // then parsed again in the same context by the call below.
                while (commentEnd < end && !startsWith(array, commentEnd, end, "</script>")) {
                    commentEnd++;
                }
                addBlock(blocks, offset, a - offset, context);
                blocks.addAll(new DelimitedBlockFinder("//", null, 40121, ParagraphContext.BROWSER, false, false).findBlocks(paragraphContext, array, a, commentEnd - a, 2007));
                findElementBlocks(blocks, paragraphContext, array, commentEnd, end, context);
                return;
            } else if (finder == null && !scriptTag && context == 30091 && startsWith(array, a, end, "/*")) {
                finder = scriptCommentFinder();
            }
            if (finder != null) {
                addBlock(blocks, offset, a - offset, context);
                blocks.addAll(finder.findBlocks(paragraphContext, array, a, end - a, 2007));
                return;
            }
            // A tag ends after its '>', a script element after "</script>" (9 chars). The context
            // is dropped, and the rest of the line is parsed from the context under it.
            int elementEnd = context == 4013 ? (array[a] == '>' ? a + 1 : -1) : (startsWith(array, a, end, "</script>") ? a + 9 : -1);
            if (elementEnd != -1) {
                paragraphContext.removeLastContextFromBrowser();
                addBlock(blocks, offset, elementEnd - offset, context);
                blocks.addAll(findBlocks(paragraphContext, array, elementEnd, end - elementEnd, 2007));
                return;
            }
        }
        // No end on this line: the rest belongs to the element, whose context stays open for the
        // next line.
        addBlock(blocks, offset, end - offset, context);
    }

    private static BlockFinder scriptCommentFinder() {
        return new DelimitedBlockFinder("/*", "*/", 38115, ParagraphContext.BROWSER, false, true);
    }

}
