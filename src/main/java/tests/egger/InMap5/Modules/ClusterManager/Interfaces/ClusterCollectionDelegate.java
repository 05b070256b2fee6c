/*
 * Lets a collection of clusters be listed and have a cluster deleted.
 */
package tests.egger.InMap5.Modules.ClusterManager.Interfaces;

import javafx.collections.ObservableList;

import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;

public interface ClusterCollectionDelegate {
    boolean deleteCluster(ClusterModel cluster);
    ObservableList<ClusterModel> getClusters();
}
