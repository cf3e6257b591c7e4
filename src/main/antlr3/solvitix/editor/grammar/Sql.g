/*
 * The SQL lexer of the highlighter (SqlLexerAdapter, SqlLexicalTokenizer). It reads one lower-cased
 * line at a time. The token types that SqlLexicalTokenizer colours are fixed by
 * imports/SqlTokenTypes.tokens: 4 and 5 comments, 51 plain text (words, quoted names, white space),
 * 207 keywords, 238 data types, 301 functions, 318 operator words, 327 other words, 328 operators.
 * Words are sorted into their class by a table, so that a keyword inside a longer word stays plain.
 * Text that no rule takes is dropped without a message and left to the tokenizer as a gap.
 * A combined grammar only to have the lexer named SqlLexer; the parser rule is not used.
 */
grammar Sql;

options {
	tokenVocab = SqlTokenTypes;
}

@parser::header {
package solvitix.editor.grammar;
}

@lexer::header {
package solvitix.editor.grammar;

import java.util.HashMap;
}

@lexer::members {
	private static final HashMap<String, Integer> WORDS = new HashMap<String, Integer>();

	private static void words(int type, String words) {
		for (String word : words.split(" "))
			WORDS.put(word, type);
	}

	static {
		words(COMMON_KEYWORD, "select from where group by order having insert into values update set delete"
			+ " merge create alter drop truncate table view index sequence synonym trigger procedure function"
			+ " package body begin end declare if then else elsif case when loop while for return returning"
			+ " as on join inner outer left right full cross natural using union intersect minus distinct"
			+ " with grant revoke commit rollback savepoint primary key foreign references constraint unique"
			+ " default check cascade replace asc desc exception raise cursor open fetch close exit type"
			+ " record of connect start nulls first last");
		words(DATA_TYPE, "char nchar varchar varchar2 nvarchar2 number numeric decimal integer int smallint"
			+ " bigint float real double precision date timestamp time interval clob nclob blob raw long"
			+ " boolean binary_integer pls_integer rowid text serial bit");
		words(SYSTEM_FUNCTION, "count sum avg min max nvl nvl2 decode coalesce nullif to_char to_date"
			+ " to_number substr instr length upper lower trim ltrim rtrim lpad rpad round trunc abs mod"
			+ " power sqrt sysdate systimestamp current_date current_timestamp concat initcap greatest least"
			+ " cast extract add_months months_between last_day next_day row_number rank dense_rank lag lead");
		words(OPERATOR_WORD, "and or not in like between is exists any all some escape prior");
		words(OTHER_WORD, "null true false rownum level");
	}

	private static int typeOf(String word) {
		Integer type = WORDS.get(word);
		return type != null ? type : PLAIN;
	}

	@Override
	public void reportError(RecognitionException e) {
	}
}

line : .* EOF ;

SINGLE_LINE_COMMENT : '--' (~('\n' | '\r'))* ;

MULTI_LINE_COMMENT : '/*' (options {greedy = false;} : .)* '*/' ;

STRING : '\'' (~'\'' | '\'\'')* '\'' ;

QUOTED_NAME : '"' (~'"')* '"' { $type = PLAIN; } ;

NUMBER : DIGIT+ ('.' DIGIT*)? ;

WORD : LETTER (LETTER | DIGIT | '$' | '#')* { $type = typeOf($text); } ;

WHITE_SPACE : (' ' | '\t' | '\r' | '\n' | '\f')+ { $type = PLAIN; } ;

OPERATOR
	: '<=' | '>=' | '<>' | '!=' | '^=' | '||' | ':=' | '=>'
	| '=' | '<' | '>' | '+' | '-' | '*' | '/' | '%' | '(' | ')' | ',' | ';' | '.'
	;

fragment LETTER : 'a'..'z' | '_' ;

fragment DIGIT : '0'..'9' ;
