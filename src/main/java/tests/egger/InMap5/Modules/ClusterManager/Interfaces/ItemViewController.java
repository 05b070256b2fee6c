/*
 * The view-side handle for one clusterable item, exposing its node, selection, highlight, busy
 * state, match score and query through observable properties.
 */
package tests.egger.InMap5.Modules.ClusterManager.Interfaces;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;

import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;

public interface ItemViewController {

    SimpleBooleanProperty selectedProperty();

    boolean isSelected();

    void setSelected(boolean value);

    ClusterableItemModel getModel();

    int getStrength();

    String getDisplayName();

    String toString();

    void setHighlighted(boolean b);

    /**
     * Shows the membership label depending on the given count of selected items.
     */
    void showClusterMembershipsLabelWhen(int nSelected);

    Node getView();

    void setContextMenu(ContextMenu menu);

    List<ItemViewController> getClusterableSubItems();

    boolean isWrapperItem();

    SimpleFloatProperty matchScoreProperty();

    float getMatchScore();

    void setMatchScore(float matchScore);

    QueryModel getQuery();

    void setQuery(QueryModel filterQuery);

    void setBusy(boolean isBusy);

    SimpleBooleanProperty busyProperty();
}
