/*
 * A Swing dialog in which the user picks tags from an available-tags table into an X-axis list and
 * a Y-axis list, and can filter the available table by regular expression. On export it turns both
 * lists into sorted, distinct tag ids, asks for an xlsx file, gets the overlap tables for those
 * ids from GenData and writes them to Excel. Three ReviewTagTableModel instances hold the state,
 * and the public selected-tag lists are filled from the X and Y models only when export is
 * pressed. Callers construct the dialog and then call init(), which loads the tags and shows the
 * window.
 */
package tags;

import api.datasets.JsonDataset;

import datasets.review.ReviewCompleteDataset;

import general.Config;
import general.GenData;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

import tables.ReviewTagTableModel;

import utils.DialogUtils;
import utils.LayoutUtils;
import utils.SwingUiUtils;
import utils.TableData;
import utils.UiExportUtils;

/**
 * This dialog is used to select tags for the X and Y axes and to export
 * their overlapping to an Excel file.
 */
public class TagOverlappingAnalysis extends JDialog implements WindowListener,ActionListener,KeyListener{
	private static final int FRAME_WIDTH  = 1200;
	private static final int FRAME_HEIGHT = 600;
	
	/**
	 * The available model holds every loaded tag; the X and Y models hold the user's picks. Adding
	 * a tag copies it and leaves it in the available model.
	 */
	private ReviewTagTableModel			tmAvailableTags		= null;
	private ReviewTagTableModel			tmTagsX				= null;
	private ReviewTagTableModel			tmTagsY				= null;
	
	private JXTable	 					jxtAvailableTags	= null;
	private JXTable	 					jxtTagsX			= null;
	private JXTable	 					jxtTagsY			= null;
	
	private JButton						jbAddTagsX			= null;
	private JButton						jbRemoveTagsX		= null;
	private JButton						jbAddTagsY			= null;
	private JButton						jbRemoveTagsY		= null;		
	private JButton						jbExport			= null;
	
	private JTextField					jtfTagFilter		= null;
	private JScrollPane 				jspAvailableTags	= null;
	private JScrollPane					jspTagsX			= null;
	private JScrollPane					jspTagsY			= null;
	/**
	 * Only the available table gets this explicit sorter, and createTagFilter installs its row
	 * filters. This means view row indices there can differ from model row indices.
	 */
	private TableRowSorter<ReviewTagTableModel>	sorter		= null;
	
	/**
	 * Copied from tmTagsX and tmTagsY when export is pressed, and cleared when the window opens.
	 */
	private List<ReviewTag>				selectedTagsX;
	private List<ReviewTag>				selectedTagsY;
	
	/**
	 * Supplies the tag list, the overlap computation and the Excel export. If d is null, export
	 * builds a complete review dataset from db instead.
	 */
	private GenData						db	= null;
	private JsonDataset					d	= null;
	
	public TagOverlappingAnalysis(Frame frame, GenData db, JsonDataset d){
		super(frame,"Tag Overlapping Analysis");
		this.db 		= db;
		this.d 			= d;
		selectedTagsX 	= new ArrayList<ReviewTag>();
		selectedTagsY 	= new ArrayList<ReviewTag>();
		initUI();
	}
	
	public TagOverlappingAnalysis(Dialog dialog, GenData db, JsonDataset d){
		super(dialog,"Tag Overlapping Analysis");
		this.db 		= db;
		this.d 			= d;
		selectedTagsX 	= new ArrayList<ReviewTag>();
		selectedTagsY 	= new ArrayList<ReviewTag>();
		initUI();
	}
	
	/**
	 * Creates the models, tables, buttons and layout. It loads no data; init() does that.
	 */
	private void initUI(){
		setSize(FRAME_WIDTH,FRAME_HEIGHT);
		addWindowListener(this);
		LayoutUtils.setCenteredLocation(this);
	
		tmAvailableTags 	= new ReviewTagTableModel();
		tmTagsX				= new ReviewTagTableModel();
		tmTagsY				= new ReviewTagTableModel();
		jtfTagFilter		= new JTextField();

		
		jbExport			= new JButton("Export Tag Overlapping");
		jbAddTagsX			= new JButton(">>");
		jbAddTagsY			= new JButton(">>");
		jbRemoveTagsX		= new JButton("<<");
		jbRemoveTagsY		= new JButton("<<");
		
		// configure tables and scroll panes
		jxtTagsX			= new JXTable(tmTagsX);
		jxtTagsY			= new JXTable(tmTagsY);
		jxtAvailableTags	= new JXTable(tmAvailableTags);
		jspAvailableTags	= new JScrollPane(jxtAvailableTags);
		jspTagsX			= new JScrollPane(jxtTagsX);
		jspTagsY			= new JScrollPane(jxtTagsY);
		
		jxtAvailableTags.setColumnControlVisible(true);
		// Column 4 is fetched by view index before any column is hidden, while view and model
		// order still match. Hiding columns first would shift which column index 4 names.
		jxtAvailableTags.getColumnModel().getColumn(4).setMaxWidth(60);
		// Model columns 0 and 1 are first converted to view indices so that the right columns are
		// hidden.
		jxtAvailableTags.getColumnExt(jxtAvailableTags.convertColumnIndexToView(0)).setVisible(false);
		jxtAvailableTags.getColumnExt(jxtAvailableTags.convertColumnIndexToView(1)).setVisible(false);
	
		jxtAvailableTags.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jxtAvailableTags.setGridColor(Color.BLACK);
	
		sorter = new TableRowSorter<ReviewTagTableModel>(tmAvailableTags);
		jxtAvailableTags.setRowSorter(sorter);
		
		jxtTagsX.setColumnControlVisible(true);
		jxtTagsX.getColumnModel().getColumn(4).setMaxWidth(60);
		jxtTagsX.getColumnExt(jxtTagsX.convertColumnIndexToView(0)).setVisible(false);
		jxtTagsX.getColumnExt(jxtTagsX.convertColumnIndexToView(1)).setVisible(false);
		jxtTagsX.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jxtTagsX.setGridColor(Color.BLACK);
		
		jxtTagsY.setColumnControlVisible(true);
		jxtTagsY.getColumnModel().getColumn(4).setMaxWidth(60);
		jxtTagsY.getColumnExt(jxtTagsY.convertColumnIndexToView(0)).setVisible(false);
		jxtTagsY.getColumnExt(jxtTagsY.convertColumnIndexToView(1)).setVisible(false);
		jxtTagsY.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jxtTagsY.setGridColor(Color.BLACK);
		
		
		jspAvailableTags.setBorder(BorderFactory.createTitledBorder("Available Tags"));
		jspTagsX.setBorder(BorderFactory.createTitledBorder("Selected Tags (X-Axis)"));
		jspTagsY.setBorder(BorderFactory.createTitledBorder("Selected Tags (Y-Axis)"));
		jtfTagFilter.setBorder(BorderFactory.createTitledBorder("Tags Filter"));
		
		// add the listeners;
		jtfTagFilter.addKeyListener(this);
		jbExport.addActionListener(this);
		jbAddTagsX.addActionListener(this);
		jbAddTagsY.addActionListener(this);
		jbRemoveTagsX.addActionListener(this);
		jbRemoveTagsY.addActionListener(this);

		
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		
		LayoutUtils.addComponent(c,jtfTagFilter, 			0,0,1,1,1.0,0.0,new Insets(5,5,5,5));

		LayoutUtils.addComponent(c,jspAvailableTags, 		0,1,1,4,1.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,new JPanel(), 			1,1,1,1,0.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jbAddTagsX, 				1,2,1,1,0.0,0.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jbRemoveTagsX, 			1,3,1,1,0.0,0.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,new JPanel(), 			1,4,1,1,0.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jspTagsX, 				2,0,1,5,1.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,new JPanel(), 			3,1,1,1,0.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jbAddTagsY, 				3,2,1,1,0.0,0.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jbRemoveTagsY, 			3,3,1,1,0.0,0.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,new JPanel(), 			3,4,1,1,0.0,1.0,new Insets(5,5,5,5));
		LayoutUtils.addComponent(c,jspTagsY, 				4,0,1,5,1.0,1.0,new Insets(5,5,5,5));
		
		LayoutUtils.addComponent(c,jbExport, 				0,5,5,1,1.0,0.0,new Insets(5,5,5,5));
		// Replaces the plain titled borders set above with versions that show counts, so each list
		// reads [0] until init loads data.
		updateTagBorder();
	}
	
	
	
	/**
	 * Initializes the dialog.
	 */
	public void init(){
		// With no database the dialog is never filled or shown.
		if(db==null) return;
		List<ReviewTag> tags = db.getReviewTagMapping();
		// Tags are loaded before setVisible. This way the table is already filled when
		// windowOpened clears the selection lists.
		setTags(tags);
		setVisible(true);
		updateTagBorder();
	}

	/**
	 * Copying into a HashSet drops entries that are equal under ReviewTag's equality. The
	 * available rows then follow set iteration order, not input order. A null collection gives an
	 * empty table. Both axis models are emptied, so reloading always starts with no selection.
	 */
	private void setTags(Collection<ReviewTag> tags){
		Set<ReviewTag> set = new HashSet<ReviewTag>();
		if(tags!=null)set.addAll(tags);
		if(tmAvailableTags==null){
			tmAvailableTags = new ReviewTagTableModel(set);
		}else{
			tmAvailableTags.clearData();
			tmAvailableTags.setData(set);
		}
		if(tmTagsX==null){
			tmTagsX = new ReviewTagTableModel();
		}
		tmTagsX.clearData();
		
		if(tmTagsY==null){
			tmTagsY = new ReviewTagTableModel();
		}
		tmTagsY.clearData();
	}
	
	/**
	 * Selected view rows are converted to model rows because the regex filter changes view
	 * positions. For example, if a filter hides model rows 0 to 2, view row 0 is model row 3. Rows
	 * are appended in descending model order, so selected model rows 1, 4 and 7 arrive as 7, 4, 1.
	 */
	private void addSelectedTagsX(){
		int[] rows = jxtAvailableTags.getSelectedRows();
		if(rows==null || rows.length==0)return;
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row:rows){
			modelRows.add(jxtAvailableTags.convertRowIndexToModel(row));
		}
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		ReviewTag rt = null;
		for (Integer modelRow : modelRows) {
			rt = tmAvailableTags.getData(modelRow);
			tmTagsX.addRow(rt);
		}
		updateTagBorder();
	}
	
	/**
	 * Works the same way as addSelectedTagsX, but appends to the Y-axis model.
	 */
	private void addSelectedTagsY(){
		int[] rows = jxtAvailableTags.getSelectedRows();
		if(rows==null || rows.length==0)return;
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row:rows){
			modelRows.add(jxtAvailableTags.convertRowIndexToModel(row));
		}
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		ReviewTag rt = null;
		for (Integer modelRow : modelRows) {
			rt = tmAvailableTags.getData(modelRow);
			tmTagsY.addRow(rt);
		}
		updateTagBorder();
	}
	
	/**
	 * Model rows are removed from highest to lowest so that each removal leaves the lower indices
	 * still valid. For example, removing rows 2 and 5 in ascending order would shift old row 5 to
	 * index 4 before it is removed.
	 */
	private void removeSelectedTagsX(){
		int[] rows = jxtTagsX.getSelectedRows();
		if(rows==null || rows.length==0)return;
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row:rows){
			modelRows.add(jxtTagsX.convertRowIndexToModel(row));
		}
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		for (Integer modelRow : modelRows) {
			tmTagsX.removeRow(modelRow);
		}
		updateTagBorder();
	}
	
	/**
	 * Works the same way as removeSelectedTagsX, for the Y-axis model.
	 */
	private void removeSelectedTagsY(){
		int[] rows = jxtTagsY.getSelectedRows();
		if(rows==null || rows.length==0)return;
		List<Integer> modelRows = new ArrayList<Integer>(rows.length);
		for(int row:rows){
			modelRows.add(jxtTagsY.convertRowIndexToModel(row));
		}
		Collections.sort(modelRows);
		Collections.reverse(modelRows);
		for (Integer modelRow : modelRows) {
			tmTagsY.removeRow(modelRow);
		}
		updateTagBorder();
	}
	
	/**
	 * The expression is compiled only to check it. If it fails, an error dialog appears, and both
	 * the text and the current filter stay unchanged.
	 */
	private void createTagFilter(){
		String filter = jtfTagFilter.getText();
		try{
			Pattern.compile(filter,Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
		}catch(Exception ex){
			DialogUtils.showMessageDialog(this,"The regular expression cannot be compiled. Please check the expression:\n"+filter, "Regular Expression Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The filter matches against model column 2 and keeps any row in which the trimmed pattern
		// is found anywhere, so "art" keeps "Cart". Blank text matches every row, which in effect
		// removes filtering.
		sorter.setRowFilter(RowFilter.regexFilter(filter.trim(), 2));
		// The field is emptied after a successful apply, so it does not show the filter that is
		// active.
		jtfTagFilter.setText("");
	}
	
	/**
	 * Counts come from the model data, so the available count includes rows the filter hides. A
	 * null model or null data shows 0.
	 */
	private void updateTagBorder(){
		jspAvailableTags.setBorder(BorderFactory.createTitledBorder("Available Tags ["+
				((tmAvailableTags!=null&&tmAvailableTags.getData()!=null)?tmAvailableTags.getData().size():0)+"]"));
		jspTagsX.setBorder(BorderFactory.createTitledBorder("Selected Tags (X-Axis) ["+
				((tmTagsX!=null&&tmTagsX.getData()!=null)?tmTagsX.getData().size():0)+"]"));
		jspTagsY.setBorder(BorderFactory.createTitledBorder("Selected Tags (Y-Axis) ["+
				((tmTagsY!=null&&tmTagsY.getData()!=null)?tmTagsY.getData().size():0)+"]"));
	}
	
	/**
	 * Returns the live list. It stays empty until export has been pressed, and it is cleared again
	 * when the window opens.
	 */
	public List<ReviewTag> getSelectedTagsX(){
		return selectedTagsX;
	}
	
	public List<ReviewTag> getSelectedTagsY(){
		return selectedTagsY;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each button is identified by reference identity with its field.
		Object src = e.getSource();
		if(src==jbExport){
			// The copies are made before the emptiness check, so these lists reflect the tables
			// even when export is refused.
			if(selectedTagsX==null)selectedTagsX=new ArrayList<ReviewTag>();
			selectedTagsX.clear();
			selectedTagsX.addAll(tmTagsX.getData());
			if(selectedTagsY==null)selectedTagsY=new ArrayList<ReviewTag>();
			selectedTagsY.clear();
			selectedTagsY.addAll(tmTagsY.getData());
			if(selectedTagsX!=null && selectedTagsX.size()>0 && selectedTagsY!=null && selectedTagsY.size()>0){
				// The sets collapse repeated ids and the loops skip null tags, so X tags with ids
				// 5, 2, 5 become lidsX [2, 5].
				Set<Integer> idsX = new HashSet<Integer>();
				Set<Integer> idsY = new HashSet<Integer>();
				Set<Integer> idsUnion = new HashSet<Integer>();
				for(ReviewTag rt:selectedTagsX){
					if(rt==null)continue;
					idsX.add(rt.getTagId());
					idsUnion.add(rt.getTagId());
				}
				for(ReviewTag rt:selectedTagsY){
					if(rt==null)continue;
					idsY.add(rt.getTagId());
					idsUnion.add(rt.getTagId());
				}
				List<Integer> lidsX = new ArrayList<Integer>(idsX);
				List<Integer> lidsY = new ArrayList<Integer>(idsY);
				List<Integer> lidsUnion = new ArrayList<Integer>(idsUnion);
				Collections.sort(lidsX);
				Collections.sort(lidsY);
				Collections.sort(lidsUnion);
				String filename = "tag_overlapping.xlsx";
				// A null result means the chooser was cancelled. Nothing is written, but the
				// dialog is still disposed below.
				File fExport = SwingUiUtils.chooseFile(this, 2, Config.getLastOutputDirectory(), filename, "xlsx");
				if(fExport!=null){
					// A caller-supplied dataset is used as given. Otherwise one is built over the
					// whole database.
					JsonDataset dUsed = ((this.d==null)?(new ReviewCompleteDataset(db).getJsonDataset()):this.d);
					List<TableData> ltd = db.getTagOverlapping(dUsed, lidsX, lidsY);
					UiExportUtils.exportTableDataToExcelFile(db, ltd, fExport);
					DialogUtils.showMessageDialog(this, "Tag Overlappings exported to '"+fExport.getName()+"'."
							, "Tag Overlappings exported", JOptionPane.INFORMATION_MESSAGE);
				}
				// Reached whenever both axes are non-empty, whether or not a file was chosen. An
				// empty axis instead shows an error and keeps the dialog open.
				dispose();
			}else{
				DialogUtils.showMessageDialog(this, "Please selected at least one tag for every axis.", "Not enough tags selected", JOptionPane.ERROR_MESSAGE);
			}
		}else if(src==jbAddTagsX){
			addSelectedTagsX();
		}else if(src==jbAddTagsY){
			addSelectedTagsY();
		}else if(src==jbRemoveTagsX){
			removeSelectedTagsX();
		}else if(src==jbRemoveTagsY){
			removeSelectedTagsY();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Only Enter in the filter field applies the filter. Every other key and every other
		// source is ignored.
		Object src = e.getSource();
		int code = e.getKeyCode();
		if(src==jtfTagFilter){
			switch (code) {
			case KeyEvent.VK_ENTER:
				createTagFilter();
				break;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {}
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		// Fires when the window is first shown, so a new session starts with empty result lists.
		if(selectedTagsX!=null)	selectedTagsX.clear();
		if(selectedTagsY!=null)	selectedTagsY.clear();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		// Disposes rather than hides the dialog when the user closes it.
		dispose();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosed(WindowEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowActivated(WindowEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent e) {
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
	}

}
