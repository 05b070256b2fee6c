/*
 * Drives the Differential Map tab end to end. It builds two projects on the server, stores their
 * datasets, and opens the main window with the tab. It then acts as the user through buttons,
 * sliders, keys and mouse events on the canvas. Before each test the map of A's "all" against B's
 * "all" is loaded afresh in Move mode. Results are read back by reflection from the axis's private
 * point set and the tooltips, and also from the status label, the side panel and exported files.
 * The window, canvas and panel handles are static and shared by all tests.
 */
package prireNia.differentialMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.database.DbNode;
import api.database.DbSchema;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import client.Gui;

import controller.InMapController;
import controller.Visualizer;

import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewConceptDataset;

import general.Config;
import general.DatasetSelector;
import general.Environment;
import general.GenData;
import general.Global;
import general.Settings;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import prireNia.networkMap.vizobjects.ToolTip2D;

import standin.AnalysisBackend;
import standin.ExportServer;

import ui.UiConstants;

import utils.JSliderSettings;

/**
 * The jobs of the "Differential Map" tab, the tab built into the main window as client.InMapClient builds it for a
 * user with TAB_BNI level 3, on two small projects: A (5 reviews: battery PRO in 3, screen PRO in 1, camera and price CONTRA
 * in 2 each, price shown with an emoji) and B (4 reviews: battery PRO, battery CONTRA and camera CONTRA in 1 each, screen PRO
 * in 2), each with a stored dataset "all", A also with "battery" (the reviews mentioning battery PRO).
 */
class BNI2Test {
	/**
	 * Appended to the project and user names so each JVM run has its own schemas on the server.
	 */
	private static final long PID = ProcessHandle.current().pid();
	private static final String A = "inmap_test_diff_a_" + PID, B = "inmap_test_diff_b_" + PID, USER = "inmap_test_diff_u" + PID, KEY = "key-of-the-diff-user";
	private static GenData db;
	private static JFrame frame;
	private static Visualizer viz;
	private static BNI2 bni;
	private static Bni2Sidepanel side;
	/**
	 * The side panel's dataset selector, which sets the Y axis; the main window's
	 * Global.dsDatabase sets the X axis.
	 */
	private static DatasetSelector compare;
	/**
	 * Font scale at start, restored before each test and at the end, because Shift+plus and the
	 * Text Scale slider change the global Config.fontScale.
	 */
	private static float fontScale;

	@BeforeAll
	static void open() throws Exception {
		AnalysisBackend.createUser(USER, KEY, "pw", null, null);
		// Each sentence pairs a lexicon noun with a PRO or CONTRA adjective, giving one concept of
		// that polarity.
		project(A, "The battery is great.", "The battery is great. The screen is bright.", "The battery is great. The price is poor.",
				"The camera is poor. The price is poor.", "The camera is poor.");
		project(B, "The battery is poor.", "The battery is great. The screen is bright.", "The screen is bright.", "The camera is poor.");
		try (Connection con = AnalysisBackend.connectAdmin(); Statement st = con.createStatement()) {
			con.setCatalog(A);
			// Changes only A's display name for price; the plotted ids, the export rows and the
			// emoji tooltip all use it.
			st.execute("UPDATE node SET display_name = 'price \uD83D\uDC4E' WHERE name = 'price'");
		}
		db = new GenData();
		db.setLogin(USER, KEY);
		// Each dataset is stored in the schema connected at that moment, so the order of connects
		// decides which project gets which datasets.
		db.connect(new DbSchema(A), false);
		store("all", new ReviewCompleteDataset(db));
		store("battery", new ReviewConceptDataset(db, "battery", "PRO"));
		db.connect(new DbSchema(B), false);
		store("all", new ReviewCompleteDataset(db));
		// Port 0 lets the export server take a free port, which is then written into the export
		// settings.
		Settings.get().put("export", "port", String.valueOf(ExportServer.start(0).getAddress().getPort()));
		// Client mode and TAB_BNI level 3 are global switches; close() sets them back.
		Environment.isClient = true;
		UiConstants.TAB_BNI = 3;
		fontScale = Config.fontScale;
		// The window and tab are built on the event dispatch thread, and the handles are captured
		// there for the tests.
		Gui.onEdt(() -> {
			frame = new JFrame("InMap");
			Global.mainFrame = frame;
			InMapController controller = new InMapController(db);
			frame.getContentPane().add(controller);
			bni = new BNI2(controller);
			controller.addApp(bni);
			frame.setSize(1280, 800);
			frame.setVisible(true);
			controller.setVisible(true);
			viz = controller.getVisualizer();
			side = (Bni2Sidepanel) bni.getSidePanel();
			compare = Gui.find(side, DatasetSelector.class, s -> true);
		});
		// A set canvas font is taken as the sign that the canvas is ready before any test sends it
		// events.
		Gui.await(() -> viz.font != null, "the canvas is set up");
	}

	private static void project(String name, String... reviews) throws Exception {
		Path dir = Files.createTempDirectory("diff");
		List<String> lines = new ArrayList<>(List.of("title\ttext\tdate\turl"));
		for (int i = 0; i < reviews.length; i++) {
			// Each row holds title r<i>, the text and two more columns, in the header's order.
			lines.add("r" + i + "\t" + reviews[i] + "\t2023-01-1" + i + "\thttps://shop.de/" + i);
		}
		Files.write(dir.resolve("r.tsv"), lines, StandardCharsets.UTF_8);
		// Nouns have no polarity and adjectives carry PRO or CONTRA; the plotted ids such as
		// camera_CONTRA show the adjective's polarity becoming the concept's type.
		Files.write(dir.resolve("l.tsv"), List.of("battery\tbattery\tNN\t", "screen\tscreen\tNN\t", "camera\tcamera\tNN\t", "price\tprice\tNN\t",
				"great\tgreat\tADJD\tPRO", "bright\tbright\tADJD\tPRO", "poor\tpoor\tADJD\tCONTRA"), StandardCharsets.UTF_8);
		AnalysisBackend.createProject(name, dir.resolve("r.tsv"), dir.resolve("l.tsv"));
	}

	private static void store(String name, Dataset d) {
		// The names stored here are the ones select() later picks from the selectors' dataset
		// lists.
		db.storeDataset(new DatasetInfo(null, name, null, d.getJsonRepresentation()));
	}

	@AfterAll
	static void close() throws Exception {
		Environment.isClient = false;
		UiConstants.TAB_BNI = 0;
		Config.fontScale = fontScale;
		// Stops the canvas's draw loop before its frame is disposed.
		viz.noLoop();
		Gui.onEdt(() -> frame.dispose());
		Global.mainFrame = null;
		AnalysisBackend.dropProject(A);
		AnalysisBackend.dropProject(B);
		AnalysisBackend.dropUser(USER);
	}

	@BeforeEach
	void loadDefaultMap() throws Exception {
		// The PDF test switches client mode off, so it is switched back on here.
		Environment.isClient = true;
		Config.fontScale = fontScale;
		select(Global.dsDatabase, A, "all");
		select(compare, B, "all");
		// The load button's label is HTML, so it is found by that exact string.
		click("<html><b>Load Differential Map</b></html>");
		// The Hide and Emotions tests switch the mouse mode, so every test starts in Move.
		click("Move");
		// Lets the new points be drawn before a test reads them.
		frames(3);
	}

	// the user's actions

	private static void select(DatasetSelector selector, String project, String dataset) throws Exception {
		Gui.onEdt(() -> {
			selector.setSelectedSchema(new DbSchema(project));
			// The dataset combo is the one holding DatasetInfo items, or an empty one. Clearing it
			// first means a null or unknown name leaves nothing selected.
			JComboBox<?> datasets = Gui.find(selector, JComboBox.class, c -> c.getItemCount() == 0 || c.getItemAt(0) instanceof DatasetInfo);
			datasets.setSelectedIndex(-1);
			for (int i = 0; i < datasets.getItemCount(); i++) {
				if (((DatasetInfo) datasets.getItemAt(i)).getName().equals(dataset)) {
					datasets.setSelectedIndex(i);
				}
			}
		});
	}

	/** Clicks a button of the side panel and returns the task thread it starts, if any. */
	private static List<Thread> press(String button) throws Exception {
		// After the click, any new thread named like Thread-N counts as the task. Only threads
		// still alive at the second scan are found, which holds here because each caller's task
		// waits on a dialog.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Gui.onEdt(() -> Gui.button(side, button).doClick());
		List<Thread> started = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				started.add(t);
			}
		}
		return started;
	}

	private static void click(String button) throws Exception {
		Gui.clickAndWait(side, button);
	}

	private static void end(Thread task) throws InterruptedException {
		// Waits up to 30 seconds; a task still alive after that fails the test.
		task.join(30000);
		assertFalse(task.isAlive(), "the task ends without asking the user");
	}

	private static void slide(String title, int value) throws Exception {
		Gui.onEdt(() -> Gui.slider(side, title).setValue(value));
	}

	private static void key(char c) throws Exception {
		Gui.key(viz, KeyEvent.KEY_PRESSED, KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
	}

	/** Presses the key with Shift held. */
	private static void shiftKey(char c) throws Exception {
		// Presses Shift, then the key with the Shift mask, then releases Shift, so the canvas sees
		// Shift held during the key.
		Gui.key(viz, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
		Gui.key(viz, KeyEvent.KEY_PRESSED, KeyEvent.getExtendedKeyCodeForChar(c), c, InputEvent.SHIFT_DOWN_MASK);
		Gui.key(viz, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
	}

	private static void frames(int n) throws InterruptedException {
		Gui.frames(viz, n);
	}

	private static float scale() {
		// Pixels per object unit, from the object-space width of one pixel; this assumes
		// getObjectX is linear in the pixel.
		return 1 / (bni.getObjectX(1) - bni.getObjectX(0));
	}

	/** A mouse event at a place of the plot (object coordinates); button 1 or 3. */
	private static void mouse(int id, float objectX, float objectY, int button) throws Exception {
		float s = scale();
		// Inverts that map: pixel = (object − object at pixel 0) × scale, rounded. For example,
		// object x 0.5 with getObjectX(0) = −1 and scale 100 gives pixel 150. The same scale
		// serves y.
		int x = Math.round(objectX * s - bni.getObjectX(0) * s), y = Math.round(objectY * s - bni.getObjectY(0) * s);
		// Wheel events turn the wheel by −3 at the point; other events carry the button-3 mask
		// when button is 3, so right drags register as such.
		viz.dispatchEvent(id == MouseEvent.MOUSE_WHEEL ? new MouseWheelEvent(viz, id, System.currentTimeMillis(), 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3)
				: new MouseEvent(viz, id, System.currentTimeMillis(), button == 3 ? InputEvent.BUTTON3_DOWN_MASK : 0, x, y, 1, false, button));
		frames(2);
	}

	private static void hover(XYPoint p) throws Exception {
		// Moving far off the plot first makes the next move a fresh entry onto the point.
		mouse(MouseEvent.MOUSE_MOVED, -5000, -5000, 1);
		mouse(MouseEvent.MOUSE_MOVED, p.p.getX(), p.p.getY(), 1);
		frames(2);
	}

	private static void clickAt(float x, float y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1);
	}

	/** Waits until the badge has come to rest. */
	private static void rest(BadgePhysics b) throws InterruptedException {
		// NaN makes the first poll false, so at least two polls run; "still" means less than 0.01
		// of movement on both axes since the previous poll.
		float[] last = { Float.NaN, Float.NaN };
		Gui.await(() -> {
			boolean still = Math.abs(b.badge.getX() - last[0]) < 0.01 && Math.abs(b.badge.getY() - last[1]) < 0.01;
			last[0] = b.badge.getX();
			last[1] = b.badge.getY();
			return still;
		}, "the badge comes to rest");
	}

	// what the map shows

	private static Object get(Object o, String field) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	private static Set<XYPoint> points() throws ReflectiveOperationException {
		// The private allPoints set holds every plotted concept, visible or not.
		return (Set<XYPoint>) get(bni.axis, "allPoints");
	}

	private static XYPoint point(String id) throws ReflectiveOperationException {
		for (XYPoint p : points()) {
			if (p.getId().equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** id -> "x y" of all points, to 4 decimals */
	private static Map<String, String> plotted() throws ReflectiveOperationException {
		Map<String, String> result = new HashMap<>();
		for (XYPoint p : points()) {
			// Keyed by point id, which is the concept's display name, an underscore and its type.
			result.put(p.getId(), String.format("%.4f %.4f", p.getX(), p.getY()));
		}
		return result;
	}

	private static Set<String> visible() throws ReflectiveOperationException {
		Set<String> result = new TreeSet<>();
		for (XYPoint p : points()) {
			if (p.isVisible()) {
				result.add(p.getId());
			}
		}
		return result;
	}

	private static String status() {
		// The first label in the frame whose text starts with that prefix.
		return Gui.find(frame, JLabel.class, l -> l.getText() != null && l.getText().startsWith("visible concepts")).getText();
	}

	/** The rows of a tooltip (t or t2) as "col1|col2|col3", heading first; null if it is not shown. */
	@SuppressWarnings("unchecked")
	private static List<String> tooltip(String name) throws ReflectiveOperationException {
		// As the emotion test shows, t describes the X dataset and t2 the Y dataset.
		ToolTip2D t = (ToolTip2D) get(bni, name);
		if (!t.isVisible()) {
			return null;
		}
		Method rows = ToolTip2D.class.getDeclaredMethod("rows");
		rows.setAccessible(true);
		List<String> result = new ArrayList<>();
		for (String[] row : (List<String[]>) rows.invoke(t)) {
			result.add(String.join("|", row));
		}
		return result;
	}

	/** Clicks an export button, saves to the file and returns the message of success. */
	private static Object export(String button, File file) throws Exception {
		// The task first opens a save dialog and then a success message; each is answered in that
		// order before waiting for the task to end.
		List<Thread> task = press(button);
		Gui.save("Save", file);
		Object message = Gui.answer("Export was successful", 0);
		end(task.get(0));
		return message;
	}

	private static List<List<String>> sheet(File file) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			for (Row r : wb.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				// Numeric cells are formatted to 4 decimals so they compare as strings.
				r.forEach(c -> cells.add(c.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC ? String.format("%.4f", c.getNumericCellValue()) : c.getStringCellValue()));
				rows.add(cells);
			}
		}
		return rows;
	}

	// the jobs

	@Test
	void loadsTheMapOfTwoDatasetsFromTwoProjectsOrFromOne() throws Exception {
		assertEquals(Set.of("battery_PRO", "screen_PRO", "camera_CONTRA", "price \uD83D\uDC4E_CONTRA", "battery_CONTRA"), plotted().keySet());
		assertEquals("visible concepts: 4,\t hidden concepts: 0,\t invisible concepts: 1", status());
		// Loading again with the same selections gives the same counts.
		click("<html><b>Load Differential Map</b></html>");
		frames(2);
		assertEquals("visible concepts: 4,\t hidden concepts: 0,\t invisible concepts: 1", status());

		// X still covers A's 5 reviews, while Y covers the 3 battery reviews. So battery PRO sits
		// at 3/5 = 0.6 and 3/3 = 1, screen at 1/5 and 1/3, price at 2/5 and 1/3, and camera at 2/5
		// and 0.
		select(compare, A, "battery");
		click("<html><b>Load Differential Map</b></html>");
		assertEquals(Map.of("battery_PRO", "0.6000 1.0000", "screen_PRO", "0.2000 0.3333", "camera_CONTRA", "0.4000 0.0000", "price \uD83D\uDC4E_CONTRA", "0.4000 0.3333"),
				plotted());

		select(compare, B, "all");
		// Inverted plots the adjectives instead of the nouns. For example, great appears in 3 of
		// A's 5 reviews and 1 of B's 4, giving 0.6 and 0.25. The finally block restores Default
		// for later tests.
		Gui.onEdt(() -> Gui.button(side, "Inverted").doClick());
		try {
			click("<html><b>Load Differential Map</b></html>");
			assertEquals(Map.of("great_PRO", "0.6000 0.2500", "bright_PRO", "0.2000 0.5000", "poor_CONTRA", "0.6000 0.5000"), plotted());
		} finally {
			Gui.onEdt(() -> Gui.button(side, "Default").doClick());
		}

		// With no Y dataset chosen, the task shows a message and ends, and the map keeps the three
		// points of the inverted load.
		select(compare, B, null);
		List<Thread> task = press("<html><b>Load Differential Map</b></html>");
		assertEquals("Please select Databases and/or Datasets to compare!", Gui.answer("OK", 0));
		end(task.get(0));
		assertEquals(3, points().size());
	}

	@Test
	void labelsTheAxesByProjectAndDatasetOrAsTheUserTypes() throws Exception {
		assertEquals(A + " - all", bni.axis.getxAxisDescription());
		assertEquals(B + " - all", bni.axis.getyAxisDescription());
		List<JTextField> fields = new ArrayList<>();
		// The predicate always returns false, so find visits every text field, and the list
		// collects them in order; the last two are the axis label fields.
		Gui.find(side, JTextField.class, f -> fields.add(f) && false);
		Gui.onEdt(() -> {
			fields.get(fields.size() - 2).setText("Shop A");
			fields.get(fields.size() - 1).setText("Shop B");
			Gui.button(side, "Apply").doClick();
		});
		assertEquals("Shop A", bni.axis.getxAxisDescription());
		assertEquals(B + " - all", bni.axis.getyAxisDescription());
	}

	@Test
	void zoomsPansMovesBadgesAndSizesThePlot() throws Exception {
		float s = bni.getScalefactor();
		mouse(MouseEvent.MOUSE_WHEEL, 0, 0, 1);
		assertEquals(s + 6 / 90f, bni.getScalefactor(), 1e-3);
		float x0 = bni.getObjectX(0);
		// Dragging 100 object units from a spot away from the badges pans the plot.
		mouse(MouseEvent.MOUSE_PRESSED, -500, 500, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, -400, 500, 1);
		mouse(MouseEvent.MOUSE_RELEASED, -400, 500, 1);
		assertTrue(bni.getObjectX(0) < x0, "the plot pans right");

		// A right drag starting one unit inside the badge, after it has come to rest, moves it to
		// (300, −300); its particle stays fixed while held.
		BadgePhysics badge = point("camera_CONTRA").b;
		rest(badge);
		float bx = badge.badge.getX() + 1, by = badge.badge.getY() + 1;
		mouse(MouseEvent.MOUSE_PRESSED, bx, by, 3);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, -300, 3);
		Gui.await(() -> Math.abs(badge.badgeParticle.position().x() - 300) < 1 && badge.badgeParticle.isFixed(), "the badge follows the mouse");
		mouse(MouseEvent.MOUSE_RELEASED, 300, -300, 3);

		// Plus and minus change the axis length by 10 per press, and Shift+plus raises the font
		// scale by 0.025.
		int length = bni.getAxisLength();
		key('+');
		assertEquals(length + 10, bni.getAxisLength());
		key('-');
		key('-');
		assertEquals(length - 10, bni.getAxisLength());
		shiftKey('+');
		assertEquals(fontScale + 0.025f, Config.fontScale, 1e-5);

		// Zoom, Axis max. Value and Text Scale sliders are in thousandths (2000 is 2, 500 is 0.5,
		// 1500 is 1.5); Axis Length is in its own units.
		slide("Zoom", 2000);
		assertEquals(2, bni.getScalefactor(), 1e-6);
		slide("Axis Length", 300);
		assertEquals(300, bni.getAxisLength());
		slide("Axis max. Value", 500);
		assertEquals(0.5, bni.axis.getAxisMaxScale(), 1e-6);
		slide("Text Scale", 1500);
		assertEquals(1.5f, Config.fontScale, 1e-6);
	}

	@Test
	void filtersByStrengthRatioAndPolarity() throws Exception {
		// The ratio is the smaller share over the larger. A maximum of 0.5 keeps battery (0.25/0.6
		// = 0.4167), screen (0.4) and price (0), and hides camera (0.625).
		slide("Max. Ratio", 500);
		assertEquals(Set.of("battery_PRO", "screen_PRO", "price \uD83D\uDC4E_CONTRA"), visible());
		slide("Max. Ratio", 1000);
		slide("Min. Ratio", 500);
		assertEquals(Set.of("camera_CONTRA"), visible());
		slide("Min. Ratio", 0);
		slide("Min. Concept Strength", 800);
		assertEquals(Set.of("battery_PRO", "screen_PRO"), visible());
		// Strength 1 brings back the concept that is invisible under the default, so five can show
		// at the end.
		slide("Min. Concept Strength", 1);

		Set<String> all = visible();
		// A rollover alone changes nothing; the click on negative hides the CONTRA concepts.
		Gui.onEdt(() -> Gui.button(side, "negative").getModel().setRollover(true));
		assertEquals(all, visible());
		Gui.onEdt(() -> Gui.button(side, "negative").doClick());
		assertEquals(Set.of("battery_PRO", "screen_PRO"), visible());
		// p then hides the PRO concepts too; c and p bring both polarities back.
		key('p');
		assertEquals(Set.of(), visible());
		key('c');
		key('p');
		assertEquals(5, visible().size());
		boolean grid = (Boolean) get(bni.axis, "drawGrid");
		key('g');
		assertEquals(!grid, get(bni.axis, "drawGrid"));
		// Pressed again so the grid returns to its earlier state.
		key('g');
	}

	@Test
	void changesSliderRangesWithinTheirLimits() throws Exception {
		JSlider zoom = Gui.slider(side, "Zoom");
		JSliderSettings gear = Gui.find(side, JSliderSettings.class, g -> true);
		// The last edit, 0 to 200000, ends as 1 to 100000, so both ends are held to the slider's
		// limits; OK closes the dialog for every input.
		String[][] inputs = { { "2000", "x" }, { "5000", "3000" }, { "0", "200000" } };
		for (String[] in : inputs) {
			Gui.onEdt(gear::doClick);
			Dialog d = Gui.dialog("Slider Settings");
			Gui.onEdt(() -> {
				List<JTextField> fields = new ArrayList<>();
				Gui.find(d, JTextField.class, f -> fields.add(f) && false);
				fields.get(0).setText(in[0]);
				fields.get(1).setText(in[1]);
				Gui.button(d, "OK").doClick();
			});
			assertFalse(d.isShowing());
		}
		assertEquals(1, zoom.getMinimum());
		assertEquals(100000, zoom.getMaximum());
		Gui.onEdt(gear::doClick);
		Dialog d = Gui.dialog("Slider Settings");
		Gui.onEdt(() -> {
			Gui.button(d, "Reset").doClick();
			Gui.button(d, "OK").doClick();
		});
		// Reset returns Zoom to its starting range of 1000 to 10000.
		assertEquals(List.of(1000, 10000), List.of(zoom.getMinimum(), zoom.getMaximum()));
	}

	@Test
	void showsTheEmotionalDriversOfAConceptInBothDatasets() throws Exception {
		click("Emotions");
		hover(point("camera_CONTRA"));
		// camera is described by poor in 2 of A's 5 reviews (40%) and in 1 of B's 4 (25%).
		assertEquals(List.of(A + " - all|#|%", "poor|2|40"), tooltip("t"));
		assertEquals(List.of(B + " - all|#|%", "poor|1|25"), tooltip("t2"));
		hover(point("battery_PRO"));
		assertEquals(List.of(A + " - all|#|%", "great|3|60"), tooltip("t"));
		assertEquals(List.of(B + " - all|#|%", "great|1|25"), tooltip("t2"));
		// battery_CONTRA exists only in B, so only t2 is checked once the lowered strength shows
		// it.
		slide("Min. Concept Strength", 1);
		hover(point("battery_CONTRA"));
		assertEquals(List.of(B + " - all|#|%", "poor|1|25"), tooltip("t2"));
	}

	@Test
	void showsNameTypeValuesAndRatioOfTheConceptUnderTheMouse() throws Exception {
		hover(point("camera_CONTRA"));
		JTextPane info = Gui.find(side, JTextPane.class, p -> true);
		String text = info.getDocument().getText(0, info.getDocument().getLength());
		// Ratio 62.5% is 0.25 / 0.4, the smaller share over the larger.
		assertTrue(text.matches("(?s).*Name: camera\\s+Type: CONTRA\\s+X-Value: 0\\.4\\d*\\s+Y-Value: 0\\.25\\s+Ratio: 62\\.5%.*"), text);
	}

	@Test
	void hidesConceptsAndUnhidesThemAll() throws Exception {
		click("Hide");
		XYPoint battery = point("battery_PRO");
		// battery is hidden by a click on its point followed by h, and camera by a click on its
		// badge once the badge is at rest.
		clickAt(battery.p.getX(), battery.p.getY());
		key('h');
		XYPoint camera = point("camera_CONTRA");
		rest(camera.b);
		clickAt(camera.b.badge.getX() + 1, camera.b.badge.getY() + 1);
		assertEquals(Set.of("screen_PRO", "price \uD83D\uDC4E_CONTRA"), visible());
		click("Unhide All");
		assertEquals(4, visible().size());
		click("Hide");
		clickAt(battery.p.getX(), battery.p.getY());
		// Shift+H brings the hidden concepts back, as Unhide All does.
		shiftKey('H');
		assertEquals(4, visible().size());
	}

	@Test
	void exportsThePlotAsPdfOutsideTheClient(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("map.pdf").toFile();
		// In client mode Shift+P opens no PDF dialog; it asks for a file only once isClient is
		// false.
		shiftKey('P');
		Gui.idle();
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof Dialog && w.isShowing() && "Export Differential Map as PDF".equals(((Dialog) w).getTitle()));
		}
		Environment.isClient = false;
		shiftKey('P');
		Gui.save("Export Differential Map as PDF", pdf);
		assertEquals("PDF export completed ", Gui.answer("PDF Export", 0));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		assertTrue(bytes.length > 1000 && new String(bytes, 0, 5).equals("%PDF-"));
	}

	@Test
	void exportsTheConceptsOfTheMapWithBothStrengthsAndTheirRatio(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("diff.xlsx").toFile();
		assertEquals("Differential map successfully exported as\n" + xlsx.getAbsolutePath(), export("Export XLS", xlsx));
		// Rows are sorted by name, then type. The ratio is the smaller share over the larger, for
		// example camera 0.25/0.4 = 0.625, and 0 where a concept is missing on one side.
		assertEquals(List.of(List.of("name", "type", A + " - all", B + " - all", "ratio"), List.of("battery", "CONTRA", "0.0000", "0.2500", "0.0000"),
				List.of("battery", "PRO", "0.6000", "0.2500", "0.4167"), List.of("camera", "CONTRA", "0.4000", "0.2500", "0.6250"),
				List.of("price \uD83D\uDC4E", "CONTRA", "0.4000", "0.0000", "0.0000"), List.of("screen", "PRO", "0.2000", "0.5000", "0.4000")), sheet(xlsx));

		select(compare, B, null);
		List<Thread> task = press("Export XLS");
		assertEquals("Please select Databases and/or Datasets to compare!", Gui.answer("OK", 0));
		end(task.get(0));
	}

	@Test
	void exportsTheTfidfComparisonOfTheConceptsInBothDatasets(@TempDir Path dir) throws Exception {
		File xlsx = dir.resolve("comparison.xlsx").toFile();
		assertEquals("Comparison successfully exported as\n" + xlsx.getAbsolutePath(), export("Export Comparison", xlsx));
		List<List<String>> rows = sheet(xlsx);
		assertEquals(Arrays.asList("name", "type", "degree A", "degree B", "review degree A", "review degree B", "norm degree A", "norm degree B",
				"total concepts A", "total concepts B", "score 1 AB", "score 1 BA", "score 2 AB", "score 2 BA"), rows.get(0));
		Set<String> concepts = new TreeSet<>();
		for (List<String> row : rows.subList(1, rows.size())) {
			concepts.add(row.get(0) + " " + row.get(1));
			if (row.get(0).equals("camera")) {
				// For camera, degree is 2 and 1, review degree 5 and 4 (the review counts), norm
				// 0.4 and 0.25, and total concepts 7 each.
				assertEquals(List.of("2.0000", "1.0000", "5.0000", "4.0000", "0.4000", "0.2500", "7.0000", "7.0000"), row.subList(2, 10));
			}
		}
		// Only concepts found in both datasets are compared, so price and battery CONTRA are
		// absent.
		assertEquals(Set.of("battery PRO", "camera CONTRA", "screen PRO"), concepts);
	}

	@Test
	void showsTheEmojisOfAConceptName() throws Exception {
		hover(point("price \uD83D\uDC4E_CONTRA"));
		// An emoji in the name fills t with its name and categories while t2 stays hidden; a name
		// without an emoji shows no tooltip.
		assertEquals(List.of("Emoji name|category|subcategory", "thumbs down|People & Body|hand-fingers-closed"), tooltip("t"));
		assertNull(tooltip("t2"));
		hover(point("battery_PRO"));
		assertNull(tooltip("t"));
	}

	// the rules

	@Test
	void plotsEachConceptAtItsShareOfReviewsInBothDatasetsAndZeroWhereItIsMissing() throws Exception {
		// Each share is the number of reviews with the concept over the dataset's reviews. For
		// example, battery PRO is 3/5 and 1/4, and price is 2/5 and 0 because it is absent from B.
		assertEquals(Map.of("battery_PRO", "0.6000 0.2500", "screen_PRO", "0.2000 0.5000", "camera_CONTRA", "0.4000 0.2500", "price \uD83D\uDC4E_CONTRA",
				"0.4000 0.0000", "battery_CONTRA", "0.0000 0.2500"), plotted());
		// The axis maximum is the largest share, 0.6, plus 0.001.
		assertEquals(0.6 + 0.001, bni.axis.getAxisMaxScale(), 1e-6);
		assertEquals(0.25, bni.axis.getMinCutoff(), 1e-4);
	}

	@Test
	void scoresTheConceptsOfBothDatasetsByTfidf() throws Exception {
		db.connect(new DbSchema(A), false);
		// With arguments 2 and −1 the list holds five nodes, drivers included, highest review
		// degree first.
		List<DbNode> nodes = db.getConceptsInDatasetByDegree(new ReviewCompleteDataset(db).getJsonDataset(), 2, -1);
		List<String> names = new ArrayList<>();
		nodes.forEach(n -> names.add(n.getName() + " " + n.getType() + (n.isDriver() ? " driver " : " ") + n.getReviewDegree()));
		assertEquals(List.of("battery PRO 3", "great PRO driver 3", "poor CONTRA driver 3", "camera CONTRA 2", "price CONTRA 2"), names);
		assertEquals(2, db.getConceptsInDatasetByDegree(new ReviewCompleteDataset(db).getJsonDataset(), 1, 2).size());
		// 8 concept mentions over 5 reviews: battery 3, screen 1, camera 2, price 2.
		assertEquals(8 / 5f, db.getConceptsPerReview(new ReviewCompleteDataset(db).getJsonDataset()), 1e-6);
		assertEquals(4, db.getNumberOfDistinctConcepts(new ReviewCompleteDataset(db).getJsonDataset()));

		Map<String, TfidfComparisonResult> result = new HashMap<>();
		for (TfidfComparisonResult r : DatasetTfidfComparison.compareDatasets(db, new DbSchema(A), new ReviewCompleteDataset(db).getJsonDataset(), new DbSchema(B),
				new ReviewCompleteDataset(db).getJsonDataset())) {
			result.put(r.getName() + " " + r.getType(), r);
		}
		assertEquals(Set.of("battery PRO", "camera CONTRA", "screen PRO"), result.keySet());
		// camera: in 2 of A's 5 reviews and 1 of B's 4, 7 concepts and drivers in each dataset
		TfidfComparisonResult camera = result.get("camera CONTRA");
		// Score 1 AB is 1000 × degree 2 / 7 × ln(0.4 / 0.25), where 0.4 / 0.25 = 2 × 4 / 5 = 1.6.
		assertEquals(2000.0 / 7 * Math.log(2 * 4 / 5.0), camera.getScore1_ab(), 1e-9);
		// Score 1 BA is 1000 × 1 / 7 × ln(0.25 / 0.4), where 0.25 / 0.4 = 0.625.
		assertEquals(1000.0 / 7 * Math.log(1 / 2.0 * 5 / 4), camera.getScore1_ba(), 1e-9);
		// Score 2 AB is 400 × 2/7 × 400 ≈ 45714, using A's share 0.4 × 1000 twice.
		assertEquals(2 / 5.0 * 1000 * 2 / 7 * (2 / 5.0 * 1000), camera.getScore2_ab(), 1e-6);
		// Score 2 BA is 0.25 × 500 × 1/7 × 250 ≈ 4464; the first share is scaled by 500 here.
		assertEquals(1 / 4.0 * 500 * 1 / 7 * (1 / 4.0 * 1000), camera.getScore2_ba(), 1e-6);
	}
}
