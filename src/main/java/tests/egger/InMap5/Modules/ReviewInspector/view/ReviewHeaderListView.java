/*
 * List of review headers in which every cell draws a ReviewHeaderItemView for its item. When a new
 * items list is installed, a change listener is attached to it, so any removal from that list
 * scrolls the view back to the first row.
 */
package tests.egger.InMap5.Modules.ReviewInspector.view;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;

public class ReviewHeaderListView extends ListView<ReviewHeaderModel> {

    public ReviewHeaderListView() {
        super();

        this.setStyle("-fx-focus-color: transparent;");
        this.getStyleClass().add("scrollpane-medium");
        this.setCellFactory(new Callback<ListView<ReviewHeaderModel>, ListCell<ReviewHeaderModel>>() {
            @Override
            public ListCell<ReviewHeaderModel> call(ListView<ReviewHeaderModel> headerList) {
                return new ReviewHeaderListCell();
            }
        });
        
        // Single-argument lambda, so this is an invalidation listener on the items property. It
        // only covers lists passed in after construction, and a listener is added to each new list
        // that is set.
        this.itemsProperty().addListener(c -> {
            if(c != null) {
                ((ObservableList) this.itemsProperty().get()).addListener(
                        (ListChangeListener) change -> {
                    // A single change can carry several sub-changes. One removal is enough to
                    // scroll, for example the clear that ReviewPagerModel runs before adding a new
                    // page.
                    while (change.next()) {
                        if (change.wasRemoved()) {
                            this.scrollTo(0);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Builds a new item view on each update instead of rebinding an existing one.
     */
    static class ReviewHeaderListCell extends ListCell<ReviewHeaderModel> {
        @Override
        public void updateItem(ReviewHeaderModel item, boolean empty) {
            super.updateItem(item, empty);

            if (item != null) {
                ReviewHeaderItemView rh = new ReviewHeaderItemView(item);
                // The view ignores the mouse, so clicks reach the cell and selection works.
                rh.setMouseTransparent(true);
                setGraphic(rh);
            } else {
                // Recycled cells that become empty drop their old graphic, so they show no stale
                // entry.
                setGraphic(null);
            }
        }
    }   
}
