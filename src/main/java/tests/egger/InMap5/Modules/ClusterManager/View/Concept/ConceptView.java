/*
 * Draws one concept as a label in a Group, with a halo behind it for highlight, a darkening
 * rectangle over it for selection, a badge at its top-left corner and a busy indicator beside it.
 * The decorations are sized and placed by bindings to their own or the label's measured size, so
 * they follow text changes. Callers supply text through the property accessors and drive
 * selection, highlight and badge visibility by handing in properties.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Concept;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlendMode;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class ConceptView extends Group {
    /**
     * Main label; the halo, selection rectangle and busy indicator all take their size from it.
     */
    private Label nameLabel = new Label();
    private Label clusterMembershipsLabel = new Label();

    // Visualisation of selection
    public Rectangle selectionRect = new Rectangle();
    // Visualisation of highlight (e.g. mouse over)
    public Rectangle halo = new Rectangle();

    private Tooltip clusterMembershipsTooltip = new Tooltip();
    private Tooltip conceptTooltip = new Tooltip();

    private ProgressIndicator busyIndicator = new ProgressIndicator();

    public ConceptView() {
        // Add halo and change its dimensions if the text changes
        halo.getStyleClass().add( "halo" );
        halo.setArcHeight( 3 );
        halo.setArcWidth( 3 );
        halo.setScaleX( 1.05 );
        halo.setScaleY( 1.05 );
        halo.setMouseTransparent( true );
        // Unmanaged, so the Group does not resize it; its size comes only from the bindings below.
        halo.setManaged( false );
        halo.setTranslateX( -1 );
        halo.setTranslateY( -1 );
        // Label size plus 2 with the -1 shift leaves a 1-pixel margin on each side: a 100 by 20
        // label gives a 102 by 22 halo starting at -1, -1, before the 1.05 scale.
        halo.widthProperty().bind( nameLabel.widthProperty().add( 2 ) );
        halo.heightProperty().bind( nameLabel.heightProperty().add( 2 ) );

        busyIndicator.prefHeightProperty().bind( nameLabel.heightProperty() );
        // Shifts the indicator right by half its width plus 2; a 20-pixel-wide indicator moves 12
        // pixels.
        busyIndicator.translateXProperty().bind( busyIndicator.widthProperty().divide( 2 ).add( 2 ) );

        selectionRect.setTranslateX( -1 );
        selectionRect.setTranslateY( -1 );
        // Same 1-pixel margin around the label as the halo.
        selectionRect.widthProperty().bind( nameLabel.widthProperty().add( 2 ) );
        selectionRect.heightProperty().bind( nameLabel.heightProperty().add( 2 ) );
        selectionRect.setArcHeight( 10 );
        selectionRect.setArcWidth( 10 );
        selectionRect.setFill( new Color( 0.6, 0.6, 0.6, 0.6 ) );
        selectionRect.setStrokeWidth( 1.5 );
        selectionRect.setStroke( new Color( 0, 0, 0, 0.5 ) );
        // DARKEN with a translucent grey fill darkens the label beneath instead of covering it.
        selectionRect.setBlendMode( BlendMode.DARKEN );
        selectionRect.setMouseTransparent( true );
        selectionRect.setOpacity( 0 );

        // Adjust size and position of the memberships text depending on text width and height
        clusterMembershipsLabel.getStyleClass().add( "tag-badge-small" );
        // Moves the badge left by half its width less 2 and up by half its height plus 1, so it
        // straddles the label's top-left corner; a 30 by 15 badge lands at -13, -8.
        clusterMembershipsLabel.translateXProperty().bind( clusterMembershipsLabel.widthProperty().divide(2).subtract(2).multiply(-1));
        clusterMembershipsLabel.translateYProperty().bind( clusterMembershipsLabel.heightProperty().add(1).divide(2).multiply(-1));

        clusterMembershipsTooltip.getStyleClass().add("tag-badge-small");
        clusterMembershipsLabel.setTooltip(clusterMembershipsTooltip);
        nameLabel.setTooltip(conceptTooltip);
        // Child order sets drawing order: halo behind the label, selection rectangle over it, then
        // badge and busy indicator on top.
        getChildren().addAll( halo, nameLabel, selectionRect, clusterMembershipsLabel, busyIndicator );
    }

    public void setContextMenu(ContextMenu menu) {
        this.nameLabel.setContextMenu(menu);

    }

    public ProgressIndicator getBusyIndicator() {return busyIndicator; }

    public StringProperty mainLabelTextProperty() {
        return nameLabel.textProperty();
    }

    public StringProperty badgeLabelTextProperty() {
        return clusterMembershipsLabel.textProperty();
    }

    public Tooltip getMainLabelTooltip() {
        return conceptTooltip;
    }

    public Tooltip getBadgeLabelTooltip() { return clusterMembershipsTooltip; }

    /**
     * Marks the concept with a white share icon to the right of the name text.
     */
    public void setDriver (){
        nameLabel.setContentDisplay( ContentDisplay.RIGHT );

        final Text icon = GlyphsDude.createIcon( FontAwesomeIcon.SHARE );
        icon.setStroke( Color.WHITE );
        icon.setFill( Color.WHITE );
        nameLabel.setGraphic( icon );
    }

    /**
     * Replaces the first style class, which on a fresh Label is its default 'label' class, so the
     * given class takes its place; a second call replaces the previous style.
     */
    public void setMainLabelStyle( String style) {
        nameLabel.getStyleClass().set( 0, style );
    }

    public void setSelectedProperty( BooleanProperty selected ) {
        // The listener reacts only to later changes, so the rectangle stays hidden until the
        // property first changes, whatever its value at registration.
        selected.addListener( o -> {
            if(selected.get()) {
                selectionRect.setOpacity( 1 );
            }
            else {
                selectionRect.setOpacity( 0 );
            }
        });
    }

    public void setHighlightedProperty( BooleanProperty highlighted ) {
        // While bound, the halo's visibility cannot be set directly; doing so throws.
        halo.visibleProperty().bind( highlighted );
    }

    public void setBadgeLableVisibleProperty( BooleanBinding visible ) {
        // A hidden badge also stops taking mouse events, so its tooltip cannot appear while it is
        // invisible; opacity rather than visibility is used to hide it.
        clusterMembershipsLabel.mouseTransparentProperty().bind( visible.not() );
        clusterMembershipsLabel.opacityProperty().bind( Bindings
            .when( visible )
            .then( 1 )
            .otherwise( 0 ) );
    }
}
