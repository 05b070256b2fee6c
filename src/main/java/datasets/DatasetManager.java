/*
 * Edits the stored datasets of one project in a window with three panes: stored datasets with
 * review counts, new unsaved datasets built by factories or operators, and the tree of whichever
 * dataset was last selected. Every button first reconnects the shared GenData to this manager's
 * project, because copyDatasets switches it to other projects. Any action that can alter the
 * stored list sets a flag and reloads the list. After the blocking setVisible returns, the caller
 * can read that flag to know whether to refresh its own dataset choices.
 */
package datasets;

import api.datasets.ComplexDataset;
import api.datasets.Dataset;
import api.datasets.DatasetExportColumn;
import api.datasets.DatasetInfo;

import datasets.export.ComentionExportOptionsDialog;
import datasets.export.DatasetExporterUiToolkit;
import datasets.factory.DatasetFactory;
import datasets.factory.TimelineDatasetFactory;
import datasets.operator.ComplementDataset;
import datasets.operator.DifferenceDataset;
import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewDateDataset;
import datasets.utils.DatasetListCellRenderer;
import datasets.utils.DatasetSelectionDialog;
import datasets.utils.RegexListParserDialog;
import datasets.utils.SimpleMouseClickedListener;
import datasets.utils.SimpleWindowClosingListener;
import datasets.utils.TransferableDatasetList;

import general.GenData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import tests.egger.InMap5.Widgets.DatasetTreePane.DatasetTreePane;

import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.IconUtils;

/** The Dataset Manager: creates, combines, stores, renames, deletes and copies the stored datasets of a project. */
@SuppressWarnings("serial")
public class DatasetManager extends JFrame {
	/**
	 * JsonDataset type ids of the datasets made by the create buttons, matched by index with
	 * FACTORY_NAMES; for example, index 2 is 103, a tag dataset.
	 */
	private static final int[] FACTORY_TYPES = { 101, 106, 103, 105, 115, 125, 133, 129 };
	private static final String[] FACTORY_NAMES = { "Concept", "Sentence Concept", "Tag", "Product", "Source", "Cluster", "Sentence Cluster", "Author" };
	/**
	 * Index i is the operator id passed to combineDatasets and to the icon lookup, so this order
	 * must stay union, intersection, difference, complement.
	 */
	private static final String[] OPERATOR_NAMES = { "Union", "Intersection", "Difference", "Complement" };
	/**
	 * The index selects the interval setter in createTimeSlices; Months, index 2, is preselected.
	 */
	private static final String[] INTERVALS = { "Days", "Weeks", "Months", "Years" };

	private final GenData db;
	private final Object schema;
	/**
	 * Set once any action may have changed the stored list, and never cleared again.
	 */
	private boolean storedDatasetsChanged = false;
	/**
	 * The nested event loop that keeps setVisible(true) from returning; null when none is running.
	 */
	private SecondaryLoop loop = null;

	private final DefaultListModel<DatasetInfo> dlmStored = new DefaultListModel<>();
	private final JList<DatasetInfo> jlStored = new JList<>(dlmStored);
	/**
	 * Review counts fetched when the list loads, used by the list renderer. Keys are DatasetInfo
	 * objects, so uuid equality applies.
	 */
	private final Map<DatasetInfo, Integer> reviewCounts = new HashMap<>();
	private final DefaultListModel<Dataset> dlmDatasets = new DefaultListModel<>();
	private final JList<Dataset> jlDatasets = new JList<>(dlmDatasets);
	private final JFXPanel jfxStructure = new JFXPanel();

	public DatasetManager(Frame owner, GenData db, Object schema) {
		super("Dataset Manager - " + schema);
		this.db = db;
		this.schema = schema;
		initUI();
		setLocationRelativeTo(owner);
		// Loads on the connection as the caller left it, which must already be on this project.
		loadStoredDatasets();
	}

	public boolean hasStoredDatasetsChanged() {
		return storedDatasetsChanged;
	}

	/** Showing returns when the manager is closed (events keep running), so the caller can then ask hasStoredDatasetsChanged(). */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Only the first show enters a loop. Showing again while that loop runs returns at once
		// instead of nesting a second loop.
		if (visible && loop == null) {
			loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			// enter blocks this caller but keeps dispatching events until dispose calls exit.
			loop.enter();
			loop = null;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Ends the wait in setVisible; when no loop is running there is nothing to end.
		if (loop != null) {
			loop.exit();
		}
	}

	private void initUI() {
		// Closing the window goes through dispose, so the nested loop is exited as well.
		addWindowListener((SimpleWindowClosingListener) e -> dispose());
		JPanel jpFactories = new JPanel(new GridLayout(2, 0));
		jpFactories.setBorder(BorderFactory.createTitledBorder("Create Dataset"));
		for (int i = 0; i < FACTORY_TYPES.length; i++) {
			int type = FACTORY_TYPES[i];
			// type is copied into a fresh local on each pass so each button's lambda keeps its own
			// id.
			addButton(jpFactories, FACTORY_NAMES[i], IconUtils.getDatasetIcon(type, false), () -> addDataset(createDataset(type)));
		}
		jlStored.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The count comes from the map filled by loadStoredDatasets, not from a new query
				// on each repaint.
				return super.getListCellRendererComponent(list, value + " (" + reviewCounts.get(value) + " reviews)", index, isSelected, cellHasFocus);
			}
		});
		jlStored.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				// Each selection rebuilds the live tree from the stored JSON before its counts are
				// computed.
				showStructure(jlStored.getSelectedValue() == null ? null : jlStored.getSelectedValue().createDataset(db));
			}
		});
		jlStored.addMouseListener((SimpleMouseClickedListener) e -> {
			if (e.getClickCount() == 2) {
				openStoredDatasets();
			}
		});
		JPanel jpStoredButtons = new JPanel(new GridLayout(0, 2));
		addButton(jpStoredButtons, "Open", null, this::openStoredDatasets);
		addButton(jpStoredButtons, "Rename", null, this::renameDataset);
		addButton(jpStoredButtons, "Delete", null, this::deleteDatasets);
		addButton(jpStoredButtons, "Copy to Project", null, this::copyDatasets);
		addButton(jpStoredButtons, "Import List", null, this::importList);
		addButton(jpStoredButtons, "Time Slices", null, this::createTimeSlices);
		addButton(jpStoredButtons, "Co-Mention Export", null, this::exportComentions);

		jlDatasets.setCellRenderer(new DatasetListCellRenderer());
		jlDatasets.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showStructure(jlDatasets.getSelectedValue());
			}
		});
		JPanel jpDatasetButtons = new JPanel(new GridLayout(0, 2));
		for (int i = 0; i < OPERATOR_NAMES.length; i++) {
			// i is used as the operator id: 0 union, 1 intersection, 2 difference, 3 complement,
			// as combineDatasets maps them.
			int operator = i;
			addButton(jpDatasetButtons, OPERATOR_NAMES[i], IconUtils.getDatasetIcon(i, true), () -> combineDatasets(operator));
		}
		addButton(jpDatasetButtons, "Store", null, this::storeDataset);
		// Removes the selected new datasets from the list only; nothing stored is touched.
		addButton(jpDatasetButtons, "Remove", null, () -> jlDatasets.getSelectedValuesList().forEach(dlmDatasets::removeElement));

		JPanel jpLists = new JPanel(new GridLayout(1, 3));
		jpLists.add(titled(new JScrollPane(jlStored), jpStoredButtons, "Stored Datasets"));
		jpLists.add(titled(new JScrollPane(jlDatasets), jpDatasetButtons, "New Datasets"));
		jpLists.add(titled(jfxStructure, null, "Structure"));
		getContentPane().add(jpFactories, BorderLayout.NORTH);
		getContentPane().add(jpLists, BorderLayout.CENTER);
		setSize(1200, 600);
	}

	private static JPanel titled(JComponent center, JComponent south, String title) {
		JPanel jp = new JPanel(new BorderLayout());
		jp.setBorder(BorderFactory.createTitledBorder(title));
		jp.add(center, BorderLayout.CENTER);
		if (south != null) {
			jp.add(south, BorderLayout.SOUTH);
		}
		return jp;
	}

	/** Adds a button whose action first switches the shared connection back to this manager's project. */
	private void addButton(JPanel panel, String text, Icon icon, Runnable action) {
		JButton jb = new JButton(text, icon);
		jb.addActionListener(e -> {
			// Runs before every action, so actions can assume the connection is on this project.
			ConnectionUtils.connectDatabase(db, schema);
			action.run();
		});
		panel.add(jb);
	}

	private void loadStoredDatasets() {
		dlmStored.clear();
		// One count query is sent per stored dataset, so loading time grows with the number of
		// datasets.
		reviewCounts.clear();
		for (DatasetInfo di : db.getAvailableReviewDatasets()) {
			reviewCounts.put(di, db.getNumberOfReviewsInDataset(di.createJsonDataset()));
			dlmStored.addElement(di);
		}
	}

	private void storedDatasetsChanged() {
		storedDatasetsChanged = true;
		// Reloads from the server so that new uuids, names and counts appear.
		loadStoredDatasets();
	}

	/** Shows the tree of a dataset with the review count of each node (computed on this manager's project). */
	private void showStructure(Dataset d) {
		ConnectionUtils.connectDatabase(db, schema);
		if (d != null) {
			// Counts every node depth-first, with one query each, on the calling thread before the
			// scene is built.
			d.updateCounts();
		}
		// The scene must be set on the JavaFX thread; a null dataset shows an empty Group.
		Platform.runLater(() -> jfxStructure.setScene(new Scene(d == null ? new Group() : new DatasetTreePane(d))));
	}

	private Dataset createDataset(int type) {
		DatasetFactory factory = DatasetFactory.getDatasetFactory(db, this, type);
		factory.init();
		// addDataset ignores a null result, so a factory that yields no dataset adds nothing.
		return factory.getDataset();
	}

	private void addDataset(Dataset d) {
		if (d != null) {
			dlmDatasets.addElement(d);
			jlDatasets.setSelectedValue(d, true);
		}
	}

	private void openStoredDatasets() {
		for (DatasetInfo di : jlStored.getSelectedValuesList()) {
			// Each selected stored dataset becomes a separate new dataset, which can then be
			// combined or stored again.
			addDataset(di.createDataset(db));
		}
	}

	/** Replaces the selected new datasets by their union, intersection, difference (first minus the others) or complement. */
	private void combineDatasets(int operator) {
		// The list comes back in list order, so the topmost selected dataset becomes the first
		// child, the one a difference subtracts from.
		List<Dataset> selected = jlDatasets.getSelectedValuesList();
		if (selected.isEmpty()) {
			return;
		}
		ComplexDataset cd = operator == 0 ? new UnionDataset(db) : operator == 1 ? new IntersectionDataset(db)
				: operator == 2 ? new DifferenceDataset(db) : new ComplementDataset(db);
		for (Dataset d : selected) {
			cd.addChild(d);
			// The children move into the operator node and leave the list. The combined node is
			// added and selected in their place.
			dlmDatasets.removeElement(d);
		}
		addDataset(cd);
	}

	/** Asks for a dataset name; null if cancelled, empty or taken in the project (with a message). */
	private String askName(String title, String name) {
		name = (String) JOptionPane.showInputDialog(this, "Name of the dataset:", title, JOptionPane.QUESTION_MESSAGE, null, null, name);
		if (name == null) {
			return null;
		}
		// Trimmed before both checks, so "  " counts as empty and " A " is checked and stored as
		// "A".
		name = name.trim();
		// The name is looked up on the current connection, so the check runs against this project.
		String error = name.isEmpty() ? "The name must not be empty."
				: db.getUuidByDatasetName(name) != null ? "A dataset with the name '" + name + "' already exists in the project." : null;
		if (error != null) {
			DialogUtils.showMessageDialog(this, error, title, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return name;
	}

	/** Stores the datasets on the current connection; names those that could not be stored. */
	private boolean storeDatasets(List<DatasetInfo> datasets, String title) {
		List<String> failed = new ArrayList<>();
		for (DatasetInfo di : datasets) {
			// A null result marks a failure, and the loop still tries the rest.
			if (db.storeDataset(di) == null) {
				failed.add(di.getName());
			}
		}
		if (!failed.isEmpty()) {
			DialogUtils.showMessageDialog(this, "Cannot store these datasets (is the name taken?):\n" + String.join("\n", failed), title, JOptionPane.ERROR_MESSAGE);
		}
		// True only when every dataset was stored; an empty list counts as success.
		return failed.isEmpty();
	}

	private void storeDataset() {
		Dataset d = jlDatasets.getSelectedValue();
		// With nothing selected, no name is asked and nothing happens.
		String name = d == null ? null : askName("Store Dataset", "");
		if (name != null) {
			// The tree is saved as the JSON of its current structure, with no uuid or description.
			storeDatasets(List.of(new DatasetInfo(null, name, null, d.getJsonRepresentation())), "Store Dataset");
			// The list is reloaded even when storing failed.
			storedDatasetsChanged();
		}
	}

	private void renameDataset() {
		DatasetInfo di = jlStored.getSelectedValue();
		String name = di == null ? null : askName("Rename Dataset", di.getName());
		// The stored list is refreshed only when the server reports that the rename succeeded.
		if (name != null && db.renameDataset(di.getUuid(), name)) {
			storedDatasetsChanged();
		}
	}

	private void deleteDatasets() {
		List<DatasetInfo> selected = jlStored.getSelectedValuesList();
		// Asks for confirmation only when something is selected; any answer but Yes cancels.
		if (selected.isEmpty() || DialogUtils.showConfirmDialog(this, "Delete " + selected.size() + " dataset(s)?", "Delete Datasets",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		for (DatasetInfo di : selected) {
			// The reload that follows shows which datasets remain.
			db.deleteDataset(di.getUuid());
		}
		storedDatasetsChanged();
	}

	/** Copies the selected stored datasets, under their uuids, to a project chosen in the "Select Project" dialog. */
	private void copyDatasets() {
		List<DatasetInfo> selected = jlStored.getSelectedValuesList();
		if (selected.isEmpty()) {
			return;
		}
		// The selection is wrapped before the dialog opens, so the datasets sent are the ones
		// selected when the button was clicked.
		TransferableDatasetList transfer = new TransferableDatasetList(selected);
		DatasetSelectionDialog dlg = new DatasetSelectionDialog(db, this, true, schema);
		// Only the project chooser is used; the dataset part of the dialog is hidden.
		dlg.setDatasetSelectorVisible(false);
		dlg.setVisible(true);
		Object target = dlg.getSelectedSchema();
		// Skipped when the dialog gives no project or this same one. Otherwise the shared
		// connection is switched to the target before storing.
		if (target != null && !target.equals(schema) && ConnectionUtils.connectDatabase(db, target)
				&& storeDatasets(transfer.getDatasets(), "Copy to Project")) {
			DialogUtils.showMessageDialog(this, "Copied " + transfer.getDatasets().size() + " dataset(s) to project " + target + ".",
					"Copy to Project", JOptionPane.INFORMATION_MESSAGE);
		}
		// Always switches back, whether the copy ran, failed or was cancelled, so later actions
		// work on this project again.
		ConnectionUtils.connectDatabase(db, schema);
	}

	private void importList() {
		RegexListParserDialog dlg = new RegexListParserDialog(db, this);
		dlg.setVisible(true);
		// Stores and reloads only when the dialog produced datasets.
		if (!dlg.getResult().isEmpty()) {
			storeDatasets(dlg.getResult(), "Import List");
			storedDatasetsChanged();
		}
	}

	/** Exports on the export server the co-mentions of two lists A and B chosen from the selected stored datasets (none selected: all). */
	private void exportComentions() {
		ComentionExportOptionsDialog dlg = new ComentionExportOptionsDialog(jlStored.isSelectionEmpty() ? Collections.list(dlmStored.elements()) : jlStored.getSelectedValuesList(), this);
		dlg.setVisible(true);
		if (!dlg.isDialogCanceled()) {
			// Each chosen list becomes one export column, A first and B second, and the export is
			// given this manager's project.
			DatasetExporterUiToolkit.export(this, List.of(new DatasetExportColumn(dlg.getDatasetsFirstColumn()), new DatasetExportColumn(dlg.getDatasetsSecondColumn())),
					dlg.getExportOptions(), schema);
		}
	}

	/** Stores the selected stored dataset cut into time slices, each named after the dataset and its start date. */
	private void createTimeSlices() {
		DatasetInfo di = jlStored.getSelectedValue();
		if (di == null) {
			return;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Element 0 is the earliest and element 1 the latest review date of the project.
		Date[] range = db.getReviewDateRange();
		Calendar cal = Calendar.getInstance();
		cal.setTime(range[0]);
		// The default start is the first day of the earliest review's month, and the default end
		// is the first day of the month after the latest review. For example, reviews from 17
		// March to 5 November give 1 March and 1 December.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		JTextField jtfStart = new JTextField(df.format(cal.getTime()));
		cal.setTime(range[1]);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1);
		JTextField jtfEnd = new JTextField(df.format(cal.getTime()));
		// Slice length from 1 to 1000 units, counted in the interval chosen below.
		JSpinner jsAmount = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
		JComboBox<String> jcbInterval = new JComboBox<>(INTERVALS);
		jcbInterval.setSelectedIndex(2);
		JPanel jp = new JPanel(new GridLayout(0, 2));
		jp.add(new JLabel("Start date (yyyy-MM-dd):"));
		jp.add(jtfStart);
		jp.add(new JLabel("End date (yyyy-MM-dd):"));
		jp.add(jtfEnd);
		jp.add(new JLabel("Slice length:"));
		jp.add(jsAmount);
		jp.add(new JLabel(""));
		jp.add(jcbInterval);
		if (JOptionPane.showConfirmDialog(this, jp, "Time Slices of " + di.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		TimelineDatasetFactory factory;
		try {
			// Text that does not parse as yyyy-MM-dd shows an error, and no slices are made.
			factory = new TimelineDatasetFactory(df.parse(jtfStart.getText().trim()), df.parse(jtfEnd.getText().trim()));
		} catch (ParseException e) {
			DialogUtils.showMessageDialog(this, "Please enter the dates as yyyy-MM-dd.", "Time Slices", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int amount = (Integer) jsAmount.getValue();
		// The index follows INTERVALS; any index past Months means years.
		switch (jcbInterval.getSelectedIndex()) {
		case 0:
			factory.setDayInterval(amount);
			break;
		case 1:
			factory.setWeekInterval(amount);
			break;
		case 2:
			factory.setMonthInterval(amount);
			break;
		default:
			factory.setYearInterval(amount);
		}
		// Each slice is built around a tree freshly rebuilt from the stored JSON on this
		// connection.
		factory.setBaseDataset(di.createDataset(db));
		List<DatasetInfo> slices = new ArrayList<>();
		// The factory yields slices until it returns null.
		for (Dataset slice = factory.getNextTimelineDataset(); slice != null; slice = factory.getNextTimelineDataset()) {
			// This relies on each slice's second child being the date filter. Its start date names
			// the slice: the dataset's name, a space, then the date as yyyy-MM-dd.
			Date start = ((ReviewDateDataset) slice.getChilds().get(1)).getStartDate();
			slices.add(new DatasetInfo(null, di.getName() + " " + df.format(start), null, slice.getJsonRepresentation()));
		}
		// All slices are stored in one pass. Any that fail are listed in a single message, and the
		// rest stay stored.
		storeDatasets(slices, "Time Slices");
		storedDatasetsChanged();
	}
}
