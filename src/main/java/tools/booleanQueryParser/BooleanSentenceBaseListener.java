package tools.booleanQueryParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class provides an empty implementation of {@link BooleanSentenceListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class BooleanSentenceBaseListener implements BooleanSentenceListener {
	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterAtom(BooleanSentenceParser.AtomContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitAtom(BooleanSentenceParser.AtomContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterAndexpr(BooleanSentenceParser.AndexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitAndexpr(BooleanSentenceParser.AndexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterPhrase(BooleanSentenceParser.PhraseContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitPhrase(BooleanSentenceParser.PhraseContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterOrexpr(BooleanSentenceParser.OrexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitOrexpr(BooleanSentenceParser.OrexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterExpr(BooleanSentenceParser.ExprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitExpr(BooleanSentenceParser.ExprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterNotexpr(BooleanSentenceParser.NotexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitNotexpr(BooleanSentenceParser.NotexprContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void exitEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void visitTerminal(TerminalNode node) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The default implementation does nothing.
	 * </p>
	 */
	@Override
	public void visitErrorNode(ErrorNode node) {
	}
}
