/*
 * Holds the ordered list of active queries and keeps one description string in step with it. Every
 * change to the list, including updates reported through the QueryModel extractor, recomputes the
 * description.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;

public class QueryCollectionModel{

    ObservableList<QueryModel> queries;

    private SimpleStringProperty queryDescription=new SimpleStringProperty
            ("New Query");
    ClusterApi api;

    // parameters for semantic queries.
    int SEMANTIC_TOPN_FILTER=500;
    float SYNTACTIC_SIMILARITY_FILTER=0.5f;


    public QueryCollectionModel(){
        // The extractor makes changes to each query's exposed observables fire list change events,
        // not only additions and removals.
        queries= FXCollections.observableArrayList(QueryModel.extractor());
        api=ClusterApi.getInstance();

        // applyQueries runs once per sub-change, so replaceQuery on a non-empty list triggers it
        // for the clear and again for the add.
        queries.addListener((ListChangeListener<QueryModel>)c->{
            while(c.next()){
                applyQueries();
            }

        });
    }

    /**
     * Joins queries with "/", e.g. "a" and "b" give "a/b/" and the trailing slash is cut to "a/b";
     * one query yields its text alone and an empty list yields "".
     */
    public void applyQueries(){

        String description="";
        String suffix="";
        if(getQueries().size()>1){
            suffix="/";
        }
        for(QueryModel q:queries){
            description+=q.getQuery()+suffix;

        }
        if(getQueries().size()>1){
            description=description.substring(0, description.length()-1);
        }
        setQueryDescription(description);


    }

    public void removeQuery(QueryModel m){
        queries.remove(m);
    }

    public void addQuery(QueryModel m){
        queries.add(m);
    }

    public void replaceQuery(QueryModel m){
        queries.clear();
        addQuery(m);
    }

    public ObservableList<QueryModel> getQueries(){
        return queries;
    }


    //*********************************************************
    //Properties
    //************************************************************************

    public SimpleStringProperty queryDescriptionProperty(){
        return queryDescription;
    }

    public String getQueryDescription(){
        return queryDescriptionProperty().get();
    }

    public void setQueryDescription(String queryDescription){
        queryDescriptionProperty().set(queryDescription);
    }

}
