/*
 * Builds the cluster workspace: a scroll pane holding a wrapping flow of cluster items, headed by
 * a large plus icon, with a drag-and-drop hint stacked on top. Callers fill the flow through
 * getContentPane and reach the hint and the plus icon through their getters to show, hide or wire
 * them. The focus request and the layout animator hookup are deferred to the FX thread until after
 * construction.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Cluster;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import tests.egger.InMap5.Helper.LayoutAnimator;

public class ClusterCollectionView extends AnchorPane {

    /**
     * Flow that receives the cluster items; the plus icon is its first child, so items appended
     * later follow it.
     */
    private final FlowPane clustersContentPane = new FlowPane();

    private final ContextMenu cmCluster = new ContextMenu();

    private final MenuItem miDelete = new MenuItem("Remove");
    private final MenuItem miRename = new MenuItem("Rename");
    private final MenuItem miExport = new MenuItem("Export");

    // icon and area to show when Drag&Drop in process
    private final Text addClusterIcon = GlyphsDude.createIcon( FontAwesomeIcon.PLUS_SQUARE_ALT, "75" );
    /**
     * Hint overlay drawn above the scroll pane; callers show or hide it through getDragItemsLabel.
     */
    private final VBox dragItems = new VBox();

    public ClusterCollectionView() {

        // Stack that layers the hint over the scroll pane, centred; children added later are drawn
        // on top, so the order of the addAll below matters.
        StackPane spBackground = new StackPane();

        Label dragItemsLabel = new Label( "Create Cluster:" );
        Label dragItemsLabel2 = new Label( "Drag&Drop Item or Click '+'" );

        dragItems.setSpacing( 5 );
        // Mouse-transparent, so clicks and drags fall through the overlay to the flow beneath it.
        dragItems.setMouseTransparent( true );
        dragItems.setAlignment( Pos.CENTER );
        dragItemsLabel.setStyle( "-fx-font-size: 15px; -fx-text-fill: -insius-gray; -fx-font-weight: bold;" );
        dragItemsLabel2.setStyle( "-fx-font-size: 15px; -fx-text-fill: -insius-gray; -fx-font-weight: bold;" );
        final Text icon = GlyphsDude.createIcon( FontAwesomeIcon.SHARE, "75" );
        icon.getStyleClass().add( 0, "icon-orange" );
        dragItems.getChildren().addAll( dragItemsLabel, icon, dragItemsLabel2 );

        ScrollPane spClusterCanvas = new ScrollPane();

        spClusterCanvas.setFocusTraversable( true );
        spBackground.setFocusTraversable( true );
        this.setFocusTraversable( true );


        // add elements to pane
        spBackground.getChildren().addAll( spClusterCanvas, dragItems );

        // create large icon for creating clusters
        addClusterIcon.getStyleClass().add( 0, "icon-gray" );
        clustersContentPane.getChildren().add( addClusterIcon );

        // Make the scroll pane fill available space
        spClusterCanvas.setContent( clustersContentPane );
        // Fitting both ways stretches the flow to the viewport, so the flow covers the whole
        // visible region rather than shrinking to its items.
        spClusterCanvas.setFitToHeight( true );
        spClusterCanvas.setFitToWidth( true );

        // Zero anchors on all four sides make the stack fill this view whatever its size.
        AnchorPane.setLeftAnchor( spBackground, 0.0 );
        AnchorPane.setTopAnchor( spBackground, 0.0 );
        AnchorPane.setBottomAnchor( spBackground, 0.0 );
        AnchorPane.setRightAnchor( spBackground, 0.0 );

        // Hides the focus ring the scroll pane would otherwise draw once it takes focus.
        spClusterCanvas.setStyle( "-fx-focus-color: transparent;" );
        spClusterCanvas.getStyleClass().add( "scrollpane-medium" );

        cmCluster.getItems().addAll( miRename, miDelete, miExport );

        clustersContentPane.setHgap( 20 );
        clustersContentPane.setVgap( 10 );
        clustersContentPane.setPadding( new Insets( 10 ) );
        getChildren().add( spBackground );

        // request initial focus
        Platform.runLater( () -> {

            // animate layout change within the FlowPane
            LayoutAnimator animator = new LayoutAnimator();
            animator.observe( clustersContentPane.getChildren() );

            // Deferred so it runs after the constructor returns; a node takes focus only once it
            // is in a scene, which the caller may have arranged by then.
            this.requestFocus();
        } );
    }

    /**
     * Returns the whole hint box, not a single label, so hiding it hides both texts and the arrow
     * icon together.
     */
    public Node getDragItemsLabel() {
        return dragItems;
    }

    /**
     * No handler is set on the icon here; clicking it does nothing unless a caller adds one.
     */
    public Text getAddClusterIcon() { return addClusterIcon; }

    /**
     * Typed as Pane so callers add and remove cluster nodes through its child list; those are the
     * changes the animator observes.
     */
    public Pane getContentPane() {
        return clustersContentPane;
    }

}
