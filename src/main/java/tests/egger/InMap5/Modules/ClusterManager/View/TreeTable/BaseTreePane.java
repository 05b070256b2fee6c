/*
 * Assembles the cluster tree view. A ConceptTreeTableView fills the center and a
 * ConceptTreeTableContextMenu opens on it. A FilterComponent bound to the view's root item sits in
 * the padded bottom area. Item loading and the visible-count binding are passed straight through
 * to the view.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TreeTable;

import java.util.List;

import javafx.beans.binding.IntegerBinding;
import javafx.geometry.Insets;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.View.TabPane.MainTabPane;

public class BaseTreePane extends BorderPane {
    public ConceptTreeTableView<ItemViewController> treeView;

    MainTabPane parentTabPane;

    public BaseTreePane(MainTabPane parentTabPane, boolean showQueryColumns) {
        super();
        this.parentTabPane = parentTabPane;

        this.treeView = new ConceptTreeTableView<ItemViewController>(showQueryColumns);
        this.setCenter(treeView);

        ConceptTreeTableContextMenu cmCellMenu = new ConceptTreeTableContextMenu(parentTabPane, treeView);
        treeView.setContextMenu(cmCellMenu);

        // The filter acts on the view's root item, so only top-level rows are filtered.
        FilterComponent filter = new FilterComponent(treeView.getFilterTreeItem(), treeView);
        AnchorPane ap = new AnchorPane(filter);
        AnchorPane.setTopAnchor(filter, 5d);
        AnchorPane.setLeftAnchor(filter, 0d);

        ap.setPadding(new Insets(5d));
        setBottom(ap);

    }

    /**
     * Counts the top-level rows currently passing the filter, not expanded children.
     */
    public IntegerBinding noItemsProperty() {
        return treeView.noItemsProperty();
    }

    public void addItems(List<ItemViewController> metaConcepts, boolean replaceAll) {
        treeView.addItems(metaConcepts, replaceAll);
    }
}
