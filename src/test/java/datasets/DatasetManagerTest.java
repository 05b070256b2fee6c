/*
 * Tests the Dataset Manager and the dialogs it opens, on two throwaway projects made from the same
 * sample data and dropped at the end. The first project also gets a tag and a cluster, so those
 * factories have rows to list. Each test starts with no stored datasets in the first project,
 * drives buttons and dialogs through the Gui helpers, then checks the database; every window is
 * disposed afterwards. Dialogs that block are shown with invokeLater or on a background thread, so
 * the test thread can go on to answer them.
 */
package datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.database.DbSchema;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import client.Gui;

import datasets.operator.IntersectionDataset;
import datasets.review.ReviewDateDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewSourceDataset;
import datasets.utils.DatasetListCellRenderer;
import datasets.utils.DatasetSelectionDialog;

import general.DatasetSelector;
import general.GenData;
import general.TestProject;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AnalysisBackend;

import utils.StringResource;

class DatasetManagerTest {
	/**
	 * The process id in the name keeps parallel test runs from using the same project.
	 */
	static final DbSchema PROJECT = new DbSchema("inmap_test_dm_" + ProcessHandle.current().pid());
	static final DbSchema OTHER = new DbSchema("inmap_test_dm_other_" + ProcessHandle.current().pid());
	static GenData db;
	DatasetManager dm;

	@BeforeAll
	static void createProjects() throws Exception {
		Platform.setImplicitExit(false);
		db = TestProject.connect();
		AnalysisBackend.createProject(PROJECT.name, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		AnalysisBackend.createProject(OTHER.name, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		try (Connection con = AnalysisBackend.connectAdmin(); Statement st = con.createStatement()) {
			// Selects the project's database, so the inserts below go into it.
			con.setCatalog(PROJECT.name);
			st.execute("INSERT INTO tag (id, name) VALUES (1, 'todo')");
			st.execute("INSERT INTO review_tag (review_id, tag_id) VALUES (2, 1), (4, 1)");
			st.execute("INSERT INTO node (id, name, type) VALUES (100000, 'hardware', 'CLUSTER')");
			st.execute("INSERT INTO cluster_component (cluster_id, kind, concept_name, type) VALUES (100000, 'CONCEPT', 'screen', 'PRO')");
		}
	}

	@AfterAll
	static void dropProjects() throws Exception {
		AnalysisBackend.dropProject(PROJECT.name);
		AnalysisBackend.dropProject(OTHER.name);
	}

	@BeforeEach
	void clean() {
		// Connecting to PROJECT each time matters because the copy test switches the connection to
		// OTHER.
		db.connect(PROJECT, false);
		for (DatasetInfo di : db.getAvailableReviewDatasets()) {
			db.deleteDataset(di.getUuid());
		}
	}

	@AfterEach
	void close() throws Exception {
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	static DatasetInfo store(String name, Dataset d) {
		return db.storeDataset(new DatasetInfo(null, name, null, d.getJsonRepresentation()));
	}

	void open() throws Exception {
		Gui.onEdt(() -> dm = new DatasetManager(null, db, PROJECT));
		// Shown with invokeLater rather than inside invokeAndWait, so a setVisible that blocks
		// cannot hold up the test; idle() then waits until the call has run.
		SwingUtilities.invokeLater(() -> dm.setVisible(true));
		Gui.idle();
	}

	@SuppressWarnings("unchecked")
	<T> JList<T> list(boolean stored) {
		// The stored list is the one without a DatasetListCellRenderer; the list of opened and
		// created datasets uses it.
		return Gui.find(dm, JList.class, l -> stored != l.getCellRenderer() instanceof DatasetListCellRenderer);
	}

	void select(JList<?> list, int... indices) throws Exception {
		Gui.onEdt(() -> list.setSelectedIndices(indices));
	}

	void click(Container c, String text) throws Exception {
		Gui.click(Gui.button(c, text));
		Gui.idle();
	}

	/** Types into the first text field of a dialog and presses OK. */
	void enter(String title, String text) throws Exception {
		Dialog d = Gui.dialog(title);
		Gui.onEdt(() -> Gui.find(d, JTextField.class, f -> true).setText(text));
		click(d, "OK");
	}

	static List<JTextField> fields(Container c) {
		List<JTextField> result = new ArrayList<>();
		// The predicate adds each field and returns false, so the search never stops early and
		// result ends up holding every text field in order.
		Gui.find(c, JTextField.class, f -> !result.add(f));
		return result;
	}

	List<String> storedNames() {
		List<String> result = new ArrayList<>();
		db.getAvailableReviewDatasets().forEach(di -> result.add(di.getName()));
		return result;
	}

	@Test
	void selectorChoosesProjectAndDatasetAndOpensOneManager() throws Exception {
		DatasetInfo nova = store("Nova", new ReviewProductDataset(db, "Nova X5"));
		DatasetSelector[] sel = new DatasetSelector[1];
		Gui.onEdt(() -> {
			sel[0] = new DatasetSelector(db);
			sel[0].updateDatabases();
			sel[0].setSelectedSchema(PROJECT);
		});
		assertEquals(nova, sel[0].getSelectedDataset());
		assertEquals(PROJECT, sel[0].getSelectedSchema());

		// A project created after the selector loaded must appear after Refresh, while PROJECT
		// stays selected.
		DbSchema later = new DbSchema("inmap_test_dm_later_" + ProcessHandle.current().pid());
		AnalysisBackend.createProject(later.name, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		try {
			click(sel[0], StringResource.get("btn_refresh"));
			JComboBox<?> projects = Gui.find(sel[0], JComboBox.class, c -> true);
			assertTrue(((javax.swing.DefaultComboBoxModel<?>) projects.getModel()).getIndexOf(later) >= 0);
			assertEquals(PROJECT, sel[0].getSelectedSchema());
		} finally {
			AnalysisBackend.dropProject(later.name);
		}

		click(sel[0], StringResource.get("dataset_manager"));
		dm = (DatasetManager) waitForManager();
		// A second click must bring back the same manager rather than a new one.
		click(sel[0], StringResource.get("dataset_manager"));
		assertSame(dm, waitForManager());
		select(list(true), 0);
		click(dm, "Rename");
		enter("Rename Dataset", "Nova phones");
		// Closing through a WINDOW_CLOSING event lets the selector show the renamed dataset
		// afterwards.
		Gui.onEdt(() -> dm.dispatchEvent(new WindowEvent(dm, WindowEvent.WINDOW_CLOSING)));
		Gui.idle();
		JComboBox<?> datasets = Gui.find(sel[0], JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof DatasetInfo);
		assertEquals("Nova phones", datasets.getItemAt(0).toString());
	}

	static Window waitForManager() throws Exception {
		// Polls up to 100 times every 50 ms, about 5 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof DatasetManager && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no Dataset Manager");
	}

	@Test
	void eachFactoryBuildsADatasetAndTheFilterRejectsABadRegex() throws Exception {
		open();
		// Entry i of the three arrays belongs together; both sentence buttons open the same
		// factories as their plain forms.
		String[] buttons = { "Concept", "Sentence Concept", "Tag", "Product", "Source", "Cluster", "Sentence Cluster", "Author" };
		String[] titles = { "Concept", "Concept", "Tag", "Product", "Source", "Cluster", "Cluster", "Author" };
		int[] types = { 101, 106, 103, 105, 115, 125, 133, 129 };
		for (int i = 0; i < buttons.length; i++) {
			click(dm, buttons[i]);
			Dialog factory = Gui.dialog(titles[i] + " Dataset Factory");
			JXTable available = Gui.find(factory, JXTable.class, t -> true);
			Gui.onEdt(() -> available.setRowSelectionInterval(0, 0));
			// Moving the first available row and pressing OK creates one dataset, selected in the
			// created list, whose parameters must all be filled.
			click(factory, "add");
			click(factory, "OK");
			Gui.idle();
			JList<Dataset> created = list(false);
			assertEquals(types[i], created.getSelectedValue().getType());
			assertTrue(created.getSelectedValue().getJsonDataset().getParameters().values().stream().allMatch(v -> v != null && !v.isEmpty()));
		}
		assertEquals(buttons.length, list(false).getModel().getSize());

		click(dm, "Concept");
		Dialog factory = Gui.dialog("Concept Dataset Factory");
		JTextField filter = Gui.find(factory, JTextField.class, f -> true);
		JXTable available = Gui.find(factory, JXTable.class, t -> true);
		// "(bat" is not a valid regex, so an error dialog naming it must show; "bat" then filters
		// the rows to those whose first column contains it.
		filter(filter, "(bat");
		assertTrue(Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION).toString().contains("(bat"));
		filter(filter, "bat");
		assertTrue(available.getRowCount() > 0);
		for (int r = 0; r < available.getRowCount(); r++) {
			assertTrue(available.getValueAt(r, 0).toString().contains("bat"));
		}
	}

	/** Types a filter and presses Enter in it. */
	static void filter(JTextField field, String text) throws Exception {
		Gui.onEdt(() -> field.setText(text));
		// Enter is sent with invokeLater, because it may open a modal error dialog that would
		// block invokeAndWait.
		SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		Gui.idle();
	}

	@Test
	void operatorsCombineTheOpenedDatasetsAndTheResultIsStored() throws Exception {
		store("Nova", new ReviewProductDataset(db, "Nova X5"));
		store("Hub", new ReviewSourceDataset(db, "www.reviewhub.com"));
		open();
		String[] operators = { "Union", "Intersection", "Difference", "Complement" };
		for (int op = 0; op < operators.length; op++) {
			// Each round opens stored datasets 0 and 1 and combines them into one dataset whose
			// type must equal the operator's index in the array.
			select(list(true), 0, 1);
			click(dm, "Open");
			JList<Dataset> created = list(false);
			select(created, 0, 1);
			click(dm, operators[op]);
			assertEquals(1, created.getModel().getSize());
			Dataset combined = created.getSelectedValue();
			assertEquals(op, combined.getType());
			assertEquals(2, combined.getChildCount());
			click(dm, "Store");
			enter("Store Dataset", "op " + operators[op]);
			assertEquals(combined.getJsonRepresentation(), db.getStoredDatasetByUuid(db.getUuidByDatasetName("op " + operators[op])).getJsonData());
			// Removing the combined dataset empties the created list, so the next round again
			// starts with exactly the two opened datasets.
			click(dm, "Remove");
		}
		// The two stored at the start plus one per operator make 6.
		assertEquals(6, list(true).getModel().getSize());
		assertTrue(dm.hasStoredDatasetsChanged());

		select(list(true), 0);
		click(dm, "Open");
		click(dm, "Store");
		// A name of one space counts as empty, and "Hub" is taken, so both stores are refused and
		// the count stays 6.
		enter("Store Dataset", " ");
		assertEquals("The name must not be empty.", Gui.answer("Store Dataset", JOptionPane.OK_OPTION));
		click(dm, "Store");
		enter("Store Dataset", "Hub");
		assertEquals("A dataset with the name 'Hub' already exists in the project.", Gui.answer("Store Dataset", JOptionPane.OK_OPTION));
		assertEquals(6, storedNames().size());
	}

	@Test
	void storedDatasetsAreRenamedAndDeleted() throws Exception {
		store("Hub", new ReviewSourceDataset(db, "www.reviewhub.com"));
		store("Nova", new ReviewProductDataset(db, "Nova X5"));
		open();
		select(list(true), 0);
		click(dm, "Rename");
		enter("Rename Dataset", "Nova");
		// Renaming the first dataset to "Nova" clashes with the other one; the second rename uses
		// a free name.
		assertEquals("A dataset with the name 'Nova' already exists in the project.", Gui.answer("Rename Dataset", JOptionPane.OK_OPTION));
		click(dm, "Rename");
		enter("Rename Dataset", "Review Hub");
		assertEquals(List.of("Nova", "Review Hub"), storedNames());

		select(list(true), 0, 1);
		click(dm, "Delete");
		Gui.answer("Delete Datasets", JOptionPane.YES_OPTION);
		Gui.idle();
		assertTrue(storedNames().isEmpty());
		assertEquals(0, list(true).getModel().getSize());
	}

	@Test
	void aListParsedInTheImportDialogBecomesStoredDatasets() throws Exception {
		open();
		click(dm, "Import List");
		Dialog d = Gui.dialog("RegEx List Dataset Parser");
		Gui.onEdt(() -> {
			// The second text field holds the separator ":"; "Cam: camera, photos" becomes dataset
			// Cam with one whole-word regex per term, and "battery life" without a separator
			// becomes a dataset of that name.
			fields(d).get(1).setText(":");
			Gui.find(d, JTextArea.class, a -> true).setText("Cam: camera, photos\nbattery life");
		});
		click(d, "Check");
		click(d, "OK");
		assertEquals(List.of("battery life", "Cam"), storedNames());
		List<String> regexes = new ArrayList<>();
		db.getStoredDatasetByUuid(db.getUuidByDatasetName("Cam")).createJsonDataset().getChildren().forEach(c -> regexes.add(c.getParameters().get("regex")));
		assertEquals(List.of("\\bcamera\\b", "\\bphotos\\b"), regexes);
		assertEquals(2, list(true).getModel().getSize());
	}

	/** Makes time slices of the selected stored dataset Nova, of the given number of months. */
	void timeSlices(String start, String end, int months) throws Exception {
		click(dm, "Time Slices");
		Dialog d = Gui.dialog("Time Slices of Nova");
		List<JTextField> f = fields(d);
		Gui.onEdt(() -> {
			f.get(0).setText(start);
			f.get(1).setText(end);
			Gui.find(d, JSpinner.class, s -> true).setValue(months);
		});
		click(d, "OK");
	}

	@Test
	void timeSlicesOfAStoredDatasetAreStored() throws Exception {
		DatasetInfo nova = store("Nova", new ReviewProductDataset(db, "Nova X5"));
		open();
		select(list(true), 0);
		// 2023-01-01 to 2024-01-01 in 6-month steps gives two slices named by their start dates,
		// whose counts must add up to Nova's count over the whole year.
		timeSlices("2023-01-01", "2024-01-01", 6);
		assertEquals(List.of("Nova", "Nova 2023-01-01", "Nova 2023-07-01"), storedNames());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		IntersectionDataset year = new IntersectionDataset(db);
		year.addChild(nova.createDataset(db));
		year.addChild(new ReviewDateDataset(db, df.parse("2023-01-01"), df.parse("2024-01-01")));
		int first = db.getNumberOfReviewsInDataset(db.getStoredDatasetByUuid(db.getUuidByDatasetName("Nova 2023-01-01")).createJsonDataset());
		int second = db.getNumberOfReviewsInDataset(db.getStoredDatasetByUuid(db.getUuidByDatasetName("Nova 2023-07-01")).createJsonDataset());
		assertTrue(first > 0 && second > 0);
		assertEquals(db.getNumberOfReviewsInDataset(year.getJsonDataset()), first + second);

		select(list(true), 0);
		// A range shorter than one month still makes one slice.
		timeSlices("2024-01-01", "2024-01-15", 1);
		assertEquals(List.of("Nova", "Nova 2023-01-01", "Nova 2023-07-01", "Nova 2024-01-01"), storedNames());
	}

	@Test
	void storedDatasetsAreCopiedToAProjectChosenInTheSelectProjectDialog() throws Exception {
		DatasetInfo nova = store("Nova", new ReviewProductDataset(db, "Nova X5"));
		open();
		select(list(true), 0);
		click(dm, "Copy to Project");
		Dialog d = Gui.dialog("Select Project");
		Gui.onEdt(() -> Gui.find(d, JComboBox.class, c -> true).setSelectedItem(OTHER));
		click(d, "OK");
		assertEquals("Copied 1 dataset(s) to project " + OTHER + ".", Gui.answer("Copy to Project", JOptionPane.OK_OPTION));
		Gui.idle();
		// Copying must leave the connection on PROJECT; the copy in OTHER must have the same uuid
		// and JSON, and it is deleted again there.
		assertEquals(PROJECT, db.getActiveSchema());
		db.connect(OTHER, false);
		assertEquals(nova.getJsonData(), db.getStoredDatasetByUuid(nova.getUuid()).getJsonData());
		db.deleteDataset(nova.getUuid());
	}

	@Test
	void selectionDialogGivesTheChosenProjectAndDatasetOrNothing() throws Exception {
		DatasetInfo nova = store("Nova", new ReviewProductDataset(db, "Nova X5"));
		store("Other", new ReviewProductDataset(db, "Pixelon 7"));
		for (String button : new String[] { "OK", "Cancel" }) {
			DatasetSelectionDialog[] dlg = new DatasetSelectionDialog[1];
			Gui.onEdt(() -> dlg[0] = new DatasetSelectionDialog(db, null, true, PROJECT));
			// setVisible may block until the dialog closes, so it runs on its own thread while
			// this thread answers the dialog.
			Gui.background(() -> dlg[0].setVisible(true));
			Dialog d = Gui.dialog("Select Project and Filter");
			Gui.onEdt(() -> Gui.find(d, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof DatasetInfo).setSelectedItem(nova));
			click(d, button);
			// OK must return the project and the chosen dataset, and Cancel must return null for
			// both.
			if (button.equals("OK")) {
				assertEquals(PROJECT, dlg[0].getSelectedSchema());
				assertEquals(nova, dlg[0].getSelectedDataset());
			} else {
				assertNull(dlg[0].getSelectedSchema());
				assertNull(dlg[0].getSelectedDataset());
			}
		}
	}
}
