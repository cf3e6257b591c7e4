/*
 * Wraps the generated SQL lexer so that every token type except EOF is shifted by
 * TokenIDCorrector.SqlIDCorrector, and adds constructors for string, byte stream and reader stream
 * input.
 */
package solvitix.editor.grammar;

import java.io.IOException;
import java.io.InputStream;

import solvitix.editor.TokenIDCorrector;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

public class SqlLexerAdapter extends SqlLexer {

	public static final String SQL_LEXER = "sqlLexer";
	
	public SqlLexerAdapter() {
	}

	public SqlLexerAdapter(String input) throws IOException {
		super(new ANTLRStringStream(input));
	}

	public SqlLexerAdapter(InputStream inputStream) throws IOException {
		super(new ANTLRInputStream(inputStream));
	}

	public SqlLexerAdapter(ANTLRReaderStream antlrReaderStream) throws IOException {
		super(antlrReaderStream);
	}
	
	public final Token nextToken() {
		Token t = super.nextToken();
		int tt = t.getType();
		// EOF keeps its type so consumers can still detect end of input; a token of type 5, for
		// example, becomes 5 plus the correction.
		t.setType(tt == Token.EOF ? tt : tt + TokenIDCorrector.SqlIDCorrector);
		return t;
	}

	public final String toString() {
		// Reports the lexer's current line and its column within that line.
		return SQL_LEXER + " [line= " + super.getLine() + "offset=" + super.getCharPositionInLine() + "]";
	}

}
