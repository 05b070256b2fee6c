/*
 * Table for a ConceptTableModel that tints each row by its concept's type and frames selected
 * rows. prepareRenderer runs for every cell, so the colour is chosen again each time from the
 * model row.
 */
package tables;

import general.Concept;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

import tokenization.TokenPanelStyles;

public class JXDriverTable extends JXTable {
	public JXDriverTable(ConceptTableModel dtm) {
		super(dtm);
	}
	
	@Override
	public JComponent prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		
		JComponent jc = (JComponent) c;
		
		if(isRowSelected(row)) {
			// Selected rows get a black frame, thick above and below and thin at the sides.
			jc.setBorder(new MatteBorder(2, 1, 2, 1, Color.BLACK));
		}
		
		if(getModel() instanceof ConceptTableModel) {
			ConceptTableModel ctm = (ConceptTableModel) getModel();
			// Once the table is sorted or filtered, view rows differ from model rows, so the row
			// is mapped before the concept is looked up.
			int modelRowIdx = convertRowIndexToModel(row);
			Concept concept = ctm.getData(modelRowIdx);
			
			if(concept != null) {
				String type = concept.getType();
				Color color = TokenPanelStyles.colorGray;
				
				// Case-insensitive match: PRO is green, CONTRA red, NEUTRAL orange, and any other
				// type stays gray.
				if(type.equalsIgnoreCase("PRO")) {
					color = TokenPanelStyles.colorGreen;
				} else if(type.equalsIgnoreCase("CONTRA")) {
					color = TokenPanelStyles.colorRed;
				} else if(type.equalsIgnoreCase("NEUTRAL")) {
					color = TokenPanelStyles.colorOrange;
				}
				
				jc.setBackground(color);
			}
		}
		
		return jc;
	}
}
