/*
 * Builds the visual card for a single cluster as a stack of layers. A halo rectangle shows
 * selection. A bordered body has a name header, a center area and a footer for strength values and
 * metrics refresh. Floating minimize and maximize buttons appear on hover. Five properties
 * (selected, expanded, scale, rename mode, drag-over) each have a listener set up in the
 * constructor, which changes styles, visibility or animations. One ScaleTransition on the
 * components scroll pane is shared by the scale and expand listeners. While collapsed it shrinks
 * the pane to the scale value; on expand it grows the pane to 1.0 and only then inserts it into
 * the center stack. Callers reach the inner controls through the getters to attach handlers and
 * fill in text.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Cluster;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.animation.Interpolator;
import javafx.animation.ScaleTransition;
import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import tests.egger.InMap5.Helper.AwesomeButton;

/**
 * Helper View for a clusterform
 */
public class ClusterBadgeView extends StackPane {
    
    // name label in heading
    protected Label nameLabel = new Label();
    
    // strength label in footer
    protected Label strengthLabel = new Label();
    
    // normalized strength label in footer
    protected Label normStrengthLabel = new Label();
    
    // text field for renaming name label
    protected TextField renameTextField = new TextField();
    
    /**
     * Shares the center stack with the no-items label and is mouse-transparent, so clicks reach
     * whatever lies beneath it.
     */
    protected ProgressIndicator busyIndicator = new ProgressIndicator();
    
    /**
     * Minimize and maximize are bound in the constructor so that exactly one of them is visible
     * and managed at a time, depending on the expanded state.
     */
    AwesomeButton minimizeButton = new AwesomeButton(FontAwesomeIcon.SORT_DOWN, true);
    AwesomeButton maximizeButton = new AwesomeButton(FontAwesomeIcon.SORT_UP, true);
    AwesomeButton optionsButton = new AwesomeButton(FontAwesomeIcon.BARS, true);    
    AwesomeButton refreshMetricsButton = new AwesomeButton(FontAwesomeIcon.REFRESH, false);
    
    // visual representation of selected status
    Rectangle highlightRect = new Rectangle();
    
    /**
     * Holds the refresh button and its hover hint, and sits in the footer next to the strength
     * label.
     */
    HBox refreshMetricsPane = new HBox();
    
    // represents the scrollpane to contain all grid entries
    ScrollPane componentsScrollpane;
    
    // represents if there are no items in the current cluster
    Label noItemsLabel;
    
    // the collapsed size (in px) of a cluster
    int DEFAULT_COLLAPSED_CLUSTERHEIGHT = 250;
        
    // root pane to hold all ui components
    BorderPane bp = new BorderPane();

    // boolean to store selection status of cluster
    SimpleBooleanProperty selected = new SimpleBooleanProperty(false);
    
     // boolean to store expand status of cluster
    SimpleBooleanProperty expanded = new SimpleBooleanProperty();
    
    // double to store the scale of the collapsed cluster
    SimpleDoubleProperty scale = new SimpleDoubleProperty();
    
    // boolean to store rename mode of cluster
    SimpleBooleanProperty renameMode = new SimpleBooleanProperty(false);
    
    // boolean to indicate a dragover
    SimpleBooleanProperty indicateDragOver = new SimpleBooleanProperty(false);
    
    // constructor
    public ClusterBadgeView() {
        
        // create scrollpane with collapsed height
        componentsScrollpane = new ScrollPane();
        // Collapsing resets the scroll pane to this height again, so any height set while expanded
        // is dropped.
        componentsScrollpane.setPrefHeight(DEFAULT_COLLAPSED_CLUSTERHEIGHT);
        // Only vertical scrolling is offered; wide content gets no horizontal bar.
        componentsScrollpane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        
        // halo rect surrounding cluster when selected
        highlightRect.getStyleClass().add("halo");
        // Rounded corners plus a 1.05 scale let the halo stick out about 2.5% beyond each edge of
        // the card. It is mouse-transparent and unmanaged, so it neither takes clicks nor affects
        // the StackPane's size or layout.
        highlightRect.setArcHeight(15);
        highlightRect.setArcWidth(15);
        highlightRect.setScaleX(1.05);
        highlightRect.setScaleY(1.05);
        highlightRect.setMouseTransparent(true);
        highlightRect.setManaged(false);
        // With width and height bound to the card, the halo follows every resize; for example, a
        // 200 px wide card gets a 200 px rectangle drawn 210 px wide.
        highlightRect.widthProperty().bind(widthProperty());
        highlightRect.heightProperty().bind(heightProperty());
        // Added first, so the halo is painted behind the body and the buttons.
        getChildren().add(highlightRect);
        
        // button container
        Group btnMinMaxHolder = new Group(minimizeButton, maximizeButton);
        // The StackPane centers the group, so shifting it by half the width plus 10 and by minus
        // half the height plus 10 puts it at the top-right corner. For a 200×300 card that is
        // translateX 110 and translateY -140.
        btnMinMaxHolder.translateXProperty().bind(widthProperty().divide(2).add(10));
        btnMinMaxHolder.translateYProperty().bind(heightProperty().divide(2).multiply(-1).add(10));
        
        // add to pane
        getChildren().addAll(bp, btnMinMaxHolder);
        
        // scale transition
        ScaleTransition st = new ScaleTransition(Duration.millis(150));
        // The one transition created here is reused by both listeners below, so a new target
        // always replaces the previous one.
        st.setNode(componentsScrollpane);
        st.setInterpolator(Interpolator.EASE_BOTH);
        // The initial target is whatever the scale property holds at construction.
        st.setToX(scaleProperty().get());
        st.setToY(scaleProperty().get());
        st.play();
        
        // busy indicator
        busyIndicator.setMouseTransparent(true);
        
        // if scale is changed, scale scrollpane
        scaleProperty().addListener(l -> {
            // Scale changes only take effect while collapsed; while expanded the new value is
            // picked up on the next collapse.
            if(!isExpanded()) {
                st.setToX(scaleProperty().get());
                st.setToY(scaleProperty().get());
                st.jumpTo(Duration.INDEFINITE);
                st.play();
            }
        });
        
        // Center stack holding the no-items label and the busy indicator; on expand the scroll
        // pane is inserted at index 0, underneath both.
        StackPane sp = new StackPane();
        noItemsLabel = new Label();
        
        sp.setPadding(new Insets(3));
        sp.getChildren().addAll(noItemsLabel, busyIndicator);
        sp.setAlignment(Pos.CENTER);
        // Inserted at index 0 so it is the first style class of the stack.
        sp.getStyleClass().add(0, "concept-cluster");
        
        // container to hold label and rename field
        HBox labelHolder = new HBox();
        labelHolder.setPadding(new Insets(1));
        labelHolder.setAlignment(Pos.CENTER);
        labelHolder.getChildren().addAll(nameLabel, renameTextField);
        
        bp.setTop(labelHolder);
        
        // Placed at index 0 because the drag-over and selection listeners swap this style by
        // replacing index 0.
        nameLabel.getStyleClass().add(0, "concept-cluster-label");
        
        BorderPane inlay = new BorderPane();
        inlay.setCenter(sp);
        inlay.setMinWidth(100);
       
        bp.setCenter(inlay);
        
        // The left side of the footer holds the strength label and the refresh pane; the
        // normalized strength label is anchored to the right edge.
        HBox holder = new HBox(strengthLabel);
        holder.setSpacing(5);
  
        AnchorPane apStrengthHolder = new AnchorPane(holder, normStrengthLabel);
        AnchorPane.setLeftAnchor(strengthLabel, 0.0);
        AnchorPane.setLeftAnchor(holder, 0.0);
        AnchorPane.setRightAnchor(normStrengthLabel, 0.0);
        apStrengthHolder.setPadding(new Insets(5));
        
        inlay.setBottom(apStrengthHolder);
        
        // Hint text that is shown only while the pointer is over the refresh button.
        Label refreshLabel = new Label(".. click to refresh metrics");
        refreshLabel.setStyle("-fx-font-size: 10px");
        refreshLabel.setVisible(false);
        
        refreshMetricsPane.setPadding(new Insets(3));
        refreshMetricsPane.getChildren().addAll(refreshMetricsButton, refreshLabel);
        
        holder.getChildren().add(refreshMetricsPane);
       
        refreshMetricsButton.setOnMouseEntered(e -> {
            refreshLabel.setVisible(true);
        });
        
        refreshMetricsButton.setOnMouseExited(e -> {
            refreshLabel.setVisible(false);
        });
      
        // rename bindings
        renameTextField.visibleProperty().bind(nameLabel.visibleProperty().not());
        renameTextField.managedProperty().bind(nameLabel.visibleProperty().not());
        
        renameModeProperty().addListener(l -> {
            // Entering rename mode hides the label, which shows the field through the bindings
            // above. Focus and select-all are deferred with runLater so they run after the field
            // has become visible, and typing then replaces the whole name. Leaving rename mode
            // only shows the label again; nothing here copies the field's text into it.
            if(isRenameMode()) {
                nameLabel.setVisible(false);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        renameTextField.requestFocus();
                        renameTextField.selectAll();
                    }
                });
               
            } else {
                nameLabel.setVisible(true);
            }
        });
        
        minimizeButton.visibleProperty().bind(expandedProperty());
        minimizeButton.managedProperty().bind(expandedProperty());
        maximizeButton.visibleProperty().bind(expandedProperty().not());
        maximizeButton.managedProperty().bind(expandedProperty().not());
        
        
        expandedProperty().addListener(c -> {
            
            // On expand, the pane scales to 1.0 and is inserted only after the animation finishes.
            // The contains check avoids adding the same child twice, which JavaFX rejects. The
            // finish handler stays set on the shared transition, so later scale replays run it
            // too.
            if(isExpanded()) {
                st.setToX(1.0);
                st.setToY(1.0);
                st.playFromStart();
                 
                st.setOnFinished(f -> {
                    if(!sp.getChildren().contains(componentsScrollpane)) {
                        sp.getChildren().add(0, componentsScrollpane);
                    }
                });

            } else {
                // On collapse, the pane scales back to the scale value and its height is reset.
                // When the animation ends the pane is removed from the stack, and the contains
                // check makes repeated finishes harmless.
                st.setToX(scaleProperty().get());
                st.setToY(scaleProperty().get());
                st.playFromStart();
                componentsScrollpane.setPrefHeight(DEFAULT_COLLAPSED_CLUSTERHEIGHT);
                
                st.setOnFinished(f -> {
                     if(sp.getChildren().contains(componentsScrollpane)) {
                        sp.getChildren().remove(componentsScrollpane);
                    }
                });
            }
          
        });
        
        // Drag-over and selection both write style index 0 of the name label, so whichever of them
        // changed last decides its look.
        indicateDragOverProperty().addListener(l -> {
            if(isIndicateDragOver()) {
                nameLabel.getStyleClass().set(0, "concept-cluster-label-selected");
            } else {
                nameLabel.getStyleClass().set(0, "concept-cluster-label");
            }
        });
        
        selectedProperty().addListener(l -> {
          
            // Selecting swaps the label style and adds a selected class to the center stack. The
            // invalidation listener runs on actual value changes, so the class is added once per
            // selection and removed once on deselection.
            if(isSelected()) {
                nameLabel.getStyleClass().set(0, "concept-cluster-label-selected");
                sp.getStyleClass().add("concept-cluster-selected");
               
            } else {
                nameLabel.getStyleClass().set(0, "concept-cluster-label");
                sp.getStyleClass().remove("concept-cluster-selected");
              
            }
           
        });
        
        // The corner buttons stay hidden until the pointer enters the card.
        btnMinMaxHolder.setVisible(false);
        
        // Each hover creates a new 200 ms transition that grows the buttons from 10% to full size
        // after making them visible.
        setOnMouseEntered(e -> {
            ScaleTransition s = new ScaleTransition(Duration.millis(200), btnMinMaxHolder);
            s.setFromX(.1);
            s.setFromY(.1);
            s.setToX(1);
            s.setToY(1);
            s.play();
            btnMinMaxHolder.setVisible(true);
        });
        
        // On exit the buttons shrink to 10% and are hidden only when that animation finishes, so
        // they do not vanish abruptly.
        setOnMouseExited(e -> {
            ScaleTransition s = new ScaleTransition(Duration.millis(200), btnMinMaxHolder);
            s.setFromX(1);
            s.setFromY(1);
            s.setToX(.1);
            s.setToY(.1);
            s.play();
            s.setOnFinished(f -> {
                btnMinMaxHolder.setVisible(false);
            });
            
        });
        
    }
    
    public ScrollPane getComponentsScrollPane() {
        return componentsScrollpane;
    }
    
    public ProgressIndicator getBusyIndicator() {
        return busyIndicator;
    }
    

    public Rectangle getHighlightRect() {
        return highlightRect;
    }

    public Label getNameLabel() {
        return nameLabel;
    }

    public Label getStrengthLabel() {
        return strengthLabel;
    }

    public Label getNormStrengthLabel() {
        return normStrengthLabel;
    }

    public Label getNoItemsLabel() {
        return noItemsLabel;
    }

    public TextField getRenameTextField() {
        return renameTextField;
    }

    public HBox getRefreshMetricsPane() {
        return refreshMetricsPane;
    }

    public AwesomeButton getRefreshMetricsButton() {
        return refreshMetricsButton;
    }

    public AwesomeButton getMinimizeButton() {
        return minimizeButton;
    }

    public AwesomeButton getMaximizeButton() {
        return maximizeButton;
    }

    public SimpleBooleanProperty renameModeProperty() {
        return renameMode;
    }
    
    public boolean isRenameMode() {
        return renameModeProperty().get();
    }

    public void setRenameMode(boolean renameMode) {
        renameModeProperty().set(renameMode);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selectedProperty().get();
    }

    public void setSelected(boolean selected) {
        selectedProperty().set(selected);
    }

    /**
     * There is no setter for expansion; callers set this property directly, and that drives the
     * constructor's expand listener and the button visibility bindings.
     */
    public SimpleBooleanProperty expandedProperty() {
        return expanded;
    }
    
    public boolean isExpanded() {
        return expandedProperty().get();
    }

    /**
     * The default value is 0.0 until a caller sets a scale.
     */
    public SimpleDoubleProperty scaleProperty() {
        return scale;
    }

    public double getScale() {
        return scaleProperty().get();
    }

    public void setScale(double scale) {
        scaleProperty().set(scale);
    }

    public SimpleBooleanProperty indicateDragOverProperty() {
        return indicateDragOver;
    }
    
    public boolean isIndicateDragOver() {
        return indicateDragOverProperty().get();
    }

    public void setIndicateDragOver(boolean indicateDragOver) {
        indicateDragOverProperty().set(indicateDragOver);
    }

    

    
}
