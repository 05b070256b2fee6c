/*
 * Drives the Dataset Manager's co-mention export from end to end, against a schema made for this
 * run and an export server started for each test. One-time setup builds the project, adds a
 * cluster row and stores four datasets: two products and two review sources. It also registers an
 * export connection and takes the CurrentExportDialog singleton that every test shares. Teardown
 * disposes every other window but only hides that dialog, and stops the test's server. Tests that
 * need an export to stay queued or running hold a write lock on the review table until their try
 * block closes it.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.database.DbSchema;
import api.datasets.DatasetExportColumn;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import datasets.DatasetManager;
import datasets.export.DatasetExportOptions;
import datasets.export.VisualizationOptions;
import datasets.export.backend.ExportResponse;
import datasets.export.download.SwingFileDownloadHTTP;
import datasets.export.ui.CurrentExportDialog;
import datasets.operator.IntersectionDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewSourceDataset;

import general.ConnectionManager;
import general.GenData;
import general.Settings;
import general.TestProject;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.AnalysisBackend;
import standin.ExportServer;

/** The co-mention export from the Dataset Manager, watched, canceled and downloaded in "Current Export" (Tools → Export Progress). */
class CoMentionExportTest {
	/**
	 * The process id in the schema name keeps suites running in separate JVMs from sharing one
	 * project.
	 */
	static final DbSchema PROJECT = new DbSchema("inmap_test_export_" + ProcessHandle.current().pid());
	/**
	 * The sheet names in the order a full export writes them. exportAll ticks one checkbox for
	 * each name, and the download test checks the workbook's sheet order against this array.
	 */
	static final String[] SHEETS = { "Metrics", "Concepts", "Drivers", "Phrases", "Cluster", "Cluster Components", "Entity Relations", "Documents",
			"Document Phrases", "Document Entities" };
	static GenData db;
	/**
	 * Kept in storing order: Nova, Pixelon, ReviewHub, PhoneTalk. List indices and subList ranges
	 * in the tests rely on it, with 0–1 as the products and 2–3 as the sources.
	 */
	static List<DatasetInfo> stored = new ArrayList<>();
	/**
	 * One instance serves every test, so close() hides it instead of disposing it.
	 */
	static CurrentExportDialog current;
	DatasetManager dm;
	HttpServer server;
	/**
	 * The handle the dialog showed when the manager opened. waitForStatus skips that handle so a
	 * finished status left by an earlier export is not taken for the new one.
	 */
	String lastHandle;

	@BeforeAll
	static void createProject() throws Exception {
		// Keeps the JavaFX platform alive when its last window closes, since teardown closes
		// windows between tests.
		Platform.setImplicitExit(false);
		db = TestProject.connect();
		AnalysisBackend.createProject(PROJECT.name, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		try (Connection con = AnalysisBackend.connectAdmin(); Statement st = con.createStatement()) {
			con.setCatalog(PROJECT.name);
			// This cluster and its component are what the file test expects in the first Pixelon ×
			// ReviewHub row of the Cluster sheet: the name 'power' and the review degree of
			// camera|PRO.
			st.execute("INSERT INTO node (id, name, type) VALUES (100000, 'power', 'CLUSTER')");
			st.execute("INSERT INTO cluster_component (cluster_id, kind, concept_name, type) VALUES (100000, 'CONCEPT', 'camera', 'PRO')");
		}
		db.connect(PROJECT, false);
		stored.add(db.storeDataset(new DatasetInfo(null, "Nova", null, new ReviewProductDataset(db, "Nova X5").getJsonRepresentation())));
		stored.add(db.storeDataset(new DatasetInfo(null, "Pixelon", null, new ReviewProductDataset(db, "Pixelon 7").getJsonRepresentation())));
		stored.add(db.storeDataset(new DatasetInfo(null, "ReviewHub", null, new ReviewSourceDataset(db, "www.reviewhub.com").getJsonRepresentation())));
		stored.add(db.storeDataset(new DatasetInfo(null, "PhoneTalk", null, new ReviewSourceDataset(db, "forum.phonetalk.net").getJsonRepresentation())));
		// as the start does after the login
		GenData exportDb = new GenData();
		exportDb.setLogin(TestProject.USER, TestProject.KEY);
		ConnectionManager.setConnection("export", exportDb);
		current = CurrentExportDialog.getInstance();
	}

	/** A server of its own for each test, so that no export of another test is still running on it. */
	@BeforeEach
	void startServer() throws Exception {
		// Port 0 makes the server bind to any free port. The real port is then written to the
		// export settings so the client reaches this server.
		server = ExportServer.start(0);
		Settings.get().put("export", "port", String.valueOf(server.getAddress().getPort()));
	}

	@AfterAll
	static void dropProject() throws Exception {
		AnalysisBackend.dropProject(PROJECT.name);
	}

	@AfterEach
	void close() throws Exception {
		// Runs on the EDT because Swing windows may only be disposed and hidden there.
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w != current) {
					w.dispose();
				}
			}
			current.setVisible(false);
		});
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	void openManager() throws Exception {
		Gui.onEdt(() -> dm = new DatasetManager(null, db, PROJECT));
		// invokeLater returns at once, so this thread is not held up while the manager is shown.
		// Gui.idle then waits before the handle is read.
		SwingUtilities.invokeLater(() -> dm.setVisible(true));
		Gui.idle();
		lastHandle = current.getExportHandle();
	}

	/** Opens the options from the manager's "Co-Mention Export" button. */
	Dialog openOptions() throws Exception {
		Gui.click(Gui.button(dm, "Co-Mention Export"));
		return Gui.dialog("Co-Mentions Dataset Selection");
	}

	/** In the options, selects datasets of list A and B by their indices, ticks all entities and presses OK. */
	void exportAll(Dialog options, int[] a, int[] b) throws Exception {
		Gui.onEdt(() -> {
			// Index 0 is list A and index 1 is list B, in the order lists() finds them.
			lists(options).get(0).setSelectedIndices(a);
			lists(options).get(1).setSelectedIndices(b);
			for (String entity : SHEETS) {
				Gui.find(options, JCheckBox.class, c -> c.getText().equals(entity)).setSelected(true);
			}
		});
		Gui.click(Gui.button(options, "OK"));
	}

	static List<JList<?>> lists(Container c) {
		List<JList<?>> result = new ArrayList<>();
		// ArrayList.add always returns true, so the predicate is always false. Gui.find keeps
		// searching and every JList is collected in the order it is visited.
		Gui.find(c, JList.class, l -> !result.add(l));
		return result;
	}

	static List<JTextField> fields(Container c) {
		List<JTextField> result = new ArrayList<>();
		// The same always-false predicate trick as in lists(), here collecting every text field.
		Gui.find(c, JTextField.class, f -> !result.add(f));
		return result;
	}

	static String label(Container c, String start) {
		// Matches on a prefix because these labels end in a count that changes.
		return Gui.find(c, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start)).getText();
	}

	static String status() throws Exception {
		String[] status = new String[1];
		// Fields 0 to 2 hold the project, the export type and the URL, as the download test reads
		// them, so index 3 is the status.
		Gui.onEdt(() -> status[0] = fields(current).get(3).getText());
		return status[0];
	}

	/** Waits until an export started since the manager was opened shows this status. */
	void waitForStatus(String status) throws Exception {
		// The condition needs a handle, one that differs from the handle seen at opening, and the
		// wanted status text.
		waitFor(() -> current.getExportHandle() != null && !current.getExportHandle().equals(lastHandle) && status.equals(status()));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 300 polls 50 ms apart, about 15 seconds. The last assertTrue checks once more so
		// that a timeout fails the test.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	static Connection lockReviews() throws Exception {
		Connection con = AnalysisBackend.connectAdmin();
		con.setCatalog(PROJECT.name);
		try (Statement st = con.createStatement()) {
			// The write lock lasts until this connection is closed. Until then other sessions
			// cannot read the reviews, which keeps an export from finishing.
			st.execute("LOCK TABLES review WRITE");
		}
		// The caller owns the connection and must close it to release the lock; the tests do this
		// with try-with-resources.
		return con;
	}

	@Test
	void optionsOfferTheStoredDatasetsAsListsAAndBWithFiltersAndPairs() throws Exception {
		openManager();
		Dialog options = openOptions();
		assertEquals(4, lists(options).get(0).getModel().getSize());
		// With nothing selected in the manager, all four datasets are in A and in B, giving 4 × 4
		// = 16 pairs.
		assertEquals("#Total Co-Mention pairs A x B: 16", label(options, "#Total"));
		Gui.onEdt(() -> fields(options).get(0).setText("on"));
		assertEquals("#filtered datasets: 2", label(options, "#filtered"));
		Gui.onEdt(() -> lists(options).get(1).setSelectedIndices(new int[] { 2, 3 }));
		assertEquals("#selected datasets B: 2", label(options, "#selected datasets B"));
		// The filter "on" leaves 2 datasets, and 2 are selected in B, so there are 2 × 2 = 4
		// pairs.
		assertEquals("#Total Co-Mention pairs A x B: 4", label(options, "#Total"));
		assertTrue(Gui.button(options, "OK").isEnabled());
		Gui.onEdt(() -> fields(options).get(0).setText("none"));
		assertEquals("#Total Co-Mention pairs A x B: 0", label(options, "#Total"));
		// A filter that matches nothing gives 0 pairs, and OK is disabled then.
		assertFalse(Gui.button(options, "OK").isEnabled());
		Gui.click(Gui.button(options, "Cancel"));
		Gui.idle();
		assertFalse(options.isShowing() || current.isShowing());

		// the selected stored datasets only
		Gui.onEdt(() -> lists(dm).get(0).setSelectedIndices(new int[] { 0, 1 }));
		// Once datasets are selected in the manager, only those two are offered in the options.
		assertEquals(2, lists(openOptions()).get(1).getModel().getSize());
	}

	@Test
	void finishedExportIsDownloadedWhereTheUserChoosesAndHoldsTheSheets(@TempDir Path dir) throws Exception {
		openManager();
		// A holds Nova and Pixelon, B holds ReviewHub and PhoneTalk, so the export has 4 pairs.
		exportAll(openOptions(), new int[] { 0, 1 }, new int[] { 2, 3 });
		waitForStatus("Successfully created export and ready for download");
		assertTrue(current.isShowing());
		assertEquals(PROJECT.name, fields(current).get(0).getText());
		assertEquals("Co-Mention", fields(current).get(1).getText());
		String url = fields(current).get(2).getText();
		assertTrue(url.startsWith("http://"));
		assertEquals("100%", Gui.find(current, JProgressBar.class, p -> true).getString());

		Gui.click(Gui.button(current, "Open in Browser"));
		Gui.idle();
		// "Open in Browser" also puts the URL on the system clipboard, which is what is checked
		// here.
		assertEquals(url, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		File file = dir.resolve("comentions.xlsx").toFile();
		Gui.click(Gui.button(current, "Download"));
		JFileChooser chooser = Gui.find(Gui.dialog("Save"), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The download runs in its own SwingFileDownloadHTTP window. Its label naming the chosen
		// file marks the end of the download.
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SwingFileDownloadHTTP && Gui.find(w, JLabel.class, l -> ("Downloaded to " + file).equals(l.getText())) != null) {
					return true;
				}
			}
			return false;
		});
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			for (int i = 0; i < SHEETS.length; i++) {
				assertEquals(SHEETS[i], wb.getSheetName(i));
			}
			// getLastRowNum is zero-based, so 4 means a header row plus one row for each of the 4
			// pairs.
			assertEquals(4, wb.getSheet("Metrics").getLastRowNum());
		}

		Gui.click(Gui.button(current, "Hide"));
		Gui.idle();
		assertFalse(current.isShowing());
		// A fresh menu bar's "Export Progress" item must bring back the same singleton, still
		// showing the last URL.
		JMenuBar bar = InMapClient.createMenuBar();
		Gui.onEdt(() -> Gui.button(bar.getMenu(0).getPopupMenu(), "Export Progress").doClick());
		assertTrue(current.isShowing());
		assertEquals(url, fields(current).get(2).getText());
	}

	@Test
	void runningExportShowsItsProgressRefusesASecondOneAndIsCanceled() throws Exception {
		openManager();
		try (Connection lock = lockReviews()) {
			// One A dataset and two B datasets. The lock keeps this export at 0% while the rest of
			// the test runs.
			exportAll(openOptions(), new int[] { 0 }, new int[] { 2, 3 });
			waitForStatus("Running on server");
			assertEquals("0%", Gui.find(current, JProgressBar.class, p -> true).getString());
			assertTrue(Gui.button(current, "Cancel").isEnabled());

			exportAll(openOptions(), new int[] { 1 }, new int[] { 2 });
			// A second export started while the first is still running is refused with this
			// message.
			assertEquals("Another export is currently running", Gui.answer("Another export is currently running", JOptionPane.OK_OPTION));

			// Posted with invokeLater because the close opens a modal message that Gui.answer must
			// dismiss from this thread.
			SwingUtilities.invokeLater(() -> current.dispatchEvent(new WindowEvent(current, WindowEvent.WINDOW_CLOSING)));
			assertTrue(Gui.answer("Export running in background", JOptionPane.OK_OPTION).toString().contains("Tools -> Export Progress"));
			Gui.idle();
			assertFalse(current.isShowing());

			Gui.onEdt(() -> current.setVisible(true));
			Gui.click(Gui.button(current, "Cancel"));
			waitForStatus("Canceled by user");
			assertFalse(CurrentExportDialog.isExportCurrentlyRunning());
		}
	}

	/** An export asked of the export server directly, as the Dataset Manager asks it. */
	static ExportResponse export(GenData exportDb, List<DatasetInfo> a, List<DatasetInfo> b) {
		exportDb.connect(PROJECT, false);
		// Connects the export connection to the project first, so the request is made for this
		// test's schema.
		return exportDb.createBackendExport(List.of(new DatasetExportColumn(a), new DatasetExportColumn(b)),
				new DatasetExportOptions("Co-Mention", true, true, false, false, true, false, false, true, false, false));
	}

	static int statusCode(GenData exportDb, String handle) {
		return exportDb.getExportStatus(handle).getExportStatus().getStatusCode();
	}

	@Test
	void serverRunsOneExportAtATimeFromQueuedOverRunningToFinishedOrCanceled() throws Exception {
		GenData exportDb = ConnectionManager.getExportConnection();
		ExportResponse first, refused, second;
		try (Connection lock = lockReviews()) {
			// Sent while the lock is held, so this export cannot get past running.
			first = export(exportDb, stored.subList(0, 2), stored.subList(2, 4));
			assertEquals(0, first.getReturnCode());
			assertTrue(exportDb.checkExportHandle(first.getExportHandle()));
			assertFalse(exportDb.checkExportHandle("no-such-export"));
			// Waits for status 1, running, before reading the progress maximum.
			waitFor(() -> statusCode(exportDb, first.getExportHandle()) == 1);
			assertEquals(2 + 2 + 4 * 4 + 1, exportDb.getExportStatus(first.getExportHandle()).getExportStatus().getProgress().getMaxProgress());

			refused = export(exportDb, stored.subList(0, 1), stored.subList(2, 3));
			// The server refuses a second export with return code -1 while another one is running.
			assertEquals(-1, refused.getReturnCode());
			assertTrue(refused.getReturnMessage().startsWith("Another export is currently running"));

			// A cancel that succeeds returns 0 and sets status -2. Canceling the same export again
			// returns -2.
			assertEquals(0, exportDb.cancelRunningExport(first.getExportHandle()).getReturnCode());
			assertEquals(-2, statusCode(exportDb, first.getExportHandle()));
			assertEquals(-2, exportDb.cancelRunningExport(first.getExportHandle()).getReturnCode());

			second = export(exportDb, stored.subList(0, 2), stored.subList(2, 4));
			assertEquals(0, second.getReturnCode());
			// A new export is accepted after the cancel. It stays at 0, queued, while the lock is
			// still held.
			assertEquals(0, statusCode(exportDb, second.getExportHandle()));
		}
		// Starts with the 0 already seen above and records a code only when it differs from the
		// last one, so the list shows the transitions.
		List<Integer> codes = new ArrayList<>(List.of(0));
		waitFor(() -> {
			int code = statusCode(exportDb, second.getExportHandle());
			if (codes.isEmpty() || codes.get(codes.size() - 1) != code) {
				codes.add(code);
			}
			return code == 3;
		});
		// Status 1 can begin and end between two polls, so the sequence 0 → 3 is accepted as well
		// as 0 → 1 → 3.
		assertTrue(codes.equals(List.of(0, 1, 3)) || codes.equals(List.of(0, 3)), codes.toString());
		assertEquals(-2, statusCode(exportDb, first.getExportHandle()));
		// A canceled export has no download URL.
		assertNull(exportDb.getUrlOfFinishedExport(first.getExportHandle()));
		assertNotNull(exportDb.getUrlOfFinishedExport(second.getExportHandle()));

		ExportResponse visualization = exportDb.createBackendVisualization(stored, new VisualizationOptions());
		// This server answers a visualization request with -2 and the message below.
		assertEquals(-2, visualization.getReturnCode());
		assertEquals("This export server has no renderer for visualizations.", visualization.getReturnMessage());
	}

	@Test
	void fileHoldsEachPairWithItsCoMentionsCountedInTheReviewsOfBoth(@TempDir Path dir) throws Exception {
		GenData exportDb = ConnectionManager.getExportConnection();
		// No lock is held here, so this export runs to status 3, finished.
		String handle = export(exportDb, stored.subList(0, 2), stored.subList(2, 4)).getExportHandle();
		waitFor(() -> statusCode(exportDb, handle) == 3);
		File file = dir.resolve("x.xlsx").toFile();
		try (InputStream in = new URL(exportDb.getUrlOfFinishedExport(handle)).openStream()) {
			Files.copy(in, file.toPath());
		}
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			// Only four sheets appear, because the options in export() tick fewer entities than
			// exportAll does.
			assertEquals(List.of("Metrics", "Concepts", "Cluster", "Documents"), List.of(wb.getSheetName(0), wb.getSheetName(1), wb.getSheetName(2), wb.getSheetName(3)));
			// Each Metrics row gives the shares as reviews in both divided by reviews in each
			// dataset. For example, Pixelon|ReviewHub has 4 common reviews, and 4/12 ≈ 0.3333 and
			// 4/10 = 0.4.
			assertEquals(List.of("Dataset A|Dataset B|Reviews A|Reviews B|Reviews A and B|Share of A|Share of B", "Nova|ReviewHub|12|10|3|0.25|0.3",
					"Nova|PhoneTalk|12|8|3|0.25|0.375", "Pixelon|ReviewHub|12|10|4|0.3333333333|0.4", "Pixelon|PhoneTalk|12|8|2|0.1666666667|0.25"),
					rows(wb.getSheet("Metrics")));

			// the concepts, the cluster and the documents of a pair are those of the reviews in both datasets
			db.connect(PROJECT, false);
			// stored.get(1) is Pixelon and stored.get(2) is ReviewHub, the pair that pair()
			// selects.
			IntersectionDataset both = new IntersectionDataset(db);
			both.addChild(stored.get(1).createDataset(db));
			both.addChild(stored.get(2).createDataset(db));
			JsonDataset json = both.getJsonDataset();
			Map<String, Integer> concepts = new HashMap<>();
			// Keyed by name|type so that the keys match the map built from columns 2 and 3 of the
			// exported rows.
			db.getConceptsFromDataset(json, false, true, 1000).forEach(c -> concepts.put(c.getName() + "|" + c.getType(), c.getReviewDegree()));
			Map<String, Integer> exported = new HashMap<>();
			for (String[] row : pair(wb.getSheet("Concepts"))) {
				exported.put(row[2] + "|" + row[3], Integer.valueOf(row[4]));
				// Column 5 is the count in column 4 divided by 4, the number of reviews this pair
				// has in common.
				assertEquals(Integer.parseInt(row[4]) / 4.0, Double.parseDouble(row[5]), 1e-6);
			}
			assertEquals(concepts, exported);
			// Columns 2 and 3 of the first cluster row hold the cluster name and the review degree
			// of its component concept.
			assertEquals(List.of("power", String.valueOf(concepts.get("camera|PRO"))), Arrays.asList(pair(wb.getSheet("Cluster")).get(0)).subList(2, 4));
			List<String> ids = new ArrayList<>();
			db.getReviewsInDataset(json).forEach(r -> ids.add(String.valueOf(r.getId())));
			List<String> documents = new ArrayList<>();
			pair(wb.getSheet("Documents")).forEach(row -> documents.add(row[2]));
			// Comparing lists also requires the documents to come in the same order as the
			// reviews.
			assertEquals(ids, documents);
		}
	}

	/** The rows of the pair Pixelon x ReviewHub (4 reviews). */
	static List<String[]> pair(Sheet sheet) {
		List<String[]> result = new ArrayList<>();
		for (String row : rows(sheet)) {
			if (row.startsWith("Pixelon|ReviewHub|")) {
				// The limit -1 keeps trailing empty cells, so column indices stay fixed.
				result.add(row.split("\\|", -1));
			}
		}
		return result;
	}

	static List<String> rows(Sheet sheet) {
		List<String> result = new ArrayList<>();
		DataFormatter f = new DataFormatter();
		for (Row row : sheet) {
			List<String> cells = new ArrayList<>();
			// getLastCellNum is one past the last cell index. Cells are joined with "|" so a row
			// can be compared as a single string, as in the Metrics expectation.
			for (int c = 0; c < row.getLastCellNum(); c++) {
				cells.add(f.formatCellValue(row.getCell(c)));
			}
			result.add(String.join("|", cells));
		}
		return result;
	}
}
