/*
 * Abstract base for one query chip: it holds observable query text, display color, type label,
 * match count, a has-matched flag and a predicate over ItemViewController. The constructor keeps
 * the has-matched flag in step with the match count, so callers only ever set the count. Each
 * subclass builds its own predicate after calling this constructor and stores it with
 * setPredicate. The static extractor lets an observable list of these models report an element as
 * updated when its query text changes.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes;

import java.util.function.Predicate;

import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.Callback;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

/**
 * This class sketches the a query is done in the tool. Any new query type should
 * create a subclass of this class.
 */
public abstract class QueryModel {

    SimpleStringProperty query = new SimpleStringProperty();
    SimpleStringProperty color = new SimpleStringProperty();
    SimpleIntegerProperty matchCount = new SimpleIntegerProperty(0);
    SimpleBooleanProperty hasMatched = new SimpleBooleanProperty(false);
    SimpleStringProperty type = new SimpleStringProperty();
    /**
     * Stays null until a subclass constructor calls setPredicate.
     */
    SimpleObjectProperty<Predicate<ItemViewController>> predicate = new SimpleObjectProperty();

    /**
     * A query model always takes a query, a displayed color and a displayed type
     *
     * @param query
     * @param color
     * @param type
     */
    public QueryModel(String query, String color, String type) {
        setQuery(query);
        setColor(color);
        setType(type);
        // The flag is true exactly when the count is above zero: a count of 3 gives true, while 0
        // or any negative count gives false. Both start at 0 and false, so they agree from the
        // start.
        matchCountProperty().addListener(observable -> {
            if (getMatchCount() > 0) {
                setHasMatched(true);
            } else {
                setHasMatched(false);
            }
        });
    }

    /**
     * Only the query property is exposed, so a list built with this extractor reports updates on
     * query edits but not on color, type or count changes.
     */
    public static Callback<QueryModel, Observable[]> extractor() {
        return (QueryModel queryModel) -> new Observable[]{queryModel.queryProperty()};
    }

    public SimpleStringProperty queryProperty() {
        return this.query;
    }

    public String getQuery() {
        return this.queryProperty().get();
    }

    public void setQuery(String query) {
        // Blank or whitespace-only text is ignored and the previous value stays. In the
        // constructor this leaves the query null.
        if (query.trim().length() > 0) {
            this.queryProperty().set(query);
        }
    }

    public SimpleStringProperty colorProperty() {
        return this.color;
    }

    public String getColor() {
        return this.colorProperty().get();
    }

    public void setColor(String color) {
        this.colorProperty().set(color);
    }

    public SimpleBooleanProperty hasMatchedProperty() {
        return this.hasMatched;
    }

    public boolean isHasMatched() {
        return this.hasMatchedProperty().get();
    }

    public void setHasMatched(boolean hasMatched) {
        this.hasMatchedProperty().set(hasMatched);
    }

    public SimpleIntegerProperty matchCountProperty() {
        return this.matchCount;
    }

    public int getMatchCount() {
        return this.matchCountProperty().get();
    }

    public void setMatchCount(int matchCount) {
        this.matchCountProperty().set(matchCount);
    }

    public SimpleStringProperty typeProperty() {
        return this.type;
    }

    public String getType() {
        return this.typeProperty().get();
    }

    public void setType(String type) {
        this.typeProperty().set(type);
    }

    /**
     * Return the therefore defined predicate associated to this specific query
     * type
     *
     * @return
     */
    public SimpleObjectProperty<Predicate<ItemViewController>> predicateProperty() {
        return this.predicate;
    }

    public Predicate<ItemViewController> getPredicate() {
        return this.predicateProperty().get();
    }

    public void setPredicate(Predicate<ItemViewController> predicate) {
        this.predicateProperty().set(predicate);
    }
}
