/*
 * Shows one QueryView per query in a wrapping pane, mirroring additions and removals on the
 * model's list. Each query is mapped to its node so that node can be taken off again. When a
 * view's deleteMe flag turns true, its query is removed from the model, and the list listener then
 * removes the node.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

import tests.egger.InMap5.Helper.LayoutAnimator;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.QueryModel;

public class QueryCollectionView extends FlowPane{

    QueryCollectionModel model;
    Map<QueryModel, Node> lookup=new HashMap<>();

    public QueryCollectionView(QueryCollectionModel model){
        this.model=model;
        setHgap(5);
        setVgap(5);
        setAlignment(Pos.CENTER_RIGHT);

        addQueries(model.queries);

        // Updates reported through the extractor are neither additions nor removals, so they leave
        // the nodes untouched.
        model.queries.addListener((
                ListChangeListener<QueryModel>)change->{
            while(change.next()){
                if(change.wasAdded()){
                    addQueries(change.getAddedSubList());
                }

                if(change.wasRemoved()){
                    removeQueries(change.getRemoved());

                }
            }
        });
        LayoutAnimator animator=new LayoutAnimator();
        animator.observe(getChildren());
    }

    public void addQueries(List<? extends QueryModel> queries){

        for(QueryModel query:queries){
            addQuery(query);
        }
    }

    public void addQuery(QueryModel query){
        QueryView queryView=new QueryView(query);
        getChildren().add(queryView);
        lookup.put(query, queryView);

        queryView.deleteMe.addListener((observable)->{
            if(queryView.deleteMe.get()){
                model.removeQuery(queryView.model);
            }
        });
    }

    public void removeQueries(List<? extends QueryModel> queries){
        for(QueryModel query:queries){
            removeQuery(query);
        }
    }

    /**
     * The map entry is dropped together with the node, so the map holds only queries that are
     * currently shown.
     */
    public void removeQuery(QueryModel query){
        getChildren().remove(lookup.get(query));
        lookup.remove(query);
    }


}
