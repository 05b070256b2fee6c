/*
 * Keeps one cluster controller and badge for each cluster in the collection model, and lays the
 * badges out in the collection view. Model list changes flow through addClusterViewControllers and
 * removeClusterViewControllers, which keep the controller list, the lookup map and the content
 * pane's children in step. Sorting reorders the controller list, and a permutation listener then
 * restacks the badges to match. Selection is kept on each cluster controller, not here, so every
 * selection query rescans the controller list. The view is built lazily by getView, so the first
 * add triggers initView.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;

import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterCollectionModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterBadgeView;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterCollectionView;
import tests.egger.InMap5.Modules.ClusterManager.View.ClusterManagerDialogs;

public class ClusterCollectionViewController {

    private final ClusterCollectionModel model;
    /**
     * Controllers in display order; sorting this list is what reorders the badges on screen.
     */
    private final ObservableList<ClusterViewController> clusterViewController;
    /**
     * Maps each cluster model to its controller so removals can find the badge to take out; a
     * model added twice keeps only its latest controller.
     */
    private final Map<ClusterModel, ClusterViewController> lookup = new HashMap<>();
    /**
     * Built during field initialization, before the constructor body runs; its actions only call
     * sort methods, which are safe to run at any later time.
     */
    private final ContextMenu cmCanvas = createContextMenu();
    private final ClusterManagerViewController parent;
    private ClusterCollectionView view;
    /**
     * Shared by both sort toggles: the first sort is descending, and each sort flips the flag, so
     * a name sort after a strength sort runs ascending.
     */
    private boolean clusterSortDes = false;

    public ClusterCollectionViewController(ClusterManagerViewController parent, ClusterCollectionModel model) {
        this.model = model;
        this.parent = parent;

        clusterViewController = FXCollections.observableArrayList();

        // Registered before the initial population so that later model changes are mirrored;
        // removals are matched through the lookup map.
        model.getClusters().addListener((ListChangeListener) c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    addClusterViewControllers(c.getAddedSubList());
                }

                if (c.wasRemoved()) {
                    removeClusterViewControllers(c.getRemoved());
                }
            }
        });

        // Seeds controllers for clusters already in the model; this also creates the view through
        // getView.
        addClusterViewControllers(model.getClusters());

        // On a permutation (a sort), calls toFront on each badge in list order, which moves it to
        // the end of its parent's children, so the child order ends up matching the sorted order;
        // the add icon is moved last so it stays after every badge.
        clusterViewController.addListener((ListChangeListener<ClusterViewController>) c -> {
            while (c.next()) {
                if (c.wasPermutated()) {
                    for (ClusterViewController cm : clusterViewController) {
                        cm.getView().toFront();
                    }
                    getView().getAddClusterIcon().toFront();
                }

            }
        });

    }

    private final ContextMenu createContextMenu() {
        ContextMenu cmCanvas = new ContextMenu();
        Menu mSort = new Menu("Sort");
        MenuItem miSortName = new MenuItem("by Name");
        MenuItem miSortStrength = new MenuItem("by Strength");
        mSort.getItems().addAll(miSortName, miSortStrength);
        cmCanvas.getItems().add(mSort);

        miSortStrength.setOnAction(a -> toggleSortClusterByDegree());
        miSortName.setOnAction(a -> toggleSortClusterByName());

        return cmCanvas;
    }

    /**
     * Lazily creates the view and wires its handlers exactly once; later calls return the same
     * instance.
     */
    public ClusterCollectionView getView() {
        if (view == null) {
            view = new ClusterCollectionView();
            initView();
        }
        return view;
    }

    public void initView() {
        // The drag hint is shown only while the model holds no clusters, for example visible at
        // size 0 and hidden at size 1.
        view.getDragItemsLabel().visibleProperty().bind(Bindings.size(model.getClusters()).lessThan(1));

        view.getAddClusterIcon().setOnMouseClicked(e -> {
            model.createEmptyCluster();
        });

        // DELETE gathers the models of the selected clusters in display order and hands them to
        // the shared delete dialog.
        view.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.DELETE) {
                LinkedList<ClusterModel> temp=new LinkedList<>();
                for (ClusterViewController cl : getSelectedClusterControllers()) {
                    temp.add(cl.getModel());
                }
                ClusterManagerDialogs.handleDeleteSelectedClusters(temp);
            }
        });

        view.setOnDragOver(e -> {
            e.acceptTransferModes(TransferMode.ANY);
        });

        // Only drops whose string is "item" create a cluster, built from the items that
        // ClusterComponentsViewController.selectionToDragBoard placed on the shared DragBoard when
        // the drag started.
        view.setOnDragDropped(e -> {
            Dragboard db = e.getDragboard();
            if (db.hasString()) {
                if (db.getString().equals("item")) {  //Handle dragging items from canvas
                    model.createAndInitCluster(DragBoard.getSelectedItems());
                }
            }
            e.consume();
        });

        view.setOnContextMenuRequested(e -> {
            cmCanvas.show(view, e.getScreenX(), e.getScreenY());
        });
    }

    /**
     * Builds one menu per cluster when its badge is added; Open, Rename and Search Similar act on
     * that cluster, while Remove acts on the whole current selection.
     */
    private final ContextMenu createClusterContextMenu(ClusterViewController clv) {
        ContextMenu cmCluster = new ContextMenu();

        MenuItem miDelete = new MenuItem();
        MenuItem miOpen = new MenuItem("Open");
        MenuItem miRename = new MenuItem("Rename");

        miRename.setOnAction(a -> {
            clv.setModeRename(true);
        });

        miDelete.setOnAction(a -> deleteSelectedClusters());

        miOpen.setOnAction(a -> {
            clv.toggleExpanded();
        });

        MenuItem miSearchSimilar = new MenuItem("Search Similar");
        miSearchSimilar.setOnAction(a -> {
            parent.addSimilarMeaningTab(clv.getModel());
        });

        // The count in this label is read once, from the selection at the time the menu is built.
        miDelete.setText("Remove " + getSelectedClusterControllers().size() + " Cluster");

        cmCluster.getItems().addAll(miOpen, miRename, miDelete, miSearchSimilar);

        return cmCluster;
    }

    /**
     * Creates a controller and badge per model, wires the press and context-menu handlers, and
     * then appends all controllers and all badges in one batch each.
     */
    public void addClusterViewControllers(List<ClusterModel> clu) {
        List<ClusterViewController> temp = new LinkedList<>();
        List<Node> views  = new LinkedList<>();

        for (ClusterModel cm : clu) {
            ClusterViewController clv = new ClusterViewController(cm);
            lookup.put(cm, clv);
            temp.add(clv);
            
            ClusterBadgeView clusterView = clv.getView();
            views.add(clusterView);

            clusterView.setOnMousePressed(e -> {
                // Meta or Ctrl adds or removes the cluster from a multi-selection; a plain press
                // makes it the only selected cluster, unless it was already selected.
                if (e.isMetaDown() || e.isControlDown()) {
                    toggleClusterSelection(clv);
                } else {
                    selectCluster(clv);
                }

                // A double click flips the expanded state after selection has already been updated
                // by the same press.
                if (e.getClickCount() == 2) {
                    if (clv.isExpanded()) {
                        clv.setExpanded(false);
                    } else {
                        clv.setExpanded(true);
                    }
                }

            });

            ContextMenu cmCluster = createClusterContextMenu(clv);
            clusterView.setOnContextMenuRequested(e -> {
                cmCluster.show(clusterView, e.getScreenX(), e.getScreenY());
                // Consumed so the request does not bubble up to the collection view and also open
                // the canvas sort menu.
                e.consume();
            });
        }

        clusterViewController.addAll(temp);
        getView().getContentPane().getChildren().addAll(views);
        
        //bring add icon to front
        getView().getAddClusterIcon().toFront();    
    }

    /* *******************************
     * CLUSTERS
     */
    private void removeClusterViewControllers(List<ClusterModel> clu) {
        // Models with no controller in the lookup map are skipped, so removing an unknown or
        // already removed model does nothing.
        List<ClusterViewController> temp = new LinkedList<>();
        for (ClusterModel cm : clu) {
            ClusterViewController cvm = lookup.get(cm);
            if (cvm != null) {
                getView().getContentPane().getChildren().remove(cvm.getView());
                temp.add(cvm);
                lookup.remove(cm);
            }
        }

        clusterViewController.removeAll(temp);
    }

    /**
     * Passes the query to each cluster's items first, then highlights the cluster itself on a
     * case-insensitive substring match; a null or blank query clears the highlight, for example
     * "net" matches "Network".
     */
    public void highlightClusterByQuery(String query) {
        clusterViewController.forEach(c -> {
            c.highlightComponentsByQuery(query);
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

    public void toggleClusterSelection(ClusterViewController cvm) {
        if (cvm.isSelected()) {
            cvm.setSelected(false);
        } else {
            cvm.setSelected(true);
        }
    }

    public void selectCluster(ClusterViewController cvm) {
        // Keeps an existing multi-selection intact when a press lands on one of the selected
        // clusters.
        if (cvm.isSelected()) { // Do nothing if cluster is already selected
            return;
        }

        clusterViewController.forEach(c -> c.setSelected(false));

        cvm.setSelected(true);

    }

    public void clearClusterSelection() {
        clusterViewController.forEach(c -> c.setSelected(false));
    }

    public void deleteSelectedClusters() {
        ClusterManagerDialogs.handleDeleteSelectedClusters(getSelectedClusters());
    }

    public int numberOfSelectedClusters() {
        int count = 0;
        for (ClusterViewController c : clusterViewController) {
            if (c.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a new set built on each call, so changes to it do not affect selection.
     */
    public ObservableSet<ClusterViewController> getSelectedClusterControllers() {
        ObservableSet<ClusterViewController> returnme = FXCollections.observableSet();

        for (ClusterViewController c : clusterViewController) {
            if (c.isSelected()) {
                returnme.add(c);
            }
        }
        return returnme;
    }

    /**
     * Models of the selected clusters in display order; a new list is built on every call.
     */
    public ObservableList<ClusterModel> getSelectedClusters() {
        ObservableList<ClusterModel> returnme = FXCollections.observableArrayList();

        for (ClusterViewController c : clusterViewController) {
            if (c.isSelected()) {
                returnme.add(c.getModel());
            }
        }
        return returnme;
    }

    public ObservableList<ClusterViewController> getClusterViewControllers() {
        return clusterViewController;
    }

    /**
     * Sorts by strength and alternates the direction; for strengths 3, 7, 5 the first call gives
     * 7, 5, 3 and the next gives 3, 5, 7.
     */
    public void toggleSortClusterByDegree() {
        if (!clusterSortDes) {
            FXCollections.sort(clusterViewController, (c1, c2) -> (c2.getStrength() - c1.getStrength()));
        } else {
            FXCollections.sort(clusterViewController, (c1, c2) -> (c1.getStrength() - c2.getStrength()));
        }
        clusterSortDes = !clusterSortDes;
    }

    /**
     * Case-insensitive name sort; the first call orders Z to A, for example "beta" before "Alpha",
     * and the next call reverses that.
     */
    public void toggleSortClusterByName() {
        if (!clusterSortDes) {
            FXCollections.sort(clusterViewController, (c1, c2) -> c2.getDisplayName().toLowerCase().compareTo(c1.getDisplayName().toLowerCase()));
        } else {
            FXCollections.sort(clusterViewController, (c1, c2) -> c1.getDisplayName().toLowerCase().compareTo(c2.getDisplayName().toLowerCase()));
        }
        clusterSortDes = !clusterSortDes;
    }
}
