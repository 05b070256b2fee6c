/*
 * Wraps one phrase model for the cluster manager, building its view lazily and binding that view
 * to the model and to this controller's own selected, highlighted, busy and match-score state.
 * getView creates the PhraseView once and runs initView, which wires the bindings, tooltips, type
 * badge and the shift-hover icon bar. showClusterMembershipsLabelWhen and setContextMenu go
 * through getView, so they build the view if it does not exist yet. Most other accessors hand
 * straight through to the model, and getClusterableSubItems wraps the model's sub-items in new
 * concept controllers on every call.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.Pane;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;
import tests.egger.InMap5.Modules.ClusterManager.View.Phrase.PhraseIconBarView;
import tests.egger.InMap5.Modules.ClusterManager.View.Phrase.PhraseView;
import tests.egger.InMap5.Shared.FxConstants;

public class PhraseViewController implements ItemViewController {
    private PhraseModel model;
    private SimpleBooleanProperty selected = new SimpleBooleanProperty();

    private SimpleBooleanProperty highlighted = new SimpleBooleanProperty();
    private SimpleBooleanProperty busy = new SimpleBooleanProperty();
    /**
     * Starts at -1 and only changes through setMatchScore.
     */
    protected SimpleFloatProperty matchScore = new SimpleFloatProperty(-1);
    /**
     * Only stored and returned here; stays null until setQuery is called.
     */
    protected QueryModel query = null;




    /**
     * Null until getView first runs; initView dereferences it throughout, so it must not be called
     * before getView.
     */
    PhraseView view;

    public PhraseViewController(PhraseModel phraseModel) {
        model = phraseModel;

    }



    /**
     * Builds the view and wires it only on the first call, so the bindings and listeners in
     * initView are attached once; later calls return the same instance.
     */
    @Override
    public PhraseView getView() {
        if (view != null)
            return view;
        view = new PhraseView();
        initView();
        return view;
    }

    public void initView() {
        view.getNameLabel().textProperty().bind(model.displayNameProperty());

        view.getHighlightRect().visibleProperty().bind(highlightedProperty());
        // Switches opacity rather than visibility, and only when the selection changes, so the
        // selected rectangle keeps whatever opacity PhraseView gives it until the first change.
        selectedProperty().addListener(l -> {
            if (isSelected()) {
                view.getSelectedRect().setOpacity(1);
            } else {
                view.getSelectedRect().setOpacity(0);
            }

        });
        view.getBusyIndicator().visibleProperty().bind(busyProperty());

        // The label shows the membership count as text (three clusters give "3"), and its opacity
        // is bound to 1 only when the count is above 0, so an unclustered phrase keeps the label's
        // space but shows nothing.
        view.getClusterMembershipLabel().textProperty().bind(Bindings.size(model.getClusterMemberships()).asString());
        //TODO: set text to names of clusters in clusterMembershipLabel
        view.getClusterMembershipLabel().opacityProperty().bind(Bindings.when(Bindings.size(model.getClusterMemberships()).greaterThan(0)).then(1).otherwise(0));
        // Rebuilt each time the tooltip opens so it lists the current memberships, one cluster
        // name per line under the header.
        view.getClusterMembershipsTooltip().setOnShowing(e -> {
            String returnstring = "";
            for (ClusterModel c : model.getClusterMemberships())
                returnstring += c.getDisplayName() + "\n";
            view.getClusterMembershipsTooltip().setText("member in:\n" + returnstring);
        });
        // Name and strength are read when the tooltip opens, not when it is created.
        view.getConceptTooltip().setOnShowing(e -> view.getConceptTooltip().setText(getDisplayName() + ":\n" + getStrength()));

        // Replaces the first style class with the badge class looked up by the upper-cased type;
        // set(0, …) needs the label to already have at least one style class. The listener below
        // repeats this whenever the type changes.
        view.getNameLabel().getStyleClass().set(0, FxConstants.typeToBadgeCss.get(getType().toUpperCase()));
        model.typeProperty().addListener(l -> view.getNameLabel().getStyleClass().set(0, FxConstants.typeToBadgeCss.get(getType().toUpperCase())));

        // the icon bar is only shown while hovering with shift held down
        PhraseIconBarView phraseSettings = new PhraseIconBarView(this);
        // Hidden and unmanaged, so the bar takes no layout space until shown.
        Pane tools = view.getToolsHolder();
        tools.getChildren().setAll(phraseSettings);
        tools.setVisible(false);
        tools.setManaged(false);
        view.setOnMouseEntered(e -> {
            if (e.isShiftDown()) {
                tools.setManaged(true);
                tools.setVisible(true);
            }
        });
        // Repeats the enter check so that pressing shift after the pointer is already inside still
        // reveals the bar.
        view.setOnMouseMoved(e -> {
            if (e.isShiftDown()) {
                tools.setManaged(true);
                tools.setVisible(true);
            }
        });

        // Leaving the view hides the bar whether or not shift is held.
        view.setOnMouseExited(e -> {
            tools.setVisible(false);
            tools.setManaged(false);
        });
    }

    /**
     * Rebinding replaces the "more than 0" opacity binding from initView; with a minimum of 2, a
     * phrase in one cluster gets opacity 0.
     */
    @Override
    public void showClusterMembershipsLabelWhen(int minimumMemberships) {
        getView().getClusterMembershipLabel().opacityProperty().bind(Bindings.when(Bindings.size(model.getClusterMemberships()).greaterThanOrEqualTo(minimumMemberships)).then(1).otherwise(0));
    }
    @Override
    public int getStrength() {
        return model.getStrength();
    }





    /**
     * Returns the model's result unchanged.
     */
    public boolean changeSentiment(String targetSentiment) {
        return model.changePhraseSentiment(targetSentiment);
    }

    public SimpleStringProperty typeProperty() {
        return model.typeProperty();
    }

    public String getType() {
        return model.getType();
    }

    @Override
    public PhraseModel getModel() {
        return model;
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
        this.selectedProperty().set(selected);
    }


    @Override
    public String getDisplayName() {
        return model.getDisplayName();
    }

    @Override
    public String toString() {
        return model.toString();
    }

    public SimpleBooleanProperty highlightedProperty() {
        return highlighted;
    }

    public boolean isHighlighted() {
        return highlightedProperty().get();
    }


    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlightedProperty().set(highlighted);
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
        this.busyProperty().set(busy);
    }

    @Override
    public void setContextMenu(ContextMenu m) {
        getView().setContextMenu(m);
    }

    /**
     * Makes a new ConceptViewController for each sub-item on every call, so selection or busy
     * state set on earlier wrappers is not carried over; each sub-item is cast to ConceptModel and
     * fails with ClassCastException if it is anything else.
     */
    @Override
    public List<ItemViewController> getClusterableSubItems() {
        List<ItemViewController> items = new LinkedList<>();
        for (ClusterableItemModel c : model.getClusterableSubItems()) {
            ItemViewController cvm = new ConceptViewController((ConceptModel) c);
            items.add(cvm);
        }
        return items;
    }

    @Override
    public boolean isWrapperItem() {
        return model.isWrapperItem();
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
}
