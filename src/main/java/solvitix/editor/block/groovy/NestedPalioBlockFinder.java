package solvitix.editor.block.groovy;

import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;

/**
 * Palio code from a <code>$</code>: a variable, a name or an operator, and when a '(' follows,
 * everything up to the matching ')'. Each open paren keeps a Palio context on the server, so the
 * code goes on in the next line; a '[' inside opens text of the object's own language.
 */
public class NestedPalioBlockFinder extends BlockFinder {

    @Override
    public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] array, int offset, int length, int objectType) {
        LanguageBlockContainer blocks = new LanguageBlockContainer();
        int end = offset + length;
        int a = offset;
        if (paragraphContext.getLastContextOnServer() != 8025) {
            a = skipTerm(array, a + 1, end);
            if (a == end || array[a] != '(') {
                addBlock(blocks, offset, a - offset, 8025);
                blocks.addAll(languageFinder(objectType).findBlocks(paragraphContext, array, a, end - a, objectType));
                return blocks;
            }
        }
        for (; a < end; a++) {
            BlockFinder finder = palioBlockFinderAt(array, a, end);
            if (array[a] == '"') {
                finder = new DoubleStringWithNoPalioBlockFinder();
            }
            if (finder != null) {
                addBlock(blocks, offset, a - offset, 8025);
                blocks.addAll(finder.findBlocks(paragraphContext, array, a, end - a, objectType));
                return blocks;
            } else if (array[a] == '(') {
                paragraphContext.setLastContextType(ParagraphContext.SERVER);
                paragraphContext.addServerLexerContext(8025);
            } else if (array[a] == ')' || array[a] == '[') {
                if (array[a] == ')') {
                    paragraphContext.removeLastContextFromServer();
                } else {
                    paragraphContext.addServerLexerContext(52157);
                }
                if (paragraphContext.getLastContextOnServer() != 8025) {
                    addBlock(blocks, offset, a + 1 - offset, 8025);
                    blocks.addAll(languageFinder(objectType).findBlocks(paragraphContext, array, a + 1, end - a - 1, objectType));
                    return blocks;
                }
            }
        }
        addBlock(blocks, offset, length, 8025);
        return blocks;
    }

    /**
     * Skips what follows a '$': a variable (@name or #name), a dotted name or an operator.
     */
    static int skipTerm(char[] array, int a, int end) {
        if (a < end && (array[a] == '@' || array[a] == '#')) {
            a++;
        }
        if (a < end && Character.isJavaIdentifierStart(array[a])) {
            while (a < end && (Character.isJavaIdentifierPart(array[a]) || array[a] == '.')) {
                a++;
            }
        } else {
            while (a < end && "+-*/%=<>!&|".indexOf(array[a]) >= 0) {
                a++;
            }
        }
        return a;
    }

}
