/*
 * Lays out a settings form: a title on top and a column with a grouping choice, a numeric limit
 * field and an Apply button. Its controls are public fields, so the owner reads the selected
 * toggle and text and wires the button and cancel icon itself.
 */
package tests.egger.InMap5.Modules.ClusterManager.View;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.controlsfx.control.textfield.CustomTextField;

public class LoadSettingsView extends BorderPane {

    public RadioButton loadConcepts = new RadioButton("Concepts (default)");
    /**
     * Sharing this group keeps the two radio buttons mutually exclusive; nothing shown here
     * selects either one initially.
     */
    ToggleGroup loadTypeSettings = new ToggleGroup();
    public RadioButton loadPhrases = new RadioButton("Phrases");

    Label title = new Label("Load Settings");
    Label titleType = new Label("Group by:");
    Label titleTopN = new Label("Maximum number to load:");

    public Button okButton = new Button("Apply");
    public CustomTextField topNTextField = new CustomTextField();
    
    
    /**
     * Stays null until the constructor creates the icon and places it on the right side of the
     * limit field.
     */
    public Text cancelIcon = null;
    
    public LoadSettingsView() {

        cancelIcon = GlyphsDude.createIcon(FontAwesomeIcon.REMOVE);
        topNTextField.setRight(cancelIcon);
        
        BorderPane.setAlignment(title, Pos.CENTER);
        // The hand cursor signals that the icon is clickable; its click handler must be attached
        // by the owner.
        cancelIcon.setCursor(Cursor.HAND);
        
        loadConcepts.setToggleGroup(loadTypeSettings);
        loadPhrases.setToggleGroup(loadTypeSettings);

        // Children are stacked top to bottom in the order given here, 15 px apart.
        VBox holder = new VBox(titleType, loadConcepts, loadPhrases, titleTopN, topNTextField, okButton);
        holder.setSpacing(15);
        holder.setPadding(new Insets(8));
        title.setPadding(new Insets(0, 10, 10, 10));

        title.setStyle("-fx-font-weight:bold; -fx-font-size:14px");
        titleType.setStyle("-fx-font-weight:bold;");
        titleTopN.setStyle("-fx-font-weight:bold;");

        setPadding(new Insets(10));
        
        setCenter(holder);
        setTop(title);

    }
}
