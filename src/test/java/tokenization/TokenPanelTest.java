/*
 * Exercises the Statements window of the tokenization package on a project of its own. The project
 * is built from sample review and lexicon files when the class starts and dropped when it ends, so
 * changes to sentiments, tokens and reviews never reach the shared test project. Each test opens
 * the window on a node and keeps the tab it works in in a field; the driver table, statement
 * table, review text, labels and buttons are looked up inside that tab when needed. Results are
 * checked on screen (rows, counts, text backgrounds, the status line) and in the project's SQL
 * tables through an admin connection. Tests that use the editing buttons first set the client flag
 * to false.
 */
package tokenization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Gui;

import datasets.review.ReviewCompleteDataset;

import general.Environment;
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
import java.net.URL;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.AnalysisBackend;
import standin.ExportServer;

import tables.JXDriverTable;
import tables.JXTokenTable;

/** The jobs of the "Statements" window, opened as the Network Map opens it, on a project of its own. */
class TokenPanelTest {
	/**
	 * The process ID in the name keeps runs of this test in different processes from colliding on
	 * one server.
	 */
	static final String PROJECT = "inmap_test_stmts_" + ProcessHandle.current().pid();
	static GenData db;
	/** the tab of the window the test works in */
	JPanel tab;

	@BeforeAll
	static void project() throws Exception {
		TestProject.connect();
		AnalysisBackend.createProject(PROJECT, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		// A connection of this class's own to the new project, logged in with the test project's
		// credentials; the shared connection is not redirected.
		db = new GenData();
		db.setLogin(TestProject.USER, TestProject.KEY);
		db.connect(PROJECT, false);
	}

	@AfterAll
	static void drop() throws Exception {
		AnalysisBackend.dropProject(PROJECT);
	}

	@BeforeEach
	void clientMode() {
		// Each test starts in client mode; tests that need the editing buttons switch it off
		// themselves.
		Environment.isClient = true;
	}

	@AfterEach
	void closeWindow() throws Exception {
		// The flag is reset, the window's tabs are removed and the window is disposed; window()
		// only returns displayable frames, so a later lookup will not find the disposed one.
		Environment.isClient = true;
		Gui.onEdt(() -> {
			Gui.find(window(), JTabbedPane.class, t -> true).removeAll();
			window().dispose();
		});
	}

	/** Selects the first statement holding a sentence with this text and shows its review. */
	void selectStatement(String sentence) throws Exception {
		// Row indices come from the model's order of sentences; the assertion message lists every
		// sentence shown.
		int row = sentences().indexOf(sentence);
		assertTrue(row >= 0, sentence + " not in " + sentences());
		selectStatement(row);
	}

	/** Presses a button of the tab (later, so that a dialog it opens does not block). */
	void press(String button) {
		Gui.click(Gui.button(tab, button));
	}

	void pressNow(String button) throws Exception {
		// Waits until the button's handler has run on the event thread; use this only where no
		// modal dialog opens.
		Gui.onEdt(() -> Gui.button(tab, button).doClick());
	}

	static List<List<Object>> rows(String sql) throws Exception {
		// Opens an admin connection, switches its catalog to the project and reads every column
		// with getObject, so COUNT(*) results are compared against Long values such as 1L.
		List<List<Object>> result = new ArrayList<>();
		try (Connection c = AnalysisBackend.connectAdmin(); Statement st = c.createStatement()) {
			c.setCatalog(PROJECT);
			try (ResultSet rs = st.executeQuery(sql)) {
				while (rs.next()) {
					List<Object> row = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.add(rs.getObject(i));
					}
					result.add(row);
				}
			}
		}
		return result;
	}

	static Frame window() {
		// The first displayable frame titled "Statements", or null when none is open.
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && "Statements".equals(((Frame) w).getTitle()) && w.isDisplayable()) {
				return (Frame) w;
			}
		}
		return null;
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = AnalysisBackend.connectAdmin(); Statement st = c.createStatement()) {
			c.setCatalog(PROJECT);
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** Opens the window on a node as the Network Map's "Statements" mode does; the new tab becomes the test's tab. */
	JPanel open(String name, String type) throws Exception {
		// Built on the event thread; the window selects the new tab, which becomes the test's tab.
		Gui.onEdt(() -> new TokenPanel(db, db.getActiveSchema(), new ReviewCompleteDataset(db).getJsonDataset()).showConceptDriver(name, type, 1, true, false));
		return tab = selectedTab();
	}

	static JTabbedPane tabs() {
		return Gui.find(window(), JTabbedPane.class, t -> true);
	}

	static JPanel selectedTab() throws Exception {
		// Lets queued events run first, so the tab added by the last action is the one selected.
		Gui.idle();
		return (JPanel) tabs().getSelectedComponent();
	}

	/** Makes the tab with this title the test's tab. */
	JPanel tab(String title) throws Exception {
		// Fails with the title when no tab has it.
		Gui.idle();
		int i = tabs().indexOfTab(title);
		assertTrue(i >= 0, title);
		return tab = (JPanel) tabs().getComponentAt(i);
	}

	JXTable drivers() {
		return Gui.find(tab, JXDriverTable.class, t -> true);
	}

	JXTable statements() {
		return Gui.find(tab, JXTokenTable.class, t -> true);
	}

	JTextPane review() {
		// Only the scrollable review text sits directly in a viewport, which separates it from the
		// other text panes of the tab.
		return Gui.find(tab, JTextPane.class, t -> t.getParent() instanceof JViewport);
	}

	JTextArea status() {
		// The status line is the text area with one row; the token info area has rows set to 0.
		return Gui.find(tab, JTextArea.class, t -> t.getRows() == 1);
	}

	List<String> driverRows() {
		// Each row becomes "name type count" from columns 0 to 2; an empty name prints as "null".
		List<String> rows = new ArrayList<>();
		JXTable t = drivers();
		for (int r = 0; r < t.getRowCount(); r++) {
			rows.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1) + " " + t.getValueAt(r, 2));
		}
		return rows;
	}

	int driverRow(String name, String type) {
		JXTable t = drivers();
		for (int r = 0; r < t.getRowCount(); r++) {
			if (name.equals(t.getValueAt(r, 0)) && type.equals(t.getValueAt(r, 1))) {
				return r;
			}
		}
		// Fails with the list of all driver rows, so the message shows what was there instead.
		throw new AssertionError(name + " " + type + " not in " + driverRows());
	}

	/** Clicks a driver table row; returns the "Sentences: N" count. */
	int selectDriver(String name, String type) throws Exception {
		int row = driverRow(name, type);
		Gui.onEdt(() -> drivers().setRowSelectionInterval(row, row));
		// All non-digits are removed from the label text, so "Sentences: 14" gives 14; any other
		// digits in the label would run into the number.
		String label = Gui.find(tab, JLabel.class, l -> l.getText().contains("Sentences:")).getText();
		return Integer.parseInt(label.replaceAll("\\D", ""));
	}

	/** The sentences of the statement table, as its model holds them. */
	List<String> sentences() {
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < statements().getRowCount(); r++) {
			// Column 3 of the model holds the statement's Token, whose sentence text is read here.
			rows.add(((Token) statements().getModel().getValueAt(r, 3)).getSentence(null));
		}
		return rows;
	}

	void selectStatement(int row) throws Exception {
		Gui.onEdt(() -> statements().setRowSelectionInterval(row, row));
	}

	JTextArea tokenInfo() {
		return Gui.find(tab, JTextArea.class, t -> t.getRows() == 0);
	}

	/** The offset of a word in the text of the review (after its head lines). */
	int offset(String word) throws Exception {
		// Finds the first blank line after "url: " and then the word after it, so "battery" in the
		// title line "Great battery, ..." is skipped in favour of the review body.
		String text = review().getDocument().getText(0, review().getDocument().getLength());
		return text.indexOf(word, text.indexOf("\n\n", text.indexOf("url: ")));
	}

	/** The background of the review text at the offset. */
	Color background(int offset) {
		return StyleConstants.getBackground(((StyledDocument) review().getDocument()).getCharacterElement(offset).getAttributes());
	}

	/** Clicks a word of the review text (with Ctrl for a selection of several words). */
	void clickWord(String word, boolean ctrl) throws Exception {
		click(offset(word), ctrl ? InputEvent.CTRL_DOWN_MASK : 0, MouseEvent.BUTTON1);
	}

	/** Clicks the review text at the offset (the modifiers as a click event has them: the button is up again). */
	void click(int offset, int modifiers, int button) throws Exception {
		JTextPane pane = review();
		boolean[] shown = { false };
		// Waits up to 100 × 20 ms until the text is laid out at the offset, since modelToView2D
		// gives null before that.
		for (int i = 0; i < 100 && !shown[0]; i++) {
			Gui.onEdt(() -> {
				try {
					shown[0] = pane.modelToView2D(offset) != null;
				} catch (BadLocationException e) {
					throw new RuntimeException(e);
				}
			});
			Thread.sleep(shown[0] ? 0 : 20);
		}
		Gui.onEdt(() -> {
			try {
				// The click goes 1 pixel right of the left edge of the character after the offset,
				// at mid-height of its line, so it lands inside the word rather than on its
				// boundary.
				int pos = offset + 1;
				Rectangle r = pane.modelToView2D(pos).getBounds();
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, r.x + 1, r.y + r.height / 2, 1, false,
						button));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A button of the pager by its icon. */
	JButton pageButton(String icon) {
		// Pager buttons have no text, so they are told apart by the file name at the end of their
		// icon description.
		return Gui.find(tab, JButton.class, b -> b.getIcon() instanceof ImageIcon && ((ImageIcon) b.getIcon()).getDescription().endsWith(icon + ".png"));
	}

	@Test
	void opensAConceptWithItsDriversAndTheirStatements() throws Exception {
		open("battery", "PRO");
		List<String> rows = driverRows();
		// The concept comes first with its three sentiment rows, followed by its drivers;
		// selecting a row shows its sentence count.
		assertEquals(List.of("battery PRO 12", "battery CONTRA 6", "battery NEUTRAL 1"), rows.subList(0, 3));
		assertTrue(rows.contains("long (neg.) CONTRA 1") && rows.contains("excellent PRO 3"), rows.toString());
		assertEquals(14, selectDriver("battery", "PRO"));
		assertEquals(3, selectDriver("excellent", "PRO"));
		assertEquals(List.of("The battery is excellent.", "The price is cheap and the battery is excellent.", "Excellent battery and fast charging."),
				sentences());
		// Row 0 holds the token of the driver "excellent", and that token's relation target is
		// "battery".
		Token t = (Token) statements().getModel().getValueAt(0, 3);
		assertEquals("excellent", t.getBaseform());
		assertEquals("battery", t.getRelationTarget().getBaseform());
	}

	@Test
	void opensAClusterWithItsConceptsAndDrivers() throws Exception {
		// A cluster node and two concept components are inserted with SQL; the window then lists
		// the cluster first, its concepts next and their drivers after them.
		sql("INSERT INTO node (name, type) VALUES ('hardware', 'CLUSTER')",
				"INSERT INTO cluster_component (cluster_id, kind, concept_name, type) SELECT id, 'CONCEPT', 'speaker', 'CONTRA' FROM node WHERE name = 'hardware'",
				"INSERT INTO cluster_component (cluster_id, kind, concept_name, type) SELECT id, 'CONCEPT', 'charger', 'CONTRA' FROM node WHERE name = 'hardware'");
		open("hardware", "CLUSTER");
		List<String> rows = driverRows();
		assertEquals(List.of("hardware CLUSTER 5", "charger CONTRA 3", "speaker CONTRA 3"), rows.subList(0, 3));
		assertTrue(rows.contains("slow CONTRA 2") && rows.contains("weak CONTRA 2"), rows.toString());
		assertEquals(7, selectDriver("hardware", "CLUSTER"));
		assertEquals(4, selectDriver("speaker", "CONTRA"));
		assertEquals(2, selectDriver("slow", "CONTRA"));
		assertEquals(List.of("The charger is slow.", "The charger is slow."), sentences().subList(0, 2));
	}

	@Test
	void pagesThroughTheStatements() throws Exception {
		open("screen", "PRO");
		int all = selectDriver("screen", "PRO");
		JLabel pages = Gui.find(tab, JLabel.class, l -> l.getText().startsWith("of "));
		assertEquals("of 1", pages.getText());
		Gui.click(Gui.find(tab, JButton.class, b -> "edit page size".equals(b.getToolTipText())));
		Dialog input = Gui.dialog("Input");
		Gui.onEdt(() -> {
			Gui.find(input, JTextField.class, f -> true).setText("5");
			Gui.button(input, "OK").doClick();
		});
		Gui.idle();
		// The page count is the sentence count divided by 5, rounded up: 14 sentences give (14 +
		// 4) / 5 = 3 pages.
		assertEquals("of " + ((all + 4) / 5), pages.getText());
		List<String> first = sentences();
		// The page number field is the one with a preferred width of 50.
		JTextField page = Gui.find(tab, JTextField.class, f -> f.getPreferredSize().width == 50);
		assertEquals("1", page.getText());
		Gui.onEdt(() -> pageButton("icon_forward").doClick());
		assertEquals("2", page.getText());
		assertFalse(first.equals(sentences()));
		Gui.onEdt(() -> {
			page.setText("3");
			// Enter in the page field jumps to page 3, which exists only when there are more than
			// 10 sentences.
			page.dispatchEvent(new KeyEvent(page, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals("3", page.getText());
	}

	@Test
	void showsTheReviewOfAStatementAndOpensItsUrl() throws Exception {
		open("camera", "CONTRA");
		selectDriver("camera", "CONTRA");
		selectStatement("The camera is poor in low light.");
		String text = review().getDocument().getText(0, review().getDocument().getLength());
		// The review text opens with head lines (title, date, ..., url), followed by a blank line
		// and the body.
		assertTrue(text.startsWith("TITLE: Great battery, poor camera\ndate: 2023-01-14"), text);
		assertTrue(text.contains("url: https://www.reviewhub.com/nova-x5/review-1001\n\nThe battery is great"), text);
		// Offset 7 into "camera is poor" is the "i" of "is", which is shown gray.
		assertEquals(TokenPanelStyles.colorGray, background(offset("camera is poor") + 7));
		assertEquals(TokenPanelStyles.colorLightGreen, background(offset("The battery")));
		assertEquals(TokenPanelStyles.colorRed, background(offset("poor in")));
		List<URL> opened = new ArrayList<>();
		// Clicking the link fires the pane's hyperlink listeners with the review's URL.
		review().addHyperlinkListener(e -> opened.add(e.getURL()));
		click(text.indexOf("https://"), 0, MouseEvent.BUTTON1);
		assertEquals("https://www.reviewhub.com/nova-x5/review-1001", opened.get(0).toString());
	}

	/** Opens a concept, shows the review of the statement with this sentence and clicks the words (the later ones with Ctrl). */
	void openReview(String concept, String type, String sentence, String... words) throws Exception {
		open(concept, type);
		selectDriver(concept, type);
		selectStatement(sentence);
		for (int i = 0; i < words.length; i++) {
			clickWord(words[i], i > 0);
		}
	}

	@Test
	void showsTokenInfoAndSelectsWordsWithCtrl() throws Exception {
		// Client mode is off here, which the token info and editing actions in these tests need.
		Environment.isClient = false;
		openReview("battery", "PRO", "The battery is great and lasts two days.", "great");
		String info = tokenInfo().getText();
		assertTrue(info.startsWith("token: great\nlemma: great\npos-tag: ADJD\nsentiments: PRO\ndirect sentiment: PRO\n#targets: 1\n1. target: battery\ntokenID: "),
				info);
		clickWord("battery", false);
		// Clicking a target word lists its drivers with their source; the clicked word turns blue.
		assertTrue(tokenInfo().getText().contains("sentiments: PRO\n1. driver: great (PRO) [UniGram Auto]"), tokenInfo().getText());
		assertEquals(TokenPanelStyles.colorBlue, background(offset("battery")));
		// A Ctrl-click adds a word to the selection; Ctrl-clicking a selected word removes it, and
		// the word gets its normal colour back.
		clickWord("great", true);
		assertEquals(TokenPanelStyles.colorBlue, background(offset("great")));
		assertEquals(TokenPanelStyles.colorBlue, background(offset("battery")));
		clickWord("battery", true);
		assertEquals(TokenPanelStyles.colorGreen, background(offset("battery")));
	}

	@Test
	void filtersTheHighlightingBySourceAndType() throws Exception {
		openReview("camera", "CONTRA", "The camera is poor in low light.");
		int poor = offset("poor"), great = offset("great");
		assertEquals(TokenPanelStyles.colorGreen, background(great));
		click(poor, 0, MouseEvent.BUTTON3);
		// The right click opens a popup in the window's layered pane. Component 1 may be a submenu
		// of sentiment types, and component 0 is a submenu of sources.
		JPopupMenu menu = Gui.find(Gui.find(window(), JLayeredPane.class, l -> true), JPopupMenu.class, m -> m.isShowing());
		Gui.onEdt(() -> {
			Gui.find(menu.getComponent(1) instanceof JMenu ? ((JMenu) menu.getComponent(1)).getPopupMenu() : menu, JCheckBoxMenuItem.class,
					i -> i.getText().equals("CONTRA")).doClick();
			menu.setVisible(false);
		});
		// With CONTRA unticked, "poor" loses its red and shows gray; "great" keeps its green.
		assertEquals(TokenPanelStyles.colorGray, background(poor));
		assertEquals(TokenPanelStyles.colorGreen, background(great));
		Gui.onEdt(() -> Gui.find(((JMenu) menu.getComponent(0)).getPopupMenu(), JCheckBoxMenuItem.class, i -> i.getText().equals("UniGram Auto")).doClick());
		// Unticking the "UniGram Auto" source turns "great" light green instead of green.
		assertEquals(TokenPanelStyles.colorLightGreen, background(great));
	}

	@Test
	void searchesStatementsWithABooleanQuery() throws Exception {
		open("battery", "PRO");
		JTextField search = Gui.find(tab, JTextField.class, f -> f.getParent().getParent() instanceof JPanel && f.isEditable() && f.getPreferredSize().width != 50);
		Gui.onEdt(() -> search.setText("battery screen"));
		press("Search");
		// Two words without an operator fail to parse: "battery " is 8 characters long, so the
		// error points to column 8, where "screen" starts.
		assertTrue(Gui.answer("Parser error", 0).toString().startsWith("Error during parsing of the search string: \nline 1:8 unexpected input 'screen'"));
		Gui.onEdt(() -> search.setText("(battery OR screen) AND NOT price"));
		pressNow("Search");
		tab("Search Results");
		// The expected count matches each word as a substring of content, pro text and contra text
		// joined by spaces.
		String text = "CONCAT_WS(' ', content, pro_text, contra_text)";
		int expected = ((Number) rows("SELECT COUNT(*) FROM review WHERE (" + text + " LIKE '%battery%' OR " + text + " LIKE '%screen%') AND " + text
				+ " NOT LIKE '%price%'").get(0).get(0)).intValue();
		assertEquals(expected, statements().getRowCount());
		selectStatement("Decent camera, average battery.");
		// Search words are highlighted in their own colour; other words keep their sentiment
		// colour.
		assertEquals(TokenPanelStyles.colorSearchWord, background(offset("battery")));
		assertEquals(TokenPanelStyles.colorGreen, background(offset("camera")));
	}

	@Test
	void findsTheConceptOfTheSelectedWord() throws Exception {
		openReview("camera", "CONTRA", "The camera is poor in low light.");
		pressNow("Find Concepts");
		// With no word selected, Find Concepts opens no new tab.
		assertEquals(1, tabs().getTabCount());
		clickWord("battery", false);
		pressNow("Find Concepts");
		tab("battery");
		assertEquals("battery PRO 12", driverRows().get(0));
	}

	/** Types a word into the query field of the Inspect tab (non-client) and presses a button. */
	void inspect(String word, String button) throws Exception {
		Gui.onEdt(() -> {
			// The query field is the text field in the same container as the button.
			AbstractButton b = Gui.button(tab, button);
			Gui.find(b.getParent(), JTextField.class, f -> true).setText(word);
			b.doClick();
		});
	}

	@Test
	void findOccurrencesAndDetectedTokens() throws Exception {
		Environment.isClient = false;
		JPanel first = open("camera", "CONTRA");
		inspect("charger", "Find Occurences");
		assertEquals(4, tab("charger").getComponentCount() > 0 ? statements().getRowCount() : -1);
		tab = first;
		// The labels differ: "Find Occurences" opens a tab named after the word, the aggregate
		// search a tab "ALL <word>", and the token searches tabs "detected <word>" and "undetected
		// <word>".
		inspect("charger", "Find Occurrences (incl. Aggregates)");
		tab("ALL charger");
		assertEquals(4, statements().getRowCount());
		tab = first;
		inspect("high", "Detected Tokens");
		tab("detected high");
		assertEquals(0, statements().getRowCount());
		tab = first;
		inspect("high", "Undetected Tokens");
		tab("undetected high");
		assertEquals(List.of("The price is too high for this quality.", "The price is high but fair."), sentences());
	}

	/** Presses an export button, saves to the file and returns the message of the dialog that follows. */
	Object export(String button, File file) throws Exception {
		// Pressed later, because the save dialog that follows is modal.
		press(button);
		JFileChooser chooser = Gui.find(Gui.dialog("Save"), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return Gui.answer("Export was successful", 0);
	}

	@Test
	void exportStatementsAndDrivers(@TempDir Path dir) throws Exception {
		// The export goes through this server; once it is stopped, the next export reports
		// failure.
		HttpServer server = ExportServer.start(0);
		Settings.get().put("export", "port", String.valueOf(server.getAddress().getPort()));
		open("battery", "PRO");
		selectDriver("excellent", "PRO");
		File file = dir.resolve("s.xlsx").toFile();
		assertEquals("Export was successful.\nTable data stored to\n" + file, export("Export Sentences", file));
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet sheet = wb.getSheet("sentences");
			assertEquals("sentence", sheet.getRow(0).getCell(3).getStringCellValue());
			// getLastRowNum is zero-based, so 3 means one header row and three sentence rows.
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("The battery is excellent.", sheet.getRow(1).getCell(3).getStringCellValue());
			assertEquals("battery", sheet.getRow(1).getCell(6).getStringCellValue());
			assertEquals("excellent", sheet.getRow(1).getCell(7).getStringCellValue());
		}
		export("Export Emotion Driver List", file);
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet sheet = wb.getSheet("driver");
			// The driver sheet has a header row plus one row per driver in the table.
			assertEquals(drivers().getRowCount(), sheet.getLastRowNum());
			assertEquals("excellent", sheet.getRow(5).getCell(0).getStringCellValue());
			assertEquals(3, sheet.getRow(5).getCell(2).getNumericCellValue());
		}
		server.stop(0);
		press("Export Sentences");
		JFileChooser chooser = Gui.find(Gui.dialog("Save"), JFileChooser.class, c -> true);
		Gui.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		assertEquals("Sentences export was not successful !!!", Gui.answer("Export was not successful", 0));
	}

	static Object value(String sql) throws Exception {
		List<List<Object>> rows = rows(sql);
		// The first column of the first row, or null when the query returns nothing.
		return rows.isEmpty() ? null : rows.get(0).get(0);
	}

	/** Shows the review of another statement and then that of the statement again (the next load of its analysis). */
	void reload(String sentence) throws Exception {
		Gui.onEdt(() -> statements().clearSelection());
		selectStatement(sentence);
	}

	@Test
	void setsAGlobalWordSentimentAndAsksBeforeOverwriting() throws Exception {
		Environment.isClient = false;
		openReview("camera", "CONTRA", "The camera is poor in low light.");
		press("Global CONTRA");
		// Without a selected word, only a warning is shown.
		assertEquals("Please select a word !", Gui.answer("No word selected", 0));
		clickWord("bright", false);
		pressNow("Global CONTRA");
		assertTrue(status().getText().endsWith(": Set sentiment of 'bright' to NEGATIVE"), status().getText());
		// The word's user sentiment is stored as -1.0 for CONTRA.
		assertEquals(-1.0, value("SELECT sentiment FROM sentiment_unigram_user WHERE lemma = 'bright' AND lang_id = 1"));
		press("Global PRO");
		// A second setting for the same lemma asks first; answering No keeps -1.0.
		assertTrue(Gui.answer("Overwrite sentiment", JOptionPane.NO_OPTION).toString().contains("old sentiment = -1.0\nnew sentiment = 1.0"));
		Gui.idle();
		assertEquals(-1.0, value("SELECT sentiment FROM sentiment_unigram_user WHERE lemma = 'bright'"));
		reload("The camera is poor in low light.");
		assertEquals(TokenPanelStyles.colorRed, background(offset("bright")));
		clickWord("bright", false);
		// After the reload, the user entry decides the shown sentiment, while "direct sentiment"
		// still reports PRO.
		assertTrue(tokenInfo().getText().contains("sentiments: CONTRA\ndirect sentiment: PRO\n"), tokenInfo().getText());
	}

	@Test
	void setsAGlobalPairSentiment() throws Exception {
		Environment.isClient = false;
		openReview("battery", "PRO", "Excellent battery and fast charging.", "Excellent");
		press("Global Pair CONTRA");
		// One word is not enough for a pair; a Ctrl-click on "battery" makes the second word.
		assertEquals("Please select at least 2 words !", Gui.answer("No word selected", 0));
		clickWord("battery", true);
		pressNow("Global Pair CONTRA");
		assertTrue(status().getText().endsWith(": Set sentiment of 'excellent, battery' to NEGATIVE"), status().getText());
		assertEquals(-1.0, value("SELECT sentiment FROM sentiment_bigram_user WHERE lemma1 = 'excellent' AND lemma2 = 'battery' AND lang_id = 1"));
		reload("Excellent battery and fast charging.");
		clickWord("battery", false);
		// The pair then appears as a driver whose source is "BiGram User".
		assertTrue(tokenInfo().getText().contains("1. driver: excellent (CONTRA) [BiGram User]"), tokenInfo().getText());
	}

	@Test
	void ignoresAWordAndAPair() throws Exception {
		Environment.isClient = false;
		openReview("support", "PRO", "Support was helpful.", "good", "camera");
		press("Global Pair IGNORE");
		// The two clicked words form the pair named in the confirmation.
		assertEquals("Do you really want to ignore the sentiment token pair ('good', 'camera') ?", Gui.answer("Ignore token", JOptionPane.YES_OPTION));
		Gui.idle();
		assertEquals(1L, value("SELECT COUNT(*) FROM sentiment_bigram_ignored WHERE lemma1 = 'good' AND lemma2 = 'camera' AND lang_id = 1"));
		clickWord("helpful", false);
		press("Global IGNORE");
		Gui.answer("Ignore token", JOptionPane.YES_OPTION);
		Gui.idle();
		assertEquals(1L, value("SELECT COUNT(*) FROM sentiment_unigram_ignored WHERE lemma = 'helpful'"));
		reload("Support was helpful.");
		// Ignored words show the same background as "with", an unmarked word; the ignored
		// "helpful" and the word "Support" it described turn gray, while "Reliable" stays green.
		assertEquals(background(offset("with")), background(offset("good")));
		assertEquals(background(offset("with")), background(offset("camera")));
		assertEquals(TokenPanelStyles.colorGray, background(offset("helpful")));
		assertEquals(TokenPanelStyles.colorGray, background(offset("Support")));
		assertEquals(TokenPanelStyles.colorGreen, background(offset("Reliable")));
	}

	@Test
	void correctsPartOfSpeechTags() throws Exception {
		Environment.isClient = false;
		openReview("battery", "PRO", "The battery is great and lasts two days.", "lasts");
		press("PoS Correction");
		// The dialog is titled with the lemma and lists each PoS tag with its token count.
		Dialog dialog = Gui.dialog("PoS Correction: last");
		List<String> labels = new ArrayList<>();
		Gui.onEdt(() -> {
			for (Component c : ((Container) Gui.find(dialog, JPanel.class, p -> p.getComponentCount() > 0 && p.getComponent(0) instanceof JLabel))
					.getComponents()) {
				labels.add(((JLabel) c).getText());
			}
		});
		assertEquals(List.of("VVFIN --> 2 ", "VVINF --> 1 "), labels);
		Gui.onEdt(() -> {
			List<JTextField> fields = new ArrayList<>();
			Gui.find(dialog, JTextField.class, f -> !fields.add(f));
			// One field per listed tag: the lower-case "vvinf" leaves VVFIN's tokens unchanged in
			// effect, and VVINF's one token becomes VVFIN, so VVFIN ends at 2 + 1 = 3.
			fields.get(0).setText("vvinf");
			fields.get(1).setText("VVFIN");
			Gui.button(dialog, "APPLY").doClick();
		});
		assertEquals("VVFIN --> 3", Gui.find(dialog, JLabel.class, l -> l.getText().startsWith("VV")).getText());
		assertEquals(3L, value("SELECT COUNT(*) FROM token WHERE baseform = 'last' AND pos = 'VVFIN'"));
		Gui.onEdt(() -> Gui.button(dialog, "CLOSE").doClick());
		assertTrue(status().getText().endsWith(": CHANGED POS"));
	}

	@Test
	void setsALocalTokenSentiment() throws Exception {
		Environment.isClient = false;
		openReview("screen", "PRO", "The screen is beautiful and the sound is clear.", "beautiful");
		pressNow("Local CONTRA");
		// Only the token of review 8 gets the local sentiment; the global tables are untouched.
		assertEquals(-1.0, value("SELECT local_sentiment FROM token WHERE surface = 'beautiful' AND review_id = 8"));
		reload("The screen is beautiful and the sound is clear.");
		clickWord("beautiful", false);
		assertTrue(tokenInfo().getText().contains("sentiments: CONTRA\ndirect sentiment: CONTRA\n"), tokenInfo().getText());
		assertEquals(TokenPanelStyles.colorRed, background(offset("screen")));
	}

	@Test
	void deletesAConcept() throws Exception {
		Environment.isClient = false;
		openReview("delivery", "PRO", "Delivery was quick.", "Delivery");
		pressNow("Delete Concept");
		// After deletion the concept is not found; reopening it shows one row with an empty name,
		// and no driver relations to "quick" remain.
		assertNull(db.getConceptFromSentenceDataset("delivery", "PRO", new ReviewCompleteDataset(db).getJsonDataset(), false));
		open("delivery", "PRO");
		assertEquals(1, drivers().getRowCount());
		assertNull(drivers().getValueAt(0, 0));
		assertEquals(0L, value("SELECT COUNT(*) FROM driver_relation dr JOIN token t ON t.id = dr.driver_token_id WHERE t.baseform = 'quick'"));
	}

	@Test
	void deletesTheReviewOfAStatement() throws Exception {
		Environment.isClient = false;
		openReview("service", "CONTRA", "The delivery was slow and the service was terrible.");
		int before = db.getNumberOfReviewsInDataset(new ReviewCompleteDataset(db).getJsonDataset());
		press("Delete Review");
		// The dialog title carries the review's ID and the message its title; the dataset count
		// drops by one.
		assertEquals("Do you really want to delete the review\n'Terrible service' ?", Gui.answer("Delete review 29", JOptionPane.YES_OPTION));
		Gui.idle();
		assertNull(db.getReviewByID(29));
		assertEquals(before - 1, db.getNumberOfReviewsInDataset(new ReviewCompleteDataset(db).getJsonDataset()));
		open("service", "CONTRA");
		assertFalse(driverRows().toString().contains("terrible"), driverRows().toString());
	}

	@Test
	void createsADraftExtractionRule() throws Exception {
		Environment.isClient = false;
		openReview("camera", "CONTRA", "The camera is poor in low light.", "poor");
		// The first press, with only one word selected, stores no rule, since exactly one row is
		// expected at the end.
		pressNow("Create Rule");
		clickWord("camera is", false);
		clickWord("poor", true);
		pressNow("Create Rule");
		// The rule covers every token from the first to the last selected word, including the
		// unclicked "is", as a sequence of PoS tags.
		assertEquals(List.of(List.of("(NN\\s)(VAFIN\\s)(ADJD\\s)", "TODO: camera is poor ")), rows("SELECT rule, token_string FROM extraction_rule_draft"));
	}

	@Test
	void savesAPhraseOnce() throws Exception {
		Environment.isClient = false;
		openReview("camera", "CONTRA", "The camera is poor in low light.", "low", "light");
		// Saving the same phrase twice gives "saved" and then "already exists", and one row is
		// stored.
		for (String answer : new String[] { "Phrase saved", "Phrase already exists" }) {
			press("Save Phrase");
			Gui.answer("Select a PoS tag for the selected phrase.\n[low, light]", JOptionPane.OK_OPTION);
			Gui.answer(answer, 0);
		}
		assertEquals(List.of(List.of("low light", 1)), rows("SELECT words, lang_id FROM global_phrase"));
		clickWord("camera", true);
		press("Save Phrase");
		// "low light" and "camera" are not adjacent, so the phrase is rejected.
		assertEquals("Please select at least two consecutive words !", Gui.answer("No word selected", 0));
	}

	/** Right-clicks a driver row and chooses an item of its menu; waits for the action's thread and until the driver table shows the row. */
	void driverMenu(String name, String type, String item, String expectedRow) throws Exception {
		// As in the tagging tests, new "Thread-N" threads are taken to be the action's task, but
		// here each join waits at most 30 s.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		int row = driverRow(name, type);
		Gui.onEdt(() -> {
			Rectangle r = drivers().getCellRect(row, 0, true);
			drivers().dispatchEvent(new MouseEvent(drivers(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false,
					MouseEvent.BUTTON3));
		});
		Gui.onEdt(() -> Gui.find(window(), JMenuItem.class, i -> i.getText().equals(item)).doClick());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join(30000);
			}
		}
		// Polls for up to about 5 s for the expected row and does not assert; the caller checks.
		for (int i = 0; i < 100 && !driverRows().contains(expectedRow); i++) {
			Thread.sleep(50);
			Gui.idle();
		}
	}

	@Test
	void changesTheSentimentOfADriver() throws Exception {
		open("camera", "CONTRA");
		driverMenu("blurry", "CONTRA", "Change to PRO", "blurry PRO 2");
		assertTrue(driverRows().contains("blurry PRO 2") && !driverRows().contains("blurry CONTRA 2"), driverRows().toString());
		assertEquals(2, selectDriver("blurry", "PRO"));
		assertTrue(status().getText().endsWith(": Set sentiment of 'blurry, camera' to POSITIVE"), status().getText());
		// The change is stored as a user bigram of the driver and its concept, and the tokens move
		// to the PRO node.
		assertEquals(1.0, value("SELECT sentiment FROM sentiment_bigram_user WHERE lemma1 = 'blurry' AND lemma2 = 'camera'"));
		assertEquals(List.of(List.of("PRO", 1.0)), rows("SELECT DISTINCT n.type, t.sentiment FROM token t JOIN node n ON n.id = t.node_id WHERE t.baseform = 'blurry'"));
	}

	@Test
	void deletesADriver() throws Exception {
		open("camera", "CONTRA");
		int row = driverRow("grainy", "CONTRA");
		driverMenu("grainy", "CONTRA", "Delete driver", "grainy");
		// Waits until the deleted driver's row is gone.
		for (int i = 0; i < 100 && driverRows().toString().contains("grainy"); i++) {
			Thread.sleep(50);
			Gui.idle();
		}
		assertTrue(row >= 0 && !driverRows().toString().contains("grainy"), driverRows().toString());
		// The deletion is stored as a local ignore of the driver for this concept.
		assertEquals(1L, value("SELECT COUNT(*) FROM sentiment_bigram_local_ignored WHERE driver_name = 'grainy' AND concept_name = 'camera' AND lang_id = 1"));
	}
}
