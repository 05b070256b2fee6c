/*
 * Base Swing table model that holds rows of type T in a list and fires the matching change event
 * on each edit. Subclasses supply the columns, names, classes and cell values, and read rows
 * through getData(row). The row list doubles as the lock for every access to it.
 */
package tables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class MyAbstractTableModel<T> extends AbstractTableModel{
	private List<T> data = null;
	
	public MyAbstractTableModel() {
		this((Collection<T>) null);
	}
	
	public MyAbstractTableModel(T[] data) {
		this(Arrays.asList(data));
	}
	
	/**
	 * Rows are copied into a new list and null gives an empty one, so the list is never null and
	 * later edits leave the caller's collection alone.
	 */
	public MyAbstractTableModel(Collection<T> data) {
		if(data == null)
			this.data = new ArrayList<T>(0);
		else
			this.data = new ArrayList<T>(data);
	}
	
	public boolean contains(T obj) {
		synchronized(data) {
			if(data == null)
				return false;
			
			return data.contains(obj);
		}
	}
	
	public void clearData() {
		synchronized(data) {
			data.clear();
		}
		fireTableDataChanged();
	}
	
	public int setData(Collection<T> newData) {
		synchronized(data) {
			data.clear();
			if(newData != null)
				data.addAll(newData);
		}
		fireTableDataChanged();
		
		// Reports how many rows were passed in, or 0 for null.
		return (newData == null) ? 0 : newData.size();
	}
	
	public boolean addRow(T c) {
		boolean added = false;
		
		synchronized(data) {
			// addRow refuses null and any row equal to one already held.
			if((c != null) && !data.contains(c))
				added = data.add(c);
			
			if(added)
				fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}
		return added;
	}
	
	@SuppressWarnings("unchecked")
	protected boolean addRowSorted(T c) {
		boolean added = false;
		
		synchronized(data) {
			if((c != null) && !data.contains(c)) {
				added = data.add(c);
				
				// Sorting can move the new row anywhere, so the whole table is reported changed
				// rather than one insert.
				if(c instanceof Comparable) {
					List<Comparable<? super Comparable>> cData = (List<Comparable<? super Comparable>>) data;
					Collections.sort(cData);
				}
			}
			
			if(added)
				fireTableDataChanged();
		}
		return added;
	}
	
	public T getData(int row) {
		T result = null;
		// An out-of-range row gives null, not an exception.
		if(row >= 0 && row < getRowCount())
			synchronized(data) {
				result = data.get(row);
			}
		
		return result;
	}
	
	public List<T> getData() {
		// Returns a copy, so callers may iterate or edit it without affecting the model.
		List<T> result = new ArrayList<>();
		
		synchronized(data) {
			result.addAll(data);
		}
		
		return result;
	}
	
	public T setRow(int row, T rowData) {
		if(row >= 0 && row < getRowCount()) {
			T ret = null;
			synchronized(data) {
				ret = data.set(row, rowData);
			}
			
			fireTableRowsUpdated(row, row);
			
			return ret;
		}
		
		return null;
	}
	
	public T removeRow(int row) {
		if(row >= 0 && row < getRowCount()) {
			T ret = null;
			synchronized(data) {
				ret = data.remove(row);
			}
			
			fireTableRowsDeleted(row, row);
			
			return ret;
		}
		
		return null;
	}
	
	public int getRowIndex(T obj) {
		synchronized(data) {
			// Returns -1 for a row that is not held.
			if(!data.contains(obj))
				return -1;
			
			return data.indexOf(obj);
		}
	}
	
	@Override
	public int getRowCount() {
		if(data == null)
			return 0;
		
		synchronized(data) {
			return data.size();
		}
	}

	@Override
	public abstract int getColumnCount();

	@Override
	public abstract String getColumnName(int col);

	@Override
	public abstract Object getValueAt(int row, int col);
	
	@Override
	public abstract Class<?> getColumnClass(int col);
}
