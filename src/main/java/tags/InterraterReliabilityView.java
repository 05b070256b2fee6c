/*
 * Builds a JavaFX pane for setting up inter-rater reliability scores: topic and dataset fields on
 * top, a titled panel per coder with a name, a code and a counter-code choice, a results table,
 * and Add, Remove and Export buttons at the bottom. The constructor first creates and lays out
 * every control, then binds them to the view model, which owns all data, list contents and button
 * enablement. The buttons only forward clicks to the view model. The table's selection flows into
 * the view model, and its rows come from the view model's score list.
 */
package tags;

import api.datasets.DatasetInfo;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 *
 * This class represents the inter-rater-reliability creation dialog
 *
 */
public class InterraterReliabilityView extends BorderPane {

	// model
	private InterraterReliabilityViewModel viewModel = null;

	private Button btnAdd;
	private Button btnRemove;
	private Button btnExport;

	private TextField tfCoderOne;
	private TextField tfCoderTwo;

	private TextField tfTopic;

	/**
	 * All four tag choosers draw on the same code list from the view model, and each selection is
	 * bound to its own view model property.
	 */
	private ComboBox<ReviewTag>		cbCoderOnePositiveTag;
	private ComboBox<ReviewTag>		cbCoderTwoPositiveTag;
	private ComboBox<ReviewTag>		cbCoderOneNegativeTag;
	private ComboBox<ReviewTag>		cbCoderTwoNegativeTag;
	private ComboBox<DatasetInfo> 	cbDataset;

	/**
	 * Rows are InterraterReliabilityScore objects, and the columns read their properties by name.
	 */
	private TableView<InterraterReliabilityScore>	tvInterraterReliability;

	/**
	 * createUI must run before bindViewModel, because binding reads every control. ir must not be
	 * null, since its properties are read right away.
	 */
	public InterraterReliabilityView(InterraterReliabilityViewModel ir) {
		createUI();
		bindViewModel(ir);
	}

	private void createUI() {
		createUiElements();
		layoutUiElements();
	}

	/**
	 * Builds the control tree: a top row with topic and dataset, a center column with the two
	 * coder panels above the table, and the button row at the bottom. The second half of the
	 * method only sets margins and grow priorities.
	 */
	private void layoutUiElements() {

		HBox hbButtons = new HBox();
		hbButtons.getChildren().addAll(btnAdd, btnRemove, btnExport);

		/// coder sub ui

		GridPane gpCoderOne = new GridPane();
		TitledPane tpCoderOne = new TitledPane("Coder 1", gpCoderOne);
		// Turning off collapsing keeps the panel always expanded.
		tpCoderOne.setCollapsible(false);

		Label labCoderOneName = new Label("Name:");
		Label labCoderOnePositiveCode = new Label("Code:");
		Label labCoderOneNegativeCode = new Label("Counter-Code:");
		// Labels go in column 0 and inputs in column 1, one row per field; Coder 2's grid repeats
		// this layout.
		gpCoderOne.add(labCoderOneName, 0, 0);
		gpCoderOne.add(tfCoderOne, 1, 0);
		gpCoderOne.add(labCoderOnePositiveCode, 0, 1);
		gpCoderOne.add(cbCoderOnePositiveTag, 1, 1);
		gpCoderOne.add(labCoderOneNegativeCode, 0, 2);
		gpCoderOne.add(cbCoderOneNegativeTag, 1, 2);

		GridPane gpCoderTwo = new GridPane();
		TitledPane tpCoderTwo = new TitledPane("Coder 2", gpCoderTwo);
		tpCoderTwo.setCollapsible(false);

		Label labCoderTwoName = new Label("Name:");
		Label labCoderTwoPositiveCode = new Label("Code:");
		Label labCoderTwoNegativeCode = new Label("Counter-Code:");
		gpCoderTwo.add(labCoderTwoName, 0, 0);
		gpCoderTwo.add(tfCoderTwo, 1, 0);
		gpCoderTwo.add(labCoderTwoPositiveCode, 0, 1);
		gpCoderTwo.add(cbCoderTwoPositiveTag, 1, 1);
		gpCoderTwo.add(labCoderTwoNegativeCode, 0, 2);
		gpCoderTwo.add(cbCoderTwoNegativeTag, 1, 2);

		HBox hbCoder = new HBox();
		hbCoder.getChildren().addAll(tpCoderOne, tpCoderTwo);

		/// top sub ui

		HBox hbTop = new HBox();

		HBox hbTopic = new HBox();
		Label labTopic = new Label("Topic:");
		hbTopic.getChildren().addAll(labTopic, tfTopic);

		HBox hbDataset = new HBox();
		Label labDataset = new Label("Dataset:");
		hbDataset.getChildren().addAll(labDataset, cbDataset);

		hbTop.getChildren().addAll(hbTopic, hbDataset);

		/// center sub ui

		VBox vbCenter = new VBox();
		vbCenter.getChildren().addAll(hbCoder, tvInterraterReliability);


		this.setTop(hbTop);
		this.setCenter(vbCenter);
		this.setBottom(hbButtons);

		// styling


		Insets defaultInsets = new Insets(5,5,5,5);

		// A max width of Double.MAX_VALUE lets each button grow past its preferred width, and the
		// ALWAYS grow priority then shares the row's spare width among the three buttons.
		btnAdd.setMaxWidth(Double.MAX_VALUE);
		btnRemove.setMaxWidth(Double.MAX_VALUE);
		btnExport.setMaxWidth(Double.MAX_VALUE);
		HBox.setHgrow(btnAdd, Priority.ALWAYS);
		HBox.setHgrow(btnRemove, Priority.ALWAYS);
		HBox.setHgrow(btnExport, Priority.ALWAYS);

		HBox.setMargin(btnAdd, defaultInsets);
		HBox.setMargin(btnRemove, defaultInsets);
		HBox.setMargin(btnExport, defaultInsets);

		// Coder panels get side margins of 10 instead of the default 5.
		HBox.setMargin(tpCoderOne, new Insets(5,10,5,10));
		HBox.setMargin(tpCoderTwo, new Insets(5,10,5,10));

		GridPane.setMargin(labCoderOneName, defaultInsets);
		GridPane.setMargin(labCoderOnePositiveCode, defaultInsets);
		GridPane.setMargin(labCoderOneNegativeCode, defaultInsets);

		GridPane.setMargin(tfCoderOne, defaultInsets);
		GridPane.setMargin(cbCoderOnePositiveTag, defaultInsets);
		GridPane.setMargin(cbCoderOneNegativeTag, defaultInsets);

		GridPane.setMargin(labCoderTwoName, defaultInsets);
		GridPane.setMargin(labCoderTwoPositiveCode, defaultInsets);
		GridPane.setMargin(labCoderTwoNegativeCode, defaultInsets);

		GridPane.setMargin(tfCoderTwo, defaultInsets);
		GridPane.setMargin(cbCoderTwoPositiveTag, defaultInsets);
		GridPane.setMargin(cbCoderTwoNegativeTag, defaultInsets);

		// Labels keep their preferred width, while the inputs take the rest of the column space.
		GridPane.setHgrow(labCoderOneName, Priority.NEVER);
		GridPane.setHgrow(labCoderOnePositiveCode, Priority.NEVER);
		GridPane.setHgrow(labCoderOneNegativeCode, Priority.NEVER);

		GridPane.setHgrow(tfCoderOne, Priority.ALWAYS);
		GridPane.setHgrow(cbCoderOnePositiveTag, Priority.ALWAYS);
		GridPane.setHgrow(cbCoderOneNegativeTag, Priority.ALWAYS);

		GridPane.setHgrow(labCoderTwoName, Priority.NEVER);
		GridPane.setHgrow(labCoderTwoPositiveCode, Priority.NEVER);
		GridPane.setHgrow(labCoderTwoNegativeCode, Priority.NEVER);

		GridPane.setHgrow(tfCoderTwo, Priority.ALWAYS);
		GridPane.setHgrow(cbCoderTwoPositiveTag, Priority.ALWAYS);
		GridPane.setHgrow(cbCoderTwoNegativeTag, Priority.ALWAYS);

		HBox.setMargin(hbTopic, defaultInsets);
		HBox.setMargin(hbDataset, defaultInsets);

		HBox.setMargin(labTopic, defaultInsets);
		HBox.setMargin(tfTopic, defaultInsets);
		HBox.setMargin(labDataset, defaultInsets);
		HBox.setMargin(cbDataset, defaultInsets);

		// The topic and dataset groups share the top row's extra width, and within each group only
		// the input grows.
		HBox.setHgrow(hbTopic, Priority.ALWAYS);
		HBox.setHgrow(hbDataset, Priority.ALWAYS);

		HBox.setHgrow(labTopic, Priority.NEVER);
		HBox.setHgrow(tfTopic, Priority.ALWAYS);
		HBox.setHgrow(labDataset, Priority.NEVER);
		HBox.setHgrow(cbDataset, Priority.ALWAYS);

		VBox.setMargin(tvInterraterReliability, defaultInsets);

		HBox.setHgrow(tvInterraterReliability, Priority.ALWAYS);
		// Vertical grow lets the table take the height left below the coder panels.
		VBox.setVgrow(tvInterraterReliability, Priority.ALWAYS);
	}

	/**
	 * Creates every control before layout uses them. The button handlers check viewModel for null
	 * because they are installed before bindViewModel sets it.
	 */
	private void createUiElements() {
		btnAdd 		= new Button("Add");
		btnRemove 	= new Button("Remove");
		btnExport	= new Button("Export");

		tfCoderOne = new TextField();
		cbCoderOnePositiveTag	= new ComboBox<ReviewTag>();
		cbCoderOneNegativeTag	= new ComboBox<ReviewTag>();

		tfCoderTwo = new TextField();
		cbCoderTwoPositiveTag = new ComboBox<ReviewTag>();
		cbCoderTwoNegativeTag = new ComboBox<ReviewTag>();

		tfTopic			= new TextField();
		cbDataset		= new ComboBox<DatasetInfo>();

		tvInterraterReliability = new TableView<InterraterReliabilityScore>();

		btnAdd.setOnAction(event -> {
			if (viewModel != null) {
				viewModel.addInterraterReliability();
			}
		});

		btnRemove.setOnAction(event -> {
			if (viewModel != null) {
				viewModel.removeInterraterReliability();
			}
		});

		btnExport.setOnAction(event -> {
			if (viewModel != null) {
				viewModel.exportInterraterReliability();
			}
		});

		// Each cell value factory names a property of InterraterReliabilityScore, and
		// PropertyValueFactory finds topicProperty() for "topic". If one side is renamed without
		// the other, that column shows empty cells.
		TableColumn<InterraterReliabilityScore,String> columnTopic = new TableColumn<InterraterReliabilityScore,String>("topic");
		columnTopic.setCellValueFactory(new PropertyValueFactory<>("topic"));
		// Preferred widths are bound to fractions of the table width, so they follow resizing: 0.2
		// for topic, 0.1 for each of the next five columns and 0.29 for kappa, 0.99 in total.
		columnTopic.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.2));

		TableColumn<InterraterReliabilityScore,String> columnCoderOne = new TableColumn<InterraterReliabilityScore,String>("coder 1");
		columnCoderOne.setCellValueFactory(new PropertyValueFactory<>("coderOne"));
		columnCoderOne.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.1));

		TableColumn<InterraterReliabilityScore,String> columnCoderTwo = new TableColumn<InterraterReliabilityScore,String>("coder 2");
		columnCoderTwo.setCellValueFactory(new PropertyValueFactory<>("coderTwo"));
		columnCoderTwo.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.1));

		TableColumn<InterraterReliabilityScore,Integer> columnCoderOnePositive = new TableColumn<InterraterReliabilityScore,Integer>("#coder 1");
		columnCoderOnePositive.setCellValueFactory(new PropertyValueFactory<>("positiveCoderOne"));
		columnCoderOnePositive.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.1));

		TableColumn<InterraterReliabilityScore,Integer> columnCoderTwoPositive = new TableColumn<InterraterReliabilityScore,Integer>("#coder 2");
		columnCoderTwoPositive.setCellValueFactory(new PropertyValueFactory<>("positiveCoderTwo"));
		columnCoderTwoPositive.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.1));

		TableColumn<InterraterReliabilityScore,Integer> columnCoderAgreement = new TableColumn<InterraterReliabilityScore,Integer>("#agreement");
		columnCoderAgreement.setCellValueFactory(new PropertyValueFactory<>("positiveBothCoder"));
		columnCoderAgreement.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.1));

		TableColumn<InterraterReliabilityScore,Double> columnCohensKappa = new TableColumn<InterraterReliabilityScore,Double>("cohens kappa");
		columnCohensKappa.setCellValueFactory(new PropertyValueFactory<>("cohensKappa"));
		columnCohensKappa.prefWidthProperty().bind(tvInterraterReliability.widthProperty().multiply(0.29));

		// The table shows this label while it has no rows.
		tvInterraterReliability.placeholderProperty().set(new Label("Please add an interrater reliability score ..."));
		// Clearing first leaves the table with exactly these seven columns in this order.
		tvInterraterReliability.getColumns().clear();
		tvInterraterReliability.getColumns().add(columnTopic);
		tvInterraterReliability.getColumns().add(columnCoderOne);
		tvInterraterReliability.getColumns().add(columnCoderTwo);
		tvInterraterReliability.getColumns().add(columnCoderOnePositive);
		tvInterraterReliability.getColumns().add(columnCoderTwoPositive);
		tvInterraterReliability.getColumns().add(columnCoderAgreement);
		tvInterraterReliability.getColumns().add(columnCohensKappa);
	}

	/**
	 * Binds every control to the given view model. Any previous model is unbound first, so its
	 * properties no longer follow or drive the controls.
	 */
	private void bindViewModel(InterraterReliabilityViewModel ir) {
		if (viewModel != null) {
			tfTopic.textProperty().unbindBidirectional(viewModel.topicProperty());
			tfCoderOne.textProperty().unbindBidirectional(viewModel.coderOneNameProperty());
			tfCoderTwo.textProperty().unbindBidirectional(viewModel.coderTwoNameProperty());
			cbCoderOnePositiveTag.itemsProperty().unbind();
			cbCoderTwoPositiveTag.itemsProperty().unbind();
			cbCoderOneNegativeTag.itemsProperty().unbind();
			cbCoderTwoNegativeTag.itemsProperty().unbind();
			cbDataset.itemsProperty().unbind();
			viewModel.selectedInterraterReliabilityScoreProperty().unbind();
			cbCoderOnePositiveTag.valueProperty().unbindBidirectional(viewModel.coderOneTagProperty());
			cbCoderTwoPositiveTag.valueProperty().unbindBidirectional(viewModel.coderTwoTagProperty());
			cbCoderOneNegativeTag.valueProperty().unbindBidirectional(viewModel.coderOneCounterTagProperty());
			cbCoderTwoNegativeTag.valueProperty().unbindBidirectional(viewModel.coderTwoCounterTagProperty());
			cbDataset.valueProperty().unbindBidirectional(viewModel.selectedDatasetProperty());
			btnAdd.disableProperty().unbind();
			btnExport.disableProperty().unbind();
			btnRemove.disableProperty().unbind();
			tvInterraterReliability.itemsProperty().unbind();
		}

		viewModel = ir;

		// Text fields and combo box values use bidirectional bindings, so an edit in either the
		// control or the view model shows up in the other.
		tfTopic.textProperty().bindBidirectional(viewModel.topicProperty());
		tfCoderOne.textProperty().bindBidirectional(viewModel.coderOneNameProperty());
		tfCoderTwo.textProperty().bindBidirectional(viewModel.coderTwoNameProperty());
		// Item bindings are one-way: the combo boxes' item lists follow the view model's list and
		// can't be set directly while bound.
		cbCoderOnePositiveTag.itemsProperty().bind(viewModel.codeListProperty());
		cbCoderTwoPositiveTag.itemsProperty().bind(viewModel.codeListProperty());
		cbCoderOneNegativeTag.itemsProperty().bind(viewModel.codeListProperty());
		cbCoderTwoNegativeTag.itemsProperty().bind(viewModel.codeListProperty());
		cbDataset.itemsProperty().bind(viewModel.datasetListProperty());
		// The view model's selected score is bound one-way to the table selection. It always
		// matches the selected row, or null when no row is selected, and the view model can't set
		// it while bound.
		viewModel.selectedInterraterReliabilityScoreProperty().bind(tvInterraterReliability.getSelectionModel().selectedItemProperty());
		cbCoderOnePositiveTag.valueProperty().bindBidirectional(viewModel.coderOneTagProperty());
		cbCoderTwoPositiveTag.valueProperty().bindBidirectional(viewModel.coderTwoTagProperty());
		cbCoderOneNegativeTag.valueProperty().bindBidirectional(viewModel.coderOneCounterTagProperty());
		cbCoderTwoNegativeTag.valueProperty().bindBidirectional(viewModel.coderTwoCounterTagProperty());
		cbDataset.valueProperty().bindBidirectional(viewModel.selectedDatasetProperty());
		// Each button is disabled while its view model flag is false; for example, Add becomes
		// enabled only once isInterraterReliabilityComputationPossible turns true.
		btnAdd.disableProperty().bind(viewModel.isInterraterReliabilityComputationPossibleProperty().not());
		btnExport.disableProperty().bind(viewModel.isExportPossibleProperty().not());
		btnRemove.disableProperty().bind(viewModel.isRemovePossibleProperty().not());
		// The table shows the view model's score list directly, so changes to that list update the
		// rows.
		tvInterraterReliability.itemsProperty().bind(viewModel.interraterReliabilityListProperty());
	}
}
