/*
 * Shows a row of clickable icons that switch a phrase's sentiment to PRO, CONTRA or NEUTRAL
 * through the controller. Each click calls changeSentiment with that label, and the row is rebuilt
 * from the controller's type, both at construction and whenever that type changes.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Phrase;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import tests.egger.InMap5.Modules.ClusterManager.ViewController.PhraseViewController;

public class PhraseIconBarView extends HBox {

    Text lbDelete = GlyphsDude.createIcon(FontAwesomeIcon.TRASH, "20");
    Text lbToPro = GlyphsDude.createIcon(FontAwesomeIcon.ARROW_CIRCLE_UP, "20");
    Text lbToCon = GlyphsDude.createIcon(FontAwesomeIcon.ARROW_CIRCLE_DOWN, "20");
    Text lbToNeu = GlyphsDude.createIcon(FontAwesomeIcon.ARROW_CIRCLE_RIGHT, "20");

    PhraseViewController cm;

    public PhraseIconBarView(PhraseViewController cm) {
        this.cm = cm;

        lbDelete.getStyleClass().add("icon-gray");
        lbToPro.getStyleClass().add("icon-green");
        lbToCon.getStyleClass().add("icon-red");
        lbToNeu.getStyleClass().add("icon-orange");

        lbToPro.setOnMouseClicked(e -> {
            cm.changeSentiment("PRO");
        });
        lbToCon.setOnMouseClicked(e -> {
            cm.changeSentiment("CONTRA");
        });
        lbToNeu.setOnMouseClicked(e -> {
            cm.changeSentiment("NEUTRAL");
        });

        // The first call matches the icons to the type the controller already has, since the
        // listener below only fires on later changes.
        updateViz();
        cm.typeProperty().addListener(l -> {
            updateViz();
        });
    }

    public void updateViz() {
        // Show only the icons for switching to a sentiment other than the current one
        getChildren().setAll(lbToPro, lbToCon, lbToNeu);
        // Matching ignores case, so a type of "pro" hides the up arrow and leaves two icons; a
        // type matching none of the three leaves all three.
        if (cm.getType().equalsIgnoreCase("PRO")) {
            getChildren().remove(lbToPro);
        }
        if (cm.getType().equalsIgnoreCase("CONTRA")) {
            getChildren().remove(lbToCon);
        }
        if (cm.getType().equalsIgnoreCase("NEUTRAL")) {
            getChildren().remove(lbToNeu);
        }

    }

}
