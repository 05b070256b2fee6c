/*
 * Wraps a dataset as a JavaFX tree item whose child items are created only when first asked for,
 * and each child is another item of this type, so deeper levels also expand lazily.
 * rebuildChildren replaces the children from the dataset's current state. updateCounts fetches the
 * dataset's review count map on a background thread, stores it in the dataset and fires a
 * value-changed event so the tree view redraws the item.
 */
package datasets.utils;

import api.datasets.Dataset;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.scene.control.TreeItem;

/**
 * Tree item for a dataset whose children are built lazily
 */
public class DatasetTreeItem extends TreeItem<Dataset> {

  /**
   * Cleared on the first getChildren call, after which the child list is refreshed only through
   * rebuildChildren.
   */
  private boolean firstTimeChildren = true;
  private Dataset d=null;

  public DatasetTreeItem(Dataset d) {
    super(d);
    this.d=d;
  }


  /** Loads the review counts in a background thread and applies them to the dataset */
  public void updateCounts() {
    Task<Map<Long,Integer>> t = new Task<Map<Long,Integer>>() {
      @Override
      protected Map<Long,Integer> call() throws Exception {
        if (d!=null) {
          return d.getReviewCountMap();
        }
        else
          return new HashMap<Long,Integer>();
      }
    };
    // Runs on the JavaFX application thread after call returns, so the dataset is updated there.
    t.setOnSucceeded(event -> {
      try {
        if (t.get()!=null) {
          d.updateCountsWithHashMap(t.get());
          Event.fireEvent(DatasetTreeItem.this, new TreeModificationEvent<>(valueChangedEvent(), DatasetTreeItem.this, d));
        }

      } catch (Exception e1) {
        e1.printStackTrace();
      }

    });

    new Thread(t).start();

  }

  @Override public boolean isLeaf() {
    return getValue() == null ? true : getValue().isLeaf();
  }

  public void rebuildChildren() {
    super.getChildren().setAll(buildChildren());
  }

  @Override public ObservableList<TreeItem<Dataset>> getChildren() {
    if (firstTimeChildren) {
      firstTimeChildren = false;
      super.getChildren().setAll(buildChildren());
    }
    return super.getChildren();
  }

  private ObservableList<TreeItem<Dataset>> buildChildren() {
    Dataset d = getValue();
    // Children exist only for a non-leaf dataset that supports children and has a nonzero count;
    // otherwise an empty list is used.
    if (d != null && !d.isLeaf() && d.supportsChilds() && d.getChildCount()!=0)  {
      ObservableList<TreeItem<Dataset>> children = FXCollections.observableArrayList();

      for (Dataset child : d.getChilds()) {
        DatasetTreeItem childTreeItem = new DatasetTreeItem((Dataset)child);
        children.add(childTreeItem);
      }

      return children;
    }

    return FXCollections.emptyObservableList();
  }

}
