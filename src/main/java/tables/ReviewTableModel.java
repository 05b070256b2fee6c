/*
 * Table model of Review rows across 33 columns: id and text fields, review flags, scores, a
 * bookmark, the f1 to f10 fields and the url. Five boolean columns are editable and write back
 * into the Review: the two UGC columns, the two on-topic columns and the bookmark. The "non-UGC"
 * and "off-topic" columns show the negation of the review's own flags, and setValueAt negates
 * again on the way back, so the stored values keep their positive sense.
 */
package tables;

import general.Review;

import java.util.Collection;

public class ReviewTableModel extends MyAbstractTableModel<Review>{
	/**
	 * Positions must match the IDX_ constants, since every lookup goes by index; adding a column
	 * means changing the array, the constants and the switches together.
	 */
	private static final String[] columns = new String[]{
		"id",
		"platform",
		"brand",
		"product",
		"title",
		"content",
		"date",
		"non-UGC",
		"reviewed_ugc",
		"off-topic",
		"reviewed_ontopic",
		"score UGC",
		"score on-topic",
		
		"bookmarked",
		"f1",
		"f1v",
		"f2",
		"f2v",
		"f3",
		"f4",
		"f4v",
		"f5",
		"f5v",
		"f6",
		"f6v",
		"f7",
		"f7v",
		"f8",
		"f8v",
		"f9",
		"f9v",
		"f10",
		
		"url",
	};
	
	public static final int IDX_ID = 0;
	public static final int IDX_PLATFORM = 1;
	public static final int IDX_BRAND = 2;
	public static final int IDX_PRODUCT = 3;
	public static final int IDX_TITLE = 4;
	public static final int IDX_CONTENT = 5;
	public static final int IDX_DATE = 6;
	public static final int IDX_UGC = 7;
	public static final int IDX_REVIEWED_UGC = 8;
	public static final int IDX_OFFTOPIC = 9;
	public static final int IDX_REVIEWED_ONTOPIC = 10;
	public static final int IDX_SCORE_UGC = 11;
	public static final int IDX_SCORE_ONTOPIC = 12;
	
	public static final int IDX_BOOKMARKED = 13;
	public static final int IDX_F1 = 14;
	public static final int IDX_F1V = 15;
	public static final int IDX_F2 = 16;
	public static final int IDX_F2V = 17;
	public static final int IDX_F3 = 18;
	public static final int IDX_F4 = 19;
	public static final int IDX_F4V = 20;
	public static final int IDX_F5 = 21;
	public static final int IDX_F5V = 22;
	public static final int IDX_F6 = 23;
	public static final int IDX_F6V = 24;
	public static final int IDX_F7 = 25;
	public static final int IDX_F7V = 26;
	public static final int IDX_F8 = 27;
	public static final int IDX_F8V = 28;
	public static final int IDX_F9 = 29;
	public static final int IDX_F9V = 30;
	public static final int IDX_F10 = 31;
	
	public static final int IDX_URL = 32;
	
	public ReviewTableModel() {}
	
	public ReviewTableModel(Review[] data) {
		super(data);
	}
	
	public ReviewTableModel(Collection<Review> data) {
		super(data);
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
	public Object getValueAt(int row, int col){
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			switch(col) {
			case IDX_ID:
				return getData(row).getId();
			case IDX_PLATFORM:
				return getData(row).getSource();
			case IDX_BRAND:
				return getData(row).getBrandname();
			case IDX_PRODUCT:
				return getData(row).getProductname();
			case IDX_TITLE:
				return getData(row).getTitle();
			case IDX_CONTENT:
				return getData(row).getContent();
			case IDX_DATE:
				return getData(row).getDate();
			case IDX_UGC:
				// Shown inverted: a review whose isUgc is true appears unticked under "non-UGC".
				return !getData(row).isUgc();
			case IDX_REVIEWED_UGC:
				return getData(row).isReviewedUgc();
			case IDX_OFFTOPIC:
				// Likewise, a review that is on topic appears unticked under "off-topic".
				return !getData(row).isOnTopic();
			case IDX_REVIEWED_ONTOPIC:
				return getData(row).isReviewedOntopic();
			case IDX_SCORE_UGC:
				return getData(row).getScoreUgc();
			case IDX_SCORE_ONTOPIC:
				return getData(row).getScoreOnTopic();
			case IDX_BOOKMARKED:
				return getData(row).isBookmarked();
			case IDX_F1:
				return getData(row).isF1();
			case IDX_F1V:
				return getData(row).getF1v();
			case IDX_F2:
				return getData(row).isF2();
			case IDX_F2V:
				return getData(row).getF2v();
			case IDX_F3:
				return getData(row).getF3();
			case IDX_F4:
				return getData(row).isF4();
			case IDX_F4V:
				return getData(row).getF4v();
			case IDX_F5:
				return getData(row).isF5();
			case IDX_F5V:
				return getData(row).getF5v();
			case IDX_F6:
				return getData(row).isF6();
			case IDX_F6V:
				return getData(row).getF6v();
			case IDX_F7:
				return getData(row).isF7();
			case IDX_F7V:
				return getData(row).getF7v();
			case IDX_F8:
				return getData(row).isF8();
			case IDX_F8V:
				return getData(row).getF8v();
			case IDX_F9:
				return getData(row).isF9();
			case IDX_F9V:
				return getData(row).getF9v();
			case IDX_F10:
				return getData(row).isF10();
			case IDX_URL:
				return getData(row).getUrl();
			}
			
			return null;
		}
		
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		if(col == IDX_ID)
			return Integer.class;
		// Declaring Boolean makes a JTable render these columns as check boxes.
		if(col == IDX_UGC || col == IDX_REVIEWED_UGC || col == IDX_OFFTOPIC || col == IDX_REVIEWED_ONTOPIC || col == IDX_BOOKMARKED ||
				col == IDX_F1 || col == IDX_F2 || col == IDX_F4 || col == IDX_F5 || col == IDX_F6 || col == IDX_F7 || col == IDX_F8 || col == IDX_F9 || col == IDX_F10)
			return Boolean.class;
		// These columns are declared Integer, so they are rendered and compared as numbers.
		if(col == IDX_F1V || col == IDX_F2V || col == IDX_F3 || col == IDX_F4V || col == IDX_F5V || col == IDX_F8V)
			return Integer.class;
		// F6V, F7V and the two scores are declared Float.
		if(col == IDX_F6V || col == IDX_F7V || col == IDX_SCORE_ONTOPIC || col == IDX_SCORE_UGC)
			return Float.class;
		if(col == IDX_F9V)
			return String.class;
		
		// Every column not listed above, such as title, content, date and url, is declared String.
		return String.class;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			switch(col) {
			case IDX_UGC:
				// Ticking "non-UGC" (value true) stores ugc false, and unticking it stores true.
				getData(row).setUgc(!(Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			case IDX_REVIEWED_UGC:
				getData(row).setReviewedUgc((Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			case IDX_OFFTOPIC:
				// The same inversion applies: ticking "off-topic" stores onTopic false.
				getData(row).setOnTopic(!(Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			case IDX_REVIEWED_ONTOPIC:
				getData(row).setReviewedOntopic((Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			case IDX_BOOKMARKED:
				getData(row).setBookmarked((Boolean) value);
				fireTableCellUpdated(row, col);
				break;
			}
		}
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if(col >= 0 && row >= 0 && row < getRowCount() && col < getColumnCount()) {
			// Only these five flag columns accept edits, and any out-of-range cell is never
			// editable.
			if(col == IDX_UGC || col == IDX_REVIEWED_UGC || col == IDX_OFFTOPIC || col == IDX_REVIEWED_ONTOPIC || col == IDX_BOOKMARKED) {
				return true;
			}
		}
		
		return false;
	}
}
