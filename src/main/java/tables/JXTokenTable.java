/*
 * Table for a TokenTableModel that tints each row by the sign of its token's sentence sentiment
 * and frames selected rows. The token is found through the model row, so colours stay with the
 * token after sorting or filtering.
 */
package tables;

import api.analysis.SentenceSentiment;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

import tokenization.Token;
import tokenization.TokenPanelStyles;

public class JXTokenTable extends JXTable {
	public JXTokenTable(TokenTableModel ttm) {
		super(ttm);
	}
	
	@Override
	public JComponent prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		
		JComponent jc = (JComponent) c;
		
		if(isRowSelected(row)) {
			// Zero-width sides give a selected row one unbroken line above and below, running
			// across its cells.
			jc.setBorder(new MatteBorder(2, 0, 2, 0, Color.BLACK));
		}
		
		if(getModel() instanceof TokenTableModel) {
			TokenTableModel ctm = (TokenTableModel) getModel();
			// Maps the view row to the model row, since sorting can reorder them.
			int modelRowIdx = convertRowIndexToModel(row);
			Token token = ctm.getData(modelRowIdx);
			
			if(token != null) {
				Double sentiment = token.getSentenceSentiment();
				Color color = TokenPanelStyles.colorGray;
				
				// A token without a sentiment stays gray; otherwise the sign of the normalized
				// value picks the tint: positive light green, negative light red, zero light
				// orange.
				if(sentiment != null) {
					int normalizedSentiment = SentenceSentiment.getNormalizedSentenceSentiment(sentiment);
					if(normalizedSentiment > 0) {
						color = TokenPanelStyles.colorLightGreen;
					} else if(normalizedSentiment < 0) {
						color = TokenPanelStyles.colorLightRed;
					} else {
						color = TokenPanelStyles.colorLightOrange;
					}
				}
				
				jc.setBackground(color);
			}
		}
		
		return jc;
	}
}
