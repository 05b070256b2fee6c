/*
 * Boolean search queries of the statement search and the tag coding: phrases combined with
 * AND, OR and NOT (upper case; NOT binds tighter than AND, AND tighter than OR), parentheses group.
 * A phrase is a word or a "quoted phrase" (the quotes are not part of its text).
 * Generated once with ANTLR 4.13.2:
 *   java -cp antlr4-4.13.2-complete.jar org.antlr.v4.Tool -visitor -package tools.booleanQueryParser BooleanSentence.g4
 */
grammar BooleanSentence;

@parser::members {
	private java.util.List<String> errors = null;

	/**
	 * The syntax errors of the parse ("line L:C message"), or null if there was none.
	 */
	public java.util.List<String> getErrors() {
		return errors;
	}

	@Override
	public void notifyErrorListeners(Token offendingToken, String msg, RecognitionException e) {
		if (errors == null) {
			errors = new java.util.ArrayList<String>();
		}
		errors.add("line " + offendingToken.getLine() + ":" + offendingToken.getCharPositionInLine() + " " + msg);
	}
}

// the whole query: the input after the first complete expression is an error
expr
	: orexpr
	{
		if ($ctx.getParent() == null && _input.LA(1) != Token.EOF) {
			notifyErrorListeners(_input.LT(1), "unexpected input '" + _input.LT(1).getText() + "' (combine search terms with AND, OR, NOT)", null);
		}
	}
	;

orexpr
	: andexpr (OR andexpr)*
	;

andexpr
	: notexpr (AND notexpr)*
	;

notexpr
	: NOT notexpr
	| atom
	;

atom
	: LPAREN expr RPAREN
	| phrase
	;

phrase
	: WORD
	| QUOTED
	;

AND : 'AND' ;
OR : 'OR' ;
NOT : 'NOT' ;
LPAREN : '(' ;
RPAREN : ')' ;
QUOTED : '"' ~["]* '"' { setText(getText().substring(1, getText().length() - 1)); } ;
// a quote without its closing quote: an error in the parser
QUOTE : '"' ;
WORD : ~[ \t\r\n()"]+ ;
WS : [ \t\r\n]+ -> skip ;
