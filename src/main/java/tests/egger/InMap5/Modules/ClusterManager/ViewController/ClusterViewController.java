/*
 * Controls one cluster badge and wraps a ClusterModel. It builds the ClusterBadgeView lazily on
 * the first getView and binds its labels, indicators and visibility to the model and to local
 * flags for selection, highlight, rename mode and expansion. Renaming starts with a double click
 * on the name and is applied on Enter or when the field loses focus. Each rename result is
 * reported through the ClusterManagerViewController singleton's notification. Dropping a string
 * "item" in COPY mode adds DragBoard's selected items to the cluster, and two controllers are
 * equal when their display names match.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;

import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterBadgeView;

/**
 * Controller for clusterCard ...
 *
 */
public class ClusterViewController {
    ClusterModel model;
    SimpleBooleanProperty modeRename = new SimpleBooleanProperty();
    SimpleBooleanProperty selected = new SimpleBooleanProperty();
    SimpleBooleanProperty highlighted = new SimpleBooleanProperty();
    /**
     * Starts collapsed, so the item count label is visible at first.
     */
    SimpleBooleanProperty expanded = new SimpleBooleanProperty(false);
    ClusterBadgeView view;
    /**
     * Built eagerly in the constructor, while its view is inserted into the badge's scroll pane
     * only when initView runs.
     */
    ClusterComponentsViewController componentsVC;

    public ClusterViewController(ClusterModel model) {
        this.model = model;
        componentsVC = new ClusterComponentsViewController(model);
    }

    /**
     * Return view as {@link ClusterBadgeView} 
     * @return view as {@link ClusterBadgeView}
     */
    public ClusterBadgeView getView() {
        // Caching the view means initView runs once per controller, so bindings and handlers are
        // not attached twice.
        if (view != null) {
            return view;
        }
        // The view field must be set before initView, because initView dereferences it directly.
        view = new ClusterBadgeView();
        initView();
        return view;
    }

    public void addSimilarSearch() {
        System.out.println("TODO: add similar search tab for cluster => " + this.model);
        System.out.println("Components: " + this.model.getComponents());

    }

    /**
     * Bind all properties of view to internal model
     */
    private void initView() {
        // METRICS
        // bind visibility of blue border view-selected/highlighted
        view.getHighlightRect().visibleProperty().bind(highlightedProperty());
        view.selectedProperty().bind(selectedProperty());
        // bind visibility of busy to model state
        view.getBusyIndicator().visibleProperty().bind(busyProperty());
        // only show strength if !refreshNeeded && !busy
        view.getNormStrengthLabel().textProperty().bind(Bindings.format("%.2f", model.normStrengthProperty().multiply(100)).concat(" %"));
        // Shown only when no metrics update is pending and the model is not busy; the refresh pane
        // below uses the opposite condition, so exactly one of them shows when the model is not
        // busy.
        view.getNormStrengthLabel().visibleProperty().bind(model.metricsUpdateNeededProperty().not().and(busyProperty().not()));
        // For example, a strength of 17 shows as "#17".
        view.getStrengthLabel().textProperty().bind(Bindings.concat("#", model.strengthProperty().asString()));
        view.getStrengthLabel().visibleProperty().bind(model.metricsUpdateNeededProperty().not().and(busyProperty().not()));
        // Binding managed as well means the hidden label takes no layout space.
        view.getStrengthLabel().managedProperty().bind(model.metricsUpdateNeededProperty().not().and(busyProperty().not()));

        // Rename Label
        view.getNameLabel().textProperty().bind(model.displayNameProperty());
        // Bindings.size follows changes to the component list, so five components show "5 Items";
        // the label hides and collapses while the badge is expanded.
        view.getNoItemsLabel().textProperty().bind(Bindings.size(model.getComponents()).asString().concat(" Items"));
        view.getNoItemsLabel().visibleProperty().bind(expandedProperty().not());
        view.getNoItemsLabel().managedProperty().bind(expandedProperty().not());
        view.renameModeProperty().bind(modeRenameProperty());
        view.getNameLabel().setOnMousePressed(e -> {
            // open rename mode upon double click on clustername
            if (e.getClickCount() == 2) {
                setModeRename(true);
                view.getRenameTextField().setText(model.getDisplayName());
                e.consume();
            }
        });

        // lose focus on rename text field
        view.getRenameTextField().focusedProperty().addListener(l -> {
            if (!view.getRenameTextField().isFocused()) {
                applyRename();
            }
        });

        view.getRenameTextField().setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                applyRename();
            }
            // Escape leaves rename mode without calling applyRename.
            if (e.getCode() == KeyCode.ESCAPE) {
                setModeRename(false);
            }
            // Every key release is consumed, not only Enter and Escape.
            e.consume();
        });

        // refresh icon
        view.getRefreshMetricsPane().visibleProperty().bind(model.metricsUpdateNeededProperty().and(busyProperty().not()));
        view.getRefreshMetricsPane().managedProperty().bind(model.metricsUpdateNeededProperty().and(busyProperty().not()));
        // Clicking refresh asks the model to recompute this cluster's strength.
        view.getRefreshMetricsButton().setOnMouseClicked(e -> model.updateStrength(true));

        view.getMinimizeButton().setOnMouseClicked(e -> setExpanded(false));
        view.getMaximizeButton().setOnMouseClicked(e -> setExpanded(true));

        view.expandedProperty().bind(expandedProperty());

        view.getComponentsScrollPane().setContent(componentsVC.getView());

        // drop msg from sentenceList
        view.setOnDragOver(e -> {
            // Any drag over the badge accepts all transfer modes.
            boolean acceptTransfer = true;
            if (acceptTransfer) {
                e.acceptTransferModes(TransferMode.ANY);
            }
            e.consume();
        });

        // UI Feedback for drag over
        view.setOnDragEntered(e -> {
            view.setIndicateDragOver(true);
        });

        view.setOnDragExited(e -> view.setIndicateDragOver(false));

        // drop the Moves on to clusters
        view.setOnDragDropped(e -> {
            Dragboard db = e.getDragboard();
            // Only string payloads are handled: a COPY of "item" adds the items currently selected
            // in DragBoard, while MOVE or LINK is only logged.
            if (db.hasString()) {
                if (e.getTransferMode() == TransferMode.COPY) {
                    if (db.getString().equals("item")) {
                        model.addComponentItems(DragBoard.getSelectedItems(), true);
                    }

                } else if (e.getTransferMode() == TransferMode.MOVE || e.getTransferMode() == TransferMode.LINK) {
                    System.out.println("detected Move or Link");
                }
            }
            e.consume();
        });
    }

    /**
     * Apply the results from rename textfield to actual ClusterModel
     */
    public void applyRename() {
        // The field's text is passed to the model rename, and the boolean result picks the message
        // shown for 3000 ms.
        boolean success = renameCluster(view.getRenameTextField().getText());
        if (success) {
            ClusterManagerViewController.getInstance().showNotification("Rename Cluster to '" + view.getRenameTextField().getText() + "' Successful", 3000);
        } else {
            ClusterManagerViewController.getInstance().showNotification("Rename Cluster to '" + view.getRenameTextField().getText() + "' Failed", 3000);
        }
        // Rename mode ends whether or not the rename succeeded.
        setModeRename(false);
    }

    /**
     * Highlight all components that match query
     *
     * @param query
     */
    public void highlightComponentsByQuery(String query) {
        componentsVC.highlightComponentsByQuery(query);
    }

 /* Properties */
    public SimpleBooleanProperty modeRenameProperty() {
        return modeRename;
    }

    /**
     * Return current mode of textfield rename
     *
     * @return true if in mode rename, false if not
     */
    public boolean isModeRename() {
        return modeRenameProperty().get();
    }

    /**
     * Set current mode of textfield rename
     *
     * @param modeRename
     */
    public void setModeRename(boolean modeRename) {
        modeRenameProperty().set(modeRename);
    }

    public ClusterModel getModel() {
        return this.model;
    }

    /**
     * Returns the model's own property, so the busy indicator and the label bindings follow the
     * model's state directly.
     */
    public SimpleBooleanProperty busyProperty() {
        return model.busyProperty();
    }

    /**
     * Get strength of cluster
     *
     * @return number of concepts in cluster
     */
    public int getStrength() {
        return model.getStrength();
    }

    /**
     * Returns the displayname of cluster
     *
     * @return
     */
    public String getDisplayName() {
        return model.getDisplayName();
    }

    public SimpleStringProperty displayNameProperty() {
        return model.displayNameProperty();
    }

    /**
     * Rename cluster locally and in database
     *
     * @param newName
     * @return
     */
    public boolean renameCluster(String newName) {
        // The returned boolean is what applyRename uses to choose the success or failure message.
        return model.rename(newName, true);
    }

    /**
     * Remove Cluster in database / or delete this if it was created (temporary)
     *
     * @return
     */
    public boolean delete() {
        // The result comes straight from the model's deleteCluster.
        return model.deleteCluster();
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

    public SimpleBooleanProperty highlightedProperty() {
        return highlighted;
    }

    public boolean isHighlighted() {
        return highlightedProperty().get();
    }

    public void setHighlighted(boolean highlighted) {
        highlightedProperty().set(highlighted);
    }

    @Override
    public boolean equals(Object v) {
        if (v instanceof ClusterViewController) {
            // Compares only display names, so two controllers for different models with the same
            // name are equal, and any other type is never equal.
            if (((ClusterViewController) v).getDisplayName().equals(this.getDisplayName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    @Override
    public String toString() {
        // Shows the cluster's display name wherever the controller is rendered as text.
        return model.getDisplayName();
    }

    public SimpleBooleanProperty expandedProperty() {
        return expanded;
    }

    public boolean isExpanded() {
        return expandedProperty().get();
    }

    public void setExpanded(boolean expanded) {
        expandedProperty().set(expanded);
    }

    public void toggleExpanded() {
        // Flips expansion, which the view binding and the item count label both follow.
        setExpanded(!isExpanded());
    }
}
