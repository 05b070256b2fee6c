/*
 * Draws a meta concept as a name label in a Group, with a child-count badge at its top-left corner
 * and a selection rectangle over it. The fields are protected and the two labels are returned by
 * getters, so callers and subclasses set text, style and selection directly.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.MetaConcept;

import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlendMode;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class MetaConceptView extends Group {
    protected Label name = new Label();
    protected Label lbChildCount = new Label();
    protected Rectangle selectionRect = new Rectangle();
    private Tooltip metaConceptTooltip = new Tooltip();

    public MetaConceptView() {
        selectionRect.setTranslateX( -1 );
        selectionRect.setTranslateY( -1 );
        // Size plus 2 with the -1 shift leaves a 1-pixel margin on each side of the name.
        selectionRect.widthProperty().bind( name.widthProperty().add( 2 ) );
        selectionRect.heightProperty().bind( name.heightProperty().add( 2 ) );
        selectionRect.setArcHeight( 10 );
        selectionRect.setArcWidth( 10 );
        selectionRect.setFill( new Color( 0.6, 0.6, 0.6, 0.6 ) );
        selectionRect.setStrokeWidth( 1.5 );
        selectionRect.setStroke( new Color( 0, 0, 0, 0.5 ) );
        selectionRect.setBlendMode( BlendMode.DARKEN );
        selectionRect.setMouseTransparent( true );
        // Hidden through visibility rather than opacity, so showing the selection means making the
        // rectangle visible.
        selectionRect.setVisible( false  );

        // Replaces Label's default 'label' style class with 'concept-meta'.
        name.getStyleClass().set( 0, "concept-meta");

        // Adjust size and position of the child count text depending on text width and height
        lbChildCount.getStyleClass().add( "tag-badge-small" );
        // Same placement as the concept badge: a 30 by 15 badge is moved to -13, -8.
        lbChildCount.translateXProperty().bind( lbChildCount.widthProperty().divide(2).subtract(2).multiply(-1));
        lbChildCount.translateYProperty().bind( lbChildCount.heightProperty().add(1).divide(2).multiply(-1));

        // The selection rectangle is added after the name, so it darkens the name, and the badge
        // is drawn above both.
        getChildren().addAll( name, selectionRect, lbChildCount );

        name.setTooltip(metaConceptTooltip);
    }

    public void setContextMenu(ContextMenu menu) {
        this.name.setContextMenu(menu);

    }


    public Label getNameLabel() {
        return name;
    }

    public Label getChildCountLabel() {
        return lbChildCount;
    }

    public Tooltip getMainLabelTooltip() {
        return metaConceptTooltip;
    }
}
