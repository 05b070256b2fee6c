/*
 * Compact list entry for one review header. The title and the date share a top line, with the
 * source and the teaser below them. Each label is bound to the model, so later changes to the
 * model show up without rebuilding the view.
 */
package tests.egger.InMap5.Modules.ReviewInspector.view;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;

public class ReviewHeaderItemView extends VBox {

    ReviewHeaderModel model;
    
    public ReviewHeaderItemView(ReviewHeaderModel model) {
        this.model = model;

        HBox topLine = new HBox();
        VBox leftVBox = new VBox();
        VBox rightVBox = new VBox();

        this.setPadding(new Insets(4));
        this.setSpacing(3);
        topLine.getChildren().addAll(leftVBox, rightVBox);
        // Only the left box grows, so the date is pushed to the right edge of the top line.
        HBox.setHgrow(leftVBox, Priority.ALWAYS);
        
        Label lbTitle = new Label();
        Label lbDate = new Label();
        Label lbUrl = new Label();
        Label lbTeaser = new Label();

        leftVBox.getChildren().addAll(lbTitle);
        rightVBox.getChildren().addAll(lbDate);
                
        this.getChildren().addAll(
             topLine,
             lbUrl,
             lbTeaser);
        
        lbTitle.setStyle("-fx-font-size: 14px; -fx-font-weight: bold;");
        lbDate.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-text-fill: gray;");
        lbTitle.textProperty().bind(model.titleProperty());
        // The label named lbUrl shows the source text, not the URL.
        lbUrl.textProperty().bind(model.sourceProperty());
        lbDate.textProperty().bind(model.dateProperty());
        lbTeaser.textProperty().bind(model.contentTeaserProperty());
        lbTeaser.setStyle("-fx-text-fill: gray;");

        this.setMinWidth(0);
        // With a minimum width of 0 and a preferred width of 1, the entry requests almost no width
        // of its own and takes whatever width the cell gives it, instead of growing to fit a long
        // title or teaser.
        this.setPrefWidth(1);
        
        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the date keeps its full width and is not
        // cut short when the title fills the line.
        lbDate.setMinWidth(Double.NEGATIVE_INFINITY);
    }
}
