/*
 * Table model of ReviewHeader rows in seven fixed columns, where only the UGC and on-topic flags
 * are editable. Alongside the row list it keeps a map from id to header, so getByID finds a header
 * without scanning. Each method that changes rows is overridden to call the superclass first and
 * then bring the map in step with the same rows.
 */
package tables;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import manualAnalysis.ReviewHeader;

public class ReviewHeaderTableModel extends MyAbstractTableModel<ReviewHeader>{
	/**
	 * The order must match the IDX_ constants below, which getValueAt, getColumnClass, setValueAt
	 * and isCellEditable switch on.
	 */
	private static final String[] columns = new String[]{
		"id",
		"title",
		"source",
		"is UGC",
		"is ontopic",
		"hash",
		"order",
	};
	public static final int IDX_ID = 0;
	public static final int IDX_TITLE = 1;
	public static final int IDX_SOURCE = 2;
	public static final int IDX_IS_UGC = 3;
	public static final int IDX_IS_ONTOPIC = 4;
	public static final int IDX_HASH = 5;
	public static final int IDX_ORDER = 6;
	
	//list of ActionListeners
	private List<ActionListener> als = new LinkedList<>();
	
	//map of ReviewHeaders
	private Map<Integer, ReviewHeader> map = new HashMap<>();
	
	public ReviewHeaderTableModel() {
		map.clear();
	}
	
	public ReviewHeaderTableModel(ReviewHeader[] data) {
		super(data);
		
		map.clear();
		// Null entries are skipped; when headers share an id, the map keeps only the last of them.
		for(ReviewHeader rh : data) {
			if(rh != null) {
				map.put(rh.getId(), rh);
			}
		}
	}
	
	public ReviewHeaderTableModel(Collection<ReviewHeader> data) {
		super(data);
		
		map.clear();
		if(data == null)
			return;
		
		for(ReviewHeader rh : data) {
			if(rh == null)
				continue;
			
			map.put(rh.getId(), rh);
		}
	}
	
	@Override
	public void clearData() {
		super.clearData();
		map.clear();
	}
	
	@Override
	public int setData(Collection<ReviewHeader> newData) {
		int ret = super.setData(newData);
		
		map.clear();
		if(newData == null)
			return ret;
		
		for(ReviewHeader rh : newData) {
			if(rh == null)
				continue;
			
			map.put(rh.getId(), rh);
		}
		
		return ret;
	}
	
	
	@Override
	public boolean addRow(ReviewHeader c) {
		boolean ret = super.addRow(c);
		
		if(c != null) {
			map.put(c.getId(), c);
		}
		
		return ret;
	}
	
	@Override
	public ReviewHeader setRow(int row, ReviewHeader rowData) {
		ReviewHeader ret = super.setRow(row, rowData);
		
		// The replaced header's id is dropped before the new one goes in, so when both share an id
		// the map ends up holding the new header.
		if(ret != null) {
			map.remove(ret.getId());
		}
		
		if(rowData != null) {
			map.put(rowData.getId(), rowData);
		}
		
		return ret;
	}
	
	@Override
	public ReviewHeader removeRow(int row) {
		ReviewHeader ret = super.removeRow(row);

		// Only a removed non-null header has its id dropped from the map.
		if(ret != null) {
			map.remove(ret.getId());
		}
		
		return ret;
	}
	
	public ReviewHeader getByID(int rid) {
		// Returns null for an id that is not held.
		return map.get(rid);
	}
	
	public void addActionListener(ActionListener al) {
		// Each listener is registered at most once.
		if(!als.contains(al)) {
			als.add(al);
		}
	}
	
	public void removeActionListener(ActionListener al) {
		if(als.contains(al)) {
			als.remove(al);
		}
	}
	
	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	public int getFirstTagColumn() {
		// The index just past the fixed columns, 7 here.
		return columns.length;
	}
	
	@Override
	public String getColumnName(int col) {
		if(col >= 0 && col < getColumnCount()) {
			if(col < columns.length) {
				return columns[col];
			} else {
				return "";
			}
		}
		
		return null;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			switch(col) {
			case IDX_ID:
				return getData(row).getId();
			case IDX_TITLE:
				return getData(row).getTitle();
			case IDX_SOURCE:
				return getData(row).getSource();
			case IDX_IS_UGC:
				return getData(row).isUgc();
			case IDX_IS_ONTOPIC:
				return getData(row).isOntopic();
			case IDX_HASH:
				return getData(row).getHash();
				
			case IDX_ORDER:
				return getData(row).getOrder();
			}
			
			return null;
		}
		
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		if(col == IDX_ID || col == IDX_ORDER)
			return Integer.class;
		if(col == IDX_IS_UGC || col == IDX_IS_ONTOPIC)
			return Boolean.class;
				
		return String.class;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			switch(col) {
			case IDX_IS_UGC:
				// The value is cast to Boolean and written straight into the header, and the
				// update event then repaints that cell.
				getData(row).setUgc((Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			case IDX_IS_ONTOPIC:
				getData(row).setOntopic((Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			}
		}
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			// Only the two flag columns are editable; every other column and any out-of-range cell
			// is read-only.
			if(col == IDX_IS_UGC || col == IDX_IS_ONTOPIC) {
				return true;
			}
		}
		
		return false;
	}
}
