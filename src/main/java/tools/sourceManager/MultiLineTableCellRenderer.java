package tools.sourceManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a text cell wrapped over several lines; the row grows with the text up to a maximum height
 * (it keeps the height of its highest cell).
 *
 */
public class MultiLineTableCellRenderer extends JTextArea implements TableCellRenderer {

	private final int maxRowHeight;

	/**
	 * @param maxRowHeight the highest a row grows, in pixels
	 */
	public MultiLineTableCellRenderer(int maxRowHeight) {
		this.maxRowHeight = maxRowHeight;
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = Math.min(maxRowHeight, getPreferredSize().height);
		if (height > table.getRowHeight(row)) {
			table.setRowHeight(row, height);
		}
		return this;
	}

}
