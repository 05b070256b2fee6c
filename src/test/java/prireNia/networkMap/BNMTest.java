/*
 * Drives the network map tab of the map project through its real Swing components, as a user
 * would. open builds one frame with an InMapController and a BNM that every test shares, then
 * waits for the canvas to be ready. Before each test, loadDefaultMap restores the shared state:
 * client mode on, no hidden concepts, dataset "map" selected, the top 100 concepts loaded and
 * "Move" chosen. The helpers turn map coordinates into canvas pixels, send mouse and key events to
 * the Visualizer, and read results back from the graph, the private tooltips and the open windows.
 * Tests that move a slider or flip a toggle restore it in a finally block, since the next test
 * sees the same BNM.
 */
package prireNia.networkMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.database.DbSchema;
import api.datasets.DatasetInfo;

import client.Gui;

import controller.InMapController;
import controller.Visualizer;

import datasets.review.ReviewCompleteDataset;

import general.Config;
import general.Deletion;
import general.Environment;
import general.GenData;
import general.Global;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import prireNia.networkMap.vizobjects.ToolTip2D;

import tables.JXDriverTable;

import ui.UiConstants;

/**
 * The jobs of the "Network Map" tab on the map project, the tab built into the main window as client.InMapClient
 * builds it for a user with TAB_BNM level 3; mouse and keys reach the canvas as events of the Visualizer.
 */
class BNMTest {
	/**
	 * Shared by all tests: set once in open on the event dispatch thread and read from the test
	 * thread afterwards.
	 */
	private static GenData db;
	private static JFrame frame;
	private static Visualizer viz;
	private static BNM bnm;
	private static JPanel side;

	@BeforeAll
	static void open() throws Exception {
		// The dataset "map" over all reviews is stored only when the project lacks it, so a rerun
		// reuses the stored one.
		db = MapProject.connect();
		if (db.getUuidByDatasetName("map") == null) {
			db.storeDataset(new DatasetInfo(null, "map", null, new ReviewCompleteDataset(db).getJsonRepresentation()));
		}
		// Both static settings must hold before the controller and BNM are built; close sets them
		// back.
		Environment.isClient = true;
		UiConstants.TAB_BNM = 3;
		Gui.onEdt(() -> {
			frame = new JFrame("InMap");
			Global.mainFrame = frame;
			InMapController controller = new InMapController(db);
			frame.getContentPane().add(controller);
			bnm = new BNM(controller);
			controller.addApp(bnm);
			frame.setSize(1280, 800);
			frame.setVisible(true);
			controller.setVisible(true);
			viz = controller.getVisualizer();
			side = bnm.getSidePanel();
			Global.dsDatabase.setSelectedSchema(new DbSchema(MapProject.NAME));
		});
		// Tests use the canvas only after its font is set, which this wait takes as the sign that
		// its setup has run.
		Gui.await(() -> viz.font != null, "the canvas is set up");
	}

	@AfterAll
	static void close() throws Exception {
		Environment.isClient = false;
		UiConstants.TAB_BNM = 0;
		// The drawing loop is stopped before the frame it draws into is disposed.
		viz.noLoop();
		Gui.onEdt(() -> frame.dispose());
		Global.mainFrame = null;
	}

	@BeforeEach
	void loadDefaultMap() throws Exception {
		// Some tests switch the client flag off to reach the features meant for use outside the
		// client, so it is reset here.
		Environment.isClient = true;
		// Hidden concepts are kept in the database, so any hidden by an earlier test are unhidden
		// before the map loads; otherwise they would be missing from it.
		for (Deletion d : db.getHiddenNodes().values()) {
			db.unhideNode(d.getName(), d.getType());
		}
		selectDataset("map");
		load("100");
		click("Move");
	}

	// the user's actions

	private static void selectDataset(String name) throws Exception {
		Gui.onEdt(() -> {
			// The dataset combo is the one whose first item is a DatasetInfo.
			JComboBox<?> datasets = Gui.find(Global.dsDatabase, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof DatasetInfo);
			// Clearing the selection first makes choosing the same dataset again a real change. If
			// no name matches, as with "none", the combo stays empty.
			datasets.setSelectedIndex(-1);
			for (int i = 0; i < datasets.getItemCount(); i++) {
				if (((DatasetInfo) datasets.getItemAt(i)).getName().equals(name)) {
					datasets.setSelectedIndex(i);
				}
			}
		});
	}

	/** Clicks a button of the side panel and waits for the task thread it starts, if any. */
	private static void click(String button) throws Exception {
		Gui.clickAndWait(side, button);
	}

	private static void load(String topN) throws Exception {
		// The top-N field is the text field with 4 columns.
		Gui.onEdt(() -> Gui.find(side, JTextField.class, f -> f.getColumns() == 4).setText(topN));
		click("<html><b>Load Map</b></html>");
	}

	private static JSlider slider(String title) {
		return Gui.slider(side, title);
	}

	private static void slide(String title, int value) throws Exception {
		Gui.onEdt(() -> slider(title).setValue(value));
	}

	private static void key(int id, int code, char c, int modifiers) throws Exception {
		Gui.key(viz, id, code, c, modifiers);
	}

	private static void key(char c) throws Exception {
		// Uppercase letters carry the shift mask, so 'C' and 'H' arrive as shift plus key.
		key(KeyEvent.KEY_PRESSED, KeyEvent.getExtendedKeyCodeForChar(c), c, Character.isUpperCase(c) ? InputEvent.SHIFT_DOWN_MASK : 0);
	}

	/** Waits until the canvas has drawn n more frames. */
	private static void frames(int n) throws InterruptedException {
		Gui.frames(viz, n);
	}

	private static float scale() {
		// getObjectX(1) - getObjectX(0) is the map width of one canvas pixel, so its inverse is
		// pixels per map unit. If pixel 0 lies at -100 and pixel 1 at -99.5, the scale is 2.
		return 1 / (bnm.getObjectX(1) - bnm.getObjectX(0));
	}

	private static void mouse(int id, float objectX, float objectY, int modifiers) {
		float s = scale();
		// This inverts getObjectX as x = (objectX - getObjectX(0)) * scale. With pixel 0 at -100,
		// scale 2 and objectX 50, x is 300; the result is rounded to the nearest pixel.
		int x = Math.round(objectX * s - bnm.getObjectX(0) * s), y = Math.round(objectY * s - bnm.getObjectY(0) * s);
		// A wheel event carries a rotation of -3 units, which the zoom test expects to zoom in.
		// Every other event is a left-button event with one click.
		viz.dispatchEvent(id == MouseEvent.MOUSE_WHEEL ? new MouseWheelEvent(viz, id, System.currentTimeMillis(), 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3)
				: new MouseEvent(viz, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Moves the mouse onto the node until the map has it under the mouse. */
	private static void hover(Node n) throws Exception {
		// Moving far away first clears any old highlight, so the loop below sees the node become
		// highlighted by this move.
		mouse(MouseEvent.MOUSE_MOVED, -5000, -5000, 0);
		frames(2);
		// The layout may move the node between frames, so the mouse follows its current position
		// up to 50 times, two frames each.
		for (int i = 0; i < 50 && bnm.getVizController().getHighlightedNode() != n; i++) {
			mouse(MouseEvent.MOUSE_MOVED, n.getX(), n.getY(), 0);
			frames(2);
		}
		assertEquals(n, bnm.getVizController().getHighlightedNode());
	}

	private static void clickNode(Node n, int modifiers) throws Exception {
		hover(n);
		mouse(MouseEvent.MOUSE_PRESSED, n.getX(), n.getY(), modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, n.getX(), n.getY(), modifiers);
		frames(3);
	}

	// what the map shows

	private static Node node(String name, String type) {
		// Returns null when the graph has no such node, as after a reload with the concept hidden.
		for (Node n : bnm.g.getNodes()) {
			if (name.equals(n.getIdentifier()) && type.equals(n.getConceptTypeString())) {
				return n;
			}
		}
		return null;
	}

	/** "name TYPE" of the visible nodes but the brand node */
	private static Set<String> visible() {
		Set<String> result = new TreeSet<>();
		for (Node n : bnm.g.getNodes()) {
			if (n.getVisible() && !(n instanceof BrandNode)) {
				result.add(n.getIdentifier() + " " + n.getConceptTypeString());
			}
		}
		return result;
	}

	private static Object get(Object o, String field) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared by the runtime class itself, not inherited
		// ones. setAccessible opens private ones such as the tooltips t, t2 and t3.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The rows of a tooltip (t, t2 or t3) as "col1|col2|col3", heading first; null if it is not shown. */
	@SuppressWarnings("unchecked")
	private static List<String> tooltip(String name) throws ReflectiveOperationException {
		ToolTip2D t = (ToolTip2D) get(bnm, name);
		if (!t.isVisible()) {
			return null;
		}
		List<String> rows = new ArrayList<>();
		for (String[] row : (List<String[]>) get(t, "entries")) {
			rows.add(String.join("|", row));
		}
		String[] heading = (String[]) get(t, "heading");
		if (heading != null) {
			// The heading goes in at index 0, ahead of the entries, which keep their order.
			rows.add(0, String.join("|", heading));
		}
		return rows;
	}

	private static Frame window(String title) {
		for (Window w : Window.getWindows()) {
			// Only showing frames count, so a window disposed by an earlier test is not found.
			if (w instanceof Frame && title.equals(((Frame) w).getTitle()) && w.isShowing()) {
				return (Frame) w;
			}
		}
		return null;
	}

	// the jobs

	@Test
	void loadsTheStrongestConceptsOfTheSelectedDataset() throws Exception {
		// "none" matches no dataset and leaves the selection empty; the map then shows all 6
		// concepts although only the top 2 were asked for.
		selectDataset("none");
		load("2");
		assertEquals(6, visible().size());

		selectDataset("map");
		load("2");
		// With "map", the top 2 are the two concepts found in 3 of the 5 reviews, so the
		// normalized degree is 3/5 = 0.6.
		assertEquals(Set.of("battery PRO", "optics CLUSTER"), visible());
		assertEquals(0.6, node("battery", "PRO").getProperty().getNormalizedDegree(), 1e-6);
		assertTrue(Gui.find(frame, JLabel.class, l -> l.getText().startsWith("Project: ")).getText().matches("Project: .*Dataset: map;.*#reviews: 5"));
		assertTrue(Gui.button(side, "Network Map").isEnabled());
		// The Thought Pattern Map stays disabled while only the top 2 are loaded and is enabled
		// once all six are, together with relation edges.
		assertFalse(Gui.button(side, "Thought Pattern Map").isEnabled());

		load("no number");
		assertEquals(Set.of("battery PRO", "optics CLUSTER", "camera CONTRA", "screen PRO", "battery CONTRA", "design CONTRA"), visible());
		assertTrue(bnm.g.getEdges().stream().anyMatch(e -> e instanceof ConceptrelationEdge));
		assertTrue(Gui.button(side, "Thought Pattern Map").isEnabled());

		// These toggles start no load; the load below applies them, with relations off and the
		// inverted map, whose nodes are the drivers.
		Gui.onEdt(() -> Gui.button(side, "Load Concept Relations").doClick());
		Gui.onEdt(() -> Gui.button(side, "Inverted").doClick());
		try {
			load("3");
			assertEquals(Set.of("bright PRO", "great PRO", "poor CONTRA"), visible());
			assertFalse(bnm.g.getEdges().stream().anyMatch(e -> e instanceof ConceptrelationEdge));
			assertFalse(Gui.button(side, "Thought Pattern Map").isEnabled());
		} finally {
			// Both are flipped back so that the next default load again has relations and the
			// Default map.
			Gui.onEdt(() -> {
				Gui.button(side, "Load Concept Relations").doClick();
				Gui.button(side, "Default").doClick();
			});
		}
	}

	@Test
	void theMapDrawsAgainWhenItsTabIsShownAgain() throws Exception {
		Gui.onEdt(() -> {
			// Turning the canvas off and on is what happens when the tab is hidden and shown;
			// frames(2) waits for two frames drawn after that.
			viz.setActive(false);
			viz.setActive(true);
		});
		frames(2);
	}

	@Test
	void switchesToTheThoughtPatternMapAndBack() throws Exception {
		// Occurrence 0 lets relations found only once pass; the finally block puts it back to 20.
		slide("Min. Concept Relation Occurrence", 0);
		try {
			// The relations toggle is turned off first to show that choosing the Thought Pattern
			// Map turns it back on.
			Gui.onEdt(() -> Gui.button(side, "Load Concept Relations").setSelected(false));
			click("Thought Pattern Map");
			assertEquals("CR", bnm.getVizController().NETWORKMODE);
			assertTrue(Gui.button(side, "Load Concept Relations").isSelected());
			assertEquals(Set.of("screen PRO", "design CONTRA"), visible());
			// '1' switches from "CR" back to "BNM" mode with all six concepts.
			key('1');
			assertEquals("BNM", bnm.getVizController().NETWORKMODE);
			assertEquals(6, visible().size());
		} finally {
			slide("Min. Concept Relation Occurrence", 20);
		}
	}

	@Test
	void dragsPansZoomsAndFreezes() throws Exception {
		key('C');
		key('m');
		assertEquals(BNM.MODE_MOVEMENT, bnm.getVizController().getVizMode());
		Node n = node("camera", "CONTRA");
		hover(n);
		// Dragging from the node to 3000,3000 fixes it to the mouse; after release it is no longer
		// fixed and the layout pulls it back below 2900.
		mouse(MouseEvent.MOUSE_PRESSED, n.getX(), n.getY(), 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 3000, 3000, 0);
		Gui.await(() -> n.isFixed() && Math.abs(n.getX() - 3000) < 5, "the node follows the mouse");
		mouse(MouseEvent.MOUSE_RELEASED, 3000, 3000, 0);
		Gui.await(() -> !n.isFixed() && n.getX() < 2900, "the released node is pulled back");

		// The first 'x' freezes the layout: after a drag, no node's x changes over the next 10
		// frames. The second 'x' lets the map move again.
		key('x');
		Map<Node, Float> frozen = new HashMap<>();
		mouse(MouseEvent.MOUSE_PRESSED, n.getX(), n.getY(), 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 3000, 3000, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 3000, 3000, 0);
		frames(3);
		for (Node m : bnm.g.getNodes()) {
			frozen.put(m, m.getX());
		}
		frames(10);
		for (Node m : bnm.g.getNodes()) {
			assertEquals(frozen.get(m), m.getX(), m.toString());
		}
		key('x');
		Gui.await(() -> n.getX() < 2900, "the map moves again");

		float x0 = bnm.getObjectX(0);
		// Pressing where no node lies and dragging 1000 map units pans the view, which changes
		// getObjectX(0).
		mouse(MouseEvent.MOUSE_PRESSED, -4000, -4000, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, -3000, -4000, 0);
		Gui.await(() -> bnm.getObjectX(0) != x0, "the map pans");
		mouse(MouseEvent.MOUSE_RELEASED, -3000, -4000, 0);
		float s = scale();
		mouse(MouseEvent.MOUSE_WHEEL, 0, 0, 0);
		Gui.await(() -> scale() > s, "the map zooms in");

		Node battery = node("battery", "PRO");
		// Shift is sent to the canvas as a key press as well as in the mouse modifiers, and
		// released at the end.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
		clickNode(battery, InputEvent.SHIFT_DOWN_MASK);
		// A shift-click zooms onto the node at scale 2; a second shift-click leaves that zoom.
		assertEquals(2, scale(), 1e-4);
		clickNode(battery, InputEvent.SHIFT_DOWN_MASK);
		assertNotEquals(2, scale(), 1e-4);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
	}

	@Test
	void tunesFiltersAndLabels() throws Exception {
		click("Percent");
		// In Percent, a threshold of 50 keeps the two 60% concepts and drops those at 40% and 20%.
		// In Permille, 500 is the same threshold.
		slide("Min. Concept Strength", 50);
		assertEquals(Set.of("battery PRO", "optics CLUSTER"), visible());
		slide("Min. Concept Strength", 0);
		click("Permille");
		slide("Min. Concept Strength", 500);
		assertEquals(Set.of("battery PRO", "optics CLUSTER"), visible());
		slide("Min. Concept Strength", 0);
		click("Percent");
		// With "negative" toggled on, the three CONTRA concepts disappear; the second click
		// restores them.
		Gui.onEdt(() -> Gui.button(side, "negative").doClick());
		assertEquals(Set.of("battery PRO", "optics CLUSTER", "screen PRO"), visible());
		Gui.onEdt(() -> Gui.button(side, "negative").doClick());
		// "None" turns the node labels off and "Percent" turns them on again.
		click("None");
		assertFalse(node("battery", "PRO").isShowLabel());
		click("Percent");
		assertTrue(node("battery", "PRO").isShowLabel());
		// Font Scale 500 gives Config.fontScale 1.5, and the slider is then set back to 250.
		slide("Font Scale", 500);
		assertEquals(1.5f, Config.fontScale, 1e-6);
		slide("Font Scale", 250);
		slide("Min. Driver Occurrence", 2);
		assertEquals(2, bnm.getVizController().getDriverCutoff());
		slide("Min. Driver Occurrence", 1);
	}

	@Test
	void highlightsConceptsMatchingTheSearchText() throws Exception {
		// The search field is the text field with key listeners. setText alone triggers nothing,
		// so a key release is sent to make it search.
		JTextField search = Gui.find(side, JTextField.class, f -> f.getKeyListeners().length > 0);
		Gui.onEdt(() -> {
			search.setText("SCR");
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_R, 'R'));
		});
		// "SCR" matches screen regardless of case, so only that node gets a halo; emptying the
		// field removes it again.
		assertTrue(node("screen", "PRO").hasHalo());
		assertFalse(node("battery", "PRO").hasHalo());
		Gui.onEdt(() -> {
			search.setText("");
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, '\b'));
		});
		assertFalse(node("screen", "PRO").hasHalo());
	}

	@Test
	void showsTheEmotionalDriversOfAConceptAndOfACluster() throws Exception {
		// In Emotions mode the rows give each driver, its review count and its share of the 5
		// reviews, so great with 2 is 40%.
		click("Emotions");
		hover(node("battery", "PRO"));
		assertEquals(List.of("battery:|#|%", "great| (2)| (40)", "excellent| (1)| (20)"), tooltip("t"));
		assertNull(tooltip("t2"));
		// For the cluster, t lists bright and t2 lists blurry, while t3 shows only its heading; a
		// plain concept leaves t2 hidden.
		hover(node("optics", "CLUSTER"));
		assertEquals(List.of("optics:|#|%", "bright| (2)| (40)"), tooltip("t"));
		assertEquals(List.of("Name:|#|%", "blurry| (1)| (20)"), tooltip("t2"));
		assertEquals(List.of("Name:|#|%"), tooltip("t3"));
	}

	@Test
	void showTheProductsAndSourcesOfAConcept() throws Exception {
		// Products and Sources are counted per review in the same way as Emotions.
		click("Products");
		hover(node("battery", "PRO"));
		assertEquals(List.of("battery:|#|%", "X5| (2)| (40)", "Y7| (1)| (20)"), tooltip("t"));
		click("Sources");
		hover(node("optics", "CLUSTER"));
		assertEquals(List.of("optics:|#|%", "shop.de| (2)| (40)", "forum.example.com| (1)| (20)"), tooltip("t"));
	}

	@Test
	void showsTheSentimentInfoOfAConcept() throws Exception {
		// In Info mode, rows 1 to 3 give the sentiment counts out of 5 reviews. Row 6 gives the
		// positive share over positive plus negative: 3/(3+1) = 75%.
		click("Info");
		Node battery = node("battery", "PRO");
		hover(battery);
		List<String> rows = tooltip("t");
		assertEquals("Metric|#|%", rows.get(0));
		assertEquals(List.of("POSITVE|3|60.00%", "NEGATIVE|1|20.00%", "NEUTRAL|0|0.00%"), rows.subList(1, 4));
		assertEquals("POSITIVE SHARE|3/4| (75.00%)", rows.get(6));
		assertFalse(battery.isDrawCircle());

		click("Move");
		// Outside the client, 'i' switches to the positivity score mode.
		Environment.isClient = false;
		key('i');
		assertEquals(BNM.MODE_POSITIVITY_SCORE, bnm.getVizController().getVizMode());
	}

	@Test
	void showsTheLiveMapOnlyOutsideTheClient() throws Exception {
		// In the client 'l' leaves Move mode in place; outside it, 'l' switches to the live map,
		// whose tooltip rows have counts but no percent.
		key('l');
		assertEquals(BNM.MODE_MOVEMENT, bnm.getVizController().getVizMode());
		Environment.isClient = false;
		key('l');
		assertEquals(BNM.MODE_LIVEMAP, bnm.getVizController().getVizMode());
		hover(node("battery", "PRO"));
		assertEquals(List.of("battery:|#|%", "battery|4| ", "great|2| "), tooltip("t"));
	}

	@Test
	void hidesConceptsForGoodAndUnhidesThem() throws Exception {
		// In Hide mode a click on a node hides it; 'h' picks the same mode by key.
		click("Hide");
		clickNode(node("camera", "CONTRA"), 0);
		key('h');
		clickNode(node("design", "CONTRA"), 0);
		assertFalse(visible().contains("camera CONTRA") || visible().contains("design CONTRA"));
		// The hidden concepts are stored in the database, keyed as "name_TYPE".
		assertEquals(Set.of("camera_CONTRA", "design_CONTRA"), db.getHiddenNodes().keySet());

		// 'H' shows the hidden concepts on the current map without unhiding them; a new load
		// leaves them out of the graph.
		key('H');
		assertTrue(visible().contains("camera CONTRA"));
		load("100");
		assertNull(node("camera", "CONTRA"));

		// Hiding screen as well puts three concepts in the Unhide list.
		key('h');
		clickNode(node("screen", "PRO"), 0);
		click("Unhide");
		JList<?> list = Gui.find(window("Unhide Concepts"), JList.class, l -> true);
		assertEquals(3, list.getModel().getSize());
		// Unhiding all three empties both the database entries and the list, and screen shows on
		// the map again.
		Gui.onEdt(() -> {
			list.setSelectionInterval(0, 2);
			Gui.button(bnm.uf, "Unhide").doClick();
		});
		assertTrue(db.getHiddenNodes().isEmpty());
		assertEquals(0, list.getModel().getSize());
		assertTrue(visible().contains("screen PRO"));
		Gui.onEdt(() -> Gui.button(bnm.uf, "Close").doClick());
	}

	@Test
	void opensTheStatementsOfAConceptAndOfACluster() throws Exception {
		// In Statements mode each clicked concept or cluster opens a tab in one "Statements"
		// window; 's' picks that mode by key.
		click("Statements");
		clickNode(node("battery", "PRO"), 0);
		key('s');
		clickNode(node("optics", "CLUSTER"), 0);
		Frame window = window("Statements");
		JTabbedPane tabs = Gui.find(window, JTabbedPane.class, t -> true);
		assertEquals(List.of("battery", "optics"), List.of(tabs.getTitleAt(0).trim(), tabs.getTitleAt(1).trim()));
		// In the drivers table, column 0 holds the name and column 2 the count. The first row is
		// the concept itself with its 3 reviews.
		JXDriverTable drivers = Gui.find((Container) tabs.getComponentAt(0), JXDriverTable.class, t -> true);
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < drivers.getModel().getRowCount(); r++) {
			rows.add(drivers.getModel().getValueAt(r, 0) + " " + drivers.getModel().getValueAt(r, 2));
		}
		assertEquals("battery 3", rows.get(0));
		assertTrue(rows.containsAll(List.of("great 2", "excellent 1")), rows.toString());
		// The tabs are cleared and the window disposed so that later lookups by title do not find
		// it.
		Gui.onEdt(() -> {
			tabs.removeAll();
			window.dispose();
		});
	}

	@Test
	void exportsTheMapAsPdfOutsideTheClient(@TempDir Path dir) throws Exception {
		File pdf = dir.resolve("map.pdf").toFile();
		// In the client 'p' opens no export dialog; outside the client it saves a file whose first
		// bytes are the PDF header "%PDF-".
		key('p');
		Gui.idle();
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof Dialog && w.isShowing() && "Export map as PDF".equals(((Dialog) w).getTitle()));
		}
		Environment.isClient = false;
		key('p');
		Gui.save("Export map as PDF", pdf);
		assertEquals("PDF saved to: " + pdf.getAbsoluteFile(), Gui.answer("PDF output", 0));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		assertTrue(bytes.length > 1000 && new String(bytes, 0, 5).equals("%PDF-"));
	}

	@Test
	void exportsTheVisibleConceptRelationsAsPajek(@TempDir Path dir) throws Exception {
		File net = dir.resolve("map.net").toFile();
		// Occurrence 0 lets the screen–design relation, found once, be exported.
		slide("Min. Concept Relation Occurrence", 0);
		try {
			Gui.click(Gui.button(side, "Export Network"));
			Gui.save("Export visible map as Pajek file", net);
			assertEquals("Export to Pajek Completed", Gui.answer("Pajek Export", 0));
		} finally {
			slide("Min. Concept Relation Occurrence", 20);
		}
		List<String> lines = Files.readAllLines(net.toPath());
		// The file reads "*Vertices 2", two lines of "id label", "*Edges", then one line "from to
		// weight", which makes 5 lines.
		assertEquals(List.of("*Vertices 2", "*Edges"), List.of(lines.get(0), lines.get(3)));
		Map<String, String> labels = new HashMap<>();
		for (String vertex : lines.subList(1, 3)) {
			labels.put(vertex.split(" ")[0], vertex.substring(vertex.indexOf(' ') + 1));
		}
		String[] edge = lines.get(4).split(" ");
		// The ends of the edge are matched through the vertex labels, since the test does not fix
		// the ids.
		assertEquals(Set.of("\"screen_PRO\"", "\"design_CONTRA\""), Set.of(labels.get(edge[0]), labels.get(edge[1])));
		assertEquals("1", edge[2]);
		assertEquals(5, lines.size());
	}

	@Test
	void drawsTheConnectedComponents() throws Exception {
		slide("Min. Concept Relation Occurrence", 0);
		try {
			// With relations found once allowed, screen and design form a connected component, and
			// a hull is drawn under screen's position.
			click("Connected components");
			Node screen = node("screen", "PRO");
			Gui.await(() -> bnm.g.hullUnderXY(screen.getX(), screen.getY()) != null, "a hull around screen and design");
		} finally {
			slide("Min. Concept Relation Occurrence", 20);
		}
	}

	@Test
	void showsTheEmojisOfAConceptName() throws Exception {
		// battery CONTRA's display name holds an emoji, so its tooltip lists the emoji's name,
		// category and subcategory; battery PRO has none and shows no tooltip.
		hover(node("battery", "CONTRA"));
		assertEquals(List.of("Emoji name|category|subcategory", "thumbs down |People & Body |hand-fingers-closed "), tooltip("t"));
		hover(node("battery", "PRO"));
		assertNull(tooltip("t"));
	}
}
