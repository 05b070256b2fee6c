/*
 * Hosts a tag cloud view that is stretched to all four edges of this anchor pane, together with a
 * controller that drives it. The cloud starts empty. setDataset fetches concepts for a dataset
 * from the GenData store and wraps each one in an ItemModel. It then hands the new list to the
 * controller, which clears the view and adds a tag for each item.
 */
package tests.egger.InMap5.Widgets.TagCloud;

import api.datasets.Dataset;

import general.Concept;
import general.GenData;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.AnchorPane;

import tests.egger.InMap5.Shared.ItemModel;
import tests.egger.InMap5.Shared.ItemModelInterface;

public class TagCloudPane extends AnchorPane
{
	
	TagCloudController	cvmTag;
	/**
	 * Passed as the count argument of getConceptsByDataset on each setDataset call.
	 */
	int					NO_OF_CONCEPTS_TO_LOAD	= 100;
	
	GenData				db;
	
	
	public TagCloudPane(GenData db, Dataset d)
	{
		this.db = db;
		ObservableList<ItemModelInterface> baseCluster = FXCollections.observableArrayList();
		
		// view
		TagCloudView cvTag = new TagCloudView();
		cvmTag = new TagCloudController(baseCluster, cvTag);
		
		// Anchoring every side at 0 makes the view fill this pane, so the width and height that
		// the view uses to place tags follow the pane's size.
		AnchorPane.setLeftAnchor(cvTag, 0.0);
		AnchorPane.setTopAnchor(cvTag, 0.0);
		AnchorPane.setRightAnchor(cvTag, 0.0);
		AnchorPane.setBottomAnchor(cvTag, 0.0);
		
		this.getChildren().add(cvTag);
	}
	
	
	public void setDataset(Dataset d)
	{
		ObservableList<ItemModelInterface> baseCluster = FXCollections.observableArrayList();
		List<Concept> concepts = db.getConceptsByDataset(d.getJsonDataset(), NO_OF_CONCEPTS_TO_LOAD);
		for (Concept c : concepts)
		{
			baseCluster.add(
					new ItemModel(c.getDisplayname(), c.getType(), c.getReviewDegree(), c.getNormReviewDegree()));
		}
		// Each call builds a fresh list, and setConcepts clears the view before re-adding, so tags
		// from an earlier dataset do not remain.
		cvmTag.setConcepts(baseCluster);
	}
}
