/*
 * Holds the shared observable list of highlight queries. Views add and remove entries here, and
 * the extractor makes the list also report edits to an entry's query text.
 */
package tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class HighlightQueryCollectionModel {

	ObservableList<HighlightQueryModel> queries = FXCollections.observableArrayList(HighlightQueryModel.extractor());
	
	public void removeQuery(HighlightQueryModel m){
		queries.remove(m);
	}
	public void addQuery(HighlightQueryModel m){
		queries.add(m);
	}
	public ObservableList<HighlightQueryModel> getQueryList(){
		return queries;
	}
}
