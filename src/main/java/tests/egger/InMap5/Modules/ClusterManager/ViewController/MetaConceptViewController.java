/*
 * Wraps a MetaConceptModel and groups view controllers for its sub items, which are built once
 * through ClusterableItemFactory when this controller is constructed. The view is created on the
 * first getView call, with name, child-count label and tooltip bound to the model. Equality and
 * hash code use only the display name, so controllers over same-named meta concepts count as
 * equal. Sub items are handed out as a new list sorted by descending strength. Context menus and
 * membership badges are not supported, and those calls do nothing.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;

import tests.egger.InMap5.Modules.ClusterManager.ClusterableItemFactory;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.MetaConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;
import tests.egger.InMap5.Modules.ClusterManager.View.MetaConcept.MetaConceptView;

import tokenization.service.emoji.EmojiUtils;

public class MetaConceptViewController implements ItemViewController {
	protected MetaConceptModel model;
	protected SimpleFloatProperty matchScore = new SimpleFloatProperty(-1); // no score
	protected QueryModel query = null;
	/**
	 * A set, so sub controllers that compare equal are kept once; meta concept controllers with
	 * the same display name collapse into one entry.
	 */
	protected ObservableSet<ItemViewController> items = FXCollections.observableSet();
	protected SimpleBooleanProperty selected = new SimpleBooleanProperty();
	protected SimpleBooleanProperty highlighted = new SimpleBooleanProperty();
	private SimpleBooleanProperty busy = new SimpleBooleanProperty();

	private MetaConceptView view;

	public MetaConceptViewController(MetaConceptModel cm) {
		this.model = cm;
		// Sub items are captured once here; later changes to the model's sub item list are not
		// reflected.
		intern_addItems(cm.getClusterableSubItems());
	}

	private void intern_addItems(List<ClusterableItemModel> cons) {
		for(ClusterableItemModel c: cons) {
			ItemViewController cvm = ClusterableItemFactory.createViewControllerFromModel(c);
			items.add(cvm);
		}
	}

	@Override
	public Node getView() {
		if(view != null) {
			return view;
		}
		view = new MetaConceptView();
		initView();
		return view;
	}

	public void initView() {
		view.getNameLabel().textProperty().bind(model.displayNameProperty());
		// Shows concepts in clusters over total concepts, for example 3/10, and hides the label
		// while the in-clusters count is 0.
		view.getChildCountLabel().textProperty().bind(Bindings.concat(model.noConceptsInClustersProperty(), "/", model.noConceptsProperty().asString()));		
		view.getChildCountLabel().visibleProperty().bind(model.noConceptsInClustersProperty().greaterThan(0));
		StringBuilder tooltipBuilder = new StringBuilder();
		// Emoji names get an extra text form in the tooltip and a dedicated style class on the
		// name label.
		if(EmojiUtils.containsEmoji(model.getDisplayName())) {
			tooltipBuilder.append(EmojiUtils.getEmojiTextRepresentation(model.getDisplayName()));
			view.getNameLabel().getStyleClass().add("concept-meta-emoji");
		}
		tooltipBuilder.append(model.getDisplayName()+": "+model.getStrength()+" mentions");
		// Bound to a fixed string, so the tooltip keeps the name and strength from when the view
		// was built.
		view.getMainLabelTooltip().textProperty().bind(Bindings.concat(tooltipBuilder.toString()));
	}

	@Override
	public MetaConceptModel getModel() {
		return model;
	}



	public int getNoOfConcepts() {
		return model.getNoConcepts();
	}

	@Override
	public int getStrength() {
		return model.getStrength();
	}



	@Override
	public String toString() {
		return model.getDisplayName();
	}

	/**
	 * Matches equals by using only the display name, which must be non-null or this throws
	 * NullPointerException.
	 */
	@Override
	public int hashCode() {
		String displayName = getDisplayName();
		return displayName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so a subclass instance never equals a base instance with the same
		// name.
		if (getClass() != obj.getClass())
			return false;
		MetaConceptViewController other = (MetaConceptViewController) obj;
		if (!model.getDisplayName().equals(other.model.getDisplayName()))
			return false;
		return true;
	}



	@Override
	public SimpleFloatProperty matchScoreProperty() {
		return matchScore;
	}
	@Override
	public float getMatchScore() {
		return matchScoreProperty().get();
	}
	@Override
	public void setMatchScore(float matchScore) {
		matchScoreProperty().set(matchScore);
	}
	@Override
	public QueryModel getQuery() {
		return query;
	}
	@Override
	public void setQuery(QueryModel query) {
		this.query = query;
	}

	@Override
	public SimpleBooleanProperty selectedProperty() {
		return selected;
	}
	@Override
	public boolean isSelected() {
		return selectedProperty().get();
	}
	@Override
	public void setSelected(boolean selected) {
		selectedProperty().set(selected);
	}



	public SimpleBooleanProperty highlightedProperty() {
		return highlighted;
	}
	public boolean isHighlighted() {
		return highlightedProperty().get();
	}
	@Override
	public void setHighlighted(boolean highlighted) {
		highlightedProperty().set(highlighted);
	}

	/**
	 * Meta concepts show no membership badge, so the threshold is ignored.
	 */
	@Override
	public void showClusterMembershipsLabelWhen(int minimumMemberships) {

	}

	/**
	 * No context menu is attached to meta concepts.
	 */
	@Override
	public void setContextMenu(ContextMenu m) {

	}

	/**
	 * Sorts a fresh copy of the set: strengths 3, 9, 5 come back as 9, 5, 3, while items with
	 * equal strength keep the set's unspecified iteration order.
	 */
	@Override
	public List<ItemViewController> getClusterableSubItems() {
		// sorted by descending strength
		return FXCollections.observableArrayList(items).sorted(new Comparator<ItemViewController>() {

			@Override
			public int compare(ItemViewController o1, ItemViewController o2) {
				// A null entry compares as equal to anything instead of throwing.
				if (o1 == null || o2 == null) {
					return 0;
				}
				return Integer.compare(o2.getStrength(), o1.getStrength());
			}
		});
	}

	@Override
	public boolean isWrapperItem() {
		return model.isWrapperItem();
	}

	@Override
	public String getDisplayName() {
		return model.getDisplayName();
	}
	@Override
	public SimpleBooleanProperty busyProperty() {
		return busy;
	}
	public boolean isBusy() {
		return busyProperty().get();
	}
	@Override
	public void setBusy(boolean busy) {
		busyProperty().set(busy);
	}
}
