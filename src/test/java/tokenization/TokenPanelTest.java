package tokenization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.Gui;

import datasets.review.ReviewCompleteDataset;

import general.Environment;
import general.GenData;
import general.TestProject;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AnalysisBackend;

import tables.JXDriverTable;
import tables.JXTokenTable;

/** The jobs of the "Statements" window, opened as the Network Map opens it, on a project of its own. */
class TokenPanelTest {
	static final String PROJECT = "inmap_test_stmts_" + ProcessHandle.current().pid();
	static GenData db;
	/** the tab of the window the test works in */
	JPanel tab;

	@BeforeAll
	static void project() throws Exception {
		TestProject.connect();
		AnalysisBackend.createProject(PROJECT, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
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
		Environment.isClient = true;
	}

	@AfterEach
	void closeWindow() throws Exception {
		Environment.isClient = true;
		Gui.onEdt(() -> {
			Gui.find(window(), JTabbedPane.class, t -> true).removeAll();
			window().dispose();
		});
	}

	/** Selects the first statement holding a sentence with this text and shows its review. */
	void selectStatement(String sentence) throws Exception {
		int row = sentences().indexOf(sentence);
		assertTrue(row >= 0, sentence + " not in " + sentences());
		selectStatement(row);
	}

	/** Presses a button of the tab (later, so that a dialog it opens does not block). */
	void press(String button) {
		Gui.click(Gui.button(tab, button));
	}

	void pressNow(String button) throws Exception {
		Gui.onEdt(() -> Gui.button(tab, button).doClick());
	}

	static List<List<Object>> rows(String sql) throws Exception {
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
		Gui.onEdt(() -> new TokenPanel(db, db.getActiveSchema(), new ReviewCompleteDataset(db).getJsonDataset()).showConceptDriver(name, type, 1, true, false));
		return tab = selectedTab();
	}

	static JTabbedPane tabs() {
		return Gui.find(window(), JTabbedPane.class, t -> true);
	}

	static JPanel selectedTab() throws Exception {
		Gui.idle();
		return (JPanel) tabs().getSelectedComponent();
	}

	/** Makes the tab with this title the test's tab. */
	JPanel tab(String title) throws Exception {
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
		return Gui.find(tab, JTextPane.class, t -> true);
	}

	JTextArea status() {
		return Gui.find(tab, JTextArea.class, t -> t.getRows() == 1);
	}

	List<String> driverRows() {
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
		throw new AssertionError(name + " " + type + " not in " + driverRows());
	}

	/** Clicks a driver table row; returns the "Sentences: N" count. */
	int selectDriver(String name, String type) throws Exception {
		int row = driverRow(name, type);
		Gui.onEdt(() -> drivers().setRowSelectionInterval(row, row));
		String label = Gui.find(tab, JLabel.class, l -> l.getText().contains("Sentences:")).getText();
		return Integer.parseInt(label.replaceAll("\\D", ""));
	}

	/** The sentences of the statement table, as its model holds them. */
	List<String> sentences() {
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < statements().getRowCount(); r++) {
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
		String text = review().getDocument().getText(0, review().getDocument().getLength());
		return text.indexOf(word, text.indexOf("\n\n", text.indexOf("url: ")));
	}

	/** The background of the review text at the offset. */
	Color background(int offset) {
		return StyleConstants.getBackground(((StyledDocument) review().getDocument()).getCharacterElement(offset).getAttributes());
	}

	/** Clicks a word of the review text (with Ctrl for a selection of several words). */
	void clickWord(String word, boolean ctrl) throws Exception {
		click(offset(word), ctrl ? InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK);
	}

	void click(int offset, int modifiers) throws Exception {
		JTextPane pane = review();
		Gui.onEdt(() -> {
			try {
				int pos = offset + 1;
				Rectangle r = pane.modelToView2D(pos).getBounds();
				int button = modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, r.x + 1, r.y + r.height / 2, 1, false,
						button));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A button of the pager by its icon. */
	JButton pageButton(String icon) {
		return Gui.find(tab, JButton.class, b -> b.getIcon() instanceof ImageIcon && ((ImageIcon) b.getIcon()).getDescription().endsWith(icon + ".png"));
	}

	@Test
	void t1OpensAConceptWithItsDriversAndTheirStatements() throws Exception {
		open("battery", "PRO");
		List<String> rows = driverRows();
		assertEquals(List.of("battery PRO 12", "battery CONTRA 6", "battery NEUTRAL 1"), rows.subList(0, 3));
		assertTrue(rows.contains("long (neg.) CONTRA 1") && rows.contains("excellent PRO 3"), rows.toString());
		assertEquals(14, selectDriver("battery", "PRO"));
		assertEquals(3, selectDriver("excellent", "PRO"));
		assertEquals(List.of("The battery is excellent.", "The price is cheap and the battery is excellent.", "Excellent battery and fast charging."),
				sentences());
		Token t = (Token) statements().getModel().getValueAt(0, 3);
		assertEquals("excellent", t.getBaseform());
		assertEquals("battery", t.getRelationTarget().getBaseform());
	}

	@Test
	void t1OpensAClusterWithItsConceptsAndDrivers() throws Exception {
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
	void t2PagesThroughTheStatements() throws Exception {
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
		assertEquals("of " + ((all + 4) / 5), pages.getText());
		List<String> first = sentences();
		JTextField page = Gui.find(tab, JTextField.class, f -> f.getPreferredSize().width == 50);
		assertEquals("1", page.getText());
		Gui.onEdt(() -> pageButton("icon_forward").doClick());
		assertEquals("2", page.getText());
		assertFalse(first.equals(sentences()));
		Gui.onEdt(() -> {
			page.setText("3");
			page.dispatchEvent(new KeyEvent(page, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals("3", page.getText());
	}

	@Test
	void t3ShowsTheReviewOfAStatementAndOpensItsUrl() throws Exception {
		open("camera", "CONTRA");
		selectDriver("camera", "CONTRA");
		selectStatement("The camera is poor in low light.");
		String text = review().getDocument().getText(0, review().getDocument().getLength());
		assertTrue(text.startsWith("TITLE: Great battery, poor camera\ndate: 2023-01-14"), text);
		assertTrue(text.contains("url: https://www.reviewhub.com/nova-x5/review-1001\n\nThe battery is great"), text);
		assertEquals(TokenPanelStyles.colorGray, background(offset("camera is poor") + 7));
		assertEquals(TokenPanelStyles.colorLightGreen, background(offset("The battery")));
		assertEquals(TokenPanelStyles.colorRed, background(offset("poor in")));
		List<URL> opened = new ArrayList<>();
		review().addHyperlinkListener(e -> opened.add(e.getURL()));
		click(text.indexOf("https://"), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals("https://www.reviewhub.com/nova-x5/review-1001", opened.get(0).toString());
	}
}
