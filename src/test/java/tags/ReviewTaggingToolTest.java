/*
 * Drives the tag coding tool end to end through its Swing components, against one shared project
 * connection. The tool is built once in a visible frame, and the handles of its tables, text pane
 * and dataset box are found once and kept in static fields. Tests act through these handles and
 * then check the result on screen and in the database. Helpers send clicks and key presses on the
 * event thread, answer modal dialogs and wait for the background threads the tool starts. Because
 * the fields, database and dataset selection are shared, tests use tags with their own name
 * prefixes and reload the list wherever they depend on its order.
 */
package tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.datasets.DatasetInfo;

import client.Fx;
import client.Gui;

import datasets.review.ReviewCompleteDataset;

import general.GenData;
import general.Settings;
import general.TestProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import manualAnalysis.ReviewHeader;

import standin.ExportServer;

import tables.ReviewHeaderTableModel;
import tables.ReviewTagTableModel;

/** The jobs of the "Tag Coding" tab, driven as a user would on the test project. */
class ReviewTaggingToolTest {
	/**
	 * Shared by all tests; besides backing the tool, it seeds tags and tag mappings directly so
	 * that tests need not create them through the UI.
	 */
	private static GenData db;
	private static ReviewTaggingTool tool;
	/**
	 * The review table is the main panel's table with a ReviewHeaderTableModel; the tag table is
	 * the first table of the side panel. Both hold view rows, so a row index must pass through
	 * convertRowIndexToModel before getData.
	 */
	private static JXTable reviews, tags;
	private static ReviewHeaderTableModel reviewModel;
	private static ReviewTagTableModel tagModel;
	private static JTextPane text;
	/**
	 * The project's dataset chooser, returned by Gui.selectTestProject; tests pick items by their
	 * toString.
	 */
	private static JComboBox<?> datasets;

	@BeforeAll
	static void open() throws Exception {
		// Keeps the JavaFX runtime alive after its last window closes, so disposing the interrater
		// dialog in one test does not shut the platform down for later tests.
		Platform.setImplicitExit(false);
		db = TestProject.connect();
		// The "coding" dataset is stored only when it is absent, so repeated runs against the same
		// project do not add duplicates.
		if (db.getUuidByDatasetName("coding") == null) {
			db.storeDataset(new DatasetInfo(null, "coding", null, new ReviewCompleteDataset(db).getJsonRepresentation()));
		}
		// Port 0 lets the system choose a free port; the bound port is read back and stored in the
		// settings, so the tool's exports reach this server.
		Settings.get().put("export", "port", String.valueOf(ExportServer.start(0).getAddress().getPort()));
		Gui.onEdt(() -> {
			datasets = Gui.selectTestProject(db);
			tool = new ReviewTaggingTool();
			// All components are created and looked up on the event thread; the main panel fills
			// the frame's centre and the side panel sits on the east edge inside a scroll pane.
			JFrame frame = new JFrame("InMap");
			frame.add(tool.getMainPanel());
			frame.add(new JScrollPane(tool.getSidePanel()), "East");
			frame.setSize(1280, 800);
			frame.setVisible(true);
			// The model type tells the review list apart from the metadata table, which is also a
			// JXTable in the main panel.
			reviews = Gui.find(tool.getMainPanel(), JXTable.class, t -> t.getModel() instanceof ReviewHeaderTableModel);
			reviewModel = (ReviewHeaderTableModel) reviews.getModel();
			tags = Gui.find(tool.getSidePanel(), JXTable.class, t -> true);
			tagModel = (ReviewTagTableModel) tags.getModel();
			text = Gui.find(tool.getMainPanel(), JTextPane.class, t -> true);
		});
		// Tests start with the "coding" dataset loaded in ID order.
		selectDataset();
		load(false);
	}

	/**
	 * Checks every item, so when several are named "coding" the last one stays selected; with no
	 * match the selection is left unchanged.
	 */
	static void selectDataset() throws Exception {
		Gui.onEdt(() -> {
			for (int i = 0; i < datasets.getItemCount(); i++) {
				if (datasets.getItemAt(i).toString().equals("coding")) {
					datasets.setSelectedIndex(i);
				}
			}
		});
	}

	/** Runs something on the event thread and waits for the task thread it starts. */
	static void await(Runnable r) throws Exception {
		// Threads alive before the call are recorded, so only those started by the action are
		// joined afterwards. They are recognised by the default "Thread-N" name of unnamed
		// threads. A thread that starts after onEdt returns is missed, and a thread that never
		// ends blocks the test, since join has no timeout. Gui.idle then lets the event thread
		// apply what the finished task posted.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Gui.onEdt(r);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join();
			}
		}
		Gui.idle();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, pumping events between checks, then
	 * asserts once more so that a timeout fails the test.
	 */
	static void until(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			Gui.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static AbstractButton side(String button) {
		return Gui.button(tool.getSidePanel(), button);
	}

	static void load(boolean random) throws Exception {
		await(() -> {
			// The order radio button must be set before Load Reviews is clicked, because the load
			// reads it; await returns only after the loading thread has finished.
			Gui.find(tool.getSidePanel(), JRadioButton.class, b -> b.getText().equals(random ? "Random Order" : "Order by ID")).setSelected(true);
			side("<html><b>Load Reviews</b></html>").doClick();
		});
	}

	/**
	 * IDs in view order, each taken from the model row behind its view row, so sorting the table
	 * does not mix them up.
	 */
	static List<Integer> ids() {
		List<Integer> ids = new ArrayList<>();
		for (int r = 0; r < reviews.getRowCount(); r++) {
			ids.add(reviewModel.getData(reviews.convertRowIndexToModel(r)).getId());
		}
		return ids;
	}

	/**
	 * Selecting a row is what opens the review in the text pane; the returned ID is that of the
	 * given view row.
	 */
	static int open(int row) throws Exception {
		Gui.onEdt(() -> reviews.setRowSelectionInterval(row, row));
		return ids().get(row);
	}

	/** Creates a tag (if missing) and shows it in the tag table (filter "Apply"); returns its view row. */
	static int tag(String name, Integer... reviewIds) throws Exception {
		// Presence is checked in the tag table as currently shown, not in the database.
		if (row(name) < 0) {
			db.addReviewTag(name, null);
		}
		for (int id : reviewIds) {
			// Each mapping is written straight to the database with a 0..0 span; clicking Apply
			// afterwards refreshes the tag table so the new tag and its counts appear.
			db.addReviewTagMappings(Arrays.asList(new ReviewTag(id, tagId(name), null, 0, 0)));
		}
		Gui.onEdt(() -> side("Apply").doClick());
		return row(name);
	}

	/**
	 * Takes the first mapping entry with that name; get throws when the database has none.
	 */
	static int tagId(String name) {
		return db.getReviewTagMapping().stream().filter(t -> t.getName().equals(name)).findFirst().get().getTagId();
	}

	static int row(String name) {
		// Returns -1 when the tag is not shown, for example when the filter hides it.
		for (int r = 0; r < tags.getRowCount(); r++) {
			if (tagModel.getData(tags.convertRowIndexToModel(r)).getName().equals(name)) {
				return r;
			}
		}
		return -1;
	}

	static void selectTag(String name) throws Exception {
		// The tag must be shown, or the row is -1 and JTable rejects the selection interval with
		// an exception.
		Gui.onEdt(() -> tags.setRowSelectionInterval(row(name), row(name)));
	}

	static Set<String> tagsOf(int reviewId) {
		// Read from the database rather than the screen, so it shows what the tool actually
		// stored.
		return db.getReviewTags(reviewId).stream().map(ReviewTag::getName).collect(Collectors.toSet());
	}

	static void click(JComponent c, Rectangle at, int button, int count, int modifiers) throws Exception {
		// Only a MOUSE_CLICKED event is sent, 2 pixels inside the given rectangle; it is flagged
		// as a popup trigger only for the right button, so listeners that check isPopupTrigger see
		// right clicks as menu requests.
		Gui.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
				at.x + 2, at.y + 2, count, button == MouseEvent.BUTTON3, button)));
	}

	static void key(Component c, int code) throws Exception {
		// A bare KEY_PRESSED with no modifiers and no character, which is enough for listeners and
		// bindings that react to the key code.
		Gui.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Types into an input dialog and presses OK. */
	static void input(String title, String value) throws Exception {
		// The first text field of the dialog receives the value; OK is clicked later, because the
		// dialog is modal.
		Dialog d = Gui.dialog(title);
		Gui.onEdt(() -> Gui.find(d, JTextField.class, f -> true).setText(value));
		Gui.click(Gui.button(d, "OK"));
	}

	static JMenuItem menuItem(MenuElement menu, String name) {
		// Searches submenus depth first and matches the component name when one is set, otherwise
		// the text, so an item that shows only part of a tag name can still be found by the full
		// name. Returns null when nothing matches.
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getName() == null ? ((JMenuItem) e).getText() : ((JMenuItem) e).getName())) {
				return (JMenuItem) e;
			}
			JMenuItem found = menuItem(e, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static JPopupMenu popup() {
		// The first visible popup menu in any showing window, or null.
		for (Window w : Window.getWindows()) {
			JPopupMenu p = w.isShowing() ? Gui.find(w, JPopupMenu.class, JPopupMenu::isVisible) : null;
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** Answers the save dialog with this file and returns the suggested file name. */
	static String save(File file) throws Exception {
		// The name the tool suggested is read before it is replaced by the target file; the file
		// is then approved on the event thread.
		JFileChooser chooser = Gui.find(Gui.dialog("Save"), JFileChooser.class, c -> true);
		String suggested = chooser.getSelectedFile().getName();
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return suggested;
	}

	static List<List<String>> sheet(File file, int index) throws Exception {
		// The first entry is the sheet name, followed by the physically present rows and cells.
		// Cell.toString is used, so numeric IDs come back as, for example, "3.0".
		List<List<String>> rows = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet sheet = wb.getSheetAt(index);
			rows.add(Arrays.asList(sheet.getSheetName()));
			sheet.forEach(r -> {
				List<String> cells = new ArrayList<>();
				r.forEach(c -> cells.add(c.toString()));
				rows.add(cells);
			});
		}
		return rows;
	}

	static String title() {
		// The review count appears in the titled border of the scroll pane around the review
		// table.
		return ((TitledBorder) ((JComponent) SwingUtilities.getAncestorOfClass(JScrollPane.class, reviews)).getBorder()).getTitle();
	}

	@Test
	void loadsTheReviewsOfTheSelectedDatasetByIdOrRandomly() throws Exception {
		// A TreeSet sorts the IDs, so the random list differs from its sorted copy unless the
		// shuffle happened to return all 36 IDs in ascending order.
		load(true);
		List<Integer> random = ids();
		assertNotEquals(new ArrayList<>(new java.util.TreeSet<>(random)), random);
		// With no dataset selected, loading keeps the list that is already shown.
		Gui.onEdt(() -> datasets.setSelectedIndex(-1));
		load(false);
		assertEquals(random, ids());
		selectDataset();
		load(false);
		assertEquals("review list: 36 reviews", title());
		assertEquals(new ArrayList<>(new java.util.TreeSet<>(random)), ids());
		assertTrue(tags.getRowCount() >= 0 && tagModel.getData() != null);
	}

	@Test
	void pagesThroughTheReviews() throws Exception {
		JLabel pageLabel = Gui.find(tool.getMainPanel(), JLabel.class, l -> "Page: ".equals(l.getText()));
		List<JButton> buttons = new ArrayList<>();
		// The predicate always returns false, since add returns true, so the search visits every
		// button of the pager and collects them in order. Index 4 sets the page size, 3 goes to
		// the last page, 2 to the next page and 0 to the first page.
		Gui.find(pageLabel.getParent(), JButton.class, b -> !buttons.add(b));
		JTextField page = Gui.find(pageLabel.getParent(), JTextField.class, f -> true);
		JLabel max = Gui.find(pageLabel.getParent(), JLabel.class, l -> l.getText().startsWith("of "));
		try {
			Gui.click(buttons.get(4));
			input("Input", "10");
			// 36 reviews at 10 per page make 4 pages; the last page holds IDs 31 to 36, as the
			// next assertions check.
			until(() -> max.getText().equals("of 4") && reviews.getRowCount() == 10);
			await(() -> buttons.get(2).doClick());
			assertEquals(11, ids().get(0));
			await(() -> buttons.get(3).doClick());
			assertEquals(Arrays.asList(31, 32, 33, 34, 35, 36), ids());
			Gui.onEdt(() -> page.setText("2"));
			// Enter in the page field jumps to the typed page; page 2 starts with ID 11.
			await(() -> page.dispatchEvent(new KeyEvent(page, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
			assertEquals(11, ids().get(0));
			await(() -> buttons.get(0).doClick());
			assertEquals("1", page.getText());
		} finally {
			// The page size goes back to 1000, so every later test sees all 36 reviews on one
			// page.
			Gui.click(buttons.get(4));
			input("Input", "1000");
			until(() -> max.getText().equals("of 1"));
		}
	}

	@Test
	void showsAReviewWithItsMetadataAndTheSpanOfTheSelectedTag() throws Exception {
		load(false);
		int id = open(0);
		assertEquals(db.getReviewByID(id).getContent(), text.getText());
		// The other JXTable of the main panel lists the review's metadata, with labels in column 0
		// and values in column 1.
		JXTable meta = Gui.find(tool.getMainPanel(), JXTable.class, t -> t != reviews);
		assertEquals("URL:", meta.getValueAt(0, 0));
		assertEquals(db.getReviewByID(id).getUrl(), meta.getValueAt(0, 1));
		assertEquals(Arrays.asList("helpful_votes", "12"), Arrays.asList(meta.getValueAt(3, 0), meta.getValueAt(3, 1)));

		// Arrow keys in the text pane move the selection in the review list and open that review.
		key(text, KeyEvent.VK_DOWN);
		assertEquals(1, reviews.getSelectedRow());
		assertEquals(db.getReviewByID(ids().get(1)).getContent(), text.getText());
		key(text, KeyEvent.VK_UP);
		assertEquals(0, reviews.getSelectedRow());

		tag("g3_span");
		db.addReviewTagMappings(Arrays.asList(new ReviewTag(id, tagId("g3_span"), null, 4, 11)));
		// Opening another review and then the first again makes the tool read the new 4..11 span
		// from the database.
		open(1);
		open(0);
		selectTag("g3_span");
		StyledDocument doc = (StyledDocument) text.getDocument();
		// Offset 5 lies inside the span, so it gets the cyan highlight; offset 12 lies past its
		// end and does not.
		assertEquals(Color.CYAN, StyleConstants.getBackground(doc.getCharacterElement(5).getAttributes()));
		assertNotEquals(Color.CYAN, StyleConstants.getBackground(doc.getCharacterElement(12).getAttributes()));
	}

	@Test
	void createsATag() throws Exception {
		// Creating a tag asks for a name and then a description; the new tag starts with a count
		// of 0.
		Gui.click(side("Create Tag"));
		input("Enter tag name", "g4_new");
		input("Enter tag description", "made by G4");
		until(() -> row("g4_new") >= 0);
		assertEquals(0, tags.getModel().getValueAt(tags.convertRowIndexToModel(row("g4_new")), ReviewTagTableModel.IDX_COUNT));
		int before = tagModel.getRowCount();
		Gui.click(side("Create Tag"));
		// A blank name must not add a tag.
		input("Enter tag name", " ");
		Gui.idle();
		assertEquals(before, db.getReviewTagMapping().size());
	}

	@Test
	void renamesATag() throws Exception {
		tag("g5_old");
		selectTag("g5_old");
		Gui.click(side("Rename Tag"));
		// The rename dialog carries the default "Input" title.
		input("Input", "g5_new");
		until(() -> row("g5_new") >= 0 && row("g5_old") < 0);
	}

	@Test
	void deletesATagWithItsMappings() throws Exception {
		tag("g6_del", 12);
		selectTag("g6_del");
		Gui.click(side("Delete Tag"));
		// The confirmation quotes the tag's name; answering yes removes the tag and also its
		// mapping to review 12.
		assertTrue(Gui.answer("Delete tag", JOptionPane.YES_OPTION).toString().contains("'g6_del'"));
		until(() -> row("g6_del") < 0);
		assertFalse(tagsOf(12).contains("g6_del"));
	}

	@Test
	void tagsTheOpenReviewByCheckboxWithSpanDoubleClickAndNestedPopup() throws Exception {
		load(false);
		tag("g7_box");
		int id = open(2);
		// The text selection 4..9 becomes the span that is stored when the checkbox is ticked.
		Gui.onEdt(() -> text.select(4, 9));
		// The checkbox column is found through its model index, so a user moving columns does not
		// change which column the test edits.
		int selected = tags.convertColumnIndexToView(ReviewTagTableModel.IDX_IS_SELECTED);
		Gui.onEdt(() -> tags.setValueAt(true, row("g7_box"), selected));
		ReviewTag stored = db.getReviewTags(id).stream().filter(t -> t.getName().equals("g7_box")).findFirst().get();
		assertEquals(Arrays.asList(4, 9), Arrays.asList(stored.getIdxStart(), stored.getIdxEnd()));
		assertEquals(true, tags.getValueAt(row("g7_box"), selected));
		Gui.onEdt(() -> tags.setValueAt(false, row("g7_box"), selected));
		assertFalse(tagsOf(id).contains("g7_box"));

		int other = open(3);
		selectTag("g7_box");
		// A double click on the name column of the selected tag adds that tag to the open review.
		click(tags, tags.getCellRect(row("g7_box"), 1, true), MouseEvent.BUTTON1, 2, 0);
		assertTrue(tagsOf(other).contains("g7_box"));

		tag("g7_pop_a");
		tag("g7_pop_b");
		// The right click on the review text opens a menu of all tags; the assertions expect
		// "g7_pop_a" as an item "a" inside a submenu "pop", so names are split at underscores into
		// nested menus.
		click(text, new Rectangle(10, 10, 1, 1), MouseEvent.BUTTON3, 1, 0);
		JMenuItem item = menuItem(popup(), "g7_pop_a");
		assertEquals("a", item.getText());
		assertEquals("pop", ((javax.swing.JMenu) ((JPopupMenu) item.getParent()).getInvoker()).getText());
		Gui.onEdt(item::doClick);
		assertTrue(tagsOf(other).contains("g7_pop_a"));
		// Hides the menu so that it is not found by a later popup lookup.
		Gui.onEdt(() -> popup().setVisible(false));
	}

	@Test
	void autoTagsEveryOpenedReview() throws Exception {
		load(false);
		tag("g8_auto");
		// The side panel's combo box names the tag that is added to every review opened while it
		// is selected; "---" switches this off.
		JComboBox<?> auto = Gui.find(tool.getSidePanel(), JComboBox.class, c -> true);
		Gui.onEdt(() -> {
			for (int i = 0; i < auto.getItemCount(); i++) {
				if (auto.getItemAt(i).toString().equals("g8_auto")) {
					auto.setSelectedIndex(i);
				}
			}
		});
		int id = open(5);
		Gui.onEdt(() -> auto.setSelectedItem("---"));
		int other = open(6);
		assertTrue(tagsOf(id).contains("g8_auto"));
		assertFalse(tagsOf(other).contains("g8_auto"));
	}

	@Test
	void tagsTheSelectedReviews() throws Exception {
		load(false);
		tag("g9_sel");
		// Rows 7 to 9, both ends included, are three reviews, which matches the count of 3 checked
		// below.
		Gui.onEdt(() -> reviews.setRowSelectionInterval(7, 9));
		selectTag("g9_sel");
		Gui.onEdt(() -> side("<html><center>Add Tag to<br/>selected reviews</center></html>").doClick());
		for (int id : ids().subList(7, 10)) {
			assertTrue(tagsOf(id).contains("g9_sel"));
		}
		assertEquals(3, tags.getModel().getValueAt(tags.convertRowIndexToModel(row("g9_sel")), ReviewTagTableModel.IDX_COUNT));
	}

	@Test
	void assignsAShortcutKeyThatTogglesTheTag() throws Exception {
		load(false);
		tag("g10_key");
		int id = open(10);
		// Right-clicking a tag row opens its menu, where a shortcut key can be assigned or
		// removed.
		click(tags, tags.getCellRect(row("g10_key"), 1, true), MouseEvent.BUTTON3, 1, 0);
		Gui.click(menuItem(popup(), "Assign key"));
		input("Enter character", "k");
		// The key is shown in upper case even though "k" was typed.
		until(() -> "K".equals(tagModel.getValueAt(tags.convertRowIndexToModel(row("g10_key")), ReviewTagTableModel.IDX_KEY)));
		// The same key adds the tag to the open review and then removes it again; once the key is
		// removed, it has no effect.
		key(text, KeyEvent.VK_K);
		assertTrue(tagsOf(id).contains("g10_key"));
		key(text, KeyEvent.VK_K);
		assertFalse(tagsOf(id).contains("g10_key"));
		click(tags, tags.getCellRect(row("g10_key"), 1, true), MouseEvent.BUTTON3, 1, 0);
		Gui.onEdt(() -> menuItem(popup(), "Remove key").doClick());
		assertEquals("", tagModel.getValueAt(tags.convertRowIndexToModel(row("g10_key")), ReviewTagTableModel.IDX_KEY));
		key(text, KeyEvent.VK_K);
		assertFalse(tagsOf(id).contains("g10_key"));
	}

	@Test
	void filtersTheTagsCaseSensitivelyByWholeName() throws Exception {
		tag("flt_one");
		tag("flt_two");
		tag("xflt_three");
		JTextField filter = Gui.find(side("Apply").getParent(), JTextField.class, f -> true);
		try {
			Gui.onEdt(() -> filter.setText("flt_.*"));
			// "flt_.*" shows 2 tags but not "xflt_three", so the pattern must match the whole
			// name; the upper-case "FLT_.*" shows none, so matching is case-sensitive.
			Gui.onEdt(() -> side("Apply").doClick());
			assertEquals(2, tags.getRowCount());
			Gui.onEdt(() -> filter.setText("FLT_.*"));
			Gui.onEdt(() -> side("Apply").doClick());
			assertEquals(0, tags.getRowCount());
			Gui.onEdt(() -> filter.setText("flt_("));
			// An invalid pattern brings up an error dialog that quotes it; afterwards the full
			// list, including "xflt_three", is shown again.
			Gui.click(side("Apply"));
			assertTrue(Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION).toString().contains("flt_("));
			until(() -> row("xflt_three") >= 0);
		} finally {
			// Only the text is cleared; the next call to tag presses Apply, which removes the
			// filter.
			Gui.onEdt(() -> filter.setText(""));
		}
	}

	@Test
	void marksThePatternsOfTheReviewMarker() throws Exception {
		load(false);
		open(0);
		AbstractButton apply = Gui.button(tool.getMainPanel(), "Apply");
		JTextField marker = Gui.find(apply.getParent(), JTextField.class, f -> true);
		StyledDocument doc = (StyledDocument) text.getDocument();
		try {
			// Each <...> group is a pattern: matches of the first are marked brighter green and
			// matches of the second brighter red. "BATTERY" still marks the lower-case "battery"
			// of the text, so marker matching ignores case.
			Gui.onEdt(() -> marker.setText("<BATTERY><camera>"));
			Gui.onEdt(apply::doClick);
			assertEquals(Color.GREEN.brighter(), StyleConstants.getBackground(doc.getCharacterElement(text.getText().indexOf("battery")).getAttributes()));
			assertEquals(Color.RED.brighter(), StyleConstants.getBackground(doc.getCharacterElement(text.getText().indexOf("camera")).getAttributes()));
			Gui.onEdt(() -> marker.setText("(bat"));
			// Clicked later, because an invalid pattern opens a modal error dialog that names the
			// pattern.
			Gui.click(apply);
			assertTrue(Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION).toString().contains("(bat"));
		} finally {
			Gui.onEdt(() -> marker.setText(""));
		}
	}

	@Test
	void showsTheReviewsOfATag() throws Exception {
		tag("g13_show", 2, 5);
		selectTag("g13_show");
		// Show Reviews replaces the list with the tag's reviews and updates the count in the
		// border title; a Shift double-click on the tag row does the same.
		await(() -> side("Show Reviews").doClick());
		assertEquals(Arrays.asList(2, 5), ids());
		assertEquals("review list: 2 reviews", title());
		load(false);
		selectTag("g13_show");
		click(tags, tags.getCellRect(row("g13_show"), 1, true), MouseEvent.BUTTON1, 2, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(Arrays.asList(2, 5), ids());
		// The full list is loaded again, so later tests see all reviews.
		load(false);
	}

	@Test
	void exportsTheReviewsOfATag(@TempDir Path dir) throws Exception {
		tag("g14_exp", 3, 4);
		selectTag("g14_exp");
		File file = dir.resolve("tag.xlsx").toFile();
		Gui.click(side("<html>Export Reviews<br/>with selected Tag</html>"));
		// The suggested file name contains the tag's name.
		assertEquals("tag_reviews_g14_exp.xlsx", save(file));
		assertEquals("Reviews exported to 'tag.xlsx'.", Gui.answer("Reviews exported", JOptionPane.OK_OPTION));
		List<List<String>> rows = sheet(file, 0);
		// With sheet(), row 0 is the sheet name "Tag - g14_exp", row 1 the header and rows 2 and 3
		// reviews 3 and 4, which gives 4 entries.
		assertEquals(Arrays.asList("Tag - g14_exp"), rows.get(0));
		assertEquals(Arrays.asList("ID", "title", "date", "content", "source", "URL"), rows.get(1));
		assertEquals(Arrays.asList("3.0", db.getReviewByID(3).getTitle()), rows.get(2).subList(0, 2));
		assertEquals(4, rows.size());
	}

	@Test
	void exportsTheSelectedReviews(@TempDir Path dir) throws Exception {
		load(false);
		Gui.onEdt(() -> reviews.setRowSelectionInterval(0, 1));
		File file = dir.resolve("selected.xlsx").toFile();
		Gui.click(Gui.button(tool.getMainPanel(), "Export Selected Reviews"));
		assertEquals("reviews_selected.xlsx", save(file));
		assertEquals("Selected reviews exported to 'selected.xlsx'.", Gui.answer("Reviews exported", JOptionPane.OK_OPTION));
		List<List<String>> rows = sheet(file, 0);
		assertEquals(Arrays.asList("Selected Reviews"), rows.get(0));
		// Numeric cells read as "1.0" and "2.0"; the two selected rows follow the sheet name and
		// the header.
		assertEquals(Arrays.asList("1.0", "2.0"), Arrays.asList(rows.get(2).get(0), rows.get(3).get(0)));
		assertEquals(4, rows.size());
	}

	@Test
	void exportsTheTagListWithoutIds(@TempDir Path dir) throws Exception {
		tag("g16_listed");
		File file = dir.resolve("list.xlsx").toFile();
		Gui.click(side("Export Tag list"));
		assertEquals("export_tag_list_" + TestProject.NAME + ".xlsx", save(file));
		assertEquals("Report exported to 'list.xlsx'.", Gui.answer("Report exported", JOptionPane.OK_OPTION));
		List<List<String>> rows = sheet(file, 0);
		// The header starts with an empty cell, and there is one row per tag shown plus the sheet
		// name and the header, so the list export covers every tag row currently shown.
		assertEquals(Arrays.asList("", "name", "key", "count"), rows.get(1));
		assertEquals(tags.getRowCount() + 2, rows.size());
		assertTrue(rows.subList(2, rows.size()).stream().anyMatch(r -> r.get(1).equals("g16_listed")));
	}

	@Test
	void exportsTheTagOverlapping(@TempDir Path dir) throws Exception {
		tag("g17_x", 14, 15);
		tag("g17_y", 15, 16);
		Gui.onEdt(() -> side("Tag Overlapping").doClick());
		Dialog d = Gui.dialog("Tag Overlapping Analysis");
		Gui.click(Gui.button(d, "Export Tag Overlapping"));
		// Exporting before each axis has a tag only shows a warning.
		assertEquals("Please selected at least one tag for every axis.", Gui.answer("Not enough tags selected", JOptionPane.OK_OPTION));

		JTextField filter = Gui.find(d, JTextField.class, f -> true);
		Gui.onEdt(() -> filter.setText("g17_("));
		// Posted with invokeLater rather than run through onEdt, because Enter with an invalid
		// pattern opens a modal error dialog that would keep onEdt from returning.
		SwingUtilities.invokeLater(() -> filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION);
		Gui.onEdt(() -> filter.setText("g17_.*"));
		key(filter, KeyEvent.VK_ENTER);
		JXTable available = Gui.find(d, JXTable.class, t -> true);
		assertEquals(2, available.getRowCount());
		List<AbstractButton> add = new ArrayList<>();
		// The same always-false predicate trick collects both ">>" buttons: the first adds the
		// selected tag to axis 0, the second to axis 1.
		Gui.find(d, AbstractButton.class, b -> ">>".equals(b.getText()) && !add.add(b));
		for (int axis = 0; axis < 2; axis++) {
			String name = axis == 0 ? "g17_x" : "g17_y";
			int a = axis;
			Gui.onEdt(() -> {
				for (int r = 0; r < available.getRowCount(); r++) {
					if (available.getValueAt(r, available.convertColumnIndexToView(ReviewTagTableModel.IDX_NAME)).equals(name)) {
						available.setRowSelectionInterval(r, r);
					}
				}
				add.get(a).doClick();
			});
		}
		File file = dir.resolve("overlap.xlsx").toFile();
		Gui.click(Gui.button(d, "Export Tag Overlapping"));
		assertEquals("tag_overlapping.xlsx", save(file));
		Gui.answer("Tag Overlappings exported", JOptionPane.OK_OPTION);
		until(() -> !d.isShowing());
		// Sheet 0 is a matrix with one axis in the header row and the other in the first column;
		// the 1.0 counts review 15, the only review carrying both tags.
		assertEquals(Arrays.asList(Arrays.asList("Tag Overlapping"), Arrays.asList("", "g17_x"), Arrays.asList("g17_y", "1.0")), sheet(file, 0));
		// Sheet 1 lists each review that has both tags, with its ID, title and the two tag names.
		assertEquals(Arrays.asList("15.0", db.getReviewByID(15).getTitle(), "g17_x", "g17_y"), sheet(file, 1).get(2));
	}

	@Test
	@SuppressWarnings("unchecked")
	void addsRemovesAndOffersToExportInterraterReliabilityScores() throws Exception {
		// The tag names split at underscores into a topic ("irr") and coder names; each "_not" tag
		// marks the reviews a coder judged negative.
		tag("irr_alice", 1, 2);
		tag("irr_alice_not", 3, 4);
		tag("irr_bob", 1, 3);
		tag("irr_bob_not", 2, 4);
		Gui.onEdt(() -> side("Interrater Reliability").doClick());
		Dialog d = Gui.dialog("Interrater Reliability");
		JFXPanel panel = Gui.find(d, JFXPanel.class, p -> true);
		until(() -> panel.getScene() != null);
		Parent root = panel.getScene().getRoot();
		// The FX lookups run through Fx.call on the FX thread. Combo 0 holds the dataset, 1 and 2
		// coder one's tag and "_not" tag, and 3 and 4 coder two's; the buttons are add, remove and
		// export, in that order.
		List<ComboBox<Object>> combos = Fx.call(() -> root.lookupAll(".combo-box").stream().map(n -> (ComboBox<Object>) n).collect(Collectors.toList()));
		List<Button> buttons = Fx.call(() -> root.lookupAll(".button").stream().filter(n -> n instanceof Button).map(n -> (Button) n).collect(Collectors.toList()));
		TableView<InterraterReliabilityScore> table = Fx.call(() -> (TableView<InterraterReliabilityScore>) root.lookup(".table-view"));
		Button add = buttons.get(0), remove = buttons.get(1), export = buttons.get(2);
		try {
			assertEquals("coding", Fx.call(() -> combos.get(0).getValue().toString()));
			assertTrue(Fx.call(() -> add.isDisabled() && export.isDisabled()));
			Fx.call(() -> pick(combos.get(1), "irr_alice") && pick(combos.get(3), "irr_bob"));
			assertTrue(Fx.call(() -> !add.isDisabled()));
			// After the first add, the test picks all four combos again before adding the second
			// score.
			Fx.call(() -> {
				add.fire();
				return pick(combos.get(2), "irr_alice_not") && pick(combos.get(4), "irr_bob_not") && pick(combos.get(1), "irr_alice") && pick(combos.get(3), "irr_bob");
			});
			Fx.call(() -> {
				add.fire();
				return null;
			});
			List<InterraterReliabilityScore> scores = Fx.call(() -> new ArrayList<>(table.getItems()));
			assertEquals(2, scores.size());
			InterraterReliabilityScore plain = scores.get(0), corrected = scores.get(1);
			assertEquals(Arrays.asList("irr", "alice", "bob"), Arrays.asList(plain.getTopic(), plain.getCoderOne(), plain.getCoderTwo()));
			assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(plain.getPositiveCoderOne(), plain.getPositiveCoderTwo(), plain.getPositiveBothCoder()));
			// Over the 36 reviews: both coders say yes on 1 review and no on 33, so p_o = 34/36.
			// Chance agreement is p_e = (2·2 + 34·34)/36² = 1160/1296, and kappa = (1224 −
			// 1160)/(1296 − 1160) = 64/136 = 8/17.
			assertEquals(8 / 17.0, plain.getCohensKappa(), 1e-9);
			// With "_not" tags only reviews 1 to 4 count: the coders agree on 1 and 4, so p_o =
			// 0.5, and p_e = 0.5·0.5 + 0.5·0.5 = 0.5, which gives kappa 0.
			assertEquals(0.0, corrected.getCohensKappa(), 1e-9);
			// After adding, add is disabled until new tags are picked, remove is disabled while no
			// row is selected, and export is enabled once a score exists.
			assertTrue(Fx.call(() -> add.isDisabled() && remove.isDisabled() && !export.isDisabled()));

			Fx.call(() -> {
				table.getSelectionModel().select(0);
				remove.fire();
				return null;
			});
			assertEquals(0.0, Fx.call(() -> table.getItems().get(0).getCohensKappa()), 1e-9);
			Fx.call(() -> {
				table.getSelectionModel().select(0);
				remove.fire();
				return null;
			});
			// Removing the last score disables export again.
			assertTrue(Fx.call(() -> table.getItems().isEmpty() && export.isDisabled()));
		} finally {
			Gui.onEdt(d::dispose);
		}
	}

	/**
	 * Returns true so that it can be chained with && inside an Fx.call; it throws when no item's
	 * text equals the name.
	 */
	static boolean pick(ComboBox<Object> combo, String name) {
		combo.setValue(combo.getItems().stream().filter(t -> t.toString().equals(name)).findFirst().get());
		return true;
	}

	@Test
	void opensTheHelpWindows() throws Exception {
		// Each help button is the text-less button next to an Apply button: one for the tag filter
		// and one for the review marker.
		AbstractButton[] info = {
			Gui.find(side("Apply").getParent(), JButton.class, b -> b.getText().isEmpty()),
			Gui.find(Gui.button(tool.getMainPanel(), "Apply").getParent(), JButton.class, b -> b.getText().isEmpty()) };
		String[] titles = { "Tag Filter Help", "Article Marker Help" };
		for (int i = 0; i < 2; i++) {
			Gui.onEdt(info[i]::doClick);
			String help = titles[i];
			Frame f = Arrays.stream(Frame.getFrames()).filter(w -> w.isShowing() && help.equals(w.getTitle())).findFirst().get();
			assertEquals(400, f.getWidth());
			assertTrue(Gui.find(f, JTextPane.class, p -> true).getText().contains("regular expression"));
			Gui.onEdt(f::dispose);
		}
	}

	@Test
	void flagsReviewsAsUgcOrOnTopicInMemoryOnly() throws Exception {
		load(false);
		// The flag columns are hidden by default and are made visible before editing.
		assertFalse(reviews.getColumnExt("is UGC").isVisible());
		Gui.onEdt(() -> {
			reviews.getColumnExt("is UGC").setVisible(true);
			reviews.getColumnExt("is ontopic").setVisible(true);
			reviews.setValueAt(false, 0, reviews.convertColumnIndexToView(ReviewHeaderTableModel.IDX_IS_UGC));
			reviews.setValueAt(false, 0, reviews.convertColumnIndexToView(ReviewHeaderTableModel.IDX_IS_ONTOPIC));
		});
		ReviewHeader first = reviewModel.getData(0);
		// Edits change the flags only in the table model; the database still reports the review as
		// UGC, and reloading restores true.
		assertEquals(Arrays.asList(false, false), Arrays.asList(first.isUgc(), first.isOntopic()));
		assertTrue(db.getReviewByID(first.getId()).isUgc());
		load(false);
		assertEquals(true, reviewModel.getData(0).isUgc());
	}
}
