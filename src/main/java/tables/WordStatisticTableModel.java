/*
 * Read-only table of word statistics with columns for the word, its absolute frequency and its
 * relative frequency shown as a float. A null row shows null in every column.
 */
package tables;

import java.util.Arrays;
import java.util.Collection;

import reporting.WordStatistic;

public class WordStatisticTableModel extends MyAbstractTableModel<WordStatistic>{
	
	public static final int IDX_WORD = 0;
	public static final int IDX_ABS_FREQ = 1;
	public static final int IDX_REL_FREQ = 2;
	
	private static final String[] columns = { "name", "abs. freq.", "rel. freq."};
	
	
	public WordStatisticTableModel(){
		// The cast picks the collection constructor, because a bare null would match both the
		// array and the collection overloads.
		this((Collection<WordStatistic>)null);
	}
	
	public WordStatisticTableModel(WordStatistic[] data) {
		// A null array throws NullPointerException here, before the base constructor is reached.
		this(Arrays.asList(data));
	}
	
	public WordStatisticTableModel(Collection<WordStatistic> data) {
		super(data);
	}
	
	@Override
	public String getColumnName(int col) {
		if(col >= 0 && col < getColumnCount())
			return columns[col];
		return null;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	
	@Override
	public Class<?> getColumnClass(int col) {
		if(col == IDX_ABS_FREQ) return Integer.class;
		if(col == IDX_REL_FREQ) return Float.class;
		return String.class;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount())
		{
			WordStatistic ws = getData(row); 
			if(ws == null)
				return null;
			switch(col)
			{
			case(IDX_WORD): return ws.getWord();
			case(IDX_ABS_FREQ): return ws.getAbsoluteFrequency();
			// Narrowed to float so that the value matches the Float class reported by
			// getColumnClass.
			case(IDX_REL_FREQ): return (float) ws.getRelativeFrequency();
			}
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
