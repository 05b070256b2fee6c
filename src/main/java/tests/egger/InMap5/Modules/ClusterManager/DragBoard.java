/*
 * Static selection state shared by any code in the JVM: an observable list of selected items and a
 * property for a single selected item.
 */
package tests.egger.InMap5.Modules.ClusterManager;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;

public class DragBoard {

    /**
     * A single list shared across all callers; listeners attached here see every change from
     * anywhere.
     */
    private static final ObservableList<ClusterableItemModel> selectedItems = FXCollections.observableArrayList();
    private static final ObjectProperty<ClusterableItemModel> selectedItem = new SimpleObjectProperty<>();

    public static ObservableList<ClusterableItemModel> getSelectedItems() {
        return selectedItems;
    }

    public static ObjectProperty<ClusterableItemModel> getSelectedItem() {
        return selectedItem;
    }
}
