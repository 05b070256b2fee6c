/*
 * Draws one phrase as a Group: a name label with a rounded selection overlay and busy spinner, a
 * tools row beside it, a halo behind and a small badge for cluster memberships. Every overlay
 * takes its size from the label through bindings, so it follows the text as it changes. The
 * getters hand these parts out so other code can fill, style, show or hide them.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.Phrase;

import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class PhraseView extends Group {

    HBox toolsHolder = new HBox();
    protected Label nameLabel = new Label();
    protected Rectangle selectionRect = new Rectangle();
    protected Label clusterMembershipsLabel = new Label();
    protected ProgressIndicator piBusy = new ProgressIndicator();

    Group conceptWrapper = new Group();
    HBox holder = new HBox();
    Rectangle halo = new Rectangle();
    Tooltip clusterMembershipsTooltip = new Tooltip();
    Tooltip conceptTooltip = new Tooltip();

    public PhraseView() {

        toolsHolder.setSpacing(2);
        toolsHolder.setAlignment(Pos.CENTER);

        holder.setAlignment(Pos.CENTER);
        holder.setSpacing(2);

        createBindings();
    }

    /**
     * Only the name label gets the menu, so right-clicks on the tools row or the badge do not open
     * it.
     */
    public void setContextMenu(ContextMenu m) {
        nameLabel.setContextMenu(m);
    }

    public Node getNode() {
        return this;
    }

    public Label getNameLabel() {
        return nameLabel;
    }

    public Rectangle getHighlightRect() {
        return halo;
    }

    public Rectangle getSelectedRect() {
        return selectionRect;
    }

    public ProgressIndicator getBusyIndicator() {
        return piBusy;
    }

    public Label getClusterMembershipLabel() {
        return clusterMembershipsLabel;
    }

    public Tooltip getClusterMembershipsTooltip() {
        return clusterMembershipsTooltip;
    }

    public Tooltip getConceptTooltip() {
        return conceptTooltip;
    }

    public Pane getToolsHolder() {
        return toolsHolder;
    }

    /**
     * This adds nodes to the child lists and binds properties, so it must run once, as the
     * constructor does; JavaFX rejects a node added twice to the same children list.
     */
    public void createBindings() {

        halo.getStyleClass().add("halo");
        halo.setArcHeight(3);
        halo.setArcWidth(3);
        // Together with the 2-pixel size increase and the -1 shift, scaling about the centre lets
        // the halo extend past the label on every side. For example, a 100x20 label gives a 102x22
        // halo, drawn at about 107x23.
        halo.setScaleX(1.05);
        halo.setScaleY(1.05);
        halo.setMouseTransparent(true);
        // An unmanaged node is left out of its parent's layout, so the halo does not resize or
        // move the rest of the view.
        halo.setManaged(false);
        halo.setTranslateX(-1);
        halo.setTranslateY(-1);
        halo.widthProperty().bind(nameLabel.widthProperty().add(2));
        halo.heightProperty().bind(nameLabel.heightProperty().add(2));
        // The halo is added first, so it is painted behind the label, tools and badge.
        getChildren().add(halo);

        piBusy.setMouseTransparent(true);
        // The spinner's preferred width and height both track the label height, so it stays a
        // square as tall as the text.
        piBusy.prefWidthProperty().bind(nameLabel.heightProperty());
        piBusy.prefHeightProperty().bind(nameLabel.heightProperty());

        clusterMembershipsLabel.getStyleClass().add("tag-badge-small");
        // The badge shifts left by half its width minus 2 and up by half its height plus 1. For a
        // 40x15 badge that is -18 and -8, so it overhangs the top-left corner of the phrase.
        clusterMembershipsLabel.translateXProperty().bind(clusterMembershipsLabel.widthProperty().divide(2).subtract(2).multiply(-1));
        clusterMembershipsLabel.translateYProperty().bind(clusterMembershipsLabel.heightProperty().add(1).divide(2).multiply(-1));
        selectionRect.setTranslateX(-1);
        selectionRect.setTranslateY(-1);
        selectionRect.widthProperty().bind(nameLabel.widthProperty().add(2));
        selectionRect.heightProperty().bind(nameLabel.heightProperty().add(2));
        selectionRect.setArcHeight(10);
        selectionRect.setArcWidth(10);
        selectionRect.setFill(new Color(0.6, 0.6, 0.6, 0.6));
        selectionRect.setStrokeWidth(1.5);
        selectionRect.setStroke(new Color(0, 0, 0, 0.5));
        // With DARKEN and a translucent gray fill, the overlay darkens the label under it rather
        // than covering it.
        selectionRect.setBlendMode(BlendMode.DARKEN);
        selectionRect.setMouseTransparent(true);
        // It starts fully transparent, so selection stays invisible until its opacity is raised.
        selectionRect.setOpacity(0);

        clusterMembershipsLabel.setTooltip(clusterMembershipsTooltip);
        nameLabel.setTooltip(conceptTooltip);

        DropShadow ds = new DropShadow(6, Color.WHITE);
        toolsHolder.setEffect(ds);

        // The overlay and spinner come after the label and are drawn over it; both are mouse
        // transparent, so clicks and tooltips still reach the label.
        conceptWrapper.getChildren().addAll(nameLabel, selectionRect, piBusy);
        holder.getChildren().addAll(conceptWrapper, toolsHolder);

        getChildren().addAll(holder, clusterMembershipsLabel);
    }
}
