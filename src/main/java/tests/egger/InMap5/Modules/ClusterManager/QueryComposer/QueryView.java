/*
 * Renders a single query as a chip: a label with the query text, a small badge with the type, and
 * a hidden text field for editing. A double click swaps the label for the field. Enter or loss of
 * focus writes the text back through setQuery and swaps back. Label and badge dim to 0.2 opacity
 * while the model has no matches. In the complex view the close icon sets deleteMe, which an owner
 * can observe to remove the chip.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.When;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;

/**
 * A query filtering is composed of multiple queries (chips). The following
 * class defines the way these chips would look like.
 */
public class QueryView extends Group {

    /**
     * Only ever set to true here, by the close icon.
     */
    SimpleBooleanProperty deleteMe = new SimpleBooleanProperty(false);

    QueryModel model;

    public QueryView(QueryModel model) {
        // Defaults to the complex view, which has the close icon and the match count.
        this(model, true);
    }

    public QueryView(QueryModel model, boolean complexView) {
        this.model = model;
        Label lbQuery = new Label();
        Label lbType = new Label();
        TextField tfEditQuery = new TextField();

        // Shifts the badge left by half its width minus 2 and up by half of its height plus 5. For
        // example, a 60 by 20 badge moves to x -28 and y -12.5, so it overlaps the chip's top-left
        // corner.
        lbType.translateXProperty().bind(lbType.widthProperty().divide(2).subtract(2).multiply(-1));
        lbType.translateYProperty().bind(lbType.heightProperty().add(5).divide(2).multiply(-1));
        lbType.getStyleClass().add("tag-badge-small");
        tfEditQuery.setVisible(false);
        // Double lClick is used to edit a query
        lbQuery.setOnMouseClicked((MouseEvent e) -> {
            // Only a double click enters edit mode; single clicks are ignored.
            if (e.getClickCount() == 2) {
                tfEditQuery.setText(model.getQuery());
                // Sizes the field to the current text, so "pump" gives 4 columns.
                tfEditQuery.setPrefColumnCount(tfEditQuery.getText().length());
                tfEditQuery.setVisible(true);
                lbQuery.setVisible(false);
                tfEditQuery.selectAll();
                tfEditQuery.requestFocus();
            }
        });
        // When hitting enter, the edition stops
        tfEditQuery.setOnAction((ActionEvent e) -> {
            // Because setQuery ignores blank text, clearing the field and pressing Enter keeps the
            // old query, and the label shows it again.
            model.setQuery(tfEditQuery.getText());
            tfEditQuery.setVisible(false);
            lbQuery.setVisible(true);
        });
        // Losing focus commits the edit the same way as Enter, so clicking elsewhere does not
        // discard typed text.
        tfEditQuery.focusedProperty().addListener((observable) -> {
            if (!tfEditQuery.isFocused()) {
                model.setQuery(tfEditQuery.getText());
                tfEditQuery.setVisible(false);
                lbQuery.setVisible(true);
            }
        });
        lbQuery.getStyleClass().add("query-badge");
        lbQuery.setContentDisplay(ContentDisplay.RIGHT);
        Text lbClose = GlyphsDude.createIcon(FontAwesomeIcon.CLOSE);
        if (complexView) {
            lbQuery.setGraphic(lbClose);
            // Shows, for example, "Semantic (3)", and updates live as the match count changes.
            lbType.textProperty().bind(Bindings.concat(model.typeProperty(), " (", model.matchCountProperty().asString(), ")"));
        } else {
            lbType.textProperty().bind(model.typeProperty());
        }
        lbQuery.textProperty().bind(model.queryProperty());

        // The color is read once when the chip is built; a later setColor does not restyle the
        // badge.
        lbType.setStyle(
                "-fx-background-color: linear-gradient(to top, "
                + model.getColor()
                + ", derive("
                + model.getColor()
                + ", +60%));"
                + " -fx-text-fill: black;");
        // While hasMatched is false both nodes drop to 0.2 opacity; otherwise they are fully
        // opaque.
        DoubleBinding targetOpacity = (new When(model.hasMatchedProperty().not())).then(0.2).otherwise(1.0);
        lbQuery.opacityProperty().bind(targetOpacity);
        lbType.opacityProperty().bind(targetOpacity);

        // Later children draw on top, so the badge overlaps the label and the hidden field sits
        // beneath both.
        this.getChildren().add(tfEditQuery);
        this.getChildren().add(lbQuery);
        this.getChildren().add(lbType);
        // The icon exists in both views but is attached to the label only in the complex view, so
        // only there can it be clicked.
        lbClose.setOnMouseClicked(e -> {
            deleteMe.set(true);
        });
    }
}
