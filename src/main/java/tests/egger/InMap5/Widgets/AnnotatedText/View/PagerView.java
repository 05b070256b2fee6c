/*
 * Horizontal pager bar with a progress spinner, back and forward buttons, and a "current / total"
 * label. setPagerModel connects these to a GenericPagerModel: the label and the spinner follow the
 * model's properties through bindings, and button clicks call the model's nextPage and prevPage.
 * Until a model is set, the label stays empty and the buttons do nothing.
 */
package tests.egger.InMap5.Widgets.AnnotatedText.View;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;

import tests.egger.InMap5.Helper.AwesomeButton;
import tests.egger.InMap5.Widgets.AnnotatedText.Model.GenericPagerModel;

public class PagerView extends HBox {

    Label lbPage;
    ProgressIndicator progress;
    AwesomeButton btnNextPage;
    AwesomeButton btnPrevPage;

    public PagerView(GenericPagerModel pagerModel) {
        this();
        setPagerModel(pagerModel);
    }

    /**
     * Builds the controls only. The spinner starts hidden until a model's loading flag controls
     * it.
     */
    public PagerView() {
        setSpacing(5);
        setPadding(new Insets(5));

        lbPage = new Label();
        progress = new ProgressIndicator();
        progress.setPrefHeight(25);

        lbPage.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");
        progress.setVisible(false);
        progress.setMouseTransparent(true);
        btnNextPage = new AwesomeButton(FontAwesomeIcon.FORWARD, false);
        btnPrevPage = new AwesomeButton(FontAwesomeIcon.BACKWARD, false);
        btnNextPage.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");
        btnPrevPage.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");


        setAlignment(Pos.CENTER);
        getChildren().addAll(progress, btnPrevPage, lbPage, btnNextPage);
    }

    /**
     * Calling this again rebinds the label and spinner and replaces the click handlers, so the
     * view can switch to another model.
     */
    public void setPagerModel(GenericPagerModel pagerModel) {
        // Shows, for example, "2 / 5" and updates whenever either property changes.
        lbPage.textProperty().bind(
                Bindings.concat("",
                        pagerModel.currentPageProperty(),
                        " / ",
                        pagerModel.totalPagesProperty())
        );

        progress.visibleProperty().bind(
                pagerModel.loadingProperty()
        );
        // While loading, the spinner receives mouse input; otherwise clicks pass through it.
        progress.mouseTransparentProperty().bind(
                pagerModel.loadingProperty().not()
        );


        // The boolean result is ignored, so a click on the last page has no visible effect.
        btnNextPage.setOnMouseClicked(e -> pagerModel.nextPage());

        btnPrevPage.setOnMouseClicked(e -> pagerModel.prevPage());
    }
}
