/*
 * An item that can belong to clusters, tracks those memberships in an observable flag, and may
 * wrap further clusterable sub-items.
 */
package tests.egger.InMap5.Modules.ClusterManager.Interfaces;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Shared.ItemModelInterface;

public interface ClusterableItemModel extends ItemModelInterface {

    void addClusterMembership(ClusterModel cluster);
    void removeClusterMembership(ClusterModel cluster);

    String getIdentifierName();

    SimpleBooleanProperty hasClusterMembershipsProperty();
    boolean isHasClusterMemberships();

    List<ClusterableItemModel> getClusterableSubItems();

    boolean isWrapperItem();

    void setDelegate(ItemCollectionDelegate delegate);
}
