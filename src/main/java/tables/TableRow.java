package tables;

import java.util.List;

/** A row of a {@link TableRowTableModel}: its column names and its value per column. */
public interface TableRow {
	Object getData(int column);

	List<String> getColumns();
}
