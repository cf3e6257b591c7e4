/*
 * Per-paragraph lexer state carried from line to line: two stacks of positive Integer context ids,
 * one for server-side contexts and one for browser-side ones. It also holds a flag naming the
 * active side and an optional escape-char array. addContext decides which stack receives a new id
 * and skips pushes equal to that stack's top. removeContext pops from the active side, and
 * emptying the server stack switches the flag back to BROWSER. The query methods scan the server
 * stack from the top down to decide whether following text belongs to the browser, or to pick the
 * nearest meaningful language. equals and hashCode cover both stacks and the flag but not the
 * escape chars.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphState;

public class ParagraphContext implements ParagraphState{

    /**
     * Values for lastContextType: BROWSER is true and SERVER is false.
     */
    public final static boolean BROWSER = true;

    public final static boolean SERVER = false;


    /**
     * Main context for saving in paragraph state.
     * This stack like structure. You shouldn't
     * set it directly.
     */
    protected List<Integer> serverLexerContext;

    /**
     * Context for saving in paragraph state.
     */
    protected List<Integer> browserLexerContext;

    /**
     * Last added type.
     */
    protected boolean lastContextType;

    /**
     * Escape char symbol.
     */
    protected char [] escapeChar;



    /**
     * Returns the live list, not a copy, so a caller that modifies it changes this context's
     * stack.
     */
    public List<Integer> getServerLexerContext() {
        return serverLexerContext;
    }

    /**
     * Use it carefully ;).
     * @param serverLexerContext context
     */
    public void setServerLexerContext(List<Integer> serverLexerContext) {
        // Stores the reference as given; later changes through either reference affect both.
        this.serverLexerContext = serverLexerContext;
    }

    public List<Integer> getBrowserLexerContext() {
        return browserLexerContext;
    }

    /**
     * Use it carefully ;).
     * @param browserLexerContext context
     */
    public void setBrowserLexerContext(List<Integer> browserLexerContext) {
        this.browserLexerContext = browserLexerContext;
    }

    /**
     * <b>Hidden</b> method, be carefull with it.
     * @return SERVER or BROWSER
     */
    public final boolean getLastContextType() {
        return lastContextType;
    }

    public final void setLastContextType(boolean lastContextType) {
        this.lastContextType = lastContextType;
    }

    /**
     * Rejects non-positive ids. Unlike addContext, it pushes without a duplicate check and leaves
     * lastContextType unchanged.
     */
    public void addServerLexerContext(int type){
        if(type <= 0){
            throw new IllegalArgumentException("Token context must be > 0");
        }
        serverLexerContext.add(type);
    }


    public void addBrowserLexerContext(int type){
        if(type <= 0){
            throw new IllegalArgumentException("Token context must be > 0");
        }
        browserLexerContext.add(type);
    }

    /**
     * Clear all contexts Server and Browser. Escape symbol also.
     */
    public void clear(){
        // lastContextType is not reset here, so the flag keeps its value after the stacks are
        // emptied.
        serverLexerContext.clear();
        browserLexerContext.clear();
        escapeChar = null;
    }

    /**
     * Counts matching entries anywhere in the server stack, not only at the top.
     */
    public final int getNumberOfJavaBrackets(){
        int javaParen = 0;
        for(int i = 0, j = serverLexerContext.size(); i < j; i++){
            if(serverLexerContext.get(i) == TokenIDCorrector.JAVA_BRACKET_ID){
                javaParen ++;
            }
        }
        return javaParen;
    }

    /**
     * Counts every PALIO_ID entry in the server stack regardless of position.
     */
    public final int getNumberOfPalioParen(){
        int palioParen = 0;
        for(int i = 0, j = serverLexerContext.size(); i < j; i++){
            if(serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID){
                palioParen ++;
            }
        }
        return palioParen;
    }

    /**
     * Counts PALIO_PARAMETER_ID entries that are directly followed by PAREN_BLOCK_ID. For [PARAM,
     * PAREN, PARAM, BRACE, PARAM] the result is 1, and a parameter on top has no follower, so it
     * is never counted.
     */
    public final int getNumberOfPalioParameterParen(){
        int palioParameterParen = 0;
        for(int i = 0, j = serverLexerContext.size(); i < j; i++){
            if(serverLexerContext.get(i) == TokenIDCorrector.PALIO_PARAMETER_ID){
                if(i + 1 < j){
                    if(serverLexerContext.get(i+1) == TokenIDCorrector.PAREN_BLOCK_ID){
                        palioParameterParen ++;
                    }
                }
            }
        }
        return palioParameterParen;
    }

    /**
     * Counts every BRACE_BLOCK_ID entry in the server stack.
     */
    public final int getNumberOfBraces(){
        int braces = 0;
        for(int i = 0, j = serverLexerContext.size(); i < j; i++){
            if(serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID){
                braces++;
            }
        }
        return braces;
    }

    public final char[] getEscapeChar() {
        return escapeChar;
    }

    public void setEscapeChar(char[] escapeChar) { 
        // Stores a clone, so later edits to the caller's array do not reach this state. The getter
        // returns the internal array itself.
        this.escapeChar = escapeChar != null ? escapeChar.clone() : null;
    }

    /**
     * Full constructor for context.
     * @param serverLexerContext    Server (include)
     * @param browserLexerContext   Browser (not include)
     * @param lastContextType       SERVER or BROWSER
     * @param escapeChar            escape char
     */
    public ParagraphContext(List<Integer> serverLexerContext, List<Integer> browserLexerContext, boolean lastContextType, char[] escapeChar){
        // Lists and array are stored as given, without copying.
        this.serverLexerContext = serverLexerContext;
        this.browserLexerContext = browserLexerContext;
        this.lastContextType = lastContextType;
        this.escapeChar = escapeChar;
    }

    /**
     * Initilize state from another.
     * @param paragraphContext source state
     */
    public ParagraphContext(ParagraphContext paragraphContext) {
        // New lists give the copy independent stacks. The source lists must be non-null, and the
        // escape array is shared with the source.
        this.serverLexerContext = new ArrayList<Integer>();
        this.serverLexerContext.addAll(paragraphContext.getServerLexerContext());
        this.browserLexerContext = new ArrayList<Integer>();
        this.browserLexerContext.addAll(paragraphContext.getBrowserLexerContext());
        lastContextType = paragraphContext.getLastContextType();
        this.escapeChar = paragraphContext.getEscapeChar();
    }

    public ParagraphContext() {
        // A fresh state has empty stacks, the BROWSER flag and no escape chars.
        this.serverLexerContext = new ArrayList<Integer>(1);
        this.browserLexerContext = new ArrayList<Integer>(1);
        lastContextType = BROWSER;
        escapeChar = null;
    }

    /**
     * Returns NO_LANGUAGE_ID for an empty stack, so callers can compare the result without
     * checking the size.
     */
    public final int getLastContextOnServer() {
        if(serverLexerContext.size() <= 0) return TokenIDCorrector.NO_LANGUAGE_ID;
        else return serverLexerContext.get(serverLexerContext.size() - 1);
    }

    public final int getLastContextOnBrowser() {
        if(browserLexerContext.size() <= 0) return TokenIDCorrector.NO_LANGUAGE_ID;
        else return browserLexerContext.get(browserLexerContext.size() - 1);
    }

    /**
     * Returns false on an empty stack. When the pop empties the stack, the flag falls back to
     * BROWSER, because no server context remains.
     */
    public final boolean removeLastContextFromServer(){
        if(serverLexerContext.isEmpty()) return false;
        serverLexerContext.remove(serverLexerContext.size() - 1);
        if(serverLexerContext.isEmpty()){
            lastContextType = BROWSER;
        }
        return true;
    }
    
    /**
     * Popping the browser stack never changes the flag.
     */
    public final boolean removeLastContextFromBrowser(){
        if(browserLexerContext.isEmpty()) return false;
        browserLexerContext.remove(browserLexerContext.size() - 1);
        return true;
    }

    public final boolean getContextType() {
        return lastContextType;
    }

    /**
     * Adds a context unless it equals the last one.
     * Use {@link #forceAddBraceContext(int)} to add a brace unconditionally.
     * @param language context to add
     */
    public final void addContext(int language) {
    	// Server-only ids go onto the server stack unless already on top, and the flag is left as
    	// is. JAVA while on BROWSER flips to SERVER and always pushes. Any other id goes to the
    	// active side unless it equals that side's top. For example, browser [HTML] plus
    	// JAVA_SCRIPT gives [HTML, JAVA_SCRIPT], and adding JAVA_SCRIPT again changes nothing.
    	if (
    			(language == TokenIDCorrector.BRACE_BLOCK_ID) ||
                (language == TokenIDCorrector.PAREN_BLOCK_ID) ||
    			(language == TokenIDCorrector.PALIO_ID) ||
                (language == TokenIDCorrector.PALIO_MULTILINE_COMMENT_ID) ||
                (language == TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID) ||
                (language == TokenIDCorrector.PALIO_PARAMETER_ID) ||
                (language == TokenIDCorrector.TRIPLE_STRING_ID)) {
            if (language != getLastContextOnServer()){
                serverLexerContext.add(language);
            }
    	} else if ((lastContextType == BROWSER) && (language == TokenIDCorrector.JAVA_ID)){
    		lastContextType = SERVER;
    		serverLexerContext.add(language);
    	} else {
            if (lastContextType == BROWSER){
                if (language != getLastContextOnBrowser() )
                    browserLexerContext.add(language);
            }else {
                if (language != getLastContextOnServer() )
                    serverLexerContext.add(language);
            }
    	}
    }

    /**
     * If some text in braces are include, can force brace into language context.
     * @param language brace context
     */
    public final void forceAddBraceContext(int language) {
        // Bypasses the top-equality rule, so nested braces each get an entry: two pushes give
        // [BRACE, BRACE], whereas addContext would leave one. The assert is checked only when
        // assertions are enabled.
        assert language == TokenIDCorrector.BRACE_BLOCK_ID : "Incorrect language";
        serverLexerContext.add(language);
    }    

    /**
     * Forces a SuperPalio context into the server context.
     * @param language SuperPalio context
     */
    public final void forceAddSuperPalioContext(int language) {
        // Pushes unconditionally, like forceAddBraceContext.
        assert language == TokenIDCorrector.SUPER_PALIO_ID : "Incorrect language";
        serverLexerContext.add(language);
    }

    /**
     * Pops from whichever side the flag selects.
     */
    public final void removeContext() {
        if(lastContextType == BROWSER){
            removeLastContextFromBrowser();
        }else{
            removeLastContextFromServer();
        }
    }
    /**
     * Walks from the top of the server stack: the nearest PALIO or PALIO_PARAMETER gives true, and
     * reaching SUPER_PALIO first gives false. For example, [SUPER_PALIO, BRACE, PALIO] gives true
     * because PALIO is on top. An empty stack, or one with none of these, gives true.
     */
    public boolean isBrowserContextAfterBraceOpen() {
        if (!serverLexerContext.isEmpty()) {
            List<Integer> context = getServerLexerContext();
            for (int i = context.size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                    return true;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_PARAMETER_ID)
                    return true;
                if (serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The nearest BRACE gives true; reaching PALIO or SUPER_PALIO first gives false.
     */
    public boolean isBrowserContextAfterBraceClose() {
        if (!serverLexerContext.isEmpty()) {
            List<Integer> context = getServerLexerContext();
            for (int i = context.size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    return true;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                    return false;
                if (serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID)
                    return false;
            }
        }
        return true;
    }

    /**
     * Only PALIO and BRACE decide the result here; SUPER_PALIO entries are passed over.
     */
    public boolean isBrowserContextAfterBracketClose() {
        if (!serverLexerContext.isEmpty()) {
            List<Integer> context = getServerLexerContext();
            for (int i = context.size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                    return false;
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    return true;
            }
        }
        return true;
    }
    /**
     * Stops at the first BRACE, PALIO or SUPER_PALIO entry and returns true only for BRACE, so it
     * gives the same answer as isBrowserContextAfterBraceClose for any stack.
     */
    public boolean isBrowserContextAfterSemicolon() {
        if (!serverLexerContext.isEmpty()) {
            List<Integer> lexicalContext = getServerLexerContext();
            for (int i = lexicalContext.size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                    return false;
                if (serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID)
                    return false;
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    return true;
            }
        }
        return true;
    }

    public boolean isBrowserContextAfterParenOpen() {
        assert false: "unused temporaly";
        return false;
    }

    /**
     * Need for preview.
     * @return true if this brace is closed in text
     */
    public boolean isBrowserContextAfterParenClose() {
        // Uses the same rule as isBrowserContextAfterBraceClose: the nearest BRACE gives true, and
        // PALIO or SUPER_PALIO gives false.
        if (!serverLexerContext.isEmpty()) {
            List<Integer> context = getServerLexerContext();
            for (int i = context.size() - 1; i >= 0; i--) {
                if (serverLexerContext.get(i) == TokenIDCorrector.BRACE_BLOCK_ID)
                    return true;
                if (serverLexerContext.get(i) == TokenIDCorrector.PALIO_ID)
                    return false;
                if (serverLexerContext.get(i) == TokenIDCorrector.SUPER_PALIO_ID)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns true for every state.
     */
    public boolean isBrowserContextAfterDoubleQuoteClose() {

        boolean endIsBrowser = true;
        return endIsBrowser;
    }

    /**
     * On SERVER, returns the server top. On BROWSER, or when the server stack is empty
     * (NO_LANGUAGE_ID), returns the browser top instead.
     */
    public final int getLastContext() {
        int lastLanguage = TokenIDCorrector.NO_LANGUAGE_ID;
        if (lastContextType != BROWSER)
            lastLanguage = getLastContextOnServer();
        if (lastLanguage == TokenIDCorrector.NO_LANGUAGE_ID)
            lastLanguage = getLastContextOnBrowser();
        return lastLanguage;
    }

    /**
     * Return last context in Groovy objec. Done for not found other more effective solution.
     * @return correct Code for Groovy object
     */
    public final int getLastContextForGroovyObject() {
        // Returns the server top whatever the flag says.
        return getLastContextOnServer();
    }

    /**
     * Return force language
     * @return forced language
     */
    public final int getForceContext() {
        // Which stack is searched depends on isBrowserContextAfterBraceOpen. The server branch
        // runs only when a SUPER_PALIO entry lies above every PALIO and PALIO_PARAMETER. It
        // returns the topmost entry outside the skip list, so it stops at SUPER_PALIO at the
        // latest. For example, [SUPER_PALIO, BRACE] yields SUPER_PALIO. The browser branch returns
        // the topmost non-NO_LANGUAGE entry and sets BROWSER; on an empty stack it returns
        // NO_LANGUAGE_ID.
        int lastLanguage = TokenIDCorrector.NO_LANGUAGE_ID;
        int token;
        if (!isBrowserContextAfterBraceOpen()) {
            // Skip palio, parameter and brace contexts on server
            for (int i = serverLexerContext.size(); i > 0; i--) {
                token = serverLexerContext.get(i - 1);
                lastLanguage = token;
                switch (token) {
                    case TokenIDCorrector.PALIO_ID:
                    case TokenIDCorrector.PALIO_PARAMETER_ID:
                    case TokenIDCorrector.BRACE_BLOCK_ID:
                    case TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID:
                    case TokenIDCorrector.NO_LANGUAGE_ID:
                        break;
                    default:
                        return lastLanguage;
                }
            }
            lastContextType = BROWSER;
            return lastLanguage;
        } else {
            for (int i = browserLexerContext.size(); i > 0; i--) {
                token = browserLexerContext.get(i - 1);
                lastLanguage = token;
                switch (token) {
                    case TokenIDCorrector.NO_LANGUAGE_ID:
                        break;
                    default:
                        lastContextType = BROWSER;
                        return lastLanguage;
                }
            }
            lastContextType = BROWSER;
            return lastLanguage;

        }
    }

    /**
     * Returns the last server context that isn't a brace.
     * @return last non-brace context
     */
    public final int getLastContextForBraceInGroovyObject() {
        // Returns the topmost non-brace entry: [PALIO, BRACE, BRACE] yields PALIO. An all-brace
        // stack yields BRACE_BLOCK_ID, and an empty one yields NO_LANGUAGE_ID.
        int lastLanguage = TokenIDCorrector.NO_LANGUAGE_ID;
        int token;
        for (int i = serverLexerContext.size(); i > 0; i--) {
            token = serverLexerContext.get(i - 1);
            lastLanguage = token;
            switch (token) {
                case TokenIDCorrector.BRACE_BLOCK_ID:
                    break;
                default:
                    return lastLanguage;
            }
        }
        return lastLanguage;
    }

    /**
     * Return langauge from saved context but don't look
     * in to string. If it got String context.
     * @return language
     */
    public final int getForceContextWithNoStrings() {
        int lastLanguage = TokenIDCorrector.NO_LANGUAGE_ID;

        // Skip palio, brace and string contexts on server
        int token;
        // Returns the first server entry from the top that is not a Palio, parameter, brace,
        // comment, string or no-language id.
        for (int i = serverLexerContext.size(); i > 0; i--) {
                token = serverLexerContext.get(i - 1);
                switch (token) {
                    case TokenIDCorrector.PALIO_ID:
                    case TokenIDCorrector.PALIO_PARAMETER_ID:
                    case TokenIDCorrector.BRACE_BLOCK_ID:
                    case TokenIDCorrector.PALIO_SINGLELINE_COMMENT_ID:
                    case TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID:
                    case TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID:
                    case TokenIDCorrector.SINGLE_QUOTE_STRING_ID:
                    case TokenIDCorrector.NO_LANGUAGE_ID:
                        break;
                    default:
                        return token;
                }
            }

        // The server walk never assigns lastLanguage, so whenever it finds nothing, this browser
        // walk runs. When every browser entry is skipped, the bottom-most one is returned; an
        // empty browser stack yields NO_LANGUAGE_ID.
        if(lastLanguage == TokenIDCorrector.NO_LANGUAGE_ID ){
        // Skip string contexts on browser
            for (int i = browserLexerContext.size(); i > 0; i--) {
                token = browserLexerContext.get(i - 1);
                lastLanguage = token;
                switch(token){
                    case TokenIDCorrector.DOUBLE_QUOTE_STRING_NO_PALIO_ID:
                    case TokenIDCorrector.DOUBLE_QUOTE_STRING_WITH_PALIO_ID:
                    case TokenIDCorrector.SINGLE_QUOTE_STRING_ID:
                    case TokenIDCorrector.NO_LANGUAGE_ID:
                        break;
                    default:
                        return lastLanguage;
                 }
            }        
        }
        return lastLanguage;
    }

    public final boolean getSuperPalioCommentContextTypeInPalioObject(){
        // True only when the browser top is HTML or JAVA_SCRIPT.
        if(!browserLexerContext.isEmpty() && (getLastContextOnBrowser() == TokenIDCorrector.HTML_ID ||
                getLastContextOnBrowser() == TokenIDCorrector.JAVA_SCRIPT_ID)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Return true if the last server context is SuperPalio directly after a brace.
     */
    public final boolean isAnyNestedLeftBraceUnderSuperPalio(){
       // Needs more than two entries, so [BRACE, SUPER_PALIO] alone gives false, while [PALIO,
       // BRACE, SUPER_PALIO] gives true.
       return serverLexerContext.size() > 2 
        && serverLexerContext.get(serverLexerContext.size() - 1) == TokenIDCorrector.SUPER_PALIO_ID
        && serverLexerContext.get(serverLexerContext.size() - 2) == TokenIDCorrector.BRACE_BLOCK_ID;
    }


    public final void setPreviewEscapeChar(){
        // Escape chars are dropped only once no server context remains.
        if(serverLexerContext.isEmpty()){
            escapeChar = null;
        }
    }

    /**
     * Compares both contexts and the last context type; the escape char is ignored.
     * @param o other object
     * @return true if equal
     */
    public boolean equals(Object o) {
        // The escape chars are left out, so two states that differ only in those are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParagraphContext that = (ParagraphContext) o;

        return getBrowserLexerContext().equals(that.getBrowserLexerContext()) && getServerLexerContext().equals(that.getServerLexerContext()) && getLastContextType() == that.getLastContextType();

    }

    /**
     * Hashes the same three values equals compares, so equal states get equal hash codes.
     */
    public int hashCode() {
        return java.util.Objects.hash(getBrowserLexerContext(), getServerLexerContext(), getLastContextType());
    }

}
