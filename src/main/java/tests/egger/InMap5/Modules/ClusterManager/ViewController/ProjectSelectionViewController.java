/*
 * Drives the project and dataset picker of the cluster manager and the top-N load setting.
 * Choosing a project connects the API to it only to list its datasets, then reconnects to the
 * project loaded before and masks the main screen when the choice differs from it. Load records
 * the chosen project and dataset as active, connects both and asks the main controller to
 * initialise. activeSchema and activeDataset are set only by loadAction and are read by the
 * selection and refresh handlers. The settings popover parses a top-N limit and falls back to
 * 200000 on bad input or cancel.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import api.database.DbSchema;
import api.datasets.DatasetInfo;

import java.util.LinkedList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.View.ClusterManagerDialogs;
import tests.egger.InMap5.Modules.ClusterManager.View.LoadSettingsView;
import tests.egger.InMap5.Modules.ClusterManager.View.ProjectSelectionView;

public class ProjectSelectionViewController {
	private final ProjectSelectionView view = new ProjectSelectionView();
	private final ClusterApi api = ClusterApi.getInstance();
	private final ClusterManagerViewController controller;

	/**
	 * Field initialisers run in declaration order, and these read getView(), so view must stay
	 * declared above them or they would get null.
	 */
	private final HBox selectDatasetAndLoadHolder = getView().selectDatasetAndLoadHBox;
	private final Button loadSettingsButton = getView().loadSettingsButton;
	private final ComboBox<Object> projectCombo = getView().projectSelectionCombo;
	private final ComboBox<DatasetInfo> datasetCombo = getView().datasetSelectionCombo;

	/**
	 * Fetched once at construction; only refreshAction reloads it.
	 */
	private final ObservableList<Object> projectList = FXCollections.observableList(api.listProjects());
	private final ObservableList<DatasetInfo> datasetList = FXCollections.observableList(new LinkedList<>());

	private Object activeSchema;
	private DatasetInfo activeDataset;

	public ProjectSelectionViewController(ClusterManagerViewController controller) {
		this.controller = controller;
		Button loadButton = getView().loadButton;
		Button refreshButton = getView().refreshButton;

		// The dataset row stays disabled until a project is chosen.
		selectDatasetAndLoadHolder.setDisable(true);

		// comboboxes
		projectCombo.setItems(projectList);
		datasetCombo.setItems(datasetList);

		loadSettingsButton.setOnAction(e -> loadSettingsAction());
		projectCombo.getSelectionModel().selectedItemProperty().addListener(l -> {
			selectDatasetAndLoadHolder.setDisable(projectCombo.getSelectionModel().getSelectedItem() == null);
		});
		projectCombo.setOnAction((e) -> projectSelectionAction());
		loadButton.setOnAction((e) -> loadAction());
		refreshButton.setOnAction((e) -> refreshAction());
	}

	/**
	 * A valid integer becomes the limit and closes the popover; text such as "abc" sets 200000,
	 * writes it back and selects it while the popover stays open.
	 */
	private void submitSettingsAction(PopOver popOver, LoadSettingsView settingsView) {
		try {
			int n = Integer.parseInt(settingsView.topNTextField.getText());
			controller.setTopNLimit(n);
			popOver.hide();
		} catch (NumberFormatException e2) {
			controller.setTopNLimit(200000);
			settingsView.topNTextField.setText("" + controller.getTopNLimit());
			settingsView.topNTextField.selectAll();
		}
	}

	/**
	 * Same handling as submit, but only when the released key is ENTER.
	 */
	private void settingsKeyReleasedAction(KeyEvent keyEvent, PopOver popOver, LoadSettingsView settingsView) {
		if (keyEvent.getCode() == KeyCode.ENTER) {
			try {
				int n = Integer.parseInt(settingsView.topNTextField.getText());
				controller.setTopNLimit(n);
				popOver.hide();
			} catch (NumberFormatException e2) {
				controller.setTopNLimit(200000);
				settingsView.topNTextField.setText("" + controller.getTopNLimit());
				settingsView.topNTextField.selectAll();
			}
		}
	}

	/**
	 * Resets the limit to 200000 without closing the popover.
	 */
	private void settingsCancelAction(LoadSettingsView settingsView) {
		controller.setTopNLimit(200000);
		settingsView.topNTextField.setText("" + controller.getTopNLimit());
	}

	/**
	 * Each click creates a new popover and settings controller, and their handlers are attached
	 * after it is shown.
	 */
	private void loadSettingsAction() {
		PopOver popOver = new PopOver();
		LoadSettingsController settingsController = new LoadSettingsController(controller);
		popOver.setContentNode(settingsController.getView());

		popOver.show(loadSettingsButton);
		settingsController.getSubmitButton().setOnAction(e -> submitSettingsAction(popOver, settingsController.view));
		settingsController.view.topNTextField.setOnKeyReleased(e -> settingsKeyReleasedAction(e, popOver, settingsController.view));
		settingsController.view.cancelIcon.setOnMouseClicked(e -> settingsCancelAction(settingsController.view));
	}

	private void projectSelectionAction() {
		Object selectedSchema = projectCombo.getSelectionModel().getSelectedItem();
		//project that is connected before switching
		DbSchema currentSchema = api.getActiveProject();
		// A null selection leaves everything unchanged.
		if (selectedSchema != null) {
			boolean invalidProject = false;
			// A negative code means the project could not be opened; the dataset row is then
			// disabled and an error dialog shown.
			int returnCode = api.connect(selectedSchema);
			if (returnCode < 0) {
				//schema was not compatible: show error dialog
				invalidProject = true;
				selectDatasetAndLoadHolder.setDisable(true);
				ClusterManagerDialogs.errorProjectUpgradeNeeded(selectedSchema.toString());
			} else {
				//load which datasets are available for this schema
				List<DatasetInfo> dsi = api.listDatasets();
				datasetList.setAll(dsi);
				datasetCombo.getSelectionModel().selectFirst();
				selectDatasetAndLoadHolder.setDisable(false);
			}
			// Reconnects to the loaded project only when one was loaded and the API had an active
			// project, so browsing another project does not switch the working connection.
			if (activeSchema != null && currentSchema != null) {
				//reset to active project
				api.connect(activeSchema);
				if (controller != null) {
					boolean schemaChanged = false;
					// Names compare case-insensitively ("Alpha" and "alpha" count as the same) and
					// schemas compare by schemaID; mixed types leave schemaChanged false, which
					// unmasks the screen.
					if (activeSchema instanceof String && selectedSchema instanceof String) {
						String active = ((String) activeSchema);
						String selected = ((String) selectedSchema);
						schemaChanged = !active.equalsIgnoreCase(selected);
					} else if (activeSchema instanceof DbSchema && selectedSchema instanceof DbSchema) {
						DbSchema active = ((DbSchema) activeSchema);
						DbSchema selected = ((DbSchema) selectedSchema);
						schemaChanged = active.schemaID != selected.schemaID;
					}
					if (schemaChanged) {
						if (invalidProject) {
							controller.maskScreen("Sorry, Project '" + selectedSchema + "' Can not be opened,\n"
									+ "Please select another project.", false);
						} else {
							controller.maskScreen("You are about to switch your project: Hit 'Load' to open\n"
									+ "or select your previous project '" + activeSchema + "' to continue working", false);
						}
					} else {
						controller.unmaskScreen();
					}
				}
			}
		}

	}


	/**
	 * Both the project and the dataset must be chosen; the project is connected before the
	 * dataset.
	 */
	private void loadAction() {
		DatasetInfo selectedDataset = datasetCombo.getSelectionModel().getSelectedItem();
		Object selectedSchema = projectCombo.getSelectionModel().getSelectedItem();
		if (selectedSchema != null && selectedDataset != null) {
			activeSchema = selectedSchema;
			activeDataset = selectedDataset;
			api.connect(activeSchema);
			api.connect(activeDataset);
			if (controller != null) {
				controller.initClusterManager();
			} else {
				System.out.println("controller is null");
			}
		} else {
			System.out.println("nothing selected");
			ClusterManagerDialogs.errorNoProjectSelected();
		}
	}


	/**
	 * Does nothing before the first load; afterwards it reloads both lists and reselects the
	 * active project and dataset.
	 */
	private void refreshAction() {
		if (activeSchema != null && activeDataset != null) {
			projectList.setAll(api.listProjects());
			datasetList.setAll(api.listDatasets());
			projectCombo.getSelectionModel().select(activeSchema);
			datasetCombo.getSelectionModel().select(activeDataset);
		}
	}

	public ProjectSelectionView getView() {
		return view;
	}


}
