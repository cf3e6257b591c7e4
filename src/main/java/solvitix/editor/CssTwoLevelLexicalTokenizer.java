package solvitix.editor;

import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.LanguageBlockContainer;
import solvitix.editor.block.css.CssLanguageBlockFinder;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * Line tokenizer for CSS text: CSS is the default language block, and PALIO, PALIO parameter and
 * SuperPALIO blocks inside it are tokenized by BlockTokenizer.
 */
public class CssTwoLevelLexicalTokenizer implements Tokenizer<ParagraphContext>{
	
	protected final int tokenTypeCount;
	protected BlockTokenizer blockTokenizer;
	protected final HashMap<Integer, String> styleNames;

	
	
	/**
	 * This is the general, full paragraph context which will be filled by <code>tokenizeLine</code>
	 */
	protected DefaultTokenSet<ParagraphContext>  paragraphFullContext;
	/**
	 * This is 'status' which will be filled by <code>tokenizeLine</code>
	 */
	protected ParagraphContext lineParagraphContext;
	
	/**
	 * The caller gets a copy, and the shared set is emptied. A second call before the next
	 * tokenizeLine returns an empty set.
	 */
	protected final DefaultTokenSet getParagraphFullContext() {
		DefaultTokenSet _paragraphFullContext = paragraphFullContext.copy(); 
		paragraphFullContext.clear();
		return _paragraphFullContext;
	}
	
	// Token names
	public static final String NoLanguageDefault = "NoLanguageDefault";
	public static final String PalioDefault = "PalioDefault";
	public static final String SuperPalioDefault = "SuperPalioDefault";
	public static final String PalioParameterDefault = "PalioParameterDefault";
	public static final String CssDefault = "CssDefault";
	public static final String CssComment = "CssComment";
	public static final String CssKeyword = "CssKeyword";
	public static final String CssUnit = "CssUnit";
	public static final String CssColor = "CssColor";
	public static final String CssNumber = "CssNumber";
	public static final String PalioComment = "PalioComment";
	public static final String PalioOperator = "PalioOperator";
	public static final String PalioTypes = "PalioTypes";
	public static final String PalioObjectReference = "PalioObjectReference";
	public static final String PalioObjectCode = "PalioObjectCode";
	public static final String PalioMethod = "PalioMethod";
	public static final String PalioParameterDate = "PalioParameterDate";
	public static final String PalioParameterNumber = "PalioParameterNumber";	
	public static final String PalioParameterKeyword = "PalioParameterKeyword";	
	public static final String PalioParameterComma = "PalioParameterComma";	
	public static final String PalioGlobalVariable = "PalioGlobalVariable";	
	public static final String PalioLocalVariable = "PalioLocalVariable";	

	/**
	 * Tokenizes single line. The line is first cut into language blocks, which are then
	 * tokenized by the BlockTokenizer; the rest of the line gets the default token.
	 */
	public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset,int length) {
		
		ParagraphContext paragraphContext;
		if (lineContext == null)
			paragraphContext = new ParagraphContext();
		else
			paragraphContext = lineContext;
		
		// Each call builds a fresh token set, so a set returned by an earlier call is not touched.
		this.paragraphFullContext = new DefaultTokenSet<ParagraphContext>();
		
		// The block finder receives this new context, not lineContext. Its resulting state is
		// carried onto the returned state below.
		this.lineParagraphContext = new ParagraphContext(paragraphContext);
		
		//Cut up the line to the languages blocks: CSS and PALIO (and comments)
		CssLanguageBlockFinder blockFinder = new CssLanguageBlockFinder();
		// The cast requires findBlocks to return a LanguageBlockContainer. Text not claimed by
		// another block is treated as CSS_ID.
		LanguageBlockContainer languageBlocks 
			= (LanguageBlockContainer) blockFinder.findBlocks(this.lineParagraphContext,text,offset,length,TokenIDCorrector.CSS_ID);
		
		// Runs before TokenizeBlocks, which dispatches on each block's language type. Afterwards
		// any tail past the last token's end offset gets type 0: a 20-char line whose last token
		// ends at 14 gets a 6-char default token. A line with no tokens gets one token of its full
		// length.
		blockTokenizer.changeCommentBlocksIntoCommentTokens(languageBlocks);
		// Dynamicly fill the token set with new found tokens
		TokenizeBlocks(text,languageBlocks);

		/*
		 * Fill the token set with default token only if the last token didn't
		 * reach the end of the paragraph.
		 */

		// Get the index of last token
		int lastTokenIndex = this.paragraphFullContext.getTokenCount() - 1;
		// Declarate variable which represents rest of paragraph to be token is
		int restOfParagraph = length;

		/*
		 * The token set may be empty, so the condition is lastTokenIndex >= 0
		 */
		if (lastTokenIndex >= 0)
			restOfParagraph -= this.paragraphFullContext.getTokenEndOffset(lastTokenIndex);

		// If there is rest of paragraph to be token, add default token to
		// token set
		if (restOfParagraph > 0)
			this.paragraphFullContext.safeAddToken(restOfParagraph, 0);

		
		//--------------------------------------------------------------
		// Carry the line's context types and escape char over to the result state
		if (paragraphFullContext.getState() == null)
			paragraphFullContext.setState(new ParagraphContext());
		// Only these four values are taken from lineParagraphContext. Anything else on the
		// returned state stays as newly created.
		paragraphFullContext.getState().setLastContextType(lineParagraphContext.getLastContextType());
		paragraphFullContext.getState().setServerLexerContext(lineParagraphContext.getServerLexerContext());
		paragraphFullContext.getState().setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
		paragraphFullContext.getState().setEscapeChar(lineParagraphContext.getEscapeChar());
		return paragraphFullContext;
	}

	/**
	 * Adds one token per block with the block's language type, without tokenizing inside blocks.
	 */
	private void TestTokenizeBlocks(char[] paragraph,LanguageBlockContainer blocks){
		for(LanguageBlock block : blocks){			
			paragraphFullContext.safeAddToken(block.getBlockLenth(), block.getLanguageType());
		}
	}
	
	
	/**
	 * Fills the token set <code>paragraphFullContext</code> dynamically
	 * @param paragraph - the (char array of the) current paragraph in the document
	 * @param languageBlocks - the language blocks that was found in the current paragraph
	 */	
	private void TokenizeBlocks(char[] paragraph,LanguageBlockContainer languageBlocks){
		for(LanguageBlock block : languageBlocks){
			// PALIO, parameter, CSS and SuperPALIO blocks are split into finer tokens. Any other
			// block becomes a single token of its own type.
			if (block.getLanguageType() == TokenIDCorrector.PALIO_ID)
				blockTokenizer.tokenizePalioBlock(paragraph,block, paragraphFullContext);
			
			else if (block.getLanguageType() == TokenIDCorrector.PALIO_PARAMETER_ID)
				blockTokenizer.tokenizePalioParameterBlock(paragraph,block, paragraphFullContext);
			
			else if (block.getLanguageType() == TokenIDCorrector.CSS_ID)
				blockTokenizer.tokenizeCssBlock(paragraph,block, paragraphFullContext);
			
			else if (block.getLanguageType() == TokenIDCorrector.SUPER_PALIO_ID)
				blockTokenizer.tokenizeSuperPalioBlock(paragraph,block, paragraphFullContext);
			
			else  
				/* for ex. JavaScript, html tag... */
				paragraphFullContext.safeAddToken(block.getBlockLenth(),block.getLanguageType());
		}
	}
	
	
	/**
	 * Changes the token type number to string which represents token type
	 */
	public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
		// Valid types are 0..tokenTypeCount-1, i.e. 0..68205. Anything else throws
		// IllegalArgumentException.
		if (tokenType >= 0 && tokenType < tokenTypeCount) {
			/*
			 * The tokenType is a non-negative number less than
			 * the maximum token type for this tokenizer.
			 */
			String styleName = styleNames.get(tokenType);
			// Explicit map entries win over range defaults. Range bounds are exclusive, so an
			// unmapped MIN_ID or MAX_ID value falls through to "Default".
			if (styleName == null) {
				/* 
				 * The style name for this token type hasn't
				 * been set, so it returns the default of its language range.
				 */
				if((tokenType < TokenIDCorrector.PALIO_MAX_ID)&&(tokenType > TokenIDCorrector.PALIO_MIN_ID))
					styleName = PalioDefault;
				else if((tokenType < TokenIDCorrector.PALIO_PARAMETER_MAX_ID)&&(tokenType > TokenIDCorrector.PALIO_PARAMETER_MIN_ID))
					styleName = PalioParameterDefault;
				else if((tokenType < TokenIDCorrector.CSS_MAX_ID)&&(tokenType > TokenIDCorrector.CSS_MIN_ID))
					styleName = CssDefault;
				else if((tokenType < TokenIDCorrector.SUPER_PALIO_MAX_ID)&&(tokenType > TokenIDCorrector.SUPER_PALIO_MIN_ID))
					styleName = SuperPalioDefault;
				
				else styleName = "Default";
					
			}
			// Never null for an accepted type.
			return styleName;
		} else {
			/*
			 * The token type must be a non-negative number less 
			 * than the maximum token type for this tokenizer.
			 */
			throw new IllegalArgumentException("Bad token type");
		}
	}

	/**
	 * Not tied to tokenTypeCount. getStyleName still rejects types from 68206 up.
	 */
	public final int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}
	
	public CssTwoLevelLexicalTokenizer(){
		//Maximal number of style type for this tokenizer
		tokenTypeCount = 68206;
		// 80 is only the initial capacity. More entries can be added.
		styleNames = new HashMap<Integer, String>(80);
		
		//add styles for the global default values
		styleNames.put(TokenIDCorrector.NO_LANGUAGE_ID, NoLanguageDefault);
		styleNames.put(TokenIDCorrector.PALIO_ID, PalioDefault);
		// The parameter block type itself maps to "StringDefault". PalioParameterDefault is only
		// the fallback for unmapped types inside the parameter range.
		styleNames.put(TokenIDCorrector.PALIO_PARAMETER_ID, "StringDefault");
		styleNames.put(TokenIDCorrector.SUPER_PALIO_ID, SuperPalioDefault);
		styleNames.put(TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID, "StringDefault");
		styleNames.put(TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID, "StringDefault");
		styleNames.put(TokenIDCorrector.SINGLE_QUOTE_STRING_ID, "StringDefault");
		styleNames.put(TokenIDCorrector.REGEX_ID, "RegexDefault");
		
		//add styles for the CSS part
		styleNames.put(TokenIDCorrector.CSS_ID, CssDefault);
		styleNames.put(TokenIDCorrector.BRACE_BLOCK_ID, "corrector");
		// Explicit ids here override the CSS range default in getStyleName.
		styleNames.put(58184, CssComment);
		styleNames.put(58190, CssKeyword);
		styleNames.put(58206, CssUnit);
		styleNames.put(58208, CssColor);
		styleNames.put(58210, CssNumber);
		
		//add styles for the SuperPALIO part
		styleNames.put(28094, PalioComment);
		styleNames.put(28160, PalioOperator);
		styleNames.put(28108, PalioTypes);
		styleNames.put(28100, PalioObjectReference);
		styleNames.put(28101, PalioObjectCode);
		// Two ids share the PalioMethod style. The same pairing recurs in the PALIO block below.
		styleNames.put(28125, PalioMethod);
		styleNames.put(28126, PalioMethod);
		styleNames.put(28129, PalioGlobalVariable);
		styleNames.put(28128, PalioLocalVariable);
		
		//add styles for the PALIO part
		styleNames.put(8034, PalioComment);
		styleNames.put(8071, PalioOperator);
		styleNames.put(8088, PalioTypes);
		styleNames.put(8040, PalioObjectReference);
		styleNames.put(8041, PalioObjectCode);
		styleNames.put(8045, PalioMethod);
		styleNames.put(8046, PalioMethod);
		styleNames.put(8049, PalioGlobalVariable);
		styleNames.put(8048, PalioLocalVariable);
		
		styleNames.put(26104, PalioTypes);
		styleNames.put(26108, PalioParameterDate);
		styleNames.put(26111, PalioParameterKeyword);
		styleNames.put(26110, PalioParameterNumber);
		styleNames.put(26127, PalioParameterComma);
		
		// tokenizeLine dereferences blockTokenizer, so it must be set before the first call.
		blockTokenizer = new BlockTokenizer();
		
	}
    
    /**
     * Zero or negative lengths are dropped here, unlike the direct safeAddToken calls in
     * tokenizeLine.
     */
    protected void addToken(int tokenLength, int tokenType){
		if (tokenLength > 0) {
			paragraphFullContext.safeAddToken(tokenLength, tokenType);
		}
	}
    
	
	public String toString() {
		return "CssTwoLevelLexicalTokenizer[]";
	}
}
