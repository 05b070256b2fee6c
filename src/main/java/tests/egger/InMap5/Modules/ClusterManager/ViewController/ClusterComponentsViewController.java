/*
 * Mirrors one cluster's component list as item controllers and item views in a components view,
 * keeping the controller list, the lookup table and the view's children in step as the model's
 * list changes. Each item gets press-to-select handling, a drag source that publishes the current
 * selection to the shared DragBoard, and a context menu to remove, copy or move the selected
 * items. Items are sorted by strength, and a permutation listener restacks their views to match.
 * The remaining methods mostly pass cluster properties through to the model or hold highlight and
 * drag-over flags.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

import tests.egger.InMap5.Modules.ClusterManager.ClusterableItemFactory;
import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterComponentsView;
import tests.egger.InMap5.Modules.ClusterManager.View.ClusterManagerDialogs;

public class ClusterComponentsViewController {

    ClusterModel model;

    /**
     * Only exposed through busyProperty; nothing in this class sets it.
     */
    SimpleBooleanProperty busy = new SimpleBooleanProperty();

    SimpleBooleanProperty highlighted = new SimpleBooleanProperty();
    SimpleBooleanProperty draggingOver = new SimpleBooleanProperty();

    /**
     * Direction flag for toggleSortByDegree, passed as the ascending argument before being
     * flipped.
     */
    boolean sortDes = false;

    /**
     * Item controllers in display order; a permutation of this list reorders the item views.
     */
    ObservableList<ItemViewController> itemControllers = FXCollections.observableArrayList();
    /**
     * Guards against adding the same item model twice and finds the controller to drop on removal.
     */
    HashMap<ClusterableItemModel, ItemViewController> lookupTable = new HashMap<>();
    ClusterComponentsView view;

    public ClusterComponentsViewController(ClusterModel model) {
        this.model = model;

        //Init Components
        addItems(model.getComponents());

        /**
         * ********************************* LISTENERS ******
         */
        model.getComponents().addListener((ListChangeListener) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    addItems(change.getAddedSubList());
                }

                if (change.wasRemoved()) {
                    removeItems(change.getRemoved());
                }
            }
        });

        // After a sort, calls toFront on each item view in list order, so the view's child order
        // follows the sorted order.
        itemControllers.addListener((ListChangeListener<ItemViewController>) change -> {
            while (change.next()) {
                if (change.wasPermutated()) {
                    for (ItemViewController c : itemControllers) {
                        c.getView().toFront();
                    }
                }

            }
        });
    }

    /**
     * Lazily creates the view; unlike the collection controller, no handlers are attached here.
     */
    public ClusterComponentsView getView() {
        if (view != null) {
            return view;
        }

        view = new ClusterComponentsView();
        return view;
    }

    public ObservableList<ItemViewController> getItems() {
        return itemControllers;
    }

    public void toggleSelection(ItemViewController item) {
        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            item.setSelected(true);
        }
    }

    /**
     * A press on an item that is already selected keeps the rest of the selection intact, so a
     * multi-selection can still be dragged.
     */
    public void select(ItemViewController item) {

        if (item.isSelected()) { // Do nothing if item is already selected
            return;
        }

        itemControllers.forEach(c -> c.setSelected(false));
        item.setSelected(true);
    }

    /**
     * Case-insensitive substring match on each item's display name; a null or blank query clears
     * every highlight.
     */
    public void highlightComponentsByQuery(String query) {
        itemControllers.forEach(c -> {
            if (query == null || query.trim().equals("")) {
                c.setHighlighted(false);
                return;
            }
            if (c.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                c.setHighlighted(true);
            } else {
                c.setHighlighted(false);
            }
        });

    }

    /**
     * Replaces the shared DragBoard contents with this cluster's selected item models; the drop
     * handler in ClusterCollectionViewController reads them back.
     */
    public void selectionToDragBoard() {
        DragBoard.getSelectedItems().setAll(getSelectedItems());
    }

    /**
     * Selected item models in display order; a new list is built on every call.
     */
    public List<ClusterableItemModel> getSelectedItems() {
        List<ClusterableItemModel> transferitems = new LinkedList<>();

        itemControllers.forEach(c -> {
            if (c.isSelected()) {
                transferitems.add(c.getModel());
            }
        });

        return transferitems;
    }

    private void addItems(List<ClusterableItemModel> items) {
        for (ClusterableItemModel i : items) {
            addItem(i);
        }
        // Re-sorts after each batch with ascending set to false, so items end up strongest first.
        sortByDegree(false);
    }

    private void removeItems(List<ClusterableItemModel> items) {
        for(ClusterableItemModel i : items){
            removeItem(i);
        }
    }

    /**
     * Builds the item's context menu before the factory call, so the menu is discarded when the
     * factory returns null or the item is already present.
     */
    private void addItem(ClusterableItemModel i) {
        //Clusterable Item contextmenu
        ContextMenu cmConcept = new ContextMenu();
        MenuItem miDelete = new MenuItem("Remove");
        Menu miCopy = new Menu("Copy to");
        Menu miMove = new Menu("Move to");
        cmConcept.getItems().addAll(miDelete, miCopy, miMove);

        // Check context menu content 
        cmConcept.setOnShowing((e) -> {
            miDelete.setText("Remove " + getSelectedItems().size() + " Item(s)");

            //only display if there are other clusters besides this one
            if (!(model.getClusters().size() > 1)) {
                miCopy.setVisible(false);
                miMove.setVisible(false);
            } else {
                miCopy.setVisible(true);
                miMove.setVisible(true);
                miCopy.setText("Copy " + getSelectedItems().size() + " Item(s) to");
                miMove.setText("Move " + getSelectedItems().size() + " Item(s) to");

                miCopy.getItems().clear();
                miMove.getItems().clear();
                for (ClusterModel cl : model.getClusters()) {
                    // Identity check that skips the current cluster so it is never offered as a
                    // target.
                    if (cl == model) {
                        continue;
                    }

                    MenuItem cli = new MenuItem(cl.getDisplayName());
                    miCopy.getItems().add(cli);
                    cli.setOnAction((a) -> {
                        cl.addComponentItems(getSelectedItems(), true);
                    });

                    MenuItem cli2 = new MenuItem(cl.getDisplayName());
                    miMove.getItems().add(cli2);
                    cli2.setOnAction((a) -> {
                        // Move adds the selection to the target first and then removes it from
                        // this cluster; each call re-reads the selection at the time of the click.
                        cl.addComponentItems(getSelectedItems(), true);
                        model.removeComponentItems(getSelectedItems(), true);
                    });
                }

            }
        });

        miDelete.setOnAction((e) -> {
            ClusterManagerDialogs.handleRemoveComponents(model, getSelectedItems());
        });

        ItemViewController vm = ClusterableItemFactory.createViewControllerFromModel(i);
        // Models the factory cannot build a controller for are left out of the view and the lookup
        // table.
        if (vm == null) {
            return;
        }

        if (lookupTable.get(i) == null) {
            lookupTable.put(i, vm);
            itemControllers.add(vm);

            //Set basic EvenHandler for vm
            vm.getView().setOnMousePressed(e -> {
                // Meta, Alt or Ctrl toggles the item and consumes the press; a plain press
                // replaces the selection and is not consumed.
                if (e.isMetaDown() || e.isAltDown() || e.isControlDown()) {
                    toggleSelection(vm);
                    e.consume();
                } else {
                    select(vm);
                }
            });

            vm.getView().setOnDragDetected((e) -> {
                Dragboard db = vm.getView().startDragAndDrop(TransferMode.ANY);
                ClipboardContent content = new ClipboardContent();
                // The string "item" is the marker the collection view's drop handler checks for
                // before creating a cluster.
                content.putString("item");
                db.setContent(content);
                selectionToDragBoard();

                e.consume();
            });
            vm.setContextMenu(cmConcept);
            vm.showClusterMembershipsLabelWhen(2);

            //Add item view to view
            getView().getChildren().add(vm.getView());
        }

    }

    /**
     * Items with no entry in the lookup table are ignored, so a repeated or unknown removal does
     * nothing.
     */
    private void removeItem(ClusterableItemModel i) {
        if (lookupTable.get(i) != null) {
            getView().getChildren().remove(lookupTable.get(i).getView());
            itemControllers.remove(lookupTable.get(i));
            lookupTable.remove(i);
        }
    }

    /**
     * Passing true sorts weakest first and passing false sorts strongest first; for strengths 2,
     * 9, 4, false gives 9, 4, 2.
     */
    public void sortByDegree(boolean asc) {
        if (asc) {
            FXCollections.sort(itemControllers, (c1, c2) -> (c1.getStrength() - c2.getStrength()));
        } else {
            FXCollections.sort(itemControllers, (c1, c2) -> (c2.getStrength() - c1.getStrength()));
        }
    }

    /**
     * Calls sortByDegree with the current flag and then flips it, so the first call sorts
     * strongest first and the second weakest first.
     */
    public void toggleSortByDegree() {
        if (!sortDes) {
            sortByDegree(sortDes);
            sortDes = true;
        } else {
            sortByDegree(sortDes);
            sortDes = false;
        }
    }

    public ClusterModel getModel() {
        return model;
    }

    /**
     * Exposes the busy flag for binding by other code.
     */
    public SimpleBooleanProperty busyProperty() {
        return busy;
    }

    public String getDisplayName() {
        return model.getDisplayName();
    }

    public SimpleStringProperty displayNameProperty() {
        return model.displayNameProperty();
    }

    public boolean renameCluster(String newName) {
        return model.rename(newName, true);
    }

    public boolean delete() {
        return model.deleteCluster();
    }

    public SimpleIntegerProperty strengthProperty() {
        return model.strengthProperty();
    }

    public int getStrength() {
        return model.getStrength();
    }

    public SimpleDoubleProperty normStrengthProperty() {
        return model.normStrengthProperty();
    }

    /**
     * Drag-over state held locally for binding; nothing in this class changes it.
     */
    public SimpleBooleanProperty draggingOverProperty() {
        return draggingOver;
    }

    public boolean isDraggingOver() {
        return draggingOverProperty().get();
    }

    public void setDraggingOver(boolean draggingOver) {
        draggingOverProperty().set(draggingOver);
    }

    public SimpleBooleanProperty highlightedProperty() {
        return highlighted;
    }

    public boolean isHighlighted() {
        return highlightedProperty().get();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlightedProperty().set(highlighted);
    }

    @Override
    public boolean equals(Object v) {
        if (v instanceof ClusterViewController) {
            if (((ClusterViewController) v).getDisplayName().equals(this.getDisplayName())) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return model.getDisplayName();
    }

}
