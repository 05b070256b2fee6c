/*
 * Pager toolbar bound to a ReviewPagerModel. It has a back button, a "Page: x / y" label, a
 * forward button and a progress spinner. The buttons call prevPage and nextPage, and the bounds
 * checks in those methods decide whether a load actually starts.
 */
package tests.egger.InMap5.Modules.ReviewInspector.view;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;

import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewPagerModel;

public class ReviewPagerButtons extends HBox {
    public ReviewPagerButtons(ReviewPagerModel rpm) {
        this.setSpacing(5);
        this.setPadding(new Insets(5));
        
        Label lbActivePage = new Label();
        ProgressIndicator progress = new ProgressIndicator();
        progress.setPrefHeight(30);
        lbActivePage.setStyle("-fx-font-weight: bold;");
        // The binding produces text such as "Page: 2 / 5". Before any load it reads "Page: 0 / 0",
        // because both properties start at 0.
        lbActivePage.textProperty().bind(Bindings.concat("Page: ",
                rpm.currentPageProperty(), " / ",
                rpm.totalPagesProperty()));
        
        Button btnNextPage = GlyphsDude.createIconButton(
                FontAwesomeIcon.FORWARD, "");
        // Puts any text to the left of the forward icon. The text passed in is empty here.
        btnNextPage.setContentDisplay(ContentDisplay.RIGHT);
        Button btnPrevPage = GlyphsDude.createIconButton(
                FontAwesomeIcon.BACKWARD, "");

        this.setAlignment(Pos.CENTER);
        this.getChildren().addAll(btnPrevPage,
                lbActivePage,
                btnNextPage, progress);

        // The spinner is shown only while the model's loading flag is true.
        progress.visibleProperty().bind(rpm.loadingProperty());

        // Clicking on the last page does nothing, because nextPage refuses to go past totalPages.
        btnNextPage.setOnAction(event -> {
            rpm.nextPage();
        });
        
        btnPrevPage.setOnAction(e -> {
            rpm.prevPage();
        });
    }
}
