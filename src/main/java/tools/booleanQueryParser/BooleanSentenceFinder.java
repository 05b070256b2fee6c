/*
 * Turns a boolean search string into a Dataset tree, a set of search words or a TreeViewer. Each
 * public method creates a parser with createParser and parses from the expr rule. All but
 * checkSearchString then reshape the tree in place: removeOneChildNodes collapses single-child
 * chains, and removeNeedlessNodes drops bracket and operator-keyword tokens.
 * buildDatasetFromParseTree maps AND, OR and NOT nodes to intersection, union and complement
 * datasets and each remaining token to a review dataset, while extractSearchWords collects tokens
 * that are not under negation.
 */
package tools.booleanQueryParser;

import api.datasets.Dataset;

import datasets.operator.ComplementDataset;
import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewPhraseDataset;
import datasets.review.ReviewTitleDataset;

import general.GenData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.gui.TreeViewer;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parses a boolean search string and builds a dataset, the set of search words
 * or a tree view from the resulting parse tree.
 */
public class BooleanSentenceFinder {
	/**
	 * Dataset kinds for buildDataset; only TYPE_TITLE is tested by value, so TYPE_ARTICLE and
	 * every other number build phrase datasets.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_TITLE = 2;
	
	/**
	 * Returns null for a blank string or any parse error, otherwise the root dataset; the tree is
	 * reshaped in place before conversion.
	 */
	public static Dataset buildDataset(String searchString, int type, GenData db) {
		BooleanSentenceParser p = createParser(searchString);
		if(p == null) {
			return null;
		}
		ParseTree pt = p.expr();
		// A null error list is read as a clean parse throughout this class.
		if(p.getErrors() != null) {
			return null;
		}
		// The collapse must run before keyword removal: in "NOT A" the notexpr has two children,
		// NOT and A, so it survives; once NOT is stripped it has one child, and a later collapse
		// would drop the negation.
		pt = removeOneChildNodes(pt);
		pt = removeNeedlessNodes(pt);
		Dataset d = buildDatasetFromParseTree(pt, type, db);
		return d;
	}
	
	/**
	 * Returns the parser's error list, or null both for a blank string and for a clean parse; the
	 * tree is parsed but not reshaped.
	 */
	public static List<String> checkSearchString(String searchString) {
		BooleanSentenceParser p = createParser(searchString);
		if(p == null) {
			return null;
		}
		p.expr();
		return p.getErrors();
	}
	
	/**
	 * Words under a NOT are left out, so "(A OR B) AND NOT C" gives {A, B}; the result is null for
	 * blank input or a parse error.
	 */
	public static Set<String> getSearchWords(String searchString) {
		Set<String> result = new HashSet<String>();
		BooleanSentenceParser p = createParser(searchString);
		if(p == null) {
			return null;
		}
		ParseTree pt = p.expr();
		if(p.getErrors() != null) {
			return null;
		}
		
		pt = removeOneChildNodes(pt);
		pt = removeNeedlessNodes(pt);
		result = extractSearchWords(pt, true);
		return result;
	}
	
	public static TreeViewer getTreeViewer(String searchString) {
		BooleanSentenceParser p = createParser(searchString);
		if(p == null) {
			return null;
		}
		ParseTree pt = p.expr();	
		// Unlike the other entry points, parse errors are only printed here, and the resulting
		// tree is still reshaped and shown.
		if(p.getErrors() != null) {
			for(String error : p.getErrors()) {
				System.err.println(error);
			}
		}
		
		pt = removeOneChildNodes(pt);
		pt = removeNeedlessNodes(pt);
		
		// show operator rules under their operator names
		List<String> ruleNames = Arrays.asList(p.getRuleNames());
		int iAnd = ruleNames.indexOf("andexpr");
		int iOr = ruleNames.indexOf("orexpr");
		int iNot = ruleNames.indexOf("notexpr");
		if(iAnd >= 0) {
			ruleNames.set(iAnd, "AND");
		}
		if(iOr >= 0) {
			ruleNames.set(iOr, "OR");
		}
		if(iNot >= 0) {
			ruleNames.set(iNot, "NOT");
		}
		
		TreeViewer tv = new TreeViewer(ruleNames, pt);
		return tv;
	}
	
	// create a parser reading the given search string
	private static BooleanSentenceParser createParser(String searchString) {
		// Null, empty and whitespace-only input yield no parser, which every public caller turns
		// into a null result.
		if(searchString == null || searchString.trim().length() == 0) {
			return null;
		}
		// cleanup searchword
		searchString = searchString.trim();
		
		// create lexer
		BooleanSentenceLexer bsl = new BooleanSentenceLexer(CharStreams.fromString(searchString));

		// create tokenstream
		TokenStream ts = new CommonTokenStream(bsl);

		// create parser
		BooleanSentenceParser bsp = new BooleanSentenceParser(ts);
		
		return bsp;
	}
	
	// recursively build dataset from parsetree
	private static Dataset buildDatasetFromParseTree(ParseTree pt, int type, GenData db) {
		Dataset dataset = null;
		
		// rule node
		if(pt instanceof ParserRuleContext) {
			
			// create operator dataset
			if(pt instanceof BooleanSentenceParser.AndexprContext) {
				dataset = new IntersectionDataset(db);
			} else if(pt instanceof BooleanSentenceParser.OrexprContext) {
				dataset = new UnionDataset(db);
			} else if(pt instanceof BooleanSentenceParser.NotexprContext) {
				dataset = new ComplementDataset(db);
			}

			// add childs
			if(dataset != null) {
				for(int i = 0; i < pt.getChildCount(); i++) {
					Dataset dChild = buildDatasetFromParseTree(pt.getChild(i), type, db);
					if(dChild != null) {
						dataset.addChild(dChild);
					}
				}
			}
		} else if(pt instanceof TerminalNode) {
			String text = pt.getText();
			if(text != null && text.length() > 0) { 
				// TYPE_TITLE builds a title dataset and any other type a phrase dataset over the
				// token text.
				switch(type) {
				case TYPE_TITLE:
					dataset = new ReviewTitleDataset(db, text, false);
					break;
				default:
					dataset = new ReviewPhraseDataset(db, text);
					break;
				}
				
			}
		}
		return dataset;
	}
	
	/**
	 * Works in place and returns the node that should stand in its parent's place. A bracketed
	 * atom is replaced by its reshaped inner node, and operator nodes first lose their keyword
	 * tokens. Every rule node then has its children reshaped recursively and reattached in order.
	 * Example: an atom with children "(", orexpr and ")" returns the reshaped orexpr.
	 */
	private static ParseTree removeNeedlessNodes(ParseTree pt) {
		if(pt == null || pt instanceof TerminalNode) {
			return pt;
		} else if(pt instanceof ParserRuleContext) {
			
			// Only a three-child atom opening with "(" and closing with ")" is unwrapped; any
			// other atom falls through to the default branch.
			if(pt.getPayload() instanceof BooleanSentenceParser.AtomContext) {
				ParseTree child1 = pt.getChild(0);
				ParseTree child2 = pt.getChild(1);
				ParseTree child3 = pt.getChild(2);
				if(child1.getText().equals("(") && child3.getText().equals(")")) {
					return removeNeedlessNodes(child2);
				}
			} else if(pt.getPayload() instanceof BooleanSentenceParser.AndexprContext) {
				// Children are copied out first because ParserRuleContext only removes from the
				// end, so the list is emptied and then refilled without the AND tokens.
				List<ParseTree> newChilds = new LinkedList<ParseTree>();
				for(int i = 0; i < pt.getChildCount(); i++) {
					if(!pt.getChild(i).getText().equals("AND")) {
						newChilds.add(pt.getChild(i));
					}
				}
				ParserRuleContext prc = ((ParserRuleContext)pt);
				while(prc.getChildCount() > 0) {
					prc.removeLastChild();
				}
				for(ParseTree c: newChilds) {

					if(c instanceof TerminalNode) {
						prc.addChild((TerminalNode)c);
					} else {
						prc.addChild((RuleContext)c);
					}
				}
			} else if(pt.getPayload() instanceof BooleanSentenceParser.OrexprContext) {
				List<ParseTree> newChilds = new LinkedList<ParseTree>();
				for(int i = 0; i < pt.getChildCount(); i++) {
					if(!pt.getChild(i).getText().equals("OR")) {
						newChilds.add(pt.getChild(i));
					}
				}
				ParserRuleContext prc = ((ParserRuleContext)pt);
				while(prc.getChildCount() > 0) {
					prc.removeLastChild();
				}
				for(ParseTree c: newChilds) {
					if(c instanceof TerminalNode) {
						prc.addChild((TerminalNode)c);
					} else {
						prc.addChild((RuleContext)c);
					}
				}
			} else if(pt.getPayload() instanceof BooleanSentenceParser.NotexprContext) {
				List<ParseTree> newChilds = new LinkedList<ParseTree>();
				for(int i = 0; i < pt.getChildCount(); i++) {
					if(!pt.getChild(i).getText().equals("NOT")) {
						newChilds.add(pt.getChild(i));
					}
				}
				ParserRuleContext prc = ((ParserRuleContext)pt);
				while(prc.getChildCount() > 0) {
					prc.removeLastChild();
				}
				for(ParseTree c: newChilds) {
					if(c instanceof TerminalNode) {
						prc.addChild((TerminalNode)c);
					} else {
						prc.addChild((RuleContext)c);
					}
				}
			}

			// default
			List<ParseTree> newChilds = new LinkedList<ParseTree>();
			for(int i = 0; i < pt.getChildCount(); i++) {
				ParseTree newChild = removeNeedlessNodes(pt.getChild(i));
				if(newChild != null) {
					newChilds.add(newChild);
				}
			}
			ParserRuleContext prc = ((ParserRuleContext)pt);
			while(prc.getChildCount() > 0) {
				prc.removeLastChild();
			}
			for(ParseTree c: newChilds) {
				// cast to pick the addChild overload matching the node type
				if(c instanceof TerminalNode) {
					prc.addChild((TerminalNode)c);
				} else {
					prc.addChild((RuleContext)c);
				}		
			}
				
		}
		
		return pt;
	}

	/**
	 * save flips at each NOT node, so a token is collected only under an even number of NOTs; the
	 * sets from the children are merged, which drops duplicates.
	 */
	private static Set<String> extractSearchWords(ParseTree pt, boolean save) {
		Set<String> result = new HashSet<String>();
		if(pt == null) {
			return result;
		}
		if(pt instanceof TerminalNode) {
			if(save) {
				result.add(pt.getText());
			}
		} else if(pt.getPayload() instanceof BooleanSentenceParser.NotexprContext) {
			for(int i = 0; i < pt.getChildCount(); i++) {
				result.addAll(extractSearchWords(pt.getChild(i), !save));
			}
		} else {
			for(int i = 0; i < pt.getChildCount(); i++) {
				result.addAll(extractSearchWords(pt.getChild(i), save));
			}
		}
		return result;
	}
	
	/**
	 * Returns the node that should replace pt: a chain of single-child nodes collapses to its
	 * lowest node with zero or several children, so a rule chain wrapping one token yields that
	 * token. Nodes with several children keep their place and get their collapsed children back in
	 * order; nodes with none are returned unchanged.
	 */
	private static ParseTree removeOneChildNodes(ParseTree pt) {
		if(pt == null) {
			return null;
		}
		int childCount = pt.getChildCount();
		if(childCount == 1) {
			ParseTree child = pt.getChild(0);
			ParseTree newChild = removeOneChildNodes(child);
			if(newChild != child) {
				ParserRuleContext prc = ((ParserRuleContext)pt);
				prc.removeLastChild();

				// cast to pick the addChild overload matching the node type
				if(newChild instanceof TerminalNode) {
					prc.addChild((TerminalNode)newChild);
				} else {
					prc.addChild((RuleContext)newChild);
				}
				return newChild;
			} else {
				return child;
			}
		} else if(childCount > 1) {
			// default
			List<ParseTree> newChilds = new LinkedList<ParseTree>();
			for(int i = 0; i < childCount; i++) {
				ParseTree child = pt.getChild(i);
				ParseTree newChild = removeOneChildNodes(child);
				if(newChild != null) {
					newChilds.add(newChild);
				}
			}
			ParserRuleContext prc = ((ParserRuleContext)pt);
			while(prc.getChildCount() > 0) {
				prc.removeLastChild();
			}
			for(ParseTree c: newChilds) {
				// cast to pick the addChild overload matching the node type
				if(c instanceof TerminalNode) {
					prc.addChild((TerminalNode)c);
				} else {
					prc.addChild((RuleContext)c);
				}	
			}
		}
		return pt;
	}
}
