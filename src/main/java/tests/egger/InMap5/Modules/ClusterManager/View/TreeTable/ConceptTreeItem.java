/*
 * Tree item that keeps every child in a source list and shows the tree only those passing a
 * FilteredList predicate, copying the filtered result into the real children on each change. Items
 * holding an ItemViewController load their children lazily. The first expansion runs a Task on a
 * daemon thread that fetches getClusterableSubItems and marks the controller busy. On success it
 * wraps each sub-item in a new ConceptTreeItem, which in turn loads lazily when expanded.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TreeTable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.scene.control.TreeItem;

import tests.egger.InMap5.Helper.Tasks;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

public class ConceptTreeItem extends TreeItem<Object> {

    private final ObservableList<TreeItem<Object>> sourceChildren = FXCollections.observableArrayList();
    private final FilteredList<TreeItem<Object>> filteredChildren = new FilteredList<>(sourceChildren);
    private boolean firstTimeExpanded = true;

    public ObservableList<TreeItem<Object>> getSourceChildren() {
        return sourceChildren;
    }

    public FilteredList<TreeItem<Object>> getFilteredChildren() {
        return filteredChildren;
    }

    public ConceptTreeItem(Object value) {
        super();

        // Anytime the filtered children change, update the internal list.
        getFilteredChildren().addListener((ListChangeListener<TreeItem<Object>>) c -> {
            // Anything written to getChildren directly is overwritten on the next change, so
            // children must go into the source list.
            getChildren().setAll(getFilteredChildren());
        });

        setValue(value);
        if(value instanceof ItemViewController){
            expandedProperty().addListener(l -> expandItem());
        }

    }

    private void fillSourceChildren(List<ItemViewController> clustersubitems) {
        // A null or empty result leaves the source list untouched, so the item keeps its expand
        // arrow but shows no children.
        if(clustersubitems == null || clustersubitems.isEmpty()) return;

        List<TreeItem<Object>> toAdd = new LinkedList<TreeItem<Object>>();
        for(ItemViewController subitem : clustersubitems) {
            TreeItem<Object> childItem = new ConceptTreeItem(subitem);
            toAdd.add(childItem);
        }

        getSourceChildren().setAll(toAdd);
    }

    private void expandItem() {
        if(isExpanded()) {
            // Only the first expansion loads; collapsing and expanding again reuses the children
            // already loaded. The flag is cleared before the task finishes, so a failed load is
            // not retried on a later expand.
            if(!firstTimeExpanded) return;
            firstTimeExpanded = false;

            ItemViewController item = (ItemViewController) getValue();

            Task<List<ItemViewController>> task = Tasks.create(() -> item.getClusterableSubItems());
            task.setOnRunning(e -> item.setBusy(true));
            // Task event handlers run on the JavaFX application thread, so the child list can be
            // filled here directly.
            task.setOnSucceeded(e -> {
                try {
                    fillSourceChildren(task.get());
                } catch (InterruptedException | ExecutionException e1) {
                    e1.printStackTrace();
                } finally{
                    item.setBusy(false);
                }
            });
            task.setOnFailed(e -> {
                task.getException().printStackTrace();
                setExpanded(false);
                item.setBusy(false);
            });
            task.setOnCancelled(e -> {
                System.out.println("task was cancelled" + e);
                item.setBusy(false);
            });

            Thread th = new Thread(task);
            th.setDaemon(true);
            th.start();
        }
    }

    @Override
    public boolean isLeaf() {
        // Items holding an ItemViewController can always be expanded; their children are loaded lazily.
        return (getValue() instanceof ItemViewController) ? false : super.isLeaf();
    }
}
