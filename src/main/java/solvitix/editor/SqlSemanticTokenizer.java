/*
 * Reworks the runs of one line produced by the lexical tokenizer. Each run of type 70412, 70443,
 * 70506, 70523 or 70532, which styleNames maps to keyword, data-type, function, operator-word and
 * other-word styles, is demoted to SQL_DEFAULT when its next or previous run is SQL_DEFAULT. The
 * pass goes left to right and edits the set in place. A demoted run therefore counts as a
 * SQL_DEFAULT previous neighbour for the run after it, so demotion can spread rightward.
 */
package solvitix.editor;

import torn.editor.syntax.TokenSet;

public class SqlSemanticTokenizer extends SqlLexicalTokenizer {

	@Override
	public final TokenSet tokenizeLine(int lastTokenType, final char[] text, int lineOffset, int length)
    {
        TokenSet tokenSet = super.tokenizeLine(lastTokenType, text, lineOffset, length);
        int tokenCount = tokenSet.getTokenCount();
        int tokenType, nextTokenType, prevTokenType;
        for (int i = 0; i < tokenCount; i++)
        {
            tokenType = tokenSet.getTokenType(i);
            // The last run gets -1 as its next type, so only its previous neighbour can demote it.
            nextTokenType = i + 1 < tokenCount ? tokenSet.getTokenType(i + 1) : -1;
            // common keyword
            if (tokenType == 70412)
            {
                // Reads the next run's type before that run is revisited; [70412, SQL_DEFAULT]
                // turns the first run into SQL_DEFAULT.
                if (nextTokenType == SQL_DEFAULT)
                {
                    tokenSet.setTokenType(i, SQL_DEFAULT);
                }
                if (i != 0)
                {
                    // Reads the already-updated previous run, so [SQL_DEFAULT, 70443, 70412]
                    // demotes 70443 and then 70412 in turn.
                    prevTokenType = tokenSet.getTokenType(i - 1);
                    if (prevTokenType == SQL_DEFAULT)
                    {
                        tokenSet.setTokenType(i, SQL_DEFAULT);
                    }
                }

            }
            // data type
            else if (tokenType == 70443)
            {
                if (nextTokenType == SQL_DEFAULT)
                {
                    tokenSet.setTokenType(i, SQL_DEFAULT);
                }
                if (i != 0)
                {
                    prevTokenType = tokenSet.getTokenType(i - 1);
                    if (prevTokenType == SQL_DEFAULT)
                    {
                        tokenSet.setTokenType(i, SQL_DEFAULT);
                    }
                }

            }
            // system function
            else if (tokenType == 70506)
            {
                // Function runs are also demoted before an operator-word run; [70506, 70523]
                // demotes the first, while the 70523 run is then demoted too because its previous
                // run has become SQL_DEFAULT.
                if (nextTokenType == SQL_DEFAULT || 
                		nextTokenType == 70523)
                {
                    tokenSet.setTokenType(i, SQL_DEFAULT);
                }
                if (i != 0)
                {
                    prevTokenType = tokenSet.getTokenType(i - 1);
                    if (prevTokenType == SQL_DEFAULT)
                    {
                        tokenSet.setTokenType(i, SQL_DEFAULT);
                    }
                }

            }
            // operator word
            else if (tokenType == 70523)
            {
                if (nextTokenType == SQL_DEFAULT)
                {
                    tokenSet.setTokenType(i, SQL_DEFAULT);
                }
                if (i != 0)
                {
                    prevTokenType = tokenSet.getTokenType(i - 1);
                    if (prevTokenType == SQL_DEFAULT)
                    {
                        tokenSet.setTokenType(i, SQL_DEFAULT);
                    }
                }

            }
            // other word
            else if (tokenType == 70532)
            {
                if (nextTokenType == SQL_DEFAULT)
                {
                    tokenSet.setTokenType(i, SQL_DEFAULT);
                }
                if (i != 0)
                {
                    prevTokenType = tokenSet.getTokenType(i - 1);
                    if (prevTokenType == SQL_DEFAULT)
                    {
                        tokenSet.setTokenType(i, SQL_DEFAULT);
                    }
                }

            }
        }
        return tokenSet;
    }
	
	@Override
	 public final String toString() { 
		 // Reports the current top of the inherited lexer stack.
		 return "SqlSemanticTokenizer["+lastLexer.lastElement()+"]";
	 }

}
