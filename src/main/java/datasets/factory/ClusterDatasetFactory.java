package datasets.factory;

import api.datasets.Dataset;

import datasets.review.ReviewClusterDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.sentence.SentenceClusterDataset;

import general.Concept;
import general.GenData;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tables.ConceptTableModel;
import tables.MyAbstractTableModel;

/**
 * Dataset factory for clusters.
 * 
 * For more information about how to create a Dataset factory, once shall refer
 * to the documentation of {@link DatasetFactory}.
 * 
 */
public class ClusterDatasetFactory extends ListDatasetFactory<Concept> {
	
	/**
	 * Columns that are hidden per default.
	 */
	private static final Set<Integer> hiddenColumns = new HashSet<Integer>(Arrays.asList(4, 3, 1));
	
	/**
	 * Columns that should have a minimal size.
	 * 
	 * Key column-number, value minimal column size.
	 */
	private static Map<Integer, Integer> minColumnSize = new HashMap<Integer, Integer>();
	static {
		// Static and mutable: this single map is returned to every cluster factory, so a change to
		// it affects all of them.
		minColumnSize.put(2, 75);
	}
	
	private final boolean sentenceBased;
	
	/**
	 * Creates a factory.
	 * 
	 * @param owner
	 * @param db
	 * @param sentenceBased
	 * 			<code>true</code> to create a factory for {@link SentenceClusterDataset}s,
	 * 			<code>false</code> to create a factory for {@link ReviewClusterDataset}s
	 */
	public ClusterDatasetFactory( Window owner, GenData db, boolean sentenceBased ) {
		super( owner, db, "Cluster Dataset Factory", 0, false );
		this.sentenceBased = sentenceBased;
	}
	
	/**
	 * Says whether this factory uses a sentence-based or review-based data set.
	 * @return
	 * 	return <code>true</code> if this factory creates a {@link SentenceClusterDataset},
	 * 	<code>false</code>  if this factory creates a {@link ReviewClusterDataset}.
	 */
	public boolean isSentenceBased() {
		return this.sentenceBased;
	}

	@Override
	protected Set<Integer> getHiddenColumns() {
		// The same static set is returned to every instance, so callers must not modify it.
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
		// Clusters are always listed from the complete review dataset; sentenceBased does not
		// change this list, only the dataset class built in createDataset.
		if( db == null )
			return null;
		else
			return db.getAllCluster( new ReviewCompleteDataset(db).getJsonDataset() );
	}

	@Override
	protected Dataset createDataset(Concept data) {
		// Only the cluster name is passed on; nothing else from the selected Concept reaches the
		// dataset.
		if( db == null || data == null )
			return null;
		else
			return isSentenceBased() ? new SentenceClusterDataset(db, data.getName())
					: new ReviewClusterDataset(db, data.getName());
	}

	@Override
	protected String getDataName(boolean plural) {
		// The same label is used for singular and plural.
		return "Cluster";
	}
}
