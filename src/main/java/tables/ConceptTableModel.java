/*
 * Table model showing one Concept per row in five fixed, read-only columns: display name, type,
 * document count, document percentage and occurrence count. The IDX_ constants are the column
 * positions and must match the order of the columns array, since getValueAt and getColumnClass
 * switch on them.
 */
package tables;

import general.Concept;

import java.util.Arrays;
import java.util.Collection;

public class ConceptTableModel extends MyAbstractTableModel<Concept> {
	public static final int IDX_NAME = 0;
	public static final int IDX_TYPE = 1;
	public static final int IDX_NUMBER_DOCUMENTS = 2;
	public static final int IDX_FRACTION_DOCUMENTS = 3;
	public static final int IDX_NUMBER_OCCURRENCES = 4;
	
	private static final String[] columns = {
		"name",
		"type",
		"# documents",
		"% documents",
		"# occurrences",
	};
	
	public ConceptTableModel() {
		// The cast picks the Collection constructor, and the superclass turns null into an empty
		// row list.
		this((Collection<Concept>) null);
	}
	
	public ConceptTableModel(Concept[] data) {
		this(Arrays.asList(data));
	}
	
	public ConceptTableModel(Collection<Concept> data) {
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
		if(col == IDX_NUMBER_DOCUMENTS)
			return Integer.class;
		if(col == IDX_FRACTION_DOCUMENTS || col == IDX_NUMBER_OCCURRENCES)
			return Float.class;
		
		return String.class;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if(row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount()) {
			Concept c = getData(row);
			if(c == null)
				return null;
			
			switch(col) {
				case IDX_NAME:
					// Prefers the display name and falls back to the name, showing underscores as
					// spaces, so "foo_bar" becomes "foo bar"; a negated concept gets " (neg.)"
					// appended.
					String ret = (c.getDisplayname() == null) ? c.getName().replaceAll("_", " ") : c.getDisplayname().replaceAll("_", " ");
					if(c.isNegated())
						ret += " (neg.)";
					return ret;
				case IDX_TYPE:
					return c.getType();
				case IDX_NUMBER_DOCUMENTS:
					return c.getReviewDegree();
				case IDX_FRACTION_DOCUMENTS:
					// Scales the normalized fraction to a percentage, so 0.25 shows as 25.0.
					return c.getNormReviewDegree() * 100.f;
				case IDX_NUMBER_OCCURRENCES:
					return (float) c.getAbsoluteDegree();
				default:
					return null;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
