/*
 * Single-column, read-only table model that shows each row object through its toString, under a
 * column name given at construction.
 */
package tables;

import java.util.Arrays;
import java.util.Collection;

public class ObjectTableModel<O> extends MyAbstractTableModel<O>{
	private static final int IDX_FIRST = 0;
	
	private String[] columns = null;
	
	public ObjectTableModel(String columnName) {
		this(columnName, (Collection<O>)null);
	}
	
	public ObjectTableModel(String columnName, O[] data) {
		this(columnName, Arrays.asList(data));
	}
	
	public ObjectTableModel(String columnName, Collection<O> data) {
		super(data);
		// There is exactly one column, so IDX_FIRST (0) is the only index getValueAt answers.
		this.columns = new String[] {columnName};
	}
	
	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int col) {
		if(col >= 0 && col < getColumnCount())
			return columns[col];
		
		return null;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount()) {
			switch(col) {
			case IDX_FIRST:
				return getData(row).toString();
			default:
				return null;
			}
		}
		
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		// Every cell is the toString text, so the column reports String.
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
