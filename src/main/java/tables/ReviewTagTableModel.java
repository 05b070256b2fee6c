/*
 * Adapts a list of review tags to a Swing table with columns for id, a selection checkbox, name,
 * assigned key and total count. Only the checkbox column can be edited. Toggling it updates the
 * tag and fires a cell update, and then passes an ActionEvent to every registered listener. The
 * key column looks up each tag's name in an optional map of keystrokes set through setKeyMap.
 */
package tables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import tags.ReviewTag;

public class ReviewTagTableModel extends MyAbstractTableModel<ReviewTag>{
	
	private static final String[] columns = {"id", "", "name", "key", "count"};
	
	public static final int IDX_ID = 0;
	public static final int IDX_IS_SELECTED = 1;
	public static final int IDX_NAME = 2;
	public static final int IDX_KEY = 3;
	public static final int IDX_COUNT = 4;

	/**
	 * Listeners notified after a selection change; the add and remove methods keep each listener
	 * in the list at most once, compared with equals.
	 */
	private List<ActionListener> als = new LinkedList<ActionListener>();
	
	public ReviewTagTableModel(){
		super();
	}
	public ReviewTagTableModel(ReviewTag[] data) {
		super(data);
	}

	public ReviewTagTableModel(Collection<ReviewTag> data) {
		super(data);
	}

	/**
	 * Maps a tag name to its keystroke; while the map is null, or when a name has no entry, the
	 * key column shows an empty string.
	 */
	private Map<String, KeyStroke> keyMap = null;
	
	public void setKeyMap(Map<String, KeyStroke> keyMap)
	{
		this.keyMap = keyMap;
	}
	
	public void addActionListener(final ActionListener al)
	{
		if(!this.als.contains(al))
			this.als.add(al);
	}
	
	public void removeActionListener(final ActionListener al)
	{
		if(this.als.contains(al))
			this.als.remove(al);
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
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount())
		{
			switch(col)
			{
			case(IDX_ID): return getData(row).getTagId();
			case(IDX_IS_SELECTED):	return getData(row).isSelected();
			case(IDX_NAME): return getData(row).getName();
			// Shows the readable text that KeyEvent gives for the stroke's key code rather than
			// the raw code or the KeyStroke itself.
			case(IDX_KEY):
				return (keyMap != null && keyMap.get(getData(row).getName()) != null) ? 
						KeyEvent.getKeyText(keyMap.get(getData(row).getName()).getKeyCode()) : "";
			case(IDX_COUNT): return getData(row).getTotalCount();
			}
		}
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		if(col == IDX_ID || col == IDX_COUNT) return Integer.class;
		if (col == IDX_IS_SELECTED) return Boolean.class;
		if (col == IDX_KEY) return Character.class;
		return String.class;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount())
			switch(col)
			{
				case(IDX_IS_SELECTED):
					ReviewTag rt = getData(row);
					// The cast assumes a Boolean, which the JTable checkbox editor supplies
					// because getColumnClass reports Boolean for this column; any other value type
					// throws ClassCastException.
					rt.setSelected((Boolean) value);
					rt.setReviewId(-1);
					fireTableCellUpdated(row, col);
					// Listeners run only after the cell update has been fired, and each receives a
					// new event whose source is the edited tag, with id 1 and command SELECTED.
					for(ActionListener al : this.als)
					{
						ActionEvent ae = new ActionEvent(rt, 1, "SELECTED");
						al.actionPerformed(ae);
					}
				break;
			}
	}
	
	@Override 
	public boolean isCellEditable(int row, int col)
	{
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount())
			if (col == IDX_IS_SELECTED)
				return true;
		// Every column other than the checkbox, and any out-of-range cell, is read-only.
		return false;
	}
}
