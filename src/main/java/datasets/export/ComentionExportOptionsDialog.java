/*
 * Modal dialog where the user picks two lists, A and B, from the same starting datasets, each with
 * its own name filter, and ticks which entity types to export. Every filter edit or selection
 * change runs updateLabels, which recomputes the counts and enables OK only when the pair count is
 * above zero. A side with no selection counts all its currently listed items. OK stores both lists
 * and a DatasetExportOptions in fields that the caller reads after the dialog is disposed. Cancel
 * or closing the window leaves dialogCanceled true.
 */
package datasets.export;

import api.datasets.DatasetInfo;

import datasets.utils.SimpleDocumentListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import utils.LayoutUtils;

public class ComentionExportOptionsDialog extends JDialog implements ComponentListener {

	private static final String TITLE = "Co-Mentions Dataset Selection";

	private final JSplitPane splitpaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);

	private final JLabel labelNumComentions = new JLabel();
	private final JLabel labelNumSelectedDatasetsLeft = new JLabel();
	private final JLabel labelNumSelectedDatasetsRight = new JLabel();
	private final JLabel labelNumFilteredDatasetsLeft = new JLabel();
	private final JLabel labelNumFilteredDatasetsRight = new JLabel();

	private final DefaultListModel<DatasetInfo> listmodelDatasetsLeft = new DefaultListModel<>();
	private final DefaultListModel<DatasetInfo> listmodelDatasetsRight = new DefaultListModel<>();

	private final JList<DatasetInfo> listDatasetsLeft = new JList<>(listmodelDatasetsLeft);
	private final JList<DatasetInfo> listDatasetsRight = new JList<>(listmodelDatasetsRight);

	private final JCheckBox checkboxExportMetrics = new JCheckBox("Metrics", true);
	private final JCheckBox checkboxExportConcepts = new JCheckBox("Concepts", false);
	private final JCheckBox checkboxExportDrivers = new JCheckBox("Drivers", false);
	private final JCheckBox checkboxExportPhrases = new JCheckBox("Phrases", false);
	private final JCheckBox checkboxExportEntityRelations = new JCheckBox("Entity Relations", false);
	private final JCheckBox checkboxExportCluster = new JCheckBox("Cluster", false);
	private final JCheckBox checkboxExportClusterComponents = new JCheckBox("Cluster Components", false);
	private final JCheckBox checkboxExportDocuments = new JCheckBox("Documents", false);
	private final JCheckBox checkboxExportDocumentPhrases = new JCheckBox("Document Phrases", false);
	private final JCheckBox checkboxExportDocumentEntities = new JCheckBox("Document Entities", false);

	private final JTextField textfieldFilterLeft = new JTextField();
	private final JTextField textfieldFilterRight = new JTextField();

	private final JButton buttonOk = new JButton("OK");
	private final JButton buttonCancel = new JButton("Cancel");

	/**
	 * The full starting list. Filters rebuild both list models from this list, not from the
	 * current model, so clearing a filter brings every dataset back.
	 */
	private final List<DatasetInfo> initialSelectedDatasets = new LinkedList<>();
	/**
	 * Starts true, so closing the window through the frame without pressing a button reads as
	 * canceled.
	 */
	private boolean dialogCanceled = true;
	
	/**
	 * Stays null until OK succeeds, and Cancel resets it to null.
	 */
	private DatasetExportOptions exportOptions = null;
	
	/**
	 * Filled only by actionButtonOk and read by the caller once the dialog has closed.
	 */
	private final List<DatasetInfo> datasetsFirstColumn = new LinkedList<>();
	private final List<DatasetInfo> datasetsSecondColumn = new LinkedList<>();

	public ComentionExportOptionsDialog(List<DatasetInfo> selectedDatasets, Window owner) {
		// DOCUMENT_MODAL blocks input to the owner's windows while the dialog is shown.
		super(owner, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		
		// The datasets are copied into this dialog's own list, so later changes to the caller's
		// list do not affect filtering. selectedDatasets must not be null.
		initialSelectedDatasets.addAll(selectedDatasets);

		setBackground(Color.WHITE);
		initUi();
		// Runs once before the dialog is first shown so labels and the OK state are correct. An
		// empty starting list gives a count of 0 and a disabled OK.
		updateLabels();
	}

	private void initUi() {
		final JLabel labelTopDescription = new JLabel("Please select the two lists of datasets A and B to be joined in the export:");
		final JLabel labelSelectDatasetsLeft = new JLabel("Dataset list A (first column)");
		final JLabel labelSelectDatasetsRight = new JLabel("Dataset list B (second column)");
		
		final JLabel labelFilterLeft = new JLabel("Filter: ");
		final JLabel labelFilterRight = new JLabel("Filter: ");
		
		final JLabel labelExportEntities = new JLabel("Export entities: ");

		final JPanel panelTop = new JPanel(new GridBagLayout());
		final JPanel panelLeft = new JPanel(new GridBagLayout());
		final JPanel panelRight = new JPanel(new GridBagLayout());
		final JPanel panelBottom = new JPanel(new GridBagLayout());

		final JScrollPane scrollpaneDatasetsLeft = new JScrollPane(listDatasetsLeft);
		final JScrollPane scrollpaneDatasetsRight = new JScrollPane(listDatasetsRight);
		
		final JPanel panelDatasetOptions = new JPanel();
		panelDatasetOptions.setLayout(new BoxLayout(panelDatasetOptions, BoxLayout.PAGE_AXIS));

		// Both sides start with the same datasets, so A and B can overlap.
		initialSelectedDatasets.forEach(listmodelDatasetsLeft::addElement);
		initialSelectedDatasets.forEach(listmodelDatasetsRight::addElement);

		LayoutUtils.addComponent(panelTop, labelTopDescription, 		0, 0, 2, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
		
		LayoutUtils.addComponent(panelLeft, labelSelectDatasetsLeft,	0, 0, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelLeft, labelFilterLeft, 			0, 1, 1, 1, 0.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(panelLeft, textfieldFilterLeft, 		1, 1, 1, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));

		LayoutUtils.addComponent(panelLeft, labelNumFilteredDatasetsLeft,	0, 2, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(panelLeft, scrollpaneDatasetsLeft, 	0, 3, 2, 1, 1.0, 1.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelLeft, labelNumSelectedDatasetsLeft,	0, 4, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelRight, labelSelectDatasetsRight,	0, 0, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelRight, labelFilterRight, 			0, 1, 1, 1, 0.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(panelRight, textfieldFilterRight, 		1, 1, 1, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelRight, labelNumFilteredDatasetsRight,	0, 2, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(panelRight, scrollpaneDatasetsRight, 	0, 3, 2, 1, 1.0, 1.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelRight, labelNumSelectedDatasetsRight,	0, 4, 2, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		
		LayoutUtils.addComponent(panelBottom, labelNumComentions,0, 0, 2, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
		
		LayoutUtils.addComponent(panelBottom, labelExportEntities,0, 1, 2, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
		LayoutUtils.addComponent(panelBottom, panelDatasetOptions, 	0, 2, 2, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));

		LayoutUtils.addComponent(panelBottom, buttonOk, 				0, 3, 1, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(panelBottom, buttonCancel,		 		1, 3, 1, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));

		// A sits on the left and B on the right. componentShown and componentResized keep the
		// divider at half width.
		splitpaneMain.setLeftComponent(panelLeft);
		splitpaneMain.setRightComponent(panelRight);
		
		JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		checkBoxPanel.add(checkboxExportMetrics);
		checkBoxPanel.add(checkboxExportConcepts);
		checkBoxPanel.add(checkboxExportDrivers);
		checkBoxPanel.add(checkboxExportPhrases);
		panelDatasetOptions.add(checkBoxPanel);
		
		checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		checkBoxPanel.add(checkboxExportEntityRelations);
		checkBoxPanel.add(checkboxExportCluster);
		checkBoxPanel.add(checkboxExportClusterComponents);
		panelDatasetOptions.add(checkBoxPanel);
		
		checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		checkBoxPanel.add(checkboxExportDocuments);
		checkBoxPanel.add(checkboxExportDocumentPhrases);
		checkBoxPanel.add(checkboxExportDocumentEntities);
		panelDatasetOptions.add(checkBoxPanel);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitpaneMain, BorderLayout.CENTER);
		getContentPane().add(panelTop, BorderLayout.NORTH);
		getContentPane().add(panelBottom, BorderLayout.SOUTH);

		// The listeners only set fields and dispose; the caller reads the outcome afterwards
		// through the getters.
		buttonOk.addActionListener((e) -> actionButtonOk());
		buttonCancel.addActionListener((e) -> actionButtonCancel());

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Registers this dialog so the divider is reset on show and resize.
		addComponentListener(this);

		setMinimumSize(new Dimension(400, 350));
		setPreferredSize(new Dimension(1000, 600));

		// The cast lets a lambda act as the document listener. Every edit rebuilds the matching
		// side's list model and refreshes the labels.
		textfieldFilterLeft.getDocument().addDocumentListener((SimpleDocumentListener)(DocumentEvent e) -> filterDatasetsInListModelByTextfield(listmodelDatasetsLeft, textfieldFilterLeft));
		textfieldFilterRight.getDocument().addDocumentListener((SimpleDocumentListener)(DocumentEvent e) -> filterDatasetsInListModelByTextfield(listmodelDatasetsRight, textfieldFilterRight));
		// Selection changes refresh the counts and the OK state.
		listDatasetsLeft.getSelectionModel().addListSelectionListener(e -> updateLabels());
		listDatasetsRight.getSelectionModel().addListSelectionListener(e -> updateLabels());
		
		// pack uses the preferred 1000x600 size, and it must run before centering so the final
		// size is known.
		pack();

		LayoutUtils.setCenteredLocation(this);

		requestFocus();
	}

	public boolean isDialogCanceled() {
		return dialogCanceled;
	}
	
	public DatasetExportOptions getExportOptions() {
		return exportOptions;
	}
	
	public List<DatasetInfo> getDatasetsFirstColumn() {
		return datasetsFirstColumn;
	}
	
	public List<DatasetInfo> getDatasetsSecondColumn() {
		return datasetsSecondColumn;
	}
	
	private void updateLabels() {
		labelNumComentions.setText("#Total Co-Mention pairs A x B: " + getNumberOfComentions());
		labelNumFilteredDatasetsLeft.setText("#filtered datasets: " + getNumberOfFilteredDatasetsLeft());
		labelNumFilteredDatasetsRight.setText("#filtered datasets: " + getNumberOfFilteredDatasetsRight());
		labelNumSelectedDatasetsLeft.setText("#selected datasets A: " + getNumberOfSelectedDatasetsLeft());
		labelNumSelectedDatasetsRight.setText("#selected datasets B: " + getNumberOfSelectedDatasetsRight());
		// Because an empty selection falls back to all listed items, OK is disabled only when one
		// side lists nothing, for example when a filter matches no dataset.
		buttonOk.setEnabled(getNumberOfComentions() > 0);
		repaint();
	}

	private void actionButtonOk() {
		// Cleared first so that pressing OK again does not append to earlier results.
		getDatasetsFirstColumn().clear();
		getDatasetsSecondColumn().clear();
		
		// Checked again on press. For example, 3 datasets in A and 2 in B give 6, so the dialog is
		// not canceled.
		dialogCanceled = (getNumberOfComentions() <= 0);
		
		if(!isDialogCanceled()) {
			// Takes a snapshot of each side's selection, or of all filtered items when nothing is
			// selected.
			getDatasetsFirstColumn().addAll(getSelectedDatasetsLeft());
			getDatasetsSecondColumn().addAll(getSelectedDatasetsRight());
			
			// The arguments are positional, so their order must match the constructor's
			// parameters. Here the cluster flags come before entity relations, unlike the
			// on-screen order.
			exportOptions = new DatasetExportOptions(
					"Co-Mention",
					exportMetrics(),
					exportConcepts(),
					exportDrivers(),
					exportPhrases(),
					exportCluster(),
					exportClusterComponents(),
					exportEntityRelations(),
					exportDocuments(),
					exportDocumentPhrases(),
					exportDocumentEntities());
		}
		
		dispose();
	}

	private void actionButtonCancel() {
		// Clears everything a previous OK stored, so the caller sees no results.
		dialogCanceled = true;
		getDatasetsFirstColumn().clear();
		getDatasetsSecondColumn().clear();
		
		exportOptions = null;
		
		dispose();
	}
	
	private boolean exportMetrics() {
		return checkboxExportMetrics.isSelected();
	}
	
	private boolean exportConcepts() {
		return checkboxExportConcepts.isSelected();
	}
	
	private boolean exportDrivers() {
		return checkboxExportDrivers.isSelected();
	}
	
	private boolean exportPhrases() {
		return checkboxExportPhrases.isSelected();
	}
	
	private boolean exportCluster() {
		return checkboxExportCluster.isSelected();
	}
	
	private boolean exportClusterComponents() {
		return checkboxExportClusterComponents.isSelected();
	}
	
	private boolean exportEntityRelations() {
		return checkboxExportEntityRelations.isSelected();
	}
	
	private boolean exportDocuments() {
		return checkboxExportDocuments.isSelected();
	}
	
	private boolean exportDocumentPhrases() {
		return checkboxExportDocumentPhrases.isSelected();
	}
	
	private boolean exportDocumentEntities() {
		return checkboxExportDocumentEntities.isSelected();
	}

	/**
	 * The number of items currently shown after filtering, not the number in the starting list.
	 */
	private int getNumberOfFilteredDatasetsLeft() {
		return listDatasetsLeft.getModel().getSize();
	}

	private int getNumberOfFilteredDatasetsRight() {
		return listDatasetsRight.getModel().getSize();
	}
	
	private int getNumberOfSelectedDatasetsLeft() {
		return getSelectedDatasetsLeft().size();
	}

	private int getNumberOfSelectedDatasetsRight() {
		return getSelectedDatasetsRight().size();
	}
	
	/**
	 * The number of A x B pairs. For example, 4 in A and 5 in B give 20, and a side with no listed
	 * items gives 0.
	 */
	private int getNumberOfComentions() {
		return getNumberOfSelectedDatasetsLeft() * getNumberOfSelectedDatasetsRight();
	}

	/**
	 * Copies the model into a new list, so later filtering does not change lists already handed
	 * out.
	 */
	private static List<DatasetInfo> getItems(DefaultListModel<DatasetInfo> model) {
		List<DatasetInfo> list = new ArrayList<>();
		for(int i = 0; i < model.size(); i++) {
			list.add(model.elementAt(i));
		}
		return list;
	}

	private List<DatasetInfo> getSelectedDatasetsLeft() {
		List<DatasetInfo> selectedDatasets = listDatasetsLeft.getSelectedValuesList();
		// An empty selection means the whole filtered list. For example, a filter that leaves 7
		// items with none selected yields all 7.
		return (selectedDatasets == null) || selectedDatasets.isEmpty() ? getItems(listmodelDatasetsLeft) : selectedDatasets;
	}

	private List<DatasetInfo> getSelectedDatasetsRight() {
		List<DatasetInfo> selectedDatasets = listDatasetsRight.getSelectedValuesList();
		return (selectedDatasets == null) || selectedDatasets.isEmpty() ? getItems(listmodelDatasetsRight) : selectedDatasets;
	}

	private static boolean isDatasetMatchingFilter(DatasetInfo dataset, String filter) {
		// Case-insensitive substring match on the name. An empty filter matches every dataset.
		return dataset.getName().toLowerCase().contains(filter.toLowerCase());
	}

	private void filterDatasetsInListModelByTextfield(DefaultListModel<DatasetInfo> listModel, JTextField filterField) {
		// Clearing the model also drops this list's current selection, so the counts fall back to
		// all matching items.
		listModel.clear();
		for(DatasetInfo dataset: initialSelectedDatasets) {
			if(isDatasetMatchingFilter(dataset, filterField.getText())) {
				listModel.addElement(dataset);
			}
		}
		updateLabels();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Setting the divider by proportion only works once the dialog has a real size, so it is
		// done here and on every resize. Focus goes to the A filter field.
		splitpaneMain.setDividerLocation(0.5);

		toFront();
		repaint();
		requestFocus();
		textfieldFilterLeft.requestFocus();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		splitpaneMain.setDividerLocation(0.5);
	}
}
