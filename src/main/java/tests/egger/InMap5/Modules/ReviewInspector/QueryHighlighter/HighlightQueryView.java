/*
 * Draws one highlight query as a coloured tag with a close icon and a small match-count badge, all
 * bound to its model. Double-clicking the tag swaps it for a text field, and pressing Enter or
 * leaving the field writes the text back through setQuery and shows the tag again. The close icon
 * only raises deleteMe and leaves removal to whoever listens. A Group does not lay out its
 * children, so all three nodes share one origin and overlap, with the badge drawn last.
 */
package tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.When;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

public class HighlightQueryView extends Group{

	SimpleBooleanProperty deleteMe = new SimpleBooleanProperty(false);
	HighlightQueryModel model;
	
	public HighlightQueryView(HighlightQueryModel model){
		
		this.model = model;
		
		Label lbQuery = new Label();
		Label lbMatchCount = new Label();
		TextField tfEditQuery = new TextField();
		
		
		// Moves the badge up and left by half its size minus 2 px, so it overlaps the tag's
		// corner. For example, a 20 px wide badge gets translateX of -8.
		lbMatchCount.translateXProperty().bind(lbMatchCount.widthProperty().divide(2).subtract(2).multiply(-1));
		lbMatchCount.translateYProperty().bind(lbMatchCount.heightProperty().divide(2).subtract(2).multiply(-1));
		lbMatchCount.getStyleClass().add("tag-badge-small");
		
		
		
		tfEditQuery.setVisible(false);
		
		lbQuery.setOnMouseClicked(e->{
			if(e.getClickCount()==2){
				tfEditQuery.setText(model.getQuery());
				tfEditQuery.setPrefColumnCount(tfEditQuery.getText().length());
				tfEditQuery.setVisible(true);
				lbQuery.setVisible(false);
				tfEditQuery.selectAll();
				tfEditQuery.requestFocus();
			}
		});
		
		tfEditQuery.setOnAction(e ->{
			model.setQuery(tfEditQuery.getText());
			tfEditQuery.setVisible(false);
			lbQuery.setVisible(true);
		});

		// Losing focus commits the edit just as Enter does, so clicking elsewhere keeps it. Blank
		// text is dropped by setQuery.
		tfEditQuery.focusedProperty().addListener(l ->{
			if(!tfEditQuery.isFocused()){
				model.setQuery(tfEditQuery.getText());
				tfEditQuery.setVisible(false);
				lbQuery.setVisible(true);
			}
		});
		
		lbQuery.getStyleClass().add("reviewtagging-tag");
		
		
		lbQuery.setContentDisplay(ContentDisplay.RIGHT);
		
		
		Text lbClose = GlyphsDude.createIcon(FontAwesomeIcon.CLOSE);
		lbQuery.textProperty().bind(model.queryProperty());
		
		lbMatchCount.visibleProperty().bind(Bindings.when(model.hasMatchedProperty()).then(true).otherwise(false));
		lbMatchCount.textProperty().bind(model.matchCountProperty().asString());
		
		// The colour is read only once, here. The gradient runs from the model colour at the
		// bottom to a 60% lighter shade at the top.
		tfEditQuery.setStyle("-fx-background-color: linear-gradient(to top, "+ model.getColor()+  ", derive(" + model.getColor() + ", +60%)); -fx-text-fill: black;");
		lbQuery.setStyle("-fx-background-color: linear-gradient(to top, "+ model.getColor()+  ", derive(" + model.getColor() + ", +60%)); -fx-text-fill: black;");
		lbQuery.setGraphic(lbClose);
		
		// Queries without a match are dimmed to 20% opacity, and the badge is hidden in that same
		// case.
		DoubleBinding targetOpacity = new When(model.hasMatchedProperty().not()).then(0.2).otherwise(1.0);
		
		lbQuery.opacityProperty().bind(targetOpacity);
		
		getChildren().add(tfEditQuery);
		getChildren().add(lbQuery);
		getChildren().add(lbMatchCount);
		
		lbClose.setOnMouseClicked(e ->{
			deleteMe.set(true);
		});
	}
	
}
