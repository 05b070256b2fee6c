/*
 * Wraps one ConceptModel as a list item, building its ConceptView on the first getView call and
 * binding the view's labels, badge, tooltips and busy indicator to the model and to this
 * controller's selected, highlighted and busy properties. The view reads these properties, so
 * callers change state through the setters rather than through the view. Sub items are phrase
 * controllers rebuilt from the model on every request. Match score and query are only stored here
 * for other code to read and set.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ContextMenu;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;
import tests.egger.InMap5.Modules.ClusterManager.View.Concept.ConceptView;
import tests.egger.InMap5.Shared.FxConstants;

import tokenization.service.emoji.EmojiUtils;

public class ConceptViewController implements ItemViewController {
	private ConceptModel cm;
	private SimpleBooleanProperty selected = new SimpleBooleanProperty();
	private SimpleBooleanProperty highlighted = new SimpleBooleanProperty();
	private SimpleBooleanProperty busy = new SimpleBooleanProperty();
	private ConceptView view;
	private List<ItemViewController> drivers;
	protected SimpleFloatProperty matchScore = new SimpleFloatProperty(-1); // no score
	protected QueryModel query = null;
	/**
	 * Threshold for badge visibility; at the default 0 the size >= 0 test always passes, so the
	 * badge shows even for a concept in no cluster.
	 */
	private int minimumMemberships = 0;

	public ConceptViewController(ConceptModel cm) {
		this.cm = cm;
	}

	/**
	 * Creates and initializes the view only once; later calls return the same instance, so the
	 * bindings in initView are made one time.
	 */
	@Override
	public ConceptView getView() {
		if(view != null) {
			return view;
		}
		view = new ConceptView();
		initView();
		return view;
	}

	/**
	 * Needs view to be assigned first, as getView does, because every step here dereferences it.
	 */
	public void initView() {
		// The membership list is read each time the tooltip opens, so it reflects memberships
		// added or removed after the view was built.
		view.getBadgeLabelTooltip().setOnShowing(event -> {
			String returnstring = "";
			for(ClusterModel c : cm.getClusterMemberships()) {
				returnstring += c.getDisplayName() + "\n";
			}
			view.getBadgeLabelTooltip().setText("member of:\n" + returnstring);
		});

		// The main tooltip text is composed once here and bound to a constant expression, so later
		// changes to the name or strength do not update it.
		StringBuilder tooltipBuilder = new StringBuilder();
		tooltipBuilder.append(EmojiUtils.getEmojiTextRepresentation(cm.getDisplayName()));
		tooltipBuilder.append(cm.getDisplayName() + ": " + cm.getStrength() + " mentions");

		view.getMainLabelTooltip().textProperty().bind(Bindings.concat(tooltipBuilder.toString()));

		view.badgeLabelTextProperty().bind(Bindings.size(cm.getClusterMemberships()).asString());
		// Visible once the membership count reaches minimumMemberships; with a threshold of 2, a
		// concept in one cluster hides the badge and one in two clusters shows it.
		view.setBadgeLableVisibleProperty(Bindings.when(Bindings.size(cm.getClusterMemberships()).greaterThanOrEqualTo(minimumMemberships)).then(true).otherwise(false));

		if(cm.isDriver()) {
			view.setDriver();
		}

		// The negation suffix is chosen once when the view is built and only for drivers; a
		// negated non-driver shows its plain name.
		if(cm.isDriver() && cm.isNegated()) {
			view.mainLabelTextProperty().bind(Bindings.concat(cm.displayNameProperty(), " ", "(neg.)"));
		} else {
			view.mainLabelTextProperty().bind(cm.displayNameProperty());
		}


		// Concepts with zero or negative mention counts are drawn faded.
		if(cm.getStrength() <= 0) {
			view.setOpacity(0.3);
		}
		// The style map is keyed by the upper-case type, so the case of the model's type string
		// does not matter.
		view.setMainLabelStyle(FxConstants.typeToBadgeCss.get(cm.getType().toUpperCase()));
		view.setHighlightedProperty(this.highlightedProperty());
		view.setSelectedProperty(this.selectedProperty());
		view.getBusyIndicator().visibleProperty().bind(this.busyProperty());
		view.getBusyIndicator().managedProperty().bind(this.busyProperty());
	}

	@Override
	public void showClusterMembershipsLabelWhen(int minimumMemberships) {
		this.minimumMemberships = minimumMemberships;
		// Goes through getView so the view exists before its badge visibility is rebound with the
		// new threshold.
		getView().setBadgeLableVisibleProperty(Bindings.when(Bindings.size(cm.getClusterMemberships()).greaterThanOrEqualTo(minimumMemberships)).then(true).otherwise(false));

	}

	/**
	 * Replaces drivers with a new list on every call; each sub item must be a PhraseModel, or the
	 * cast throws ClassCastException.
	 */
	private void loadDriverPhrases() {
		drivers = FXCollections.observableArrayList();
		List<ClusterableItemModel> driverModels = cm.getClusterableSubItems();
		for(ClusterableItemModel cph : driverModels) {
			drivers.add(new PhraseViewController((PhraseModel) cph));
		}
	}

	@Override
	public void setContextMenu(ContextMenu m) {
		getView().setContextMenu(m);
	}


	public String getType() {
		return cm.getType();
	}

	@Override
	public int getStrength() {
		return cm.getStrength();
	}

	@Override
	public ConceptModel getModel() {
		return cm;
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


	@Override
	public String getDisplayName() {
		return cm.getDisplayName();
	}

	@Override
	public String toString() {
		return getDisplayName()+" "+getType()+" ";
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
	 * Returns freshly created phrase controllers each time, so selection or highlight set on an
	 * earlier result is not carried over.
	 */
	@Override
	public List<ItemViewController> getClusterableSubItems() {
		loadDriverPhrases();
		return drivers;
	}

	@Override
	public boolean isWrapperItem() {
		return cm.isWrapperItem();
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
