/*
 * Shows each highlight query in the shared collection model as a tag view inside a wrapping flow
 * pane. New model entries get views through the list listener. A tag's close action removes the
 * view first and then its model entry. Child changes are handed to a layout animator.
 */
package tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.layout.FlowPane;

import tests.egger.InMap5.Helper.LayoutAnimator;

public class HighlightQueryCollectionView extends FlowPane {
	
	HighlightQueryCollectionModel model;
	
	public HighlightQueryCollectionView(HighlightQueryCollectionModel model) {
		
		this.model = model;
		setHgap(5);
		setVgap(5);
		setAlignment(Pos.CENTER_RIGHT);
		// Only additions are handled here. One change can hold several sub-changes, so next() is
		// looped and each added range gets its own views.
		model.queries.addListener((ListChangeListener<HighlightQueryModel>) cl -> {
			while(cl.next()){
				if(cl.wasAdded()){
					addQueries(cl.getAddedSubList());
				}
			}
		});
		
		// listen for updates!
		LayoutAnimator animator = new LayoutAnimator();
		animator.observe(getChildren());
		
	}

	public void addQueries(List<? extends HighlightQueryModel> queries){
		for(HighlightQueryModel query : queries){
			addQuery(query);
		}
	}
	
	public void addQuery(HighlightQueryModel query){
		HighlightQueryView qv = new HighlightQueryView(query);
		getChildren().add(qv);
		
		qv.deleteMe.addListener(cl ->{
			if(qv.deleteMe.get()){
				getChildren().remove(qv);
				model.removeQuery(qv.model);
			}
		});
		
	}
	
}
