package utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/** A named table (column names and rows) as a sheet of an export or the data of a chart. */
public class TableData {
	private String name;
	private final List<String> columnNames = new ArrayList<>();
	private final List<List<Object>> data = new ArrayList<>();

	/**
	 * An empty table with these columns; rows are added with {@link #addRow(List)}.
	 */
	public TableData(List<String> columnNames) {
		this.columnNames.addAll(columnNames);
	}

	/**
	 * The rows of a table in the order shown, with the cells of all columns of its model in model order.
	 * @param selectedRowsOnly only the selected rows
	 */
	public TableData(JXTable table, boolean selectedRowsOnly) {
		this(table, Integer.MAX_VALUE, selectedRowsOnly);
	}

	/**
	 * The same with at most maxRows rows.
	 */
	public TableData(JXTable table, int maxRows, boolean selectedRowsOnly) {
		this(table, maxRows, selectedRowsOnly, new int[0]);
	}

	/**
	 * The same without the given model columns.
	 */
	public TableData(JXTable table, boolean selectedRowsOnly, int[] leftOutColumns) {
		this(table, Integer.MAX_VALUE, selectedRowsOnly, leftOutColumns);
	}

	private TableData(JXTable table, int maxRows, boolean selectedRowsOnly, int[] leftOutColumns) {
		TableModel model = table.getModel();
		List<Integer> columns = new ArrayList<>();
		for (int c = 0; c < model.getColumnCount(); c++) {
			final int column = c;
			if (Arrays.stream(leftOutColumns).noneMatch(l -> l == column)) {
				columns.add(c);
				columnNames.add(model.getColumnName(c));
			}
		}
		for (int r = 0; r < table.getRowCount() && data.size() < maxRows; r++) {
			if (selectedRowsOnly && !table.isRowSelected(r)) {
				continue;
			}
			List<Object> row = new ArrayList<>();
			for (int c : columns) {
				row.add(model.getValueAt(table.convertRowIndexToModel(r), c));
			}
			data.add(row);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<List<Object>> getData() {
		return data;
	}

	public int getNumberOfRows() {
		return data.size();
	}

	public int getNumberOfColumns() {
		return columnNames.size();
	}

	public void addRow(List<Object> row) {
		data.add(row);
	}

	/**
	 * Sorts the rows by the values of a column, the largest first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortRows(int column) {
		data.sort(Comparator.comparing(row -> (Comparable) row.get(column), Comparator.nullsLast(Comparator.reverseOrder())));
	}
}
