/*
 * A closable tab that pairs a query editor with a tree of results. It creates a
 * QueryCollectionModel and hands it to the item collection controller. The composer and collection
 * views sit above the tree and edit that same model. The tab title is bound to the model's
 * description, and the header badge to the tree's item count. Each list change from the controller
 * refills the tree with the whole list. An optional initial query is added last, after every view
 * and the controller hold the model.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TabPane;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryCollectionModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryCollectionView;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryComposerView;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.View.TreeTable.BaseTreePane;
import tests.egger.InMap5.Modules.ClusterManager.View.TreeTable.ConceptTreeTableContextMenu;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ItemCollectionViewController;

public class QueryTab extends Tab {
    /*
     * This class represents a single custom, search query tab within the tab pane.
     * It contains and controls both all user interface elements relevant for editing the actual query as well as
     * the resulting clusters+concepts that are returned after processing a search.
     */

    private final BorderPane bpBase = new BorderPane();
    private final ItemCollectionViewController controller;
    /**
     * One query model is shared by the controller, both query views and the "Add Similar Meaning"
     * action.
     */
    private final QueryCollectionModel queryCollectionModel = new QueryCollectionModel();
    private final ProgressIndicator progress = new ProgressIndicator();
    private final Label lbResults = new Label();
    private final BaseTreePane ctree;


    /**
     * Opens the tab with no starting query.
     */
    public QueryTab(ItemCollectionViewController controller, MainTabPane parentTabPane) {
        this(controller, null, parentTabPane);
    }

    public QueryTab(ItemCollectionViewController controller, QueryModel initialQuery, MainTabPane parentTabPane) {
        this.controller = controller;
        this.setContent(this.bpBase);
        // true is passed as the second argument, where BaseTab passes false.
        this.ctree = new BaseTreePane(parentTabPane, true);
        // As in BaseTab, the full list is passed once per sub-change, with true.
        controller.getItems().addListener((ListChangeListener) change -> {
            while (change.next()) {
                this.ctree.addItems(controller.getItems(), true);
            }
        });
        // Replaces the label's first style class, which is "label" on a new Label.
        this.lbResults.getStyleClass().set(0, "tag-badge-small");
        // The badge shows the tree's noItems value as text.
        this.lbResults.textProperty().bind(ctree.noItemsProperty().asString());
        this.setGraphic(lbResults);
        this.bpBase.setCenter(ctree);
        // The controller receives the model before the views are built and before any initial
        // query is added.
        this.controller.setQueryCollection(this.queryCollectionModel);
        QueryComposerView queryComposerView = new QueryComposerView(queryCollectionModel);
        QueryCollectionView queryView = new QueryCollectionView(queryCollectionModel);
        queryView.setPadding(new Insets(5));
        queryComposerView.setPadding(new Insets(5));
        progress.setMaxWidth(20);
        // The shared tree context menu, extended with one tab-specific entry below.
        ConceptTreeTableContextMenu cmCellMenu = new ConceptTreeTableContextMenu(parentTabPane, ctree.treeView);
        ctree.treeView.setContextMenu(cmCellMenu);
        MenuItem miAddSimilar = new MenuItem("Add Similar Meaning");

        cmCellMenu.getItems().add(miAddSimilar);
        // The tab text is bound, so it follows the query description and cannot be set directly.
        this.textProperty().bind(queryCollectionModel.queryDescriptionProperty());
        miAddSimilar.setOnAction(event -> {
            // With no selected row, the menu item does nothing.
            TreeItem selectedItem = ctree.treeView.getSelectionModel().getSelectedItem();
            if (selectedItem == null) {
                return;
            }
            Object item = selectedItem.getValue();
            String searchName = "";
            // Only rows whose value is an ItemViewController add a query; it goes into this tab's
            // own model, not a new tab, under the item's display name.
            if (item instanceof ItemViewController) {
                ItemViewController toSearch = (ItemViewController) item;
                searchName = toSearch.getDisplayName();
                queryCollectionModel.addQuery(new SemanticQueryModel(searchName, "#" + Integer.toHexString(Color.GOLD.hashCode()),"meaning"));
            }
        });
        VBox hbTop = new VBox();
        hbTop.getChildren().addAll(queryComposerView, queryView);
        bpBase.setTop(hbTop);
        // Added last so the views and controller already attached to the model see it.
        if (initialQuery != null) {
            this.queryCollectionModel.addQuery(initialQuery);
        }
    }


}
