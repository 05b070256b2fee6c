/*
 * Represents one cluster: an observable list of member items plus JavaFX properties for name,
 * strength, normalized strength, a stale-metrics flag and a busy flag. Member changes are applied
 * to the local list and to each item's membership first, and then sent to ClusterApi on a
 * background thread. If that call fails, the local change is rolled back in the failure handler.
 * Each server call sets busy until its task finishes. Cluster-wide actions such as delete and
 * listing the sibling clusters go through the delegate set by the owning collection.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterCollectionDelegate;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;

public class ClusterModel {
	private ObservableList<ClusterableItemModel> components;
	
	protected SimpleStringProperty displayName = new SimpleStringProperty();
	protected SimpleIntegerProperty strength = new SimpleIntegerProperty();
	protected SimpleDoubleProperty normStrength = new SimpleDoubleProperty();
	protected SimpleBooleanProperty metricsUpdateNeeded = new SimpleBooleanProperty(false);
	
	protected SimpleBooleanProperty busy = new SimpleBooleanProperty(false);
	
	/**
	 * Stays null until the owning collection calls setDelegate, which limits what getClusters and
	 * deleteCluster can do.
	 */
	private ClusterCollectionDelegate delegate = null;
	
	ClusterApi api;
	
	public ClusterModel( String displayName, int strength, double normStrength ) {
		this.components = FXCollections.observableArrayList();
		setDisplayName(displayName);
		setStrength(strength);
		setNormStrength(normStrength);
		
		api = ClusterApi.getInstance();
	}
	
	public void setDelegate(ClusterCollectionDelegate delegate) {
		this.delegate=delegate;
	}
	
	public ObservableList<ClusterModel> getClusters() {
		// Without a delegate an empty list is returned rather than null.
		if (delegate!=null) {
			return delegate.getClusters();
		} 
		return FXCollections.emptyObservableList() ;
	}
	
	//root call
	public boolean deleteCluster() {
		if (delegate!=null) {
			// The collection releases the members, removes the cluster on the server and drops it
			// from its list.
			return delegate.deleteCluster(this);
		} else {
			System.out.println("delegate is null");
		}
		return false;
    }
	
	public ObservableList<ClusterableItemModel> getComponents() {
		return components;
	}
	
	//releases all items by this cluster, leave items un-grouped
	public void releaseAllClusterMembers() {
		
		// Only clears each item's link to this cluster; the component list itself is left as it
		// is.
		for ( ClusterableItemModel c : getComponents()) {
			c.removeClusterMembership(this);
		}
	}
	
	private Task<ClusterModel> APIgetClusterStrength() {
		Task<ClusterModel> task = new Task<ClusterModel>() {
	        @Override
	        public ClusterModel call() {
	            return api.getClusterStrength(getDisplayName());
	        }
	    };    
	    return task;
	}
	
	public void updateStrength( boolean forceUpdate ) {
		// Without forceUpdate no server call is made; the cluster is just flagged stale for a
		// later bulk refresh by the collection.
		if ( forceUpdate ) {
			Task<ClusterModel> task=APIgetClusterStrength();
			
			task.setOnSucceeded(event -> {
				setBusy(false);
		    	try {
					ClusterModel clusterForStrength = task.get();
					setMetricsUpdateNeeded(false);
					// A null result from the server resets both strengths to zero.
					if ( clusterForStrength != null ) {
						setStrength(clusterForStrength.getStrength());
						setNormStrength(clusterForStrength.getNormStrength());
					} else {
						setStrength(0);
						setNormStrength(0.0);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	        });					
			
			// Failure keeps the cluster flagged stale so a later bulk refresh picks it up again.
			task.setOnFailed(event -> {
				setBusy(false);
				setMetricsUpdateNeeded(true);
				task.getException().printStackTrace();
			});
			
			setBusy(true);
		    new Thread(task).start();
		} else {
			System.out.println("disabled strength computation");
			setMetricsUpdateNeeded(true);
		}
	}
	
	public boolean hasComponent(ClusterableItemModel candidate ) {
		return components.contains(candidate);
	}

	public void addComponentItem(ClusterableItemModel item, boolean persist ) {
		addComponentItems( Collections.singletonList(item), persist);
	}
	
	private Task<Void> APIaddComponentItems(List<ClusterableItemModel> toAdd) {
		Task<Void> task = new Task<Void>() {
	        @Override
	        public Void call() {
	            api.addItemsToCluster( getDisplayName(), toAdd);
	            return null;
	        }
	    };    
	    return task;
	}	
	
	public void addComponentItems(List<ClusterableItemModel> items, boolean persist ) {
        List<ClusterableItemModel> temp = new LinkedList<>();
        
        for ( ClusterableItemModel i : items ) {
        	
	        // Wrapper items are replaced by their sub items, so only leaf items become members.
	        if (i.isWrapperItem() && i.getClusterableSubItems() != null ) {
	        	temp.addAll(i.getClusterableSubItems());
	        } else {
	        	temp.add(i);
	        }
	        
        }
        
        // Drops items already in the cluster, so re-adding a member neither duplicates it nor
        // triggers a server call.
        List<ClusterableItemModel> toAdd = temp.stream()
            .filter(item -> !hasComponent(item))
            .collect(Collectors.toList());
		
		if ( toAdd.size()>0 ) {
			toAdd.forEach( c -> {
				// The local change happens before the server call, so the UI shows it at once.
				c.addClusterMembership(this);
				synchronized (components) {
					components.add( c );
				}
			} );
			
			if (persist) {
				Task<Void> task=APIaddComponentItems(toAdd);
				setBusy(true);
				task.setOnFailed(event -> {
					setBusy(false);
					task.getException().printStackTrace();
					// On failure the optimistic additions are undone in the model and in each
					// item's membership.
					toAdd.forEach( c -> {
						synchronized (components) {
							components.remove( c );
						}
						c.removeClusterMembership(this);
					} );
				});
				task.setOnSucceeded(event -> {
					setBusy(false);
				});
				new Thread(task).start();
				// After a change the metrics are only flagged stale, not recomputed.
				updateStrength(false);
			}
		} else {
			System.err.println( getClass()+ " no members added: API Call not necessary" );
		}
	}
	
	private Task<Void> APIremoveComponentItems(List<ClusterableItemModel> toRemove) {
		Task<Void> task = new Task<Void>() {
	        @Override
	        public Void call() {
	            api.removeItemsFromCluster( getDisplayName(), toRemove );
	            return null;
	        }
	    };    
	    return task;
	}	
	
	public void removeComponentItem(ClusterableItemModel item, boolean persist) {
		removeComponentItems( Collections.singletonList(item), persist );
	}
	
	public void removeComponentItems( List<ClusterableItemModel> items,  boolean persist ) {
		
		//resolve wrapper items into their sub items
        List<ClusterableItemModel> temp = new LinkedList<>();
        
        for ( ClusterableItemModel i : items ) {
        	
	        if (i.isWrapperItem() && i.getClusterableSubItems() != null ) {
	        	temp.addAll(i.getClusterableSubItems());
	        } else {
	        	temp.add(i);
	        }
	        
        }		
        
        // Only current members are kept, so removing non-members is a logged no-op.
        List<ClusterableItemModel> toRemove = temp.stream()
                .filter(item ->  components.contains(item) )
                .collect(Collectors.toList());		
		
		
		if ( toRemove.size()>0 ) {
			for ( ClusterableItemModel p : toRemove ) {
				synchronized (components) {
					components.remove( p );
				}
				p.removeClusterMembership(this);
			}
			if ( persist ) {
				Task<Void> task=APIremoveComponentItems(toRemove);
				setBusy(true);
				task.setOnFailed(event -> {
					setBusy(false);
					task.getException().printStackTrace();
					// On failure the removed items are put back and their membership restored.
					toRemove.forEach( c -> {
						c.addClusterMembership(this);
						synchronized (components) {
							components.add( c );
						}
					} );
				});
				task.setOnSucceeded(event -> {
					setBusy(false);
				});
				new Thread(task).start();
				updateStrength(false);
			}
		} else {
			System.err.println( getClass()+ "FAILED REMOVE: selected items are not member of "+ this.getDisplayName()  );
		}
		
	}
	
	private Task<Void> APIrename(String newName) {
		Task<Void> task = new Task<Void>() {
	        @Override
	        public Void call() {
	            api.renameCluster( getDisplayName() , newName);
	            return null;
	        }
	    };    
	    return task;
	}	

	public boolean rename(String targetName, boolean persist) {
		
		// Strips leading and trailing whitespace, so "  A  " becomes "A".
		String newName = targetName.replaceAll("^\\s+|\\s+$", "");
		
		if ( newName == null || newName.trim().equals("") ) {
			return false;
		} else if ( newName.trim().equals(this.getDisplayName()) ) {
			// An unchanged name counts as success without any server call.
			return true;
		} else {
			if ( persist ) {
				Task<Void> task=APIrename(newName);
				setBusy(true);
				task.setOnFailed(event -> {
					setBusy(false);
					task.getException().printStackTrace();
				});
				task.setOnSucceeded(event -> {
					setBusy(false);
					// The local name changes only after the server confirms the rename.
					setDisplayName(newName);
			    });
			    new Thread(task).start();
			}
			// Returns true before the server answers, and without persist the display name stays
			// as it was.
			return true;
		}
	}
	
	//component properties
	public SimpleStringProperty displayNameProperty() {
        return this.displayName;
    }	
	
	public String getDisplayName() {
		return displayNameProperty().get();
	}
	
	public void setDisplayName(String displayName) {
		displayNameProperty().set(displayName);
	}
	
	
	
	//strength
	public SimpleIntegerProperty strengthProperty() {
        return this.strength;
    }	
	
	public int getStrength() {
		return strengthProperty().get();
	}
	
	public void setStrength(int strength) {
		strengthProperty().set(strength);
	}
	
	//norm strength
	public SimpleDoubleProperty normStrengthProperty() {
        return this.normStrength;
    }	
	
	public double getNormStrength() {
		return normStrengthProperty().get();
	}
	
	public void setNormStrength(double normStrength) {
		normStrengthProperty().set(normStrength);
	}	
	
	
	@Override
	public String toString() {
		// Gives "name, strength", for example "untitled cluster 1, 0".
		return getDisplayName()+", "+getStrength();
	}
	
	//autorefresh
	public SimpleBooleanProperty metricsUpdateNeededProperty() {
        return this.metricsUpdateNeeded;
    }	
	
	public boolean isMetricsUpdateNeeded() {
		return metricsUpdateNeededProperty().get();
	}
	
	public void setMetricsUpdateNeeded(boolean autorefresh) {
		metricsUpdateNeededProperty().set(autorefresh);
	}
	
	
	//busy
		public SimpleBooleanProperty busyProperty() {
	        return this.busy;
	    }	
		
		public boolean isBusy() {
			return busyProperty().get();
		}
		
		public void setBusy(boolean busy) {
			busyProperty().set(busy);
		}	
}
