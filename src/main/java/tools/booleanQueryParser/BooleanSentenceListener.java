// Generated from BooleanSentence.g4 by ANTLR 4.13.2
package tools.booleanQueryParser;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link BooleanSentenceParser}.
 */
public interface BooleanSentenceListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExpr(BooleanSentenceParser.ExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExpr(BooleanSentenceParser.ExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#orexpr}.
	 * @param ctx the parse tree
	 */
	void enterOrexpr(BooleanSentenceParser.OrexprContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#orexpr}.
	 * @param ctx the parse tree
	 */
	void exitOrexpr(BooleanSentenceParser.OrexprContext ctx);
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#andexpr}.
	 * @param ctx the parse tree
	 */
	void enterAndexpr(BooleanSentenceParser.AndexprContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#andexpr}.
	 * @param ctx the parse tree
	 */
	void exitAndexpr(BooleanSentenceParser.AndexprContext ctx);
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#notexpr}.
	 * @param ctx the parse tree
	 */
	void enterNotexpr(BooleanSentenceParser.NotexprContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#notexpr}.
	 * @param ctx the parse tree
	 */
	void exitNotexpr(BooleanSentenceParser.NotexprContext ctx);
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#atom}.
	 * @param ctx the parse tree
	 */
	void enterAtom(BooleanSentenceParser.AtomContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#atom}.
	 * @param ctx the parse tree
	 */
	void exitAtom(BooleanSentenceParser.AtomContext ctx);
	/**
	 * Enter a parse tree produced by {@link BooleanSentenceParser#phrase}.
	 * @param ctx the parse tree
	 */
	void enterPhrase(BooleanSentenceParser.PhraseContext ctx);
	/**
	 * Exit a parse tree produced by {@link BooleanSentenceParser#phrase}.
	 * @param ctx the parse tree
	 */
	void exitPhrase(BooleanSentenceParser.PhraseContext ctx);
}