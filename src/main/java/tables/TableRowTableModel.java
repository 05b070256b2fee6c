/*
 * Table model for rows that describe themselves: column names and column classes are taken from
 * one sample row. The sample is the first non-null row passed to setData, the first row added
 * while no columns are known, or any non-null row given to setRow. A column is typed Number when
 * the sample's value there is a Number and String otherwise. Until a sample is taken the model has
 * zero columns.
 */
package tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableRowTableModel<T extends TableRow> extends MyAbstractTableModel<T>{

	private List<String> columns = null;
	private List<Class<?>> types = null;
	
	
	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.size();
	}

	@Override
	public String getColumnName(final int col) {
		// Returns null for a column index past the known names, or before any sample has been
		// taken.
		return columns != null && columns.size() > col ? columns.get(col) : null;
	}
	
	@Override
	public Object getValueAt(final int row, final int col) {
		if(columns != null && columns.size() > col && getRowCount() > row)
		{
			TableRow td = getData(row);
			if(td == null)
				return null;
			return td.getData(col);
		}
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(final int col) {
		// Columns beyond the sampled types, or any column before a sample exists, report String.
		return types != null && types.size() > col ? types.get(col) : String.class;
	}
	
	@Override
	public int setData(Collection<T> newData) {
		if(newData != null && newData.size() > 0)
		{
			for(final T td : newData)
			{
				if(td == null)
					continue;
				initTableData(td);
				break;
			}
		}
		return super.setData(newData);
	}
	
	
	@Override
	public boolean addRow(T c) {
		if(this.columns == null && c != null)
		{
			initTableData(c);
		}
		return super.addRow(c);
	}

	@Override
	public T setRow(int row, T rowData) {
		if(this.columns == null || (rowData != null))
			initTableData(rowData);
		return super.setRow(row, rowData);
	}
	
	private void initTableData(T td) {
		if(td == null)
			return;
		this.columns = td.getColumns();
		int iColumns = 0;
		if(this.columns != null)
			iColumns = this.columns.size();
		// When the sample yields no column names, the type list keeps whatever it held before.
		if(iColumns == 0) 
			return;
		this.types = new ArrayList<Class<?>>(iColumns);
		for(int i = 0; i < iColumns; i++)
		{
			Object o = td.getData(i);
			if(o instanceof Number) 
				this.types.add(Number.class);
			else 
				this.types.add(String.class);
		}
	}
	
}
