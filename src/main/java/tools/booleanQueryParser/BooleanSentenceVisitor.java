// Generated from BooleanSentence.g4 by ANTLR 4.13.2
package tools.booleanQueryParser;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link BooleanSentenceParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface BooleanSentenceVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpr(BooleanSentenceParser.ExprContext ctx);
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#orexpr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOrexpr(BooleanSentenceParser.OrexprContext ctx);
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#andexpr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAndexpr(BooleanSentenceParser.AndexprContext ctx);
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#notexpr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNotexpr(BooleanSentenceParser.NotexprContext ctx);
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#atom}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAtom(BooleanSentenceParser.AtomContext ctx);
	/**
	 * Visit a parse tree produced by {@link BooleanSentenceParser#phrase}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPhrase(BooleanSentenceParser.PhraseContext ctx);
}