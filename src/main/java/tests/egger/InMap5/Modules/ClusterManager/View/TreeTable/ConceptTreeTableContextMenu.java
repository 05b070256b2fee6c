/*
 * Context menu for the concept tree with two entries that open a new query tab in the parent
 * MainTabPane. One searches by similar meaning and one by similar spelling, each seeded with the
 * selected item's display name. Both entries are disabled while nothing is selected.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TreeTable;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.View.TabPane.MainTabPane;

public class ConceptTreeTableContextMenu extends ContextMenu{
    public ConceptTreeTableContextMenu(MainTabPane parentTabPane, TreeTableView<Object> treeView) {
        MenuItem miNewTabSimilarMeaning = new MenuItem("New Tab with Similar Meaning");
        MenuItem miNewTabSimilarSpelling = new MenuItem("New Tab with Similar Spelling");

        getItems().setAll(miNewTabSimilarMeaning, miNewTabSimilarSpelling);

        // Both bindings track the selected-items list, so the entries enable and disable as the
        // selection changes.
        miNewTabSimilarMeaning.disableProperty().bind(Bindings.isEmpty(treeView.getSelectionModel().getSelectedItems()));
        miNewTabSimilarSpelling.disableProperty().bind(Bindings.isEmpty(treeView.getSelectionModel().getSelectedItems()));


        miNewTabSimilarMeaning.setOnAction(a -> {
            // With multiple selection, only the selection model's single current item is used, not
            // the whole selection.
            TreeItem<Object> selectedItem = treeView.getSelectionModel().getSelectedItem();
            if(selectedItem != null) {
                Object item = selectedItem.getValue();
                String searchName = "";
                if( item instanceof ItemViewController ) {
                    ItemViewController toSearch = (ItemViewController) item;
                    searchName = toSearch.getDisplayName();
                }

                // Values that are not ItemViewController keep the empty name. For them, or for a
                // blank display name, only an error message is printed and no tab opens.
                if(searchName.trim().equals("") || searchName.trim().length() == 0) {
                    System.err.println("Searchname is empty! Abort! TODO: Show Errordialog");
                } else {
                    parentTabPane.addMeaningQueryTab(searchName);
                }
            }

        });

        // Same flow as the meaning entry, but opens a spelling query tab.
        miNewTabSimilarSpelling.setOnAction(a -> {
            TreeItem<Object> selectedItem = treeView.getSelectionModel().getSelectedItem();
            if(selectedItem != null) {
                Object item = selectedItem.getValue();
                String searchName = "";
                if( item instanceof ItemViewController ) {
                    ItemViewController toSearch = (ItemViewController) item;
                    searchName = toSearch.getDisplayName();
                }

                if(searchName.trim().equals("") || searchName.trim().length() == 0) {
                    System.err.println("Searchname is empty! Abort! TODO: Show Errordialog");
                } else {
                    parentTabPane.addSpellingQueryTab(searchName);
                }
            }

        });
    }
}
