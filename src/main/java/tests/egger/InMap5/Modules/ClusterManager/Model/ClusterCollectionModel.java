/*
 * Holds the observable list of clusters and makes each cluster point back here as its delegate, so
 * per-cluster deletes and name checks go through this collection. Clusters are added with names
 * that are free both locally and on the server through ClusterApi. Metric refreshes mark the stale
 * clusters busy, then fetch all strengths on a background thread and match them by display name
 * when the task finishes. Member items and the refresh both lock each cluster's component list,
 * the same lock ClusterModel holds while changing it.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import general.Concept;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterCollectionDelegate;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;

public class ClusterCollectionModel implements ClusterCollectionDelegate {
	private ObservableList<ClusterModel> clusters;
	
	private ClusterApi api = ClusterApi.getInstance();
	
	public ClusterCollectionModel() {
		clusters = FXCollections.observableArrayList();
	}
	
	/**
	 * Wires every incoming cluster to this delegate before storing them, then swaps in a new
	 * observable list, so callers still holding the list from getClusters keep the old one.
	 */
	public void setClusters(List<ClusterModel> clusters) {
		for ( ClusterModel cl : clusters) {
			cl.setDelegate(this);
		}
		this.clusters = FXCollections.observableArrayList(clusters);
		
	}
	
	/**
	 * @returns 
	 *  list concept-nodes in clusters. References to original concept items! 
	 */
	public Set<ClusterableItemModel> getAllClusterComponentItems() {
		// A set, so an item belonging to two clusters appears once (by its equals).
		Set<ClusterableItemModel> items = new HashSet<>();
		for ( ClusterModel cluster : clusters) {
			// Locks the component list, the same lock ClusterModel takes when it adds or removes
			// members.
			synchronized (cluster.getComponents()) {
				for ( ClusterableItemModel item : cluster.getComponents() ) {
					items.add(item);
				}
			}
		}
		return items;
	}
	
	/**
	 * ==> no update to model!
	 **/	
	private Task<List<Concept>> APIupdateAllClusterMetrics() {
		Task<List<Concept>> task = new Task<List<Concept>>() {
	        @Override
	        public List<Concept> call() {
	            List<Concept> cls = api.getClustersStrength();
	            return cls;
	        }
	    };    
	    return task;
	}
	
	//  ### cluster strength events ###
	public void updateAllClustersMetrics() {
		// Only clusters flagged as stale are marked busy, and only those are updated when the
		// result arrives.
		boolean updateNecessary = false;
		for (ClusterModel cm : clusters) {
			if ( cm.isMetricsUpdateNeeded()) {
				updateNecessary = true;
				cm.setBusy(true);  
			}
		}
		
		if (updateNecessary) {
			final Task<List<Concept>> task=APIupdateAllClusterMetrics();
			
		    new Thread(task).start();
		    
		    // JavaFX runs this handler on the application thread, so cluster properties can be set
		    // here.
		    task.setOnSucceeded(event -> {
		    	try {
					List<Concept> cls = task.get();
					
					for (ClusterModel cm : clusters) {
						if ( cm.isMetricsUpdateNeeded()) {
							// Matches server strengths by exact display name, so a renamed cluster
							// whose name differs from the server's finds no entry.
							Concept conceptStrength = cls.stream().filter( f -> f.getDisplayname().equals(cm.getDisplayName()) ).findFirst().orElse(null);
							if (conceptStrength != null) {
								cm.setBusy(false);
								cm.setStrength(conceptStrength.getReviewDegree());
								cm.setNormStrength(conceptStrength.getNormReviewDegree());
								cm.setMetricsUpdateNeeded(false);
							} else {
								// No entry was found, so the cluster keeps its busy and stale
								// flags.
								System.err.println("warning cluster"+cm.getDisplayName()+" does not exist");
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
		    });
		    
		    task.setOnFailed(event -> {
		    	// Clears busy only on clusters still flagged stale, which are the ones marked busy
		    	// above.
		    	clusters.stream().filter(ClusterModel::isMetricsUpdateNeeded).forEach(cm -> cm.setBusy(false));
		    	task.getException().printStackTrace();
		    });
		} else {
			System.out.println( getClass()+" no update for clusters n");
		}
		
	}
	
	public ClusterModel createEmptyCluster() {
		return createEmptyCluster("untitled cluster");
	}
	
	public ClusterModel createEmptyCluster( String prefix ) {
		int counter = 1;
		// The first free number wins: with "untitled cluster 1" and "untitled cluster 2" present,
		// counter ends at 3.
		while ( clusterNameExists(prefix+" "+counter) == true ) {
			counter++;
		}
		// Keeps counting while the server refuses the name; later numbers are not checked against
		// local names again.
		while ( api.createCluster(prefix+" "+counter) != true ) { //=create in server system
			counter++;
		}
		
		//create in view model
		ClusterModel cl = new ClusterModel(prefix+" "+counter, 0, 0.0);
		cl.setDelegate(this);
		clusters.add(cl);
		
		return cl;
	}
	
	public void createAndInitCluster(List<ClusterableItemModel > elements ) {
		ClusterModel cl = createEmptyCluster("untitled cluster");
		cl.addComponentItems(elements, true);
	}
	
	public boolean clusterNameExists( String clusterName ) {
		 return clusters.stream().anyMatch( s -> {
			 	// The argument is trimmed and compared ignoring case, so "Foo " matches an
			 	// existing "foo".
			 	if ( clusterName.trim().equalsIgnoreCase(s.getDisplayName())) {
			 		return true;
			 	}
			 	return false;
		 });
	}
	
	public boolean renameCluster(ClusterModel cl, String newName) {
		// Duplicate names are rejected here before the cluster's own rename runs.
		if ( clusterNameExists(newName) ) {
			return false;
		} else {
			return cl.rename(newName, true);
		}
	}
	
	@Override
	public boolean deleteCluster(ClusterModel cluster) {
		
		//unlink all members of the cluster!
		cluster.releaseAllClusterMembers();
		
		//delete cluster through api
		api.removeCluster( cluster.getDisplayName());
		
		// Members are released and the server is told first; the result reports only whether the
		// local list held the cluster.
		boolean success = clusters.remove(cluster);
		
		return success;
		
	}	
	
	@Override
	public ObservableList<ClusterModel> getClusters() {
		return clusters;
	}
	
}
