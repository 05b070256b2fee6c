/*
 * Picks review sources shown in a SourceTableModel and filtered on column 0; each chosen source
 * becomes a ReviewSourceDataset built from its name, and several are always combined as a union.
 */
package datasets.factory;

import api.Source;
import api.datasets.Dataset;

import datasets.review.ReviewSourceDataset;

import general.GenData;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tables.MyAbstractTableModel;

import tools.sourceManager.SourceTableModel;

public class SourceDatasetFactory extends ListDatasetFactory<Source> {
	
	/**
	 * Static, so it is ready when the superclass constructor asks for it; model columns 0 and 1
	 * stay visible.
	 */
	private static final Set<Integer> hiddenColumns = new HashSet<Integer>(Arrays.asList(new Integer[]{5, 4, 7, 2, 3, 6}));
	/**
	 * Width caps keyed by model column, shared by every instance and read during the superclass
	 * constructor.
	 */
	private static Map<Integer, Integer> minColumnSize = new HashMap<Integer, Integer>();

	static {
	    minColumnSize.put(1, 100);
	    minColumnSize.put(6, 50);
	}
	
	public SourceDatasetFactory(Window owner, GenData db){
		super(owner, db, "Source Dataset Factory", 0, true);
	}
	
	protected Set<Integer> getHiddenColumns(){
		return hiddenColumns;
	}
	
	protected Map<Integer, Integer> getMinColumnSize(){
		return minColumnSize;
	}
	
	@Override
	protected MyAbstractTableModel<Source> createEmptyTableModel() {
		return new SourceTableModel();
	}
	
	
	@Override
	protected List<Source> getAvailableData() {		
		if(db == null) return null;
		return db.getSourcesFromReviews(); 
	}
	
	
	@Override
	protected Dataset createDataset(Source data) {		
		if(db == null || data == null) return null;
		
		// Only the source's name reaches the dataset.
		return new ReviewSourceDataset(db, data.getName());
	}


	@Override
	protected String getDataName(boolean plural) {
		if(plural)
			return "Sources";
		else
			return "Source";
	}
}
