/*
 * Keeps an observable list of item view controllers in step with the items of an
 * ItemCollectionModel and exposes them through a FilteredList driven by a set of queries. The
 * constructor listens for additions and removals on the model list, creating controllers through
 * ClusterableItemFactory and recording each in lookup so a removed model can find its controller.
 * Once a query collection is attached, any change to its queries rebuilds the filter as the OR of
 * all query predicates and updates each query's match count.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import tests.egger.InMap5.Modules.ClusterManager.ClusterableItemFactory;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ItemCollectionModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryCollectionModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;

public class ItemCollectionViewController {
	private ItemCollectionModel model;
	private ObservableList<ItemViewController> itemVCs;
	/**
	 * Maps each model to the controller made for it; removal relies on this, since a controller is
	 * not otherwise found from its model.
	 */
	private Map<ClusterableItemModel, ItemViewController> lookup = new HashMap<>();
	private FilteredList<ItemViewController> filteredItems;
	private QueryCollectionModel queryCollection;
	private SimpleBooleanProperty initialized = new SimpleBooleanProperty();

	public ItemCollectionViewController(ItemCollectionModel model) {
		this.model = model;
		itemVCs = FXCollections.observableArrayList();
		// A replacement reports both removed and added, so the remove branch runs before the add
		// branch for it.
		this.model.getItems().addListener((ListChangeListener) c -> {
			while (c.next()) {
				if (c.wasReplaced()) {
					// FIXME implement
				}
				if (c.wasRemoved()) {
					removeItemViewControllers(c.getRemoved());
				}
				if (c.wasAdded()) {
					addItemViewControllers(c.getAddedSubList());
				}
				if (c.wasUpdated()) {
					// FIXME implement
				}
				if (c.wasPermutated()) {
					// FIXME implement
				}
			}
		});
		// The filtered view wraps itemVCs, so adds and removes show through it without further
		// work.
		filteredItems = new FilteredList<>(itemVCs);
		// Loads the items already in the model; the listener above only sees later changes.
		init();
	}


	public void setQueryCollection(QueryCollectionModel q) {
		queryCollection = q;

		// The whole filter is recomputed for each change step, whatever kind of change it was.
		queryCollection.getQueries().addListener((ListChangeListener<? super QueryModel>) c -> {
			while (c.next()) {
				applyQuery();
			}
		});
	}

	private void applyQuery() {
		if (!isInitialized()) {
			init();
		}
		// Clearing first shows every item; with no queries the predicate stays null and all items
		// stay visible.
		filteredItems.setPredicate(null);
		Predicate<ItemViewController> predicate = null;
		for (QueryModel q : queryCollection.getQueries()) {
			Predicate<ItemViewController> queryPredicate = q.getPredicate();
			if (predicate == null) {
				predicate = queryPredicate;
			} else {
				// Queries combine with OR: an item matching either of two queries stays in the
				// filtered list.
				predicate = predicate.or(queryPredicate);
			}

			// FIXME: reconsider whether how so much calculations should occur here
			q.setMatchCount(itemVCs.filtered(queryPredicate).size());

		}
		filteredItems.setPredicate(predicate);
	}

	private void init() {
		setInitialized(true);
		addItemViewControllers(model.getItems());
	}

	/**
	 * Collects into a list first so itemVCs fires a single add change for the whole batch.
	 */
	public void addItemViewControllers(List<ClusterableItemModel> items) {
		List<ItemViewController> itemsToAdd = new LinkedList<ItemViewController>();
		for (ClusterableItemModel item : items) {
			ItemViewController ivc = ClusterableItemFactory.createViewControllerFromModel(item);
			lookup.put(item, ivc);
			itemsToAdd.add(ivc);
		}
		itemVCs.addAll(itemsToAdd);
	}

	public void removeItemViewControllers(List<ClusterableItemModel> items) {
		List<ItemViewController> itemsToRemove = new LinkedList<ItemViewController>();
		// When the removed count equals the current count, everything is cleared at once instead
		// of looked up one by one.
		if (itemVCs.size() == items.size()) {
			lookup.clear();
			itemVCs.clear();
		} else {			
			for (ClusterableItemModel item : items) {
				ItemViewController ivc = lookup.remove(item);
				itemsToRemove.add(ivc);
			}
			itemVCs.removeAll(itemsToRemove);
		}

	}


	/**
	 * Returns the filtered view, not the backing list, so callers see only items passing the
	 * current queries.
	 */
	public ObservableList<ItemViewController> getItems() {
		return filteredItems;
	}

	public SimpleBooleanProperty initializedProperty() {
		return initialized;
	}
	public boolean isInitialized() {
		return initializedProperty().get();
	}
	public void setInitialized(boolean initialized) {
		initializedProperty().set(initialized);
	}

}
