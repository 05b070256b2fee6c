/*
 * Renders a Token table cell as a wrapping text pane that shows the token's whole sentence, with
 * the token and any relation target highlighted in a style chosen by sentiment. For each cell,
 * configureState fixes the pane's width to the column, and format rebuilds the pane's document
 * through showTokenSentence. The one pane from createRendererComponent is shared by every cell, so
 * each render clears and refills its document.
 */
package tables.renderer;

import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.ComponentProvider;

import tokenization.Token;
import tokenization.TokenPanelStyles;

import utils.StringUtils;

public class TokenSentenceProvider extends ComponentProvider<JTextPane> {

	@Override
	protected void configureState(CellContext context) {
		// Width comes from the column's current width and height is Short.MAX_VALUE, so the pane
		// lays its text out at the column width.
		JXTable table = (JXTable) context.getComponent();
		int columnWidth = table.getColumnExt(context.getColumn()).getWidth();
		JTextPane t = rendererComponent;
		t.setSize(columnWidth, Short.MAX_VALUE );
	}

	@Override
	protected JTextPane createRendererComponent() {
		JTextPane pane = new JTextPane();
		pane.setOpaque(true);

		return pane;
	}

	@Override
	protected void format(CellContext cc) {
		// Values that are not a Token are not formatted here.
		if (cc.getValue() instanceof Token) {
			showTokenSentence((Token)cc.getValue());
		}
	}

	private void showTokenSentence(Token t) {
		String sentenceString = "";
		int iStart = -1;

		if (t != null) {
			if (t.getTokenSentence() != null) {
				iStart 			= t.getTokenSentence().getIdxStart();
				sentenceString 	= t.getTokenSentence().getSentence();
			}
			else {
				// Without a stored sentence object, the sentence is rebuilt from its tokens, and
				// the first token's index gives the sentence start; a null or empty list returns
				// and leaves the pane unchanged.
				List<Token> sentence = t.getSentenceTokens(null);

				if (sentence != null && sentence.size()!=0) {
					iStart			= sentence.get(0).getFirstIndex();
					sentenceString 	= t.getSentence(null);
				}
				else
					return;
			}
			if (sentenceString == null)
				sentenceString = "";

			if (this.rendererComponent instanceof JTextPane) {
				JTextPane jtp = this.rendererComponent;

				Style style = null;

				// Positive sentiment is checked first, so a token at -1 whose relation target is
				// positive still gets the pro style.
				if (t.getSentiment() > 0 || (t.getRelationTarget() != null && t.getRelationTarget().getSentiment() > 0))
					style = TokenPanelStyles.stylePro;
				else if (t.getSentiment() < 0 || (t.getRelationTarget() != null && t.getRelationTarget().getSentiment() < 0))
					style = TokenPanelStyles.styleContra;
				else
					style = TokenPanelStyles.styleNeutral;

				if (jtp.getDocument() instanceof DefaultStyledDocument) {
					DefaultStyledDocument doc = (DefaultStyledDocument)jtp.getDocument();

					try {
						try {
							doc.setLogicalStyle(0, TokenPanelStyles.styleMain);
						}
						catch (IllegalArgumentException e) {
							System.err.println("Caught JDK 8 Swing Unicode handling bug trying to render a glyph not being in the font. See https://bugs.openjdk.java.net/browse/JDK-8204590");
						}

						// Clears the previous cell's text, since the pane is shared.
						doc.remove(0, doc.getLength());

						// trim whitespace on both sides, remembering how much was cut on the left
						String temp = StringUtils.ltrim(sentenceString);
						int leftOffset = sentenceString.length() - temp.length();

						sentenceString = StringUtils.rtrim(temp);
						int maxLength = sentenceString.length();

						try {
							doc.insertString(0, sentenceString, null);
						} catch (NullPointerException e)
						{
							System.err.println("Caught JDK 8 Swing Unicode handling bug trying to render a glyph not being in the font. See https://bugs.openjdk.java.net/browse/JDK-8204590");
							String error = "(unable to show sentence preview)";
							doc.insertString(0, error, null);
							maxLength = error.length();
						}


						// Example: iStart 100, sentence "  The cat" (leftOffset 2), token at
						// 106..108 gives iPosS 106-100-2 = 4 and iPosE 108-100+1-2 = 7, which is
						// "cat" in "The cat".
						int iPosS = t.getFirstIndex() - iStart - leftOffset;
						int iPosE = t.getLastIndex() - iStart + 1 - leftOffset;

						// Ends are capped at the shown text's length, which matters when the
						// fallback message replaced the sentence.
						if (iPosS > maxLength)
							iPosS = maxLength;
						if (iPosE > maxLength)
							iPosE = maxLength;

						doc.setCharacterAttributes(iPosS, iPosE -iPosS, style, false);

						if (t.getRelationTarget() != null) {
							int iPosTS = t.getRelationTarget().getFirstIndex() - iStart - leftOffset;
							int iPosTE = t.getRelationTarget().getLastIndex() - iStart + 1 - leftOffset;

							if (iPosTS > maxLength)
								iPosTS = maxLength;
							if (iPosTE > maxLength)
								iPosTE = maxLength;

							doc.setCharacterAttributes(iPosTS, iPosTE - iPosTS, style, false);
						}
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
