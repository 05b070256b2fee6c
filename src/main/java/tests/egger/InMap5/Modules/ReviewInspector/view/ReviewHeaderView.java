/*
 * Detailed header for one review, with the title and the date on top and the URL below. Labels are
 * bound to the model's properties. Clicking the URL copies the model's URL into urlTriggerd, which
 * other code can observe to act on the click. Because that property only reports a change when its
 * value changes, a second click on the same URL does not notify change listeners again.
 */
package tests.egger.InMap5.Modules.ReviewInspector.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;

public class ReviewHeaderView extends VBox {
    ReviewHeaderModel model;
    /**
     * Holds the URL of the last click and starts as null.
     */
    SimpleStringProperty urlTriggerd = new SimpleStringProperty();

    public ReviewHeaderView(ReviewHeaderModel model) {
        this.model = model;
        
        VBox leftVBox = new VBox();
        VBox rightVBox = new VBox();
        HBox topLine = new HBox();
        
        this.setPadding(new Insets(8));
        this.setSpacing(3);
        
        Label lbTitle = new Label();
        Label lbDate = new Label();
        Label lbUrl = new Label();
        lbUrl.setCursor(Cursor.HAND);
                
        leftVBox.getChildren().addAll(lbTitle);
        rightVBox.getChildren().addAll(lbDate);
        
        topLine.getChildren().addAll(leftVBox, rightVBox);
        HBox.setHgrow(leftVBox, Priority.ALWAYS);
        lbUrl.setStyle("-fx-text-fill: gray;");
        lbDate.setStyle("-fx-text-fill: gray; -fx-font-weight: bold");
        // Only the bottom border is visible, which draws a light gray line under the header.
        this.setStyle("-fx-border-color: transparent transparent lightgray transparent; -fx-border-insets: 15;");
        lbTitle.setStyle("-fx-font-size: 16px; -fx-font-weight: bold;");
        lbTitle.textProperty().bind(model.titleProperty());
        lbUrl.textProperty().bind(model.urlProperty());
        lbDate.textProperty().bind(model.dateProperty());

        getChildren().addAll(
                topLine,
                lbUrl);
        
        // The model's current URL is read at click time, so a later setUrl is picked up.
        lbUrl.setOnMouseClicked(event -> {
            setUrlTriggerd(model.getUrl());
        });
        
        // Uses the preferred-size minimum, so a long title cannot squeeze or cut off the date.
        lbDate.setMinWidth(Double.NEGATIVE_INFINITY);
    }

    public SimpleStringProperty urlTriggerdProperty() {
        return this.urlTriggerd;
    }
    
    public String getUrlTriggerd() {
        return this.urlTriggerdProperty().get();
    }
    
    public void setUrlTriggerd(final String urlTriggerd ) {
        this.urlTriggerdProperty().set(urlTriggerd);
    }
}
