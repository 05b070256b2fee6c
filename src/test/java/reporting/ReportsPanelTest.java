/*
 * Exercises the "Quantitative Results" panel against the test project: setup stores a "reports"
 * review dataset when the project lacks it, records the port of a locally started export server in
 * the settings, and builds the panel on the event dispatch thread. The components found in setup
 * are kept in static fields shared by every test, so a dataset selection or loaded report left by
 * one test stays in place for the next. The load helper picks a report type, ticks option check
 * boxes, clicks Load Report and joins the worker thread before assertions read the table. The
 * chart helper picks a visualisation and returns the plot it produced.
 */
package reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.datasets.DatasetInfo;

import client.Gui;

import datasets.review.ReviewCompleteDataset;

import general.GenData;
import general.Settings;
import general.TestProject;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.swingx.JXTable;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.RingPlot;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExportServer;

/** The jobs of the "Quantitative Results" tab, driven as a user would on the test project. */
class ReportsPanelTest {
	private static ReportsPanel panel;
	private static JXTable table;
	private static JComboBox<?> reportType, visType, datasets;

	@BeforeAll
	static void open() throws Exception {
		GenData db = TestProject.connect();
		// The dataset is stored only when the name is unknown, so reruns against the same project
		// do not add duplicates.
		if (db.getUuidByDatasetName("reports") == null) {
			db.storeDataset(new DatasetInfo(null, "reports", null, new ReviewCompleteDataset(db).getJsonRepresentation()));
		}
		// Port 0 lets the system choose a free port; the port the server actually bound is what
		// goes into the export settings.
		Settings.get().put("export", "port", String.valueOf(ExportServer.start(0).getAddress().getPort()));
		Gui.onEdt(() -> {
			datasets = Gui.selectTestProject(db);
			panel = new ReportsPanel();
			table = Gui.find(panel.getMainPanel(), JXTable.class, t -> true);
			// Requiring items keeps empty combo boxes in the side panel from being taken as the
			// report-type selector.
			reportType = Gui.find(panel.getSidePanel(), JComboBox.class, c -> c.getItemCount() > 0);
			visType = Gui.find(panel.getMainPanel(), JComboBox.class, c -> true);
		});
	}

	/** Chooses a report type and clicks "Load Report"; returns when the loading thread has ended. */
	private static void load(String type, String... options) throws Exception {
		// Live threads are recorded before the click, so that afterwards only threads the click
		// started are joined.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Gui.onEdt(() -> {
			reportType.setSelectedItem(type);
			for (String option : options) {
				Gui.find(panel.getSidePanel(), JCheckBox.class, b -> b.getText().equals(option)).setSelected(true);
			}
			Gui.button(panel.getSidePanel(), "<html><b>Load Report</b></html>").doClick();
		});
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only default names of the form "Thread-N" are matched; a worker started under any
			// other name would not be waited for.
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join();
			}
		}
		Gui.idle();
	}

	private static Object chart(String type) throws Exception {
		Gui.onEdt(() -> {
			visType.setSelectedItem(type);
			Gui.button(panel.getMainPanel(), "Visualise").doClick();
		});
		// The chart panel is looked up only after Visualise, so the plot belongs to the chart just
		// drawn.
		return Gui.find(panel.getMainPanel(), ChartPanel.class, c -> true).getChart().getPlot();
	}

	@Test
	void loadsEachReportTypeOfTheSelectedDataset() throws Exception {
		// Index -1 clears the selection; loading with no dataset chosen must leave the table model
		// unchanged.
		Gui.onEdt(() -> datasets.setSelectedIndex(-1));
		Object before = table.getModel();
		load("Mentions per Source");
		assertEquals(before, table.getModel());
		Gui.onEdt(() -> datasets.setSelectedItem(datasets.getItemAt(0)));
		// Each pair holds a report type and the name its first column must carry.
		String[][] firstColumns = { { "Mentions per Source", "source" }, { "Mentions per Concept", "name" }, { "Mentions per Year", "year" },
				{ "Mentions per Month", "month" }, { "Mentions per Week", "week" }, { "Mentions per Day", "day" }, { "Most frequent Words", "name" },
				{ "Most frequent Nouns", "name" }, { "Most frequent Adjectives", "name" }, { "Most frequent Verbs", "name" }, { "Statistics", "name" } };
		for (String[] report : firstColumns) {
			load(report[0]);
			assertTrue(table.getRowCount() > 0, report[0]);
			assertEquals(report[1], table.getModel().getColumnName(0));
		}
		// These cells come from the last report in the loop, Statistics; the count is read back as
		// a Long.
		assertEquals("reviews", table.getValueAt(4, 0));
		assertEquals(36L, table.getValueAt(4, 1));

		load("Mentions per Concept");
		// The set collects column 1 across both loads: the default load must yield no driver or
		// neutral types, and adding the two options must bring in "PRO-DRIVER" and "NEUTRAL".
		Set<Object> types = new HashSet<>();
		for (int r = 0; r < table.getRowCount(); r++) {
			types.add(table.getModel().getValueAt(r, 1));
		}
		assertFalse(types.stream().anyMatch(t -> t.toString().contains("DRIVER") || t.equals("NEUTRAL")));
		load("Mentions per Concept", "Show Emotion Driver", "Include Neutral Concepts/Driver");
		for (int r = 0; r < table.getRowCount(); r++) {
			types.add(table.getModel().getValueAt(r, 1));
		}
		assertTrue(types.contains("PRO-DRIVER") && types.contains("NEUTRAL"), types.toString());

		load("Mentions per Week");
		int withZeros = table.getRowCount();
		// Removing zero entries must drop rows, and every remaining count in column 1 must be
		// positive.
		load("Mentions per Week", "Remove Zero Entries");
		assertTrue(table.getRowCount() < withZeros);
		for (int r = 0; r < table.getRowCount(); r++) {
			assertTrue((Integer) table.getModel().getValueAt(r, 1) > 0);
		}
	}

	@Test
	void theLoadedReportIsShownFromTheEventDispatchThread() throws Exception {
		List<Boolean> onEdt = new ArrayList<>();
		// The listener records, for each change of the table's model, whether it ran on the event
		// dispatch thread; one report load must give exactly one change, made there.
		table.addPropertyChangeListener("model", e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		load("Statistics");
		assertEquals(List.of(true), onEdt);
	}

	@Test
	void visualisesSelectedRowsAndColumn() throws Exception {
		load("Mentions per Month");
		assertTrue(chart("Line Chart") instanceof XYPlot);

		load("Mentions per Source");
		// Selecting rows 0 and 1 must give a pie of exactly two items.
		Gui.onEdt(() -> table.setRowSelectionInterval(0, 1));
		assertEquals(2, ((PiePlot<?>) chart("Pie Chart")).getDataset().getItemCount());
		assertTrue(chart("Ring Chart") instanceof RingPlot);
		// Selecting only row 0, column 2 charts that column; the bar value is keyed by the row's
		// first cell with an empty column key.
		Gui.onEdt(() -> table.changeSelection(0, 2, false, false));
		CategoryPlot bar = (CategoryPlot) chart("Bar Chart");
		assertEquals(table.getValueAt(0, 2), bar.getDataset().getValue(table.getValueAt(0, 0).toString(), ""));
	}

	@Test
	void exportsTheReportToXlsxInTheDateFormatOfItsType(@TempDir Path dir) throws Exception {
		load("Mentions per Month");
		File file = dir.resolve("months.xlsx").toFile();
		Gui.click(Gui.button(panel.getMainPanel(), "Export Report"));
		JFileChooser chooser = Gui.find(Gui.dialog("Save"), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		assertEquals("Report exported to 'months.xlsx'.", Gui.answer("Report exported", 0));
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet sheet = wb.getSheetAt(0);
			// The header takes sheet row 0 and getLastRowNum is zero-based, so for twelve table
			// rows the last index is twelve.
			assertEquals(table.getRowCount(), sheet.getLastRowNum());
			assertEquals("month", sheet.getRow(0).getCell(0).getStringCellValue());
			for (int r = 0; r < table.getRowCount(); r++) {
				Row row = sheet.getRow(r + 1);
				// Dates in the first column must appear in month.year form, and counts are stored
				// as numeric cells compared as doubles.
				assertEquals(new SimpleDateFormat("MM.yyyy").format((Date) table.getValueAt(r, 0)), new DataFormatter().formatCellValue(row.getCell(0)));
				assertEquals(((Integer) table.getValueAt(r, 1)).doubleValue(), row.getCell(1).getNumericCellValue());
			}
		}
	}
}
