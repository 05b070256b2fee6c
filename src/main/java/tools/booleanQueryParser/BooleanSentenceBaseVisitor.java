package tools.booleanQueryParser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of
 * {@link BooleanSentenceVisitor}, which can be extended to create a visitor
 * which only needs to handle a subset of the available methods.
 * 
 * @param <T> The return type of the visit operation. Use {@link Void} for
 *            operations with no return type.
 */
public class BooleanSentenceBaseVisitor<T> extends AbstractParseTreeVisitor<T>
		implements BooleanSentenceVisitor<T> {
	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitAtom(BooleanSentenceParser.AtomContext ctx) {
		// With the AbstractParseTreeVisitor defaults, this returns the last child's result, or
		// null for a node with no children. Override it to combine child results.
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitAndexpr(BooleanSentenceParser.AndexprContext ctx) {
		// The default keeps only the last operand's result. An override must intersect the
		// operands itself.
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitPhrase(BooleanSentenceParser.PhraseContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitOrexpr(BooleanSentenceParser.OrexprContext ctx) {
		// The default keeps only the last operand's result. An override must unite the operands
		// itself.
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitExpr(BooleanSentenceParser.ExprContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.
	 * </p>
	 */
	@Override
	public T visitNotexpr(BooleanSentenceParser.NotexprContext ctx) {
		// The default applies no negation. It just passes on the child result.
		return visitChildren(ctx);
	}
}
