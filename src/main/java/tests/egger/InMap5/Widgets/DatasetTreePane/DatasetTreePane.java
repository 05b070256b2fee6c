/*
 * Shows a hierarchy of Dataset objects as a two-column tree table. The left column draws each
 * dataset's name, an icon and a one-line description, all chosen by its concrete subtype. The
 * right column draws the review count as a badge, or a spinner while that count is negative. The
 * constructor wraps the given dataset in a DatasetTreeItem, expands it and calls updateCounts on
 * it before any column exists. Both columns receive the row's whole Dataset as their cell value,
 * so each cell factory reads whatever it needs from that object. Phrase datasets also get a
 * popover editor: pressing Enter stores the new phrase, recomputes counts from the root dataset
 * and refreshes every visible cell.
 */
package tests.egger.InMap5.Widgets.DatasetTreePane;

import api.datasets.Dataset;

import datasets.operator.ComplementDataset;
import datasets.operator.DifferenceDataset;
import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewAuthorDataset;
import datasets.review.ReviewClusterDataset;
import datasets.review.ReviewConceptDataset;
import datasets.review.ReviewCountryDataset;
import datasets.review.ReviewDateDataset;
import datasets.review.ReviewDriverConceptDataset;
import datasets.review.ReviewPhraseDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewRandomDataset;
import datasets.review.ReviewRegexDataset;
import datasets.review.ReviewServerCountryDataset;
import datasets.review.ReviewSourceDataset;
import datasets.review.ReviewStarRatingDataset;
import datasets.review.ReviewTagDataset;
import datasets.review.ReviewTitleDataset;
import datasets.review.ReviewTldDataset;
import datasets.review.ReviewTokenDataset;
import datasets.review.ReviewUrlDataset;
import datasets.sentence.SentenceConceptDataset;
import datasets.sentence.SentenceSentimentDataset;
import datasets.utils.DatasetTreeItem;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.text.SimpleDateFormat;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

public class DatasetTreePane extends TreeTableView<Dataset>
{
	/**
	 * Font size string passed to GlyphsDude.createIcon for every glyph icon in the name column;
	 * image icons are sized through fixed fit widths and heights instead.
	 */
	String DEFAULT_ICON_SIZE = "25";
	
	
	public DatasetTreePane(Dataset datasets)
	{
		// The given dataset becomes the root item; expanding it makes its first level visible
		// without a click.
		super(new DatasetTreeItem(datasets));
		getRoot().setExpanded(true);
		((DatasetTreeItem) this.getRoot()).updateCounts();
	    // Counts are requested here, once, before columns and cell factories are installed.
	    this.getStyleClass().add("scrollpane-medium");
	    
	    // Both columns are typed <Dataset, Dataset>: the cell value is the row object itself, not
	    // one of its properties, so the factories can branch on its subtype and read several
	    // fields.
	    TreeTableColumn<Dataset, Dataset> clmDataset = new TreeTableColumn<Dataset, Dataset>("Dataset");
	    TreeTableColumn<Dataset, Dataset> clmNoReviews = new TreeTableColumn<Dataset, Dataset>("#");
	    this.getColumns().addAll(clmDataset, clmNoReviews);
	    
	    
	    // cellData.getValue() is the TreeItem and its getValue() is the Dataset. A read-only
	    // wrapper is enough because cells never write the value back.
	    clmDataset.setCellValueFactory(cellData -> 
    		new ReadOnlyObjectWrapper<Dataset>(cellData.getValue().getValue()));
	    clmDataset.setPrefWidth(180.0);
	    
	    clmNoReviews.setCellValueFactory(cellData -> 
	    	new ReadOnlyObjectWrapper<Dataset>(cellData.getValue().getValue()));
    		
    		// Widths follow the table's width in a 78/22 split: a 400 px wide table asks for 312
    		// px for the name column and 88 px for the count column.
    		clmDataset.prefWidthProperty().bind(this.widthProperty().multiply(0.78));
    		clmNoReviews.prefWidthProperty().bind(this.widthProperty().multiply(0.22));
    		clmNoReviews.setCellFactory(column -> 
	    {
	        return new TreeTableCell<Dataset, Dataset>() 
	        {
	            @Override
	            protected void updateItem(Dataset item, boolean empty) 
	            {
	                // The superclass call must come first so the cell's item and empty state are
	                // updated before it is restyled.
	                super.updateItem(item, empty);
	        		setAlignment(Pos.CENTER_RIGHT);
	        		setPadding(new Insets(0,10,0,0));
	        		
	        		// Cells are reused while scrolling, so empty rows clear both text and graphic;
	        		// without this they would keep the previous row's badge.
	        		if (item == null || empty) 
	        		{
	            		setText(null);
	            		setGraphic(null);
	        		}
	        		else
	        		{
	        			// The label and the spinner share a StackPane, so they sit in the same
	        			// spot; at most one of them is visible at a time.
	        			StackPane sp = new StackPane();
	        			ProgressIndicator pi = new ProgressIndicator();
	        			Label bl = new Label();
	        			bl.getStyleClass().add("tag-badge-medium");
	        			pi.getStyleClass().add("tag-badge-medium");
	        			sp.getChildren().addAll(bl,pi);

	        			// Binding the spinner's maximum size to the label's size stops it from
	        			// growing larger than the badge it replaces.
	        			pi.maxHeightProperty().bind(bl.heightProperty());
	        			pi.maxWidthProperty().bind(bl.widthProperty());
	        			
	        			// a negative count means the count is still being computed
	        			bl.textProperty().set(String.valueOf(item.getNumberOfReviews()));
	        			// Visibility is decided once per updateItem call. A count of -1 shows the
	        			// spinner and hides the label, while a count of 42 shows the label "42". A
	        			// count that changes later appears only when the cell is updated again,
	        			// for example through refresh().
	        			pi.visibleProperty().set(item.getNumberOfReviews()<0);
	        			// Binding the label to the inverse of the spinner's visibility guarantees
	        			// the two never show together.
	        			bl.visibleProperty().bind(pi.visibleProperty().not());
	        			
	        			setGraphic(sp);
	        		}
	        	}
	        };
	    });
	    
	    
	    // A new HBox graphic is built on every update, so nothing from a previously shown dataset
	    // carries over into the name cell.
	    clmDataset.setCellFactory(column -> 
	    {
	        return new TreeTableCell<Dataset, Dataset>() 
	        {
	            @Override
	            protected void updateItem(Dataset item, boolean empty) 
	            {
	                super.updateItem(item, empty);
	        		
	                
	        		if (item == null || empty) 
	        		{
	            		setText(null);
	            		setGraphic(null);
	        		}
	        		else
	        		{
	        			// Any dataset type that none of the checks below matches keeps this
	        			// baseline: a folder icon, its name, and an empty description.
	        			setText(null);
	                    setGraphic(null);
	        			VBox vbTypeDesc = new VBox();
	        			vbTypeDesc.setAlignment(Pos.CENTER_LEFT);
	        			
	        			HBox hbDs = new HBox(8);
	        			
	                    Label lbDesc = new Label();
	                    Label lbDsType = new Label();
	                    Label lbIcon = new Label();
	                    
	                    Text defaultIcon = GlyphsDude.createIcon(FontAwesomeIcon.FOLDER, DEFAULT_ICON_SIZE);
	            		defaultIcon.getStyleClass().add("icon-dataset");
	            		lbIcon.setGraphic(defaultIcon);
	            		lbIcon.setMinWidth(30);
	            		lbIcon.setPrefWidth(30);
	                    
	            		lbDsType.setStyle("-fx-font-size: 10px; -fx-font-weight: bold; -fx-text-fill: gray;");
	                    lbDesc.setStyle("-fx-font-size: 11px; -fx-font-weight: bold; ");
	                    
	        			vbTypeDesc.getChildren().addAll(lbDsType,lbDesc);
	        			// The upper, small grey label shows the dataset name. The lower label is
	        			// filled by the subtype blocks below.
	        			lbDsType.setText(item.getName());
	        			
	        			StackPane spIcon = new StackPane();
	                    spIcon.getChildren().add(lbIcon);
	                    
	        			hbDs.getChildren().addAll(spIcon,vbTypeDesc);
	        			// The graphic is attached before the type checks. Later changes still show
	        			// because they modify lbIcon, lbDesc and lbDsType, which are already
	        			// inside it.
	        			setGraphic(hbDs);

	        			// The checks are separate ifs, not else-ifs. An object that is an instance
	        			// of several of these classes enters every matching block, and the last
	        			// block to run decides the icon and the description.
	        			if(item instanceof ReviewAuthorDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.USER, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			lbDesc.setText(((ReviewAuthorDataset)item).getAuthor());
	        			}
	        			
	        			if(item instanceof ReviewConceptDataset)
	        			{
	        				Image img = new Image("images/icons/icon_concept.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			lbDesc.setText(((ReviewConceptDataset)item).getConceptName()+" ("+((ReviewConceptDataset)item).getConceptType()+")");
	        			}
	        			
        				if(item instanceof ReviewClusterDataset)
        				{
       						Image img = new Image("images/icons/icon_cluster.png");
       	                    ImageView imgView = new ImageView(img);    
       	                    imgView.setFitWidth(30);                                                                     
       	                    imgView.setFitHeight(30);
       	                    imgView.setSmooth(true);
       						lbIcon.setGraphic(imgView);
       	        			lbDesc.setText(((ReviewClusterDataset)item).getClusterName());
    					}
	        			
	        			if(item instanceof ReviewDateDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.CALENDAR_ALT, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				// A new SimpleDateFormat is created for each call. Both dates use the
	        				// pattern yyyy-MM-dd and are joined with " - ".
	        				String start = new SimpleDateFormat("yyyy-MM-dd").format(((ReviewDateDataset)item).getStartDate());
	        				String end = new SimpleDateFormat("yyyy-MM-dd").format(((ReviewDateDataset)item).getEndDate());
	    
	        				lbIcon.setGraphic(icon);
	            			lbDesc.setText(start+" - "+end);
	        			}
	        			
	        			if(item instanceof ReviewCountryDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.FLAG_ALT, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	        				lbDesc.setText(((ReviewCountryDataset)item).getCountry());
	        			}
	        			
	        			if(item instanceof ReviewSourceDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.GLOBE, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	        				lbDesc.setText(((ReviewSourceDataset)item).getSource());
    					}
	        			
	        			if(item instanceof ReviewDriverConceptDataset)
	        			{
	        				Image img = new Image("images/icons/icon_driver-concept.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	        				// Description reads driver, then "->", then concept, followed by the
	        				// sentiment in parentheses.
	        				lbDesc.setText(((ReviewDriverConceptDataset)item).getDriver()+" -> "+((ReviewDriverConceptDataset)item).getConcept()+" (" +((ReviewDriverConceptDataset)item).getSentiment()+ ")");
	        			}
	        			
	        			// Operator datasets add their child count to the header line: a dataset
	        			// named N with three children shows "N [3]". Their icons are drawn 30 by
	        			// 20 instead of 30 by 30.
	        			if(item instanceof UnionDataset)
	        			{
       						Image img = new Image("images/icons/icon_union.png");
       	                    ImageView imgView = new ImageView(img);    
       	                    imgView.setFitWidth(30);                                                                     
       	                    imgView.setFitHeight(20);
       	                    imgView.setSmooth(true);
       						lbIcon.setGraphic(imgView);
       	        			
       	        			lbDsType.setText(item.getName() + " ["+((UnionDataset)item).getChildCount()+"]");
    	        			lbDesc.setText(((UnionDataset)item).getLabel());
       	        			// Registers a drag-over handler on this cell that accepts copy
       	        			// transfers and prints a line to standard output.
       	        			setOnDragOver( f-> {
       	        				System.out.println("detected dragover");
       	        				 f.acceptTransferModes(TransferMode.COPY);
       	        			});
    					}
	        			
	        			if(item instanceof IntersectionDataset)
	        			{
       						Image img = new Image("images/icons/icon_intersection.png");
       	                    ImageView imgView = new ImageView(img);    
       	                    imgView.setFitWidth(30);                                                                     
       	                    imgView.setFitHeight(20);
       	                    imgView.setSmooth(true);
       						lbIcon.setGraphic(imgView);
   	        				lbDesc.setText(((IntersectionDataset)item).getLabel());
    						lbDsType.setText(item.getName() + " ["+((IntersectionDataset)item).getChildCount()+"]");
	        			}
    					
    					if(item instanceof DifferenceDataset)
    					{
    						Image img = new Image("images/icons/icon_difference.png");
                            ImageView imgView = new ImageView(img);    
                            imgView.setFitWidth(30);                                                                     
                            imgView.setFitHeight(20);
                            imgView.setSmooth(true);
    						lbIcon.setGraphic(imgView);
	        				lbDesc.setText(((DifferenceDataset)item).getLabel());
							lbDsType.setText(item.getName() + " ["+((DifferenceDataset)item).getChildCount()+"]");
					    }
    					
    					if(item instanceof ComplementDataset)
    					{
    						// Complement uses complement2.png instead of the icon_ naming that the
    						// other operator images follow.
    						Image img = new Image("images/icons/complement2.png");
    						ImageView imgView = new ImageView(img);    
							imgView.setFitWidth(30);                                                                     
							imgView.setFitHeight(20);
							imgView.setSmooth(true);
							lbIcon.setGraphic(imgView);
	        				lbDesc.setText(((ComplementDataset)item).getLabel());	
							lbDsType.setText(item.getName() + " ["+((ComplementDataset)item).getChildCount()+"]");
					    }
	        			
	        			if(item instanceof ReviewPhraseDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.QUOTE_LEFT, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	        				lbDesc.setText(((ReviewPhraseDataset)item).getPhrase());

	        				
				        	// The gear label stays in the layout with opacity 0 instead of being
				        	// made invisible, so the row does not shift when it appears on hover.
				        	Label lbSettings = new Label("", GlyphsDude.createIcon(FontAwesomeIcon.GEAR, DEFAULT_ICON_SIZE));
				        	lbSettings.setOpacity(0);
				        	// Set up for one linear 0 to 360 degree turn of the gear every 2500
				        	// ms, repeating without end.
				        	RotateTransition rt = new RotateTransition(Duration.millis(2500), lbSettings);
				        	rt.setInterpolator(Interpolator.LINEAR);
				        	rt.setFromAngle(0);
				        	rt.setToAngle(360);
				        	rt.setCycleCount(RotateTransition.INDEFINITE);
				        	hbDs.getChildren().add(lbSettings);
				        	
		        			// Each cell update creates its own popover and text field, which the
		        			// handlers below capture.
		        			PopOver po = new PopOver();
		        			TextField tfPhrase = new TextField();
		        			 // Only Enter commits an edit; any other key just changes the text
		        			 // field.
		        			 tfPhrase.setOnKeyReleased( k-> 
		        			 {
		        				 if(k.getCode() ==  KeyCode.ENTER) 
		        				 {
		        					 ((ReviewPhraseDataset)item).setPhrase(tfPhrase.getText());
		        					 // After the phrase is stored, counts are recomputed from the
		        					 // root Dataset. getRoot().getValue() is the dataset, not the
		        					 // DatasetTreeItem that the constructor used. refresh() then
		        					 // reruns updateItem on the visible cells, so the count badges
		        					 // pick up the new numbers.
		        					 po.hide();
		        					 getRoot().getValue().updateCounts();
		        					 refresh();
		        					 // Sets the description directly so this graphic shows the new
		        					 // phrase even before the refresh replaces it.
		        					 lbDesc.setText(((ReviewPhraseDataset)item).getPhrase());
		        				 }
		        			 });
		        			 
		        			 // Hover handlers sit on the whole row content, not on the gear, so
		        			 // moving the pointer anywhere in the row reveals the settings icon.
		        			 hbDs.setOnMouseEntered(e -> lbSettings.setOpacity(1));
		        			 hbDs.setOnMouseExited(e -> lbSettings.setOpacity(0));
		        			 lbSettings.setOnMouseClicked(a -> 
		        			 {
		        				 po.setHeaderAlwaysVisible(true);
		        				 po.setTitle("Phrase Settings");
		        				 // The field is reloaded from the dataset each time the popover
		        				 // opens, so text left unsaved from an earlier opening is
		        				 // discarded.
		        				 tfPhrase.setText(((ReviewPhraseDataset)item).getPhrase());
		        				 po.setContentNode(tfPhrase);
		        				 lbSettings.setOpacity(1);
		        				 // The popover is anchored at the gear label, and the gear is kept
		        				 // fully opaque while it is clicked.
		        				 po.show(lbSettings);
		        			 });
		        			 
	        			}
	        			
	        			if(item instanceof ReviewProductDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.GIFT, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	        				lbDesc.setText(((ReviewProductDataset)item).getProduct());
	        			}
	        			
	        			if(item instanceof ReviewRandomDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.RANDOM, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			// Shows the salt followed by the number, for example salt s and number
	            			// 100 give "s, NUMBER=100".
	            			lbDesc.setText(((ReviewRandomDataset)item).getSalt()+", NUMBER="+((ReviewRandomDataset)item).getNumber());
	        			}
	        			if(item instanceof ReviewRegexDataset)
	        			{
	        				// Regex datasets use the same BOOK glyph as title datasets; only their
	        				// description lines differ.
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.BOOK, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			lbDesc.setText(((ReviewRegexDataset)item).getRegex()+", CASE_SENSITIVE="+((ReviewRegexDataset)item).isCaseSensitive());
	        			}
	        			if(item instanceof ReviewServerCountryDataset)
	        			{
	        				Image img = new Image("images/icons/icon_servercountry.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			lbDesc.setText(((ReviewServerCountryDataset)item).getServerCountry());
	        			}
	        			if(item instanceof ReviewStarRatingDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.STAR_ALT, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			// Appending an empty string turns the star rating into text for the
	            			// label.
	            			lbDesc.setText(((ReviewStarRatingDataset)item).getStarRating()+"");
	        			}
	        			if(item instanceof ReviewTldDataset)
	        			{
	        				Image img = new Image("images/icons/icon_tld.png");
	                        ImageView imgView = new ImageView(img);    
	                        // The top-level-domain image is drawn at 20 by 20, smaller than the
	                        // other image icons.
	                        imgView.setFitWidth(20);                                                                     
	                        imgView.setFitHeight(20);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			lbDesc.setText(((ReviewTldDataset)item).getTLD());
	        			}
	        			if (item instanceof ReviewTagDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.TAGS, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			lbDesc.setText(((ReviewTagDataset)item).getTag());
	        			}
	        			if(item instanceof ReviewTitleDataset)
	        			{
	        				Text icon = GlyphsDude.createIcon(FontAwesomeIcon.BOOK, DEFAULT_ICON_SIZE);
	        				icon.getStyleClass().add("icon-dataset");
	        				lbIcon.setGraphic(icon);
	            			lbDesc.setText(((ReviewTitleDataset)item).getTitle()+", CASE_SENSITIVE="+((ReviewTitleDataset)item).isCaseSensitive());
	        			}
	        			// Token datasets keep the default folder icon; only their description is
	        			// set, as base form plus part of speech.
	        			if(item instanceof ReviewTokenDataset)
	        			{
	            			lbDesc.setText(((ReviewTokenDataset)item).getBaseform()+", POS="+((ReviewTokenDataset)item).getPos());
	        			}
	        			if(item instanceof ReviewUrlDataset)
	        			{
	        				Image img = new Image("images/icons/icon_url.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			lbDesc.setText(((ReviewUrlDataset)item).getUrl());
	        			}
	        			if(item instanceof SentenceConceptDataset)
	        			{
	        				// Sentence concept datasets reuse the concept icon and the same "name
	        				// (type)" description format as review concept datasets.
	        				Image img = new Image("images/icons/icon_concept.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			lbDesc.setText(((SentenceConceptDataset)item).getConceptName()+" ("+((SentenceConceptDataset)item).getConceptType()+")");
	        			}
	        			if (item instanceof SentenceSentimentDataset)
	        			{
	        				Image img = new Image("images/icons/icon_sentiment.png");
	                        ImageView imgView = new ImageView(img);    
	                        imgView.setFitWidth(30);                                                                     
	                        imgView.setFitHeight(30);
	                        imgView.setSmooth(true);
	        				lbIcon.setGraphic(imgView);
	            			// Shows the sentiment range in the form "MIN=<min> MAX=<max>".
	            			lbDesc.setText("MIN=" +((SentenceSentimentDataset)item).getMin()+" MAX="+((SentenceSentimentDataset)item).getMax());
	        			}
	        		}
	        	}
	        };
	    });
	}
}
