/*
 * Holds one page of results built off the UI thread, with the review count and the reviews and
 * headers in matching order, until ReviewPagerModel's success handler copies them into its own
 * lists.
 */
package tests.egger.InMap5.Modules.ReviewInspector.model;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

class PageData {
    int totalNoReviews;
    public ObservableList<ReviewModel> reviews;
    public ObservableList<ReviewHeaderModel> headers;
    final ReviewPagerModel owner;
    
    PageData(ReviewPagerModel owner) {
        this.owner = owner;
        
        this.reviews = FXCollections.observableArrayList();
        this.headers = FXCollections.observableArrayList();
    }
}
