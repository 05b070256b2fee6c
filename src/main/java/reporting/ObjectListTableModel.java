/*
 * Swing table model whose rows are lists of objects; cell (row, col) is element col of that row's
 * list. Column names come from a string array, given at construction or later via setColumnNames,
 * and its length sets the column count.
 */
package reporting;

import java.util.Collection;
import java.util.List;

import tables.MyAbstractTableModel;

public class ObjectListTableModel extends MyAbstractTableModel<List<Object>>{
	private String[] columns = null;
	
	public ObjectListTableModel() {}
	
	public ObjectListTableModel(List<Object>[] data, String[] columns) {
		super(data);
		this.columns = columns;
	}
	
	public ObjectListTableModel(Collection<List<Object>> data, String[] columns) {
		super(data);
		this.columns = columns;
	}
	
	public void setColumnNames(String[] columns) {
		this.columns = columns;
	}
	
	@Override
	public int getColumnCount() {
		// With no names set there are zero columns, so the table shows no cells.
		return (columns == null) ? 0 : columns.length;
	}
	
	@Override
	public String getColumnName(int col) {
		if(col >= 0 && col < getColumnCount())
			return columns[col];
		
		return null;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			List<Object> r = getData(row);
			// A row may be shorter than the header: a two-element row under three columns yields
			// null in column 2.
			if(r.size() > col)
				return r.get(col);
			return null;
		}
		
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		return String.class;
	}
}
