/*
 * Table model that shows one Source per row in eight columns. Each cell is read from the row's
 * Source, and only the tag and delete columns are written back to it. The IDX_ constants must
 * match the order of the columns array, since they index both that array and the switch cases
 * below.
 */
package tools.sourceManager;

import api.Source;

import java.util.Collection;

import tables.MyAbstractTableModel;

public class SourceTableModel extends MyAbstractTableModel<Source> {

	private static final String[] columns = {"source", "mentions", "fraction", "sumMentions", "contribution", "tag", "delete", "docLength"};
	
	public static final int IDX_NAME = 0;
	public static final int IDX_COUNT = 1;
	public static final int IDX_FRACTION = 2;
	public static final int IDX_SUM_MENTIONS = 3;
	public static final int IDX_CONTRIBUTION = 4;
	public static final int IDX_TAG = 5;
	public static final int IDX_DELETE = 6;
	public static final int IDX_DOC_LENGTH = 7;

	public SourceTableModel() {
		super();
	}

	public SourceTableModel(Source[] data) {
		super(data);
	}

	public SourceTableModel(Collection<Source> data) {
		super(data);
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int col) { 
		if(col >= 0 && col < this.getColumnCount()) {
			return columns[col];
		}
        return null; 
    }
	
	@Override
	public Object getValueAt(int row, int col) {
		// A row or column outside the model yields null rather than an exception.
		if(col >= 0 && row >= 0 && row < this.getRowCount() && col < this.getColumnCount()) {
			switch(col) {
				case IDX_NAME:
					return getData(row).getName();
				case IDX_COUNT:
					return getData(row).getCount();
				case IDX_FRACTION:
					return getData(row).getFraction();
				case IDX_SUM_MENTIONS:
					return getData(row).getSumMentions();
				case IDX_CONTRIBUTION:
					return getData(row).getContribution();
				case IDX_TAG:
					return getData(row).getTag();
				case IDX_DELETE:
					return getData(row).isDelete();
				case IDX_DOC_LENGTH:
					// The average document length is truncated toward zero for display, so 12.7
					// shows as 12.
					return Float.valueOf(getData(row).getAvgDocLength()).intValue();
			}
		}
		return null;
	}
	
	/**
	 * These classes match the values getValueAt returns, which lets JTable use its default number
	 * and checkbox renderers. Any column not listed here, including name and tag, is treated as
	 * String.
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		switch(col) {
			case IDX_COUNT:
			case IDX_SUM_MENTIONS:
			case IDX_DOC_LENGTH:
				return Integer.class;
			case IDX_FRACTION:
			case IDX_CONTRIBUTION:
				return Float.class;
			case IDX_DELETE:
				return Boolean.class;
			default:
				return String.class;
		}
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if(col >= 0 && row >= 0 && row < this.getRowCount() && col < this.getColumnCount()) {
			switch(col) {
				case IDX_TAG:
				case IDX_DELETE:
					return true;
			}
		}
		return false;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// The value is cast without checks, so the tag column expects a String and the delete
		// column a Boolean. Each write notifies listeners for just that cell.
		if(col >= 0 && row >= 0 && row < this.getRowCount() && col < this.getColumnCount()) {
			switch(col) {
				case IDX_TAG:
					getData(row).setTag((String) value);
					fireTableCellUpdated(row, col);
					break;
				case IDX_DELETE:
					getData(row).setDelete((Boolean)value);
					fireTableCellUpdated(row, col);
					break;
			}
		}
	}
}
