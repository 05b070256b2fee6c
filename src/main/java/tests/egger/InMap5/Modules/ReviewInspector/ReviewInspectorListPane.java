/*
 * Assembles the review inspector screen: a dataset tree, a paged list of review headers, and a
 * pane with the selected review's header, its rich text and an embedded browser. A
 * ReviewPagerModel drives the list. Choosing a tree node points the pager at the new dataset and
 * pages forward, and selecting a header fills the review pane. The top bar holds a toggle for the
 * tree, and the right side holds the query composer and tag row, which share one query collection
 * model with the rich-text view. createSwingPanel wraps the whole pane for Swing hosts.
 */
package tests.egger.InMap5.Modules.ReviewInspector;

import api.datasets.Dataset;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import general.GenData;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryCollectionModel;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryCollectionView;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.QueryHighlighterComposerView;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewPagerModel;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewHeaderListView;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewHeaderView;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewPagerButtons;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewRichTextView;
import tests.egger.InMap5.Widgets.DatasetTreePane.DatasetTreePane;

public class ReviewInspectorListPane extends BorderPane{
	

		/**
		 * Initial review model shown in the rich-text view until a header is selected. Both fields
		 * are created before the constructor body runs, so the constructor can wire rtv.
		 */
		ReviewHeaderModel rt = new ReviewHeaderModel(1,"","","","",1);
		ReviewRichTextView rtv = new ReviewRichTextView(new ReviewModel(-1,"",rt));
	
	 	/**
	 	 * Returns null for a null dataset. The panel is returned at once while the scene is built
	 	 * later on the JavaFX thread, so the embedded JFXPanel stays empty until that runnable
	 	 * runs.
	 	 */
	 	public static JPanel createSwingPanel(final Dataset d,final GenData db) {
	 		if(d == null)
	 			return null;
	         
	     	final JPanel swingPanel = new JPanel();
			final JFXPanel fxPanel = new JFXPanel();
			swingPanel.setLayout(new BorderLayout());
		    swingPanel.add(fxPanel,BorderLayout.CENTER);
		    swingPanel.setSize(1280, 800);
		    swingPanel.setVisible(true);
	         // define user interface running on FX Application Thread
	         Platform.runLater(new Runnable() {
	             @Override
	             public void run() {
	                 
	 	            ReviewInspectorListPane rip = new ReviewInspectorListPane(db,d);
					Scene scene = new Scene(rip);
					scene.getStylesheets().add("base.css");
		            fxPanel.setScene(scene);
		            
		            System.out.println(System.getProperty("java.specification.version"));
		            System.out.println(System.getProperty("java.vendor"));
		            System.out.println(System.getProperty("java.vendor.url"));
		            System.out.println(System.getProperty("java.version"));

	             }
	         });
	         return swingPanel;
	    }
	 	
	 	
		public ReviewInspectorListPane(GenData db, final Dataset d) {
			
			
			
			ReviewPagerModel rPager = new ReviewPagerModel(db,d);
			
					
			/* Review Headers */
			ReviewHeaderListView headerList = new ReviewHeaderListView();
			// setItems uses the pager's headers list directly, so changes the pager makes to it
			// show in the list.
			headerList.setItems(rPager.headers);
			BorderPane leftSide = new BorderPane();
			leftSide.setCenter(headerList);
			
			/* Review Body */
			final BorderPane bpReviewPane = new BorderPane();
			final WebView webView = new WebView();
			final WebEngine engine = webView.getEngine();
			webView.setContextMenuEnabled(false);

			BorderPane outerLeftSide = new BorderPane();
			
			/* Dataset Tree*/
			DatasetTreePane dtp = new DatasetTreePane(d);
			outerLeftSide.setCenter(dtp);
			
			// The selected tree item's value is cast to Dataset. The pager is switched to it and
			// nextPage is called, the same call made once below at start-up.
			dtp.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
				Dataset newDataset = (Dataset) ((TreeItem)newItem).getValue();
				rPager.setDataset(db, newDataset);
				rPager.nextPage();
			});

			rPager.nextPage();
			
			
			BorderPane rightSide = new BorderPane();
			SplitPane reviewSplitPane = new SplitPane(bpReviewPane,webView);
			reviewSplitPane.setOrientation(Orientation.VERTICAL);
			// A divider at 1 gives the review pane full height and collapses the browser until a
			// header's URL is opened.
			reviewSplitPane.setDividerPositions(1);
			rightSide.setCenter(reviewSplitPane);
			
			SplitPane spHeaderXReview = new SplitPane(outerLeftSide,leftSide,rightSide);
			// Three columns: the tree takes 0–20% of the width, the header list 20–60% and the
			// review 60–100%.
			spHeaderXReview.setDividerPositions(0.2,0.6);
			setCenter(spHeaderXReview);
			
			HBox globalHeaderPane = new HBox(5);
			globalHeaderPane.setPadding(new Insets(5));
			setTop(globalHeaderPane);
			
			ToggleButton btnShowDatasets = new ToggleButton("Datasets");
			btnShowDatasets.setSelected(true);
			btnShowDatasets.setGraphic(GlyphsDude.createIcon(FontAwesomeIcon.COLUMNS));
			
			outerLeftSide.visibleProperty().bind(btnShowDatasets.selectedProperty());
			outerLeftSide.managedProperty().bind(btnShowDatasets.selectedProperty());
			
			// Visibility follows the toggle, and hiding the tree also unmanages it. When hidden,
			// the dividers move to 0 and 0.5 to split the remaining space evenly. Showing it again
			// restores 0.2 and 0.6.
			outerLeftSide.visibleProperty().addListener(l -> {
				
				// outerleftside become visible
				if(outerLeftSide.isVisible()){
					spHeaderXReview.setDividerPosition(0,0.2);
					spHeaderXReview.setDividerPosition(1,0.6);
				}
				else{
					spHeaderXReview.setDividerPosition(0,0);
					spHeaderXReview.setDividerPosition(1,0.5);
				}
			});
			
			globalHeaderPane.getChildren().addAll(btnShowDatasets);
			
			AnchorPane topPaneRightSide = new AnchorPane();
			topPaneRightSide.setPadding(new Insets(5));
			HighlightQueryCollectionModel queryModel = new HighlightQueryCollectionModel();
			QueryHighlighterComposerView queryComposer = new QueryHighlighterComposerView(queryModel);
			HighlightQueryCollectionView hbQueries = new HighlightQueryCollectionView(queryModel);
			topPaneRightSide.getChildren().addAll(queryComposer,hbQueries);
			// The rich-text view gets the same collection model as the composer and the tag row,
			// so all three see the same queries.
			rtv.setReviewMarkerCollection(queryModel);
			
			
			AnchorPane.setRightAnchor(queryComposer, 2.0);
			AnchorPane.setTopAnchor(queryComposer, 2.0);
			AnchorPane.setBottomAnchor(queryComposer, 2.0);
			
			/*
			 * Binding query collection width to the remaining pane width
			 */
			hbQueries.prefWidthProperty().bind(topPaneRightSide.widthProperty().subtract(queryComposer.widthProperty().add(20)));
			// The tag row's width, bound above, fills what the composer leaves minus 20 px. For
			// example, an 800 px pane with a 300 px composer gives 480 px.
			AnchorPane.setLeftAnchor(hbQueries, 2.0);
			AnchorPane.setTopAnchor(hbQueries, 2.0);
			AnchorPane.setBottomAnchor(hbQueries, 2.0);

			
			rightSide.setTop(topPaneRightSide);
			bpReviewPane.setCenter(rtv);
			
			
			ReviewPagerButtons rpButtons = new ReviewPagerButtons(rPager);
			leftSide.setBottom(rpButtons);
			
			Label lbVisibleResults = new Label(" 0 - 10 of (374)");
			lbVisibleResults.setStyle("-fx-font-size: 14px; -fx-text-fill: gray; -fx-font-weight: bold");
			// The first shown index is (currentPage - 1) * pageSize + 1. For example, page 3 with
			// size 10 gives "Reviews: 21 - ", followed by the pager's current maximum and its
			// total in brackets.
			lbVisibleResults.textProperty().bind(Bindings.concat("Reviews: ", rPager.currentPageProperty().subtract(1).multiply(rPager.pageSizeProperty()).add(1), " - ",rPager.currentMaxReviewProperty(), " (", rPager.totalNoReviewsProperty() , ")"));
			
			lbVisibleResults.setPadding(new Insets(5));
			
			ProgressIndicator pro = new ProgressIndicator();
			
			pro.visibleProperty().bind(rPager.loadingProperty());
			pro.setPrefHeight(25);
			AnchorPane listHeaderPane = new AnchorPane();
			listHeaderPane.getChildren().addAll(lbVisibleResults,pro);
			
			AnchorPane.setRightAnchor(lbVisibleResults, 5.0);
			
			leftSide.setTop(listHeaderPane);

			// Whenever loading turns false, the first header is selected and the list is focused,
			// so the arrow keys keep working after each page load.
			rPager.loadingProperty().addListener(l ->{
				if(!rPager.isLoading()){
					headerList.getSelectionModel().selectFirst();
					headerList.requestFocus();
				}
				
			});
			
			// Left and right always page. Down on the last row pages forward and up on the first
			// row pages back, instead of stopping at the list edge.
			headerList.setOnKeyPressed(k ->{
				if(k.getCode() == KeyCode.RIGHT){
					rPager.nextPage();
				}
				if(k.getCode() == KeyCode.LEFT){
					rPager.prevPage();
				}
				if(k.getCode() == KeyCode.DOWN && headerList.getSelectionModel().getSelectedIndex() == headerList.getItems().size() - 1){
					rPager.nextPage();
				}
				if(k.getCode() == KeyCode.UP && headerList.getSelectionModel().getSelectedIndex() == 0){
					rPager.prevPage();
				}
			});
			
			
			

						
			// A null selection is ignored. Otherwise a new header view replaces the previous one
			// and the rich-text view switches to the header's review.
			headerList.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
				ReviewHeaderModel newValue = newItem;

				if (newValue != null) {
					ReviewHeaderView rhv = new ReviewHeaderView(newValue);
					bpReviewPane.setTop(rhv);
					rtv.setReviewModel(newValue.getReview());
					
					// Each new selection collapses the browser again. The URL listener opens it to
					// half height once the header view reports a non-null URL.
					reviewSplitPane.setDividerPositions(1);
					rhv.urlTriggerdProperty().addListener(c -> {
						if(rhv.getUrlTriggerd()!=null){
							engine.load(rhv.getUrlTriggerd());
							reviewSplitPane.setDividerPositions(0.5);
						}
					});

				}
			});     

			
			
			
			
		}
}
