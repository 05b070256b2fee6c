/*
 * Picks review tags from the database's tag mapping, listed by descending total count and filtered
 * on model column 2; each chosen tag becomes a ReviewTagDataset built from its name. Because
 * distinctValues is false, the window offers AND or OR to combine several tags.
 */
package datasets.factory;

import api.datasets.Dataset;

import datasets.review.ReviewTagDataset;

import general.GenData;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tables.MyAbstractTableModel;
import tables.ReviewTagTableModel;

import tags.ReviewTag;

public class TagDatasetFactory extends ListDatasetFactory<ReviewTag> {
	
	/**
	 * Static, so it is ready when the superclass constructor asks for it.
	 */
	private static final Set<Integer> hiddenColumns = new HashSet<Integer>(Arrays.asList(new Integer[]{0, 1, 3}));
	
	private static Map<Integer, Integer> minColumnSize = new HashMap<Integer, Integer>();

	static {
	    minColumnSize.put(4, 50);	   
	}
	
	public TagDatasetFactory(Window owner, GenData db){
		super(owner, db, "Tag Dataset Factory", 2, false);		
	}
	

	@Override
	protected MyAbstractTableModel<ReviewTag> createEmptyTableModel() {
		return new ReviewTagTableModel();
	}
	
	
	@Override
	protected Set<Integer> getHiddenColumns(){
		return hiddenColumns;
	}
	
	@Override
	protected Map<Integer, Integer> getMinColumnSize(){
		return minColumnSize;
	}
	
	@Override
	protected List<ReviewTag> getAvailableData() {		
		if(db == null) return null;
		
		// The list returned by the database is sorted in place.
		List<ReviewTag> result = db.getReviewTagMapping();
		
		// Comparing o2 with o1 gives descending order, so counts 3, 10, 7 become 10, 7, 3; a null
		// entry counts as 0.
		Collections.sort(result, new Comparator<ReviewTag>() {
			public int compare(ReviewTag o1, ReviewTag o2) {
				return Integer.compare(o2 == null ? 0 :o2.getTotalCount(),
						o1 == null ? 0 : o1.getTotalCount());
			}
		});
		
		return result;
	}
	
	
	@Override
	protected Dataset createDataset(ReviewTag data) {		
		if(db == null || data == null) return null;
		
		// Only the tag's name reaches the dataset.
		return new ReviewTagDataset(db, data.getName());
	}


	@Override
	protected String getDataName(boolean plural) {
		if(plural)
			return "Tags";
		else
			return "Tag";
	}
}
