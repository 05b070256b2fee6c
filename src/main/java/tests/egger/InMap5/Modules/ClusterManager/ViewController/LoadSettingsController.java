/*
 * Builds the load settings view and keeps it in step with the cluster manager controller: the
 * current clustering type preselects the concepts option (1) or phrases option (2), each selection
 * writes its type back, and the top-N limit fills the text field.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import javafx.scene.Node;
import javafx.scene.control.Button;

import tests.egger.InMap5.Modules.ClusterManager.View.LoadSettingsView;

public class LoadSettingsController {
	LoadSettingsView view;
	ClusterManagerViewController controller;

	public LoadSettingsController(ClusterManagerViewController controller) {
		this.controller = controller;
		view = new LoadSettingsView();
		if (controller.getClusteringType() == 1) {
			view.loadConcepts.setSelected(true);
		}
		if (controller.getClusteringType() == 2) {
			view.loadPhrases.setSelected(true);
		}

		// Only a selection writes back to the controller; a deselection changes nothing.
		view.loadConcepts.selectedProperty().addListener(observable -> {
			if (view.loadConcepts.isSelected()) {
				controller.setClusteringType(1);
			}
		});
		view.loadPhrases.selectedProperty().addListener(observable -> {
			if (view.loadPhrases.isSelected()) {
				controller.setClusteringType(2);
			}
		});

		view.topNTextField.setText(controller.getTopNLimit() + "");

	}

	/**
	 * Refreshes the top-N field on each request so it shows the controller's current limit.
	 */
	public Node getView() {
		view.topNTextField.setText(controller.getTopNLimit() + "");
		return view;
	}

	public Button getSubmitButton() {
		return view.okButton;
	}

}
