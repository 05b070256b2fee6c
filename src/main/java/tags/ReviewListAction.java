package tags;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jdesktop.swingx.JXTable;

/** Moves the selection of the review list by some rows (a key of the review text: Up/Down). */
public class ReviewListAction extends AbstractAction {
	private final int columnDelta;
	private final int rowDelta;
	private final JXTable table;

	public ReviewListAction(String name, int columnDelta, int rowDelta, JXTable table) {
		super(name);
		this.columnDelta = columnDelta;
		this.rowDelta = rowDelta;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (table.getRowCount() == 0) {
			return;
		}
		int row = Math.max(0, Math.min(table.getRowCount() - 1, table.getSelectedRow() + rowDelta));
		int column = Math.max(0, Math.min(table.getColumnCount() - 1, Math.max(0, table.getSelectedColumn()) + columnDelta));
		table.changeSelection(row, column, false, false);
	}
}
