/*
 * Splits one line of editor text into styled runs using an ANTLR-based SQL lexer, recording each
 * run's length and token type in a DefaultTokenSet. tokenizeLine picks the lexer and feeds it the
 * lowercased slice of the line. For each token it first records any leading indentation or skipped
 * text as SQL_DEFAULT runs, then the token itself. After the loop it fills any tail with
 * SQL_DEFAULT. Only the top of the lastLexer stack decides which lexer every helper uses. Runs
 * accumulate in the shared tokens field until getTokens hands them out, and getStyleName turns a
 * token type into a style name through styleNames.
 */
package solvitix.editor;

import java.util.HashMap;
import java.util.Vector;

import solvitix.editor.grammar.SqlLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;

public class SqlLexicalTokenizer
{
	/**
	 * When true, the next swapUsedLexer call restarts the lexer on the rest of the line after the
	 * last recorded run, then clears the flag.
	 */
	boolean				changedLexer			= false;

	/**
	 * Stack of lexer names; only the last element is read, and each helper acts only when it
	 * equals "sqlLexer".
	 */
	protected Vector<String>			lastLexer;
	/**
	 * Exclusive upper bound checked by getStyleName, set to MAX_TOKEN_TYPE + 1 so every type from
	 * 0 through 72205 is accepted.
	 */
	protected final int					tokenTypeCount;
	protected final HashMap<Integer,String>styleNames;
	/**
	 * Runs for the line in progress; end offsets count from the start of the tokenized slice,
	 * which is why they are compared with the line length.
	 */
	protected DefaultTokenSet<?>		tokens					= new DefaultTokenSet<Object>();

	private SqlLexerAdapter	sqlLexer;

	public final static String SqlDefault			= "SqlDefault";
	public final static String SqlComment			= "SqlComment";
	public final static String SqlCommonKeyword		= "SqlCommonKeyword";
	public final static String SqlDataTypes			= "SqlDataTypes";
	public final static String SqlSystemFunctions	= "SqlSystemFunctions";
	public final static String SqlOperatorsWords	= "SqlOperatorsWords";
	public final static String SqlOtherWords		= "SqlOtherWords";
	public final static String SqlOperators			= "SqlOperators";

	
	protected final static int SQL_DEFAULT			= TokenIDCorrector.SqlIDCorrector;
	protected final static int MIN_TOKEN_TYPE		= 0;
	protected final static int MAX_TOKEN_TYPE		= 72205;
	


	
	/**
	 * Copies before clearing so the returned set outlives the reuse of tokens; without the clear,
	 * runs from one line would pile onto the next.
	 */
	protected final TokenSet getTokens()
	{
		TokenSet _tokens = tokens.copy();
		tokens.clear();
		return _tokens;
	}



	public final int getMaxTokenType()
	{
		return MAX_TOKEN_TYPE;
	}

	/**
	 * A type in range with no registered style gives an empty string, not null: type 5 gives "",
	 * type 70412 gives SqlCommonKeyword, while -1 or 72206 throw IllegalArgumentException.
	 */
	public final String getStyleName(int tokenType) throws IndexOutOfBoundsException
	{
		if ((tokenType >= 0) && (tokenType < tokenTypeCount))
		{
			String styleName = styleNames.get(tokenType);
			if (styleName == null)
				styleName = "";
			return styleName;
		}
		else
		{
			throw new IllegalArgumentException("Bad token type");
		}
	}

	public TokenSet tokenizeLine(int lastTokenType, final char[] text, int lineOffset, int length)
	{
		chooseLastLexer(lastTokenType);
		
		initializeTextOfLastLexer(text, lineOffset, length);

		Token token = null;
		Token lastToken = null;
		
		boolean swapedLexer=false;
		
		token=nextTokenFromLastLexer();
		// The loop ends at EOF or at a token with null text; gaps are added before the token so
		// runs stay in text order and their lengths sum to positions in the line.
		while(token.getType()!=Token.EOF && token.getText()!=null){
			
			addIndentationToken(lastToken, token, text);
			
			addDefaultTokenUnrecognizedByLexer(lastToken, token, text);
				
			addToken(token.getText().length(), token.getType());
			
			swapedLexer = swapUsedLexer(token, text, lineOffset, length);
			
			lastToken=token;
			
			// After a restart the new stream counts positions from 0, so lastToken is moved to
			// minus its length to make its end 0; a 6-character token gets position -6, and a next
			// token at 1 yields one default character.
			if(swapedLexer)
				lastToken.setCharPositionInLine(0-lastToken.getText().length());
			
			token=nextTokenFromLastLexer();
			
		}
		
		// Text after the last token, such as trailing spaces, becomes one SQL_DEFAULT run so the
		// runs cover the whole length.
		addLastUnrecognizedToken(lastToken, token, lineOffset, length, text);
		
		
		return getTokens();
	}
	
	
	/**
	 * Restarts at the end offset of the last run; with lineOffset 10, lineLength 20 and a last end
	 * of 8, the stream gets text[18..30).
	 */
	private boolean swapUsedLexer(Token token, char[] text, int lineOffset, int lineLength) {
		
		String usedLexer = lastLexer.lastElement();
		
		if(usedLexer.equals("sqlLexer")){
			
		}

		if (changedLexer)
		{
			if (lineOffset == 0)
			{
				int textBegin = tokens.getTokenEndOffset(tokens.getTokenCount() - 1);
				int textEnd = lineLength;
				initializeTextOfLastLexer(text, textBegin, textEnd - textBegin);
			}
			else
			{
				int textBegin = lineOffset + tokens.getTokenEndOffset(tokens.getTokenCount() - 1);
				initializeTextOfLastLexer(text, textBegin, lineLength
						- tokens.getTokenEndOffset(tokens.getTokenCount() - 1));
			}
			changedLexer = false;
			
			return true;
		}
		
		return false;
	}
	/**
	 * With no runs recorded the whole length becomes one default run; with length 12 and runs
	 * ending at 9, a 3-character default run is appended, and nothing is added when they already
	 * end at length.
	 */
	private void addLastUnrecognizedToken(Token lastToken, Token token, int offset, int length, char[] text) {

		int tokenCount = tokens.getTokenCount();
		int endOfRecognizedTokensOffset = 0;
		if (tokenCount > 0)
		{
			endOfRecognizedTokensOffset = tokens.getTokenEndOffset(tokenCount - 1);
		}
		
		if (endOfRecognizedTokensOffset != length)
		{
			int lengthOfLastToken = length - endOfRecognizedTokensOffset;

			
			String usedLexer = lastLexer.lastElement();
			
			if(usedLexer.equals("sqlLexer")){
				
				addToken(lengthOfLastToken, SQL_DEFAULT);
			}
		}
	}

	/**
	 * Fills the gap between the previous token's end and the current start; "from" at 0 ends at 4,
	 * so a token at 5 adds one default character.
	 */
	private void addDefaultTokenUnrecognizedByLexer(Token lastToken, Token token, char[] text) {
		
		if(lastToken!=null){
			int lastTokenEnd = lastToken.getCharPositionInLine()+lastToken.getText().length();
			if(lastTokenEnd != token.getCharPositionInLine()){
				int length = token.getCharPositionInLine()-lastTokenEnd;
				
				String usedLexer = lastLexer.lastElement();
				if(usedLexer.equals("sqlLexer")){
					addToken(length, SQL_DEFAULT);
				}
			}
		}
	}

	private void initializeTextOfLastLexer(char[] text, int offset, int length) {

		String usedLexer = lastLexer.lastElement();
		
		if(usedLexer.equals("sqlLexer")){
			// The lexer only ever sees lowercase text, and the positions it reports count from
			// offset, not from the start of text.
			sqlLexer.setCharStream(new ANTLRStringStream(new String(text).substring(offset,
				offset+length).toLowerCase()));
		}

	}

	private Token nextTokenFromLastLexer() {
		
		Token token = null;
		
		String usedLexer = lastLexer.lastElement();
		
		if(usedLexer.equals("sqlLexer")){
			token = sqlLexer.nextToken();
		}
		else{
			// Any name other than "sqlLexer" yields Token.INVALID_TOKEN instead of reading a
			// stream.
			token = Token.INVALID_TOKEN; 
		}
		
		return token;
	}

	/**
	 * Only for the first token of a line: four spaces before it become one SQL_DEFAULT run of
	 * length 4.
	 */
	private void addIndentationToken(Token lastToken, Token token, char[] text) {
		
		if(lastToken==null && token.getCharPositionInLine()!=0){
			String usedLexer = lastLexer.lastElement();
		
			if(usedLexer.equals("sqlLexer")){
				addToken(token.getCharPositionInLine(), SQL_DEFAULT);
			}
		}
	}


	/**
	 * After this call the stack top is always "sqlLexer"; tokenType is not consulted.
	 */
	private void chooseLastLexer(int tokenType) {

		if(!lastLexer.lastElement().equals("sqlLexer")){
			lastLexer.add("sqlLexer");
		}

	}

	public SqlLexicalTokenizer(){
		lastLexer = new Vector<String>(2);
		// Seeding the stack means lastElement never runs on an empty vector.
		lastLexer.add("sqlLexer");
		
		tokenTypeCount = MAX_TOKEN_TYPE + 1;
		
		styleNames = new HashMap<Integer,String>(12);

		// Style of each token type produced by the SQL lexer, and of the text it leaves out
		styleNames.put(SQL_DEFAULT, SqlDefault);
		styleNames.put(70256, SqlDefault);
		styleNames.put(70210, SqlComment);
		styleNames.put(70209, SqlComment);
		styleNames.put(70412, SqlCommonKeyword);
		styleNames.put(70443, SqlDataTypes);
		styleNames.put(70506, SqlSystemFunctions);
		styleNames.put(70523, SqlOperatorsWords);
		styleNames.put(70532, SqlOtherWords);
		styleNames.put(70533, SqlOperators);

		sqlLexer = new SqlLexerAdapter();
	}
	
	/**
	 * Method used to add all kind of tokens.
	 * 
	 * @param length
	 *            size of token
	 * @param type
	 *            type of token
	 */
	protected final void addToken(int length, int type)
	{
		// Zero or negative lengths are dropped, so adjacent tokens with no gap add no empty runs.
		if (length > 0)
		{
			tokens.safeAddToken(length, type);
		}
	}



	
	@Override
	 public String toString() { 
		 return "SqlLexicalTokenizer["+lastLexer.lastElement()+"]";
	}
}
