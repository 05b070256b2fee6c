/*
 * A StackPane that shows a Font Awesome glyph, with an optional circle of radius 10 behind it, for
 * use as an icon button.
 */
package tests.egger.InMap5.Helper;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

public class AwesomeButton extends StackPane {
    public AwesomeButton(FontAwesomeIcon icon, boolean showCircle) {
        // The circle is added before the glyph so that the glyph draws on top of it.
        if (showCircle) {
            Circle circle = new Circle(10);
            circle.getStyleClass().add("awesome-circle-button");
            getChildren().add(circle);
        }
        Text text = GlyphsDude.createIcon(icon);
        text.getStyleClass().add("icon-highlight");
        getChildren().add(text);
    }
}
