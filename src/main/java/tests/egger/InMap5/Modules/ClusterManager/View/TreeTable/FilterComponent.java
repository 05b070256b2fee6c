/*
 * Text field that filters the tree's top-level rows by display name when Enter is pressed. A clear
 * icon shows only while text is present and removes the filter. Filtering sets a predicate on the
 * root ConceptTreeItem's filtered children, which the root then copies into its visible children.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TreeTable;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.scene.Cursor;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.controlsfx.control.textfield.CustomTextField;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

public class FilterComponent extends HBox {

    CustomTextField tfIncremental;
    ConceptTreeItem rootNode;
    TreeTableView<Object> treeView;

    public FilterComponent(ConceptTreeItem rootNode, TreeTableView<Object> treeView) {
        this.rootNode = rootNode;
        this.treeView = treeView;

        tfIncremental = new CustomTextField();

        Text searchIcon = GlyphsDude.createIcon(FontAwesomeIcon.FILTER);
        Text clearIcon = GlyphsDude.createIcon(FontAwesomeIcon.CLOSE);

        tfIncremental.setLeft(searchIcon);
        tfIncremental.setRight(clearIcon);
        clearIcon.setCursor(Cursor.HAND);

        tfIncremental.setPromptText("... filter results");

        getChildren().addAll(tfIncremental);

        clearIcon.visibleProperty().bind(tfIncremental.textProperty().length().greaterThan(0));

        clearIcon.setOnMouseClicked(e -> {
            tfIncremental.setText("");
            // A null predicate lets every item through again.
            rootNode.getFilteredChildren().setPredicate(null);
        });

        tfIncremental.setOnKeyReleased(e -> {
            if(e.getCode() == KeyCode.ENTER) {
                tfIncremental.requestFocus();
                // Selecting the text lets the next typed filter replace it at once.
                tfIncremental.selectAll();
                applyFilter();
            }
        });
    }

    public void applyFilter() {
        treeView.getSelectionModel().clearSelection();

        // The text is captured when the filter is applied, so typing alone changes nothing until
        // Enter is pressed again.
        final String text = tfIncremental.getText();
        rootNode.getFilteredChildren().setPredicate(cp -> {
            if(text.equals("") || text.trim().equals("") || text == null)
                return true;
                // Matching is a case-insensitive substring test, so "clu" matches "Cluster A";
                // items that are not controllers are hidden whenever the text is not blank.
                if(cp.getValue() instanceof ItemViewController) {
                    ItemViewController cCand = (ItemViewController)cp.getValue();
                    if(cCand.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                        return true;
                    }
                }
                return false;
        });
    }
}
