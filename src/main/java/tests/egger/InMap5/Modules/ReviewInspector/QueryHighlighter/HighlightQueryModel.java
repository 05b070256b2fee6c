/*
 * Holds one highlight query as JavaFX properties: the query text, its colour string, a match count
 * and a matched flag, each with bean-style accessors that views can bind to. The constructor
 * passes both values through the setters, so the blank-text rule of setQuery also applies at
 * creation.
 */
package tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter;

import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.util.Callback;

public class HighlightQueryModel {
	
	SimpleStringProperty query = new SimpleStringProperty();
	SimpleStringProperty color = new SimpleStringProperty();
	SimpleIntegerProperty matchCount = new SimpleIntegerProperty(0);
	SimpleBooleanProperty hasMatched = new SimpleBooleanProperty(false);
	
	public HighlightQueryModel(String query, String color){
		this.setQuery(query);
		this.setColor(color);
	}

	/**
	 * Used when building the collection list. A list made with it fires update changes when an
	 * item's query property changes, but not when its colour, count or matched flag changes.
	 */
	public static Callback<HighlightQueryModel, Observable[]> extractor() {
		return (HighlightQueryModel p) -> new Observable[]{p.queryProperty()};
	}
	
	public SimpleStringProperty queryProperty() {
		return this.query;
	}
	
	public String getQuery() {
		return this.queryProperty().get();
	}
	
	/**
	 * Blank or whitespace-only text is ignored, so the old value stays, or null at construction. A
	 * null argument throws NullPointerException from trim().
	 */
	public void setQuery(final String query) {
		if(query.trim().length() >0)
			this.queryProperty().set(query);
	}
	
	public SimpleStringProperty colorProperty() {
		return this.color;
	}
	
	public String getColor() {
		return this.colorProperty().get();
	}
	
	public void setColor(final String color) {
		this.colorProperty().set(color);
	}
	
	public SimpleBooleanProperty hasMatchedProperty() {
		return this.hasMatched;
	}
	
	public boolean isHasMatched() {
		return this.hasMatchedProperty().get();
	}
	
	public void setHasMatched(final boolean hasMatched) {
		this.hasMatchedProperty().set(hasMatched);
	}
	
	public SimpleIntegerProperty matchCountProperty() {
		return this.matchCount;
	}
	
	public int getMatchCount() {
		return this.matchCountProperty().get();
	}
	
	public void setMatchCount(final int matchCount) {
		this.matchCountProperty().set(matchCount);
	}
	
}
