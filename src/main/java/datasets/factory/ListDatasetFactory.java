/*
 * Shows a window with two tables for choosing items of type D from a list a subclass supplies, and
 * turns the chosen items into one Dataset. init loads the items into the available model and
 * empties the selected model. The add and remove buttons or a double click move rows between the
 * two models, and a regex typed in the filter field hides available rows that do not match. OK
 * copies the selected model's rows into selectedData and closes the window; getDataset then builds
 * one dataset per item, combined as a union or intersection when there are several.
 */
package datasets.factory;

import api.datasets.ComplexDataset;
import api.datasets.Dataset;

import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;

import general.GenData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

import tables.MyAbstractTableModel;

import utils.DialogUtils;
import utils.LayoutUtils;

// D is the type of data that appears in the list
public abstract class ListDatasetFactory<D> extends DatasetFactory implements
		WindowListener, ActionListener, KeyListener, MouseListener {
	
	/**
	 * Default window size in pixels; setFrameSize replaces either value only when the new one is
	 * positive.
	 */
	private int FRAME_WIDTH = 800;
	private int FRAME_HEIGHT = 600;
	
	/**
	 * Rows are moved between these two models, so an item taken from one is added to the other.
	 */
	private MyAbstractTableModel<D> tmAvailableData = null;
	private MyAbstractTableModel<D> tmSelectedData = null;
	
	private JXTable jxtAvailableData = null;
	private JXTable jxtSelectedData = null;
	
	private JButton jbAddData = null;
	private JButton jbRemoveData = null;
	private JButton jbOK = null;
	
	protected JTextField jtfDataFilter = null;
	
	private JScrollPane jspAvailableData = null;
	private JScrollPane jspSelectedData = null;
	
	private JRadioButton jrbOr = null;
	private JRadioButton jrbAnd = null;
	protected JCheckBox cbCaseSensitive = null;
	
	JPanel customFilterSettings = null;
	
	private TableRowSorter<MyAbstractTableModel<D>> sorter = null;
	
	/**
	 * Model column index that applyDataFilter passes to RowFilter.regexFilter.
	 */
	private int sortRow = 0;
	
	/**
	 * Filled only when OK is pressed and cleared when the window opens, so closing the window any
	 * other way leaves it empty and getDataset returns null.
	 */
	private List<D> selectedData = null;
	
	protected GenData db = null;
	
	/**
	 * When true there is no AND/OR choice and several items always form a union; when false the
	 * radio buttons are built with OR preselected.
	 */
	private boolean distinctValues = true;
		
	// Functions that need to be overwritten
	protected abstract MyAbstractTableModel<D> createEmptyTableModel();	
	/**
	 * Items init shows in the available table; null is treated as an empty list.
	 */
	protected abstract List<D> getAvailableData();	
	/**
	 * Called by getDataset once for each selected item.
	 */
	protected abstract Dataset createDataset(D data);	
	protected abstract String getDataName(boolean plural);
	/**
	 * Model column indices hidden in both tables; null hides none.
	 */
	protected Set<Integer> getHiddenColumns(){
		return null;
	}
	
	/**
	 * Maps a model column index to a width cap in pixels for both tables; null sets none.
	 */
	protected Map<Integer, Integer> getMinColumnSize(){
		return null;
	}
	
	
	/**
	 * initUI runs inside this constructor, so the overrides it calls run before a subclass's own
	 * instance fields are set; the shown subclasses return static fields, which are ready by then.
	 * db is assigned first so those overrides can read it.
	 */
	protected ListDatasetFactory(Window owner, GenData db, String title, int sortRow, boolean distinctValues){
		super(owner, title);
		this.db = db;
		this.sortRow = sortRow;
		this.distinctValues = distinctValues;
		selectedData = new ArrayList<D>();
		initUI();
	}
	
	
	protected void setFrameSize(int width, int height){
		FRAME_WIDTH = width > 0 ? width : FRAME_WIDTH;
		FRAME_HEIGHT = height > 0 ? height : FRAME_HEIGHT;
		
		setSize(FRAME_WIDTH, FRAME_HEIGHT);	
	}

	
	private void initUI()
	{				
		this.setBackground(Color.WHITE);
		this.setSize(FRAME_WIDTH, FRAME_HEIGHT);		
		this.addWindowListener(this);
		
		LayoutUtils.setCenteredLocation(this);
		
		// Two calls must give two distinct models, or both tables would show the same data.
		tmAvailableData = createEmptyTableModel();
		tmSelectedData = createEmptyTableModel();
		jtfDataFilter = new JTextField();

		jbOK = new JButton("OK");

		jbAddData = new JButton("add");
		jbRemoveData = new JButton("remove");
	
		jxtSelectedData = new JXTable(tmSelectedData);
		jxtAvailableData = new JXTable(tmAvailableData);
		
		jxtSelectedData.addMouseListener(this);
		jxtAvailableData.addMouseListener(this);
		
		jspAvailableData = new JScrollPane(jxtAvailableData);
		jspSelectedData = new JScrollPane(jxtSelectedData);
		
		jxtAvailableData.setColumnControlVisible(false);
		jxtAvailableData.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jxtAvailableData.setGridColor(Color.BLACK);
		
		// The regex filter is set on this sorter, so it applies to the available table.
		sorter = new TableRowSorter<MyAbstractTableModel<D>>(tmAvailableData);		
		jxtAvailableData.setRowSorter(sorter);	
		
		jxtSelectedData.setColumnControlVisible(false);
		jxtSelectedData.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jxtSelectedData.setGridColor(Color.BLACK);
		
		if(getMinColumnSize() != null && getMinColumnSize().entrySet() != null){
			for(Entry<Integer, Integer> entry : getMinColumnSize().entrySet()){
				// Null entries, null widths and column 0 are skipped; each other entry caps the
				// column through setMaxWidth.
				if(entry == null || entry.getValue() == null || entry.getKey() == 0) continue;
				
				jxtAvailableData.getColumnModel().getColumn(entry.getKey()).setMaxWidth(entry.getValue());				
				jxtSelectedData.getColumnModel().getColumn(entry.getKey()).setMaxWidth(entry.getValue());
				
			}
		}
		
		if(getHiddenColumns() != null){
			for(Integer column : getHiddenColumns()){
				if(column == null) continue;
				// Each model index is converted to the current view index just before hiding,
				// since hiding a column shifts the view indices after it.
				jxtAvailableData.getColumnExt(jxtAvailableData.convertColumnIndexToView(column)).setVisible(false);
				jxtSelectedData.getColumnExt(jxtSelectedData.convertColumnIndexToView(column)).setVisible(false);
			}
		}
		
		jspAvailableData.setBorder(BorderFactory.createTitledBorder("Available " + getDataName(true)));
		jspSelectedData.setBorder(BorderFactory.createTitledBorder("Selected " + getDataName(true)));
		jtfDataFilter.setBorder(BorderFactory.createTitledBorder(getDataName(false) + " Filter"));
		
		jtfDataFilter.addKeyListener(this);
		jbOK.addActionListener(this);
		jbAddData.addActionListener(this);
		jbRemoveData.addActionListener(this);
		
		// Built only when AND may be chosen; otherwise it stays null, which useOrOperator relies
		// on.
		JPanel jpRadioButtons = null;
		if(!distinctValues){	
			jpRadioButtons = new JPanel(new GridBagLayout());
			jrbAnd = new JRadioButton("AND");
			jrbOr = new JRadioButton("OR");
			
			ButtonGroup bgOperation = new ButtonGroup();
			bgOperation.add(jrbAnd);
			bgOperation.add(jrbOr);
			
			jrbOr.setSelected(true);
			
			LayoutUtils.addComponent(jpRadioButtons, jrbOr, 0, 0, 1, 1, 1.0, 0.0);	
			LayoutUtils.addComponent(jpRadioButtons, jrbAnd, 1, 0, 1, 1, 1.0, 0.0);	
				
			jpRadioButtons.setBorder(BorderFactory.createTitledBorder("Choose Operator to combine multiple " + getDataName(true)));
			jpRadioButtons.setBackground(Color.WHITE);
		}
		
		JPanel textFilterHolder = new JPanel(new GridBagLayout());	
		Container c = getContentPane();
		
		c.setBackground(Color.WHITE);
		
			
		c.setLayout(new GridBagLayout());
		
		cbCaseSensitive = new JCheckBox("Case Sensitive", false);
		cbCaseSensitive.addActionListener(this);	
		
		customFilterSettings = new JPanel(new BorderLayout());
		customFilterSettings.setBackground(Color.WHITE);
		textFilterHolder.setBackground(Color.WHITE);
		
		LayoutUtils.addComponent(textFilterHolder, jtfDataFilter, 0, 0, 1, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(textFilterHolder, cbCaseSensitive, 1, 0, 1, 1, 0.0, 0.0, new Insets(5, 5, 5, 5));		
	
		// Column 0 holds the filter (row 0), the optional custom pane (row 1), the available table
		// (row 2) and the add button; column 1 holds the selected table across rows 0 to 2 and the
		// remove button; rows 4 and 5 hold the operator choice and OK across both columns.
		LayoutUtils.addComponent(c, textFilterHolder, 0, 0, 1, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
		LayoutUtils.addComponent(c, jspAvailableData, 0, 2, 1, 1, 1.0, 1.0, new Insets(5, 5, 0, 5));
		LayoutUtils.addComponent(c, jbAddData, 0, 3, 1, 1, 1.0, 0.0, new Insets(0, 5, 5, 5));	
		LayoutUtils.addComponent(c, jbRemoveData, 1, 3, 1, 1, 1.0, 0.0, new Insets(0, 5, 5, 5));	
		
		LayoutUtils.addComponent(c, jspSelectedData, 1, 0, 1, 3, 1.0, 1.0, new Insets(5, 5, 0, 5));
		LayoutUtils.addComponent(c, jbOK, 0, 5, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));	
		
		if(!distinctValues)
			LayoutUtils.addComponent(c, jpRadioButtons, 0, 4, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));			
	
		updateBorder();
	}
	
	
	TableRowSorter<MyAbstractTableModel<D>> getTableSorter(){
		return sorter;
	}
	
	/**
	 * Places customFilterSettings in grid row 1 of column 0, between the text filter and the
	 * available table, with the given pane in its centre.
	 */
	protected void setCustomFilterSettingsPane(JPanel pane){
		LayoutUtils.addComponent(getContentPane(), customFilterSettings, 0, 1, 1, 1, 1.0, 0.0, new Insets(0, 5, 0, 5));
		customFilterSettings.add(pane, BorderLayout.CENTER);
	}
	
	
	/**
	 * distinctValues is tested first because jrbOr exists only when it is false.
	 */
	private boolean useOrOperator(){
		return distinctValues || jrbOr.isSelected();
	}
	
	
	@Override
	public void init(){	
		// Without a database nothing is loaded and the window is not shown.
		if(db == null) return;
				
		setData(getAvailableData());		
		updateBorder();
		
		setVisible(true);
	}
	
	
	/**
	 * The items go into a new list, so moves between tables never change the caller's collection.
	 * The selected model is emptied, so each init starts with nothing chosen.
	 */
	private void setData(Collection<D> data){		
		List<D> set = new ArrayList<D>();
		if(data != null) set.addAll(data);
	
		if(tmAvailableData == null){
			tmAvailableData = createEmptyTableModel();
			if(tmAvailableData != null)
				tmAvailableData.setData(set);
		}
		else{
			tmAvailableData.clearData();
			tmAvailableData.setData(set);		
		}
	
		if(tmSelectedData == null)
			tmSelectedData = createEmptyTableModel();
		
		if(tmSelectedData != null)
			tmSelectedData.clearData();
		
	}
	
	
	private void addSelectedData(){
		// Must use row model here to move the data
		int rows[] = jxtAvailableData.getSelectedRows();		
		if(rows == null || rows.length == 0) return;
			
		// View rows are mapped to model rows because sorting and filtering make them differ.
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row : rows)
			modelRows.add(jxtAvailableData.convertRowIndexToModel(row));
		
		// Removing from the highest model index down keeps pending indices valid. Example: with
		// model rows 2 and 5 selected, removing 5 first leaves row 2 in place; removing 2 first
		// would shift the old row 5 to index 4.
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		
		for(Integer modelRow : modelRows){
			D d = tmAvailableData.getData(modelRow);
			tmAvailableData.removeRow(modelRow);
			tmSelectedData.addRow(d);
		}
		
		updateBorder();
	}
	
	
	/**
	 * Mirror of addSelectedData, moving rows back to the available model in the same descending
	 * order.
	 */
	private void removeSelectedData(){		
		// Must use row model here to move the data
		int rows[] = jxtSelectedData.getSelectedRows();		
		if(rows == null || rows.length == 0) return;
			
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row : rows)
			modelRows.add(jxtSelectedData.convertRowIndexToModel(row));
		
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		
		for(Integer modelRow : modelRows){
			D d = tmSelectedData.getData(modelRow);
			tmSelectedData.removeRow(modelRow);
			tmAvailableData.addRow(d);
		}
		
		updateBorder();
	}
	
	
	private void updateBorder(){		
		// Update the borders to display the number of available and selected entries
		jspAvailableData.setBorder(BorderFactory.createTitledBorder("Available " + getDataName(true)));
		jspSelectedData.setBorder(BorderFactory.createTitledBorder("Selected " + getDataName(true)));
		
		// Titles end with the row count, such as "Available Products [12]"; a missing model or
		// list counts as 0.
		jspAvailableData.setBorder(BorderFactory.createTitledBorder("Available " + getDataName(true) + " [" + 
				((tmAvailableData == null || tmAvailableData.getData() == null) ? 0 : tmAvailableData.getData().size()) + "]"));
		jspSelectedData.setBorder(BorderFactory.createTitledBorder("Selected " + getDataName(true) + " [" + 
				((tmSelectedData == null || tmSelectedData.getData() == null) ? 0 : tmSelectedData.getData().size()) + "]"));
	}
	
	
	protected void applyDataFilter(){
		String filter = jtfDataFilter.getText();
		
		// Compiling only checks the syntax; on an error a dialog is shown and the previous row
		// filter stays in effect.
		try {
			// Compile as pattern
			Pattern.compile(filter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				
		} catch (Exception e) {
			DialogUtils.showMessageDialog(this, "The regular expression cannot be compiled. Please check the expression:\n" + filter, "Regular Expression Error", JOptionPane.ERROR_MESSAGE);
			return;
		}		
	
		// The text is trimmed, and when case matters are off the inline flag (?i) is prefixed.
		// regexFilter tests with find, so a partial match is enough and an empty field shows every
		// row.
		if(cbCaseSensitive.isSelected())
			sorter.setRowFilter(RowFilter.regexFilter(filter.trim(), sortRow));
		else
			sorter.setRowFilter(RowFilter.regexFilter("(?i)" + filter.trim(), sortRow));
		
		// Selecting the text lets the next entry replace it.
		jtfDataFilter.selectAll();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Dataset getDataset(){	
		if(selectedData == null || selectedData.size() == 0) return null;
		Dataset d = null;
		// A single item yields its own dataset without a wrapper; that may be null if
		// createDataset returns null.
		if(selectedData.size() == 1){
			D s = selectedData.get(0);
			if(s != null)
				d = createDataset(s);
		}
		else{
			// Several items become children of a union, or of an intersection when AND is chosen;
			// null items are skipped.
			ComplexDataset cd = null;
			// Create dataset operations
			if(useOrOperator())
				cd = new UnionDataset(db); 
			else
				cd = new IntersectionDataset(db);
			
			for(D s : selectedData){
				if(s == null) continue;					
				cd.addChild(createDataset(s));
			}
			d = cd;
		}
		
		return d;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Toggling the case checkbox reapplies the filter at once.
		Object src = e.getSource();
		
		// The only place selectedData is filled: it snapshots the selected model before the window
		// closes.
		if(src == jbOK){
			if(selectedData == null)
				selectedData = new ArrayList<D>();
			
			selectedData.clear();
			selectedData.addAll(tmSelectedData.getData());
			
			dispose();
		}
		else if(src == jbAddData)
			addSelectedData();
		else if(src == jbRemoveData)
			removeSelectedData();
		else if(src == cbCaseSensitive)
			applyDataFilter();
	}


	@Override
	public void keyPressed(KeyEvent e) {	
		Object src = e.getSource();
		int code = e.getKeyCode();
		
		// Only Enter applies the filter; typing alone does not.
		if(src == jtfDataFilter){
			switch(code){
				case KeyEvent.VK_ENTER:
					applyDataFilter();
					break;
			}
		}
	}


	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}
	
	
	@Override
	public void mouseClicked(MouseEvent e){
		Object src = e.getSource();
		
		if(src == jxtAvailableData){
			// Move data
			if(e.getClickCount() == 2){
				// A double click moves the one row under the pointer; rowAtPoint gives -1 outside
				// any row, and the view index is converted to the model index before the move.
				int row = jxtAvailableData.rowAtPoint(e.getPoint());
				if(row < 0) return;
				int modelRow = jxtAvailableData.convertRowIndexToModel(row);
				D d = tmAvailableData.getData(modelRow);
				
				tmAvailableData.removeRow(modelRow);
				tmSelectedData.addRow(d);	
				
				updateBorder();
			}
		}
		else if(src == jxtSelectedData){
			// Move data
			if(e.getClickCount() == 2){
				// Same move in the other direction.
				int row = jxtSelectedData.rowAtPoint(e.getPoint());
				if(row < 0) return;
				int modelRow = jxtSelectedData.convertRowIndexToModel(row);
				D d = tmSelectedData.getData(modelRow);
				
				tmSelectedData.removeRow(modelRow);
				tmAvailableData.addRow(d);	
				
				updateBorder();
			}
		}
		// select all the text in the text field for easy overwriting
		else if(src == jtfDataFilter)
			jtfDataFilter.selectAll();
	}


	@Override
	public void windowOpened(WindowEvent e) {
		// Clearing on open means a window closed without OK yields no dataset.
		if(selectedData != null)
			selectedData.clear();
	}


	@Override
	public void windowClosing(WindowEvent e) {
		dispose();
	}


	@Override
	public void windowClosed(WindowEvent e) {
		
	}


	@Override
	public void windowIconified(WindowEvent e) {
		
	}


	@Override
	public void windowDeiconified(WindowEvent e) {
		
	}


	@Override
	public void windowActivated(WindowEvent e) {
		
	}


	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}


	@Override
	public void mousePressed(MouseEvent e) {
		
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		
	}


	@Override
	public void mouseEntered(MouseEvent e) {
		
	}


	@Override
	public void mouseExited(MouseEvent e) {
		
	}
}
