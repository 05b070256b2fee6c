package datasets.factory;

import api.datasets.Dataset;

import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewConceptDataset;
import datasets.sentence.SentenceConceptDataset;

import general.Concept;
import general.GenData;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import tables.ConceptTableModel;
import tables.MyAbstractTableModel;

import utils.LayoutUtils;

/**
 * Dataset factory for concepts.
 * 
 * Note that either to use this factory to create {@link ReviewConceptDataset} or
 * {@link SentenceConceptDataset} can be configured by the parameter
 * <i>sentenceBased</i> in method
 * {@link #ConceptDatasetFactory(Window, GenData, boolean)}. For more information
 * about how to create a Dataset factory, once shall refer to the documentation of
 * {@link DatasetFactory}.
 * 
 */
public class ConceptDatasetFactory extends ListDatasetFactory<Concept> implements ActionListener {

	/**
	 * Columns that are hidden per default.
	 */
	private static final Set<Integer> hiddenColumns = new HashSet<Integer>(Arrays.asList(4, 3));
	
	/**
	 * Columns that should have a minimal size.
	 * 
	 * Key column-number, value minimal column size.
	 */
	private static Map<Integer, Integer> minColumnSize = new HashMap<Integer, Integer>();
	
	/**
	 * All three types start selected, so no concept type is excluded until a box is cleared.
	 */
	private final JCheckBox showPro = new JCheckBox("PRO", true);
	private final JCheckBox showCon = new JCheckBox("CONTRA", true);
	private final JCheckBox showNeu = new JCheckBox("NEUTRAL", true);
	
	private final boolean sentenceBased;
	
	/**
	 * Creates a factory.
	 * 
	 * @param owner
	 * @param db
	 * @param sentenceBased
	 * 			<code>true</code> to create a factory for {@link SentenceConceptDataset}s,
	 * 			<code>false</code> to create a factory for {@link ReviewConceptDataset}s
	 */
	public ConceptDatasetFactory( Window owner, GenData db, boolean sentenceBased ) {
		super( owner, db, "Concept Dataset Factory", 0, false );
		this.sentenceBased = sentenceBased;
		
		// create filter for the different types of review concepts
		JPanel c = new JPanel( new GridBagLayout() );
		c.setBackground( Color.WHITE );
		LayoutUtils.addComponent(c, showPro, 0, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(c, showCon, 1, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(c, showNeu, 2, 0, 1, 1, 1.0, 0.0);
		super.setCustomFilterSettingsPane(c);
		
		this.showPro.addActionListener(this);
		this.showCon.addActionListener(this);
		this.showNeu.addActionListener(this);
		
		// Case-sensitivity changes also arrive here; actionPerformed passes every event to the
		// base class before checking the type boxes.
		this.cbCaseSensitive.addActionListener(this);
		
	}
	
	/**
	 * Says whether this factory uses a sentence-based or review-based data set.
	 * @return
	 * 	return <code>true</code> if this factory creates a {@link SentenceConceptDataset},
	 * 	<code>false</code>  if this factory creates a {@link ReviewConceptDataset}.
	 */
	public boolean isSentenceBased() {
		return this.sentenceBased;
	}

	@Override
	protected Set<Integer> getHiddenColumns() {
		return hiddenColumns;
	}

	@Override
	protected Map<Integer, Integer> getMinColumnSize() {
		return minColumnSize;
	}

	@Override
	protected MyAbstractTableModel<Concept> createEmptyTableModel() {
		return new ConceptTableModel();
	}

	@Override
	protected List<Concept> getAvailableData() {
		// Concepts are always read from the complete review dataset; sentenceBased only selects
		// the dataset class in createDataset.
		if( db == null )
			return null;
		else
			return db.getConceptsFromDataset( new ReviewCompleteDataset(db).getJsonDataset(),
					false, true, Integer.MAX_VALUE );
	}

	@Override
	protected Dataset createDataset(Concept data) {
		// The name and type of the selected concept together identify the new dataset.
		if( db == null || data == null )
			return null;
		else
			return isSentenceBased() ? new SentenceConceptDataset( db, data.getName(), data.getType() )
					: new ReviewConceptDataset( db, data.getName(), data.getType() );
	}

	@Override
	protected String getDataName(boolean plural) {
		if( plural )
			return "Concepts";
		else
			return "Concept";
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles its own controls first; the type boxes below only trigger a
		// rebuild of the combined filter.
		super.actionPerformed(e);
		
		Object src = e.getSource();
		if( src == this.showPro )
			applyDataFilter();
		else if( src == this.showCon )
			applyDataFilter();
		else if( src == this.showNeu )
			applyDataFilter();
	}
	
	@Override
	protected void applyDataFilter() {
		// Runs first so that the sorter's row filter read below is the one the base class just
		// installed, which is then ANDed with the type filter.
		super.applyDataFilter();
		
		List<RowFilter<MyAbstractTableModel<Concept>, Integer>> conceptFilters =
				new ArrayList<RowFilter<MyAbstractTableModel<Concept>, Integer>>();
		List<RowFilter<MyAbstractTableModel<Concept>, Integer>> combineFilters =
				new ArrayList<RowFilter<MyAbstractTableModel<Concept>, Integer>>();
		TableRowSorter<MyAbstractTableModel<Concept>> sorter = super.getTableSorter();
		
		// create a filter over the concept-types
		final int columnType = 1;
		if( showPro.isSelected() )
			conceptFilters.add( RowFilter.regexFilter("PRO", columnType) );
		if( showCon.isSelected() )
			conceptFilters.add( RowFilter.regexFilter("CONTRA", columnType) );
		if( showNeu.isSelected() )
			conceptFilters.add( RowFilter.regexFilter("NEUTRAL", columnType) );
		// With no box checked the list is empty, and an OR over no filters accepts no row, so the
		// table shows nothing.
		RowFilter<MyAbstractTableModel<Concept>, Integer> types = RowFilter.orFilter( conceptFilters );
		
		// get the text filter
		@SuppressWarnings("unchecked")
		RowFilter<MyAbstractTableModel<Concept>, Integer> texts = (RowFilter<MyAbstractTableModel<Concept>, Integer>) sorter.getRowFilter();
		
		// and combine all filter
		combineFilters.add( types );
		// Without a text filter, the type filter alone applies.
		if( texts != null ) combineFilters.add( texts );
		sorter.setRowFilter( RowFilter.andFilter( combineFilters ) );
	}
}
