/*
 * Keeps a cache of clusterable items keyed by hashCode and acts as their delegate, so items with
 * equal hashes resolve to one shared instance. On first read, getItems or sourceItemsSize
 * snapshots the cache into a list sorted by descending strength. It then wraps a read-only view of
 * that list in a FilteredList whose predicate the filter methods swap. Items cached after the
 * snapshot appear only if initialize runs again.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemCollectionDelegate;

public class ItemCollectionModel implements ItemCollectionDelegate {
    /**
     * Keyed by hashCode alone, so a later item with the same hash replaces the earlier one.
     */
    private Map<Integer, ClusterableItemModel> lookUpCache = new HashMap<>();
    private ObservableList<ClusterableItemModel> items;
    private FilteredList<ClusterableItemModel> filteredItems;


    public ClusterableItemModel lookup(ClusterableItemModel cand) {
        if (cand == null) return null;
        else return lookUpCache.get(cand.hashCode());
    }

    public void setItems(List<ClusterableItemModel> list) {
        for (ClusterableItemModel item : list) {
            add(item);
        }
    }

    public void add(ClusterableItemModel cm) {
        if (cm == null) return;
        // Registering as delegate lets the item sync its sub-items through this collection.
        cm.setDelegate(this);
        lookUpCache.put(cm.hashCode(), cm);
    }

    @Override
    public void addOrReplace(Set<ClusterableItemModel> itemsToAddOrReplace) {
        if (itemsToAddOrReplace.size() > 0) {
            for (ClusterableItemModel clusterItem : itemsToAddOrReplace) {
                add(clusterItem);
            }
        }
    }

    @Override
    public ClusterableItemModel lookupOrAdd(ClusterableItemModel item) {
        // Returns the cached item with the same hash if there is one, otherwise caches and returns
        // the given item, so callers end up sharing one instance.
        if (lookup(item) != null)
            return lookup(item);
        else {
            add(item);
            return item;
        }

    }

    public IntegerBinding sourceItemsSize() {
        if (items == null || items.size() == 0) {
            initialize();
        }
        // Counts the sorted list rather than the filtered one, so the size ignores any active
        // filter.
        return Bindings.size(items);
    }


    /**
     * Needs getItems or sourceItemsSize to have run first, because filteredItems is null before
     * initialize. The test is strict: with strengths 7, 5 and 3 and a minStrength of 5, only 7
     * passes.
     */
    public void filterByStrength(int minStrength) {
        Predicate p = new Predicate<ClusterableItemModel>() {
            @Override
            public boolean test(ClusterableItemModel t) {
                if (t.getStrength() > minStrength)
                    return true;
                return false;
            }
        };
        filteredItems.setPredicate(p);
    }

    public void filterByTopN(int n) {
        // lets through only the first n items it is asked about
        Predicate p = new Predicate<ClusterableItemModel>() {
            // Each new predicate starts its own count, and an n of 0 or less lets nothing through.
            int counter = 0;

            @Override
            public boolean test(ClusterableItemModel t) {
                counter++;
                if (n >= counter)
                    return true;
                return false;
            }
        };
        filteredItems.setPredicate(p);
    }


    public void initialize() {
        items = FXCollections.observableArrayList(lookUpCache.values()).sorted(new Comparator<ClusterableItemModel>() {
            @Override
            public int compare(ClusterableItemModel o1, ClusterableItemModel o2) {
                if (o1 != null && o2 != null) {
                    // The arguments are swapped to sort by descending strength, so 3, 7, 5 becomes
                    // 7, 5, 3.
                    return Integer.compare(o2.getStrength(), o1.getStrength());
                }
                return 0;


            }
        });
        ObservableList<ClusterableItemModel> roItems = FXCollections.unmodifiableObservableList(items);
        filteredItems = new FilteredList<>(roItems);

    }


    public ObservableList<ClusterableItemModel> getItems() {
        if (items == null || items.size() == 0) {
            initialize();
        }
        return filteredItems;
    }


}
