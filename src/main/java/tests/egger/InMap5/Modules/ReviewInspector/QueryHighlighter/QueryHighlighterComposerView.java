/*
 * Builds the input row for new highlight queries: a text field, a colour picker seeded with ten
 * preset colours, and a help button that opens a pop-over with usage text. Pressing Enter with
 * non-blank text creates a query model that carries the picker's colour as an eight-digit hex
 * string. It then adds that model to the shared collection model, moves the picker to the next
 * preset and clears the field.
 */
package tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.controlsfx.control.PopOver;

public class QueryHighlighterComposerView extends HBox {

	ObservableList<Color> defaultColors = FXCollections.observableArrayList();
	/**
	 * Index of the next preset colour. The constructor uses 0 and leaves it at 1, and each added
	 * query advances it by one.
	 */
	int highlightIndex = 0; 
	
	public QueryHighlighterComposerView(HighlightQueryCollectionModel queryModel){
		
		defaultColors.add(Color.web("#96BF1F"));
		defaultColors.add(Color.web("#E32218"));
		defaultColors.add(Color.web("#FBB03B"));
		defaultColors.add(Color.web("#4B565E"));
		defaultColors.add(Color.GOLD);
		defaultColors.add(Color.GREEN);
		defaultColors.add(Color.RED);
		defaultColors.add(new Color(0.15,0.6,0.30,0.6));
		defaultColors.add(new Color(0.5,0.2,0.3,0.6));
		defaultColors.add(Color.GRAY);
		
		final ColorPicker cp = new ColorPicker();
		cp.setStyle("-fx-color-label-visible: false ;");
		cp.getCustomColors().addAll(defaultColors);
		cp.setValue(defaultColors.get(highlightIndex++));

		final TextField tfHighlight = new TextField();
		final Button btnHelp = GlyphsDude.createIconButton(FontAwesomeIcon.QUESTION_CIRCLE);
		this.getChildren().addAll(tfHighlight,cp,btnHelp);

		
		/* Pop over */
		final PopOver po = new PopOver();
		po.setHeaderAlwaysVisible(true);
		po.setTitle("Compose Text Highlights");
		po.setDetachable(true);
		po.setArrowLocation(PopOver.ArrowLocation.TOP_RIGHT);
		
		
		BorderPane popoverPane = new BorderPane();
		final WebView webView = new WebView();
		final WebEngine engine = webView.getEngine();
		engine.loadContent("<p>Type text to highlight and hit return</p> <p>.. use regular expressions to create complex highlights.. e.g. type myquery.* to highlight every phrase that starts with 'myquery'</p>");
		webView.setContextMenuEnabled(false);
		webView.setPrefWidth(400);
		webView.setPrefHeight(200);
		
		
		popoverPane.setPadding(new Insets(5));
		popoverPane.setCenter(webView);		
		po.setContentNode(popoverPane);


		btnHelp.setOnMouseClicked(e ->{
			
			System.out.println("show");
			po.show(btnHelp);
			
		} );
		
		tfHighlight.setPromptText(".. Highlight Text");
		// The picker and the help button take the text field's height so the row lines up.
		cp.prefHeightProperty().bind(tfHighlight.heightProperty());
		btnHelp.prefHeightProperty().bind(tfHighlight.heightProperty());
		
		
		
		
		tfHighlight.setOnAction(e ->{
			
			String hlQuery = tfHighlight.getText();

			// Null, empty or whitespace-only input adds nothing and leaves the picker colour
			// unchanged.
			if(hlQuery == null || hlQuery.trim() == "" || hlQuery.trim().length() <= 0 )
				return;

			// RRGGBBAA, zero-padded so leading zero components are kept
			String backgroundHexValue = String.format("#%08x", cp.getValue().hashCode());
			
			// For example, Color.web("#96BF1F") at full opacity formats here as "#96bf1fff", which
			// HighlightQueryView puts into its CSS gradient.
			String hlColor = backgroundHexValue;
			HighlightQueryModel hl = new HighlightQueryModel(hlQuery,hlColor);
			
			// create new and change pick
			queryModel.addQuery(hl);
			// Cycles through the ten presets: after query n the picker shows preset n % 10, so
			// after the tenth query it returns to preset 0.
			cp.setValue(defaultColors.get((highlightIndex++) % defaultColors.size()));
			
			// make new hex value
			backgroundHexValue = String.format("#%08x", cp.getValue().hashCode());
			tfHighlight.setText("");
			
			
		});

	}
	
	
}
