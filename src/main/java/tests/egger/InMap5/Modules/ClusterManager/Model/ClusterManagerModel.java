/*
 * Builds the cluster-manager state from ClusterApi in one step: it loads all clusters with their
 * members, then either concepts or phrases as candidate items. Items that already belong to a
 * cluster replace the loaded items in that collection. All items are then grouped by identifier
 * name into meta concepts, and that grouped collection is the one the getters expose. initData
 * must run before the item getters, because the meta-concept collection is only created there.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;

//module for concept browsing + cluster management

public class ClusterManagerModel {
	
	private ClusterCollectionModel clusters;
	private ItemCollectionModel clusterableItems;
	private ItemCollectionModel metaconcepts;
	
	//serverSystem API interface!
	private ClusterApi api;
	
	public ClusterManagerModel() {
		clusters = new ClusterCollectionModel();
		clusterableItems = new ItemCollectionModel();
		
		api = ClusterApi.getInstance();
		
	}
	
	/**
	 * type 1 loads concepts, type 2 loads phrases, and any other value leaves the item collection
	 * unfilled; topN limits how many are fetched.
	 */
	public void initData( int type, int topN  ) {
		clusters.setClusters(api.getAllClusterWithComponents());
		
		if ( type == 1) {
			clusterableItems.setItems(api.getConcepts(1, topN));
			
		} else if ( type == 2) {
			clusterableItems.setItems(api.getPhrases(topN));
		}
		
		//cluster items have "priority" -> replace items with objectwrapper in itemcollection, with same name 
		clusterableItems.addOrReplace(clusters.getAllClusterComponentItems());
		
		metaconcepts = new ItemCollectionModel();
		metaconcepts.setItems( createMetaConceptsFromItems(clusterableItems.getItems()) );
		
	}
	
	
	/**
	 * Groups items that share an identifier name into one meta concept, in order of first
	 * appearance; two items named "bank" yield one MetaConceptModel holding both.
	 */
	private List<ClusterableItemModel> createMetaConceptsFromItems( Collection<ClusterableItemModel> items ) {
		Map<String, MetaConceptModel> nameLookup = new HashMap<>();
		List<ClusterableItemModel> metas = new LinkedList<>();
		
		for (ClusterableItemModel item : items) {
			if ( nameLookup.get(item.getIdentifierName()) == null ) {
				MetaConceptModel cm1 = new MetaConceptModel(item.getIdentifierName());
				cm1.addItem(item, true);
				nameLookup.put(item.getIdentifierName(), cm1);
				metas.add(cm1);
			} else {
				MetaConceptModel cm1 = nameLookup.get(item.getIdentifierName());
				cm1.addItem(item, true);
			}
		}
		
		
		return metas;
	}
	
	
	public void filterToTopNMetaConcepts(int n) {
		metaconcepts.filterByTopN(n);
	}
	
	public ClusterCollectionModel getClusterCollection() {
		return clusters;
	}
	
	public ItemCollectionModel getItemCollection() {
		return metaconcepts;
	}
	
	/**
	 * Size of the unfiltered source items, as opposed to the filtered size below.
	 */
	public IntegerBinding getItemSourceCollectionSizeProperty() {
		return metaconcepts.sourceItemsSize();
	}
	
	public IntegerBinding getItemFilteredCollectionSizeProperty() {
		return Bindings.size(metaconcepts.getItems());
	}	
	
	public void updateAllClustersStrength() {
		clusters.updateAllClustersMetrics();
	}	
	
}
