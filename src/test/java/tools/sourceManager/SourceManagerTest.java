/*
 * Drives the SourceManager tab through its Swing components on two throwaway projects built from
 * the same review file. That file has ten reviews spread over three hosts, plus one row without a
 * URL. Static setup writes the review and lexicon files, creates both projects, and puts a
 * DatasetSelector and a main frame into the Global fields. Teardown restores the client flag and
 * drops the projects. Each test reopens the tab with open, which builds a fresh SourceManager and
 * finds its three tables again, and usually presses Load before checking tables, titles, the pager
 * or the database. Helpers run UI changes on the event thread and call Gui.idle where the tab may
 * answer later.
 */
package tools.sourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.Source;
import api.database.DbSchema;

import client.Gui;

import general.DatasetSelector;
import general.Environment;
import general.GenData;
import general.Global;
import general.TestProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AnalysisBackend;

/** The jobs of the "SourceManager" tab, driven as a user would on two small projects of their own. */
class SourceManagerTest {
	/**
	 * Two projects let ignored-host state be compared between projects, and let the deletion test
	 * change only B.
	 */
	private static final String A = TestProject.NAME + "_sm_a";
	private static final String B = TestProject.NAME + "_sm_b";
	/**
	 * open changes Environment.isClient, so the starting value is kept for teardown to restore.
	 */
	private static final boolean WAS_CLIENT = Environment.isClient;
	/**
	 * With the host order below, ALPHA holds reviews 1, 3, 5, 7 and 9, BETA holds 2, 6, 8 and 10,
	 * and GAMMA holds only review 4.
	 */
	private static final String ALPHA = "www.alpha.com", BETA = "shop.beta.org", GAMMA = "forum.gamma.net";
	private static GenData db;
	private static DatasetSelector selector;
	private static JFrame frame;

	/**
	 * These are set again by every open call and refer to the tab currently shown.
	 */
	private SourceManager sm;
	private JXTable sources, headers, reviews;

	@BeforeAll
	static void createProjects(@TempDir Path dir) throws Exception {
		// A tab-separated header naming the six columns each data row fills.
		List<String> lines = new ArrayList<>(Arrays.asList("title\ttext\tdate\turl\tauthor\tproduct"));
		String[] hosts = { ALPHA, BETA, ALPHA, GAMMA, ALPHA, BETA, ALPHA, BETA, ALPHA, BETA };
		for (int i = 1; i <= hosts.length; i++) {
			// == works here because the array entries are the same constant objects as GAMMA; only
			// review 4 gets the short text, and the others mention screen and battery.
			String text = hosts[i - 1] == GAMMA ? "The battery is great." : "Review " + i + ". The screen is great and the battery is poor.";
			// i % 9 + 1 keeps the day a single digit from 1 to 9 (i = 9 gives day 1), and the URL
			// is the host followed by /r/ and the review number.
			lines.add("Title " + i + "\t" + text + "\t2023-01-0" + (i % 9 + 1) + "\thttps://" + hosts[i - 1] + "/r/" + i + "\tauthor " + i + "\tX5");
		}
		// Empty URL and author fields: this row has no host, so it never appears among the three
		// sources and is not counted in them.
		lines.add("No source\tNo url and no source.\t2023-02-01\t\t\tX5");
		Path reviewsFile = dir.resolve("reviews.tsv");
		Files.write(reviewsFile, lines, StandardCharsets.UTF_8);
		Path lexicon = dir.resolve("lexicon.tsv");
		Files.write(lexicon, Arrays.asList("battery\tbattery\tNN\t", "screen\tscreen\tNN\t", "great\tgreat\tADJD\tPRO", "poor\tpoor\tADJD\tCONTRA"),
				StandardCharsets.UTF_8);
		db = TestProject.connect();
		AnalysisBackend.createProject(A, reviewsFile, lexicon);
		AnalysisBackend.createProject(B, reviewsFile, lexicon);
		// The selector and frame are stored in Global before any tab is built, because open relies
		// on both.
		Gui.onEdt(() -> {
			selector = new DatasetSelector(db);
			Global.dsDatabase = selector;
			selector.updateDatabases();
			frame = new JFrame();
			Global.mainFrame = frame;
		});
	}

	@AfterAll
	static void dropProjects() throws Exception {
		Environment.isClient = WAS_CLIENT;
		Gui.onEdt(() -> frame.dispose());
		AnalysisBackend.dropProject(A);
		AnalysisBackend.dropProject(B);
	}

	/** Selects the project in the main window, builds the tab as the start does and shows it. */
	private void open(String project) throws Exception {
		// Opens in client mode, in which the Delete reviews button is not built.
		open(project, true);
	}

	private void open(String project, boolean client) throws Exception {
		// The flag must be set before the tab is built, because the side panel only offers Delete
		// reviews when it is false.
		Environment.isClient = client;
		Gui.onEdt(() -> {
			selector.setSelectedSchema(new DbSchema(project));
			// A new SourceManager each time, so any state a test sees again, such as ignored hosts
			// or a corrected author, must come from the project's stored data.
			sm = new SourceManager();
			JPanel content = new JPanel(new java.awt.BorderLayout());
			content.add(sm.getMainPanel());
			content.add(sm.getSidePanel(), java.awt.BorderLayout.EAST);
			frame.setContentPane(content);
			frame.setSize(1200, 800);
			frame.setVisible(true);
			// Each table is identified by its model class, since the three are otherwise alike.
			sources = Gui.find(sm.getMainPanel(), JXTable.class, t -> t.getModel() instanceof SourceTableModel);
			headers = Gui.find(sm.getMainPanel(), JXTable.class, t -> t.getModel() instanceof tables.ReviewHeaderTableModel);
			reviews = Gui.find(sm.getMainPanel(), JXTable.class, t -> t.getModel() instanceof tables.ReviewTableModel);
		});
	}

	private void load(boolean avgDocLength) throws Exception {
		Gui.onEdt(() -> {
			// The side panel's first checkbox chooses whether the average document length is
			// loaded.
			Gui.find(sm.getSidePanel(), JCheckBox.class, b -> true).setSelected(avgDocLength);
			Gui.button(sm.getSidePanel(), "Load").doClick();
		});
		// Loading may finish after the click, so the test waits until the event thread is idle.
		Gui.idle();
	}

	private int sourceRow(String host) {
		for (int r = 0; r < sources.getRowCount(); r++) {
			// Searches in model order and returns a model row index, or -1 if the host is absent;
			// callers convert it to a view row where sorting could matter.
			if (host.equals(sources.getModel().getValueAt(r, SourceTableModel.IDX_NAME))) {
				return r;
			}
		}
		return -1;
	}

	private boolean ignored(String host) {
		// Unboxes the delete cell, so the host must be listed or this fails.
		return (Boolean) sources.getModel().getValueAt(sourceRow(host), SourceTableModel.IDX_DELETE);
	}

	private void selectSource(String host) throws Exception {
		Gui.onEdt(() -> {
			// The model row is converted to its view row, since the table may be sorted.
			int row = sources.convertRowIndexToView(sourceRow(host));
			sources.setRowSelectionInterval(row, row);
		});
		Gui.idle();
	}

	/** Types the text into a field (or none) and presses the key there, as later events on the event thread. */
	private static void key(Component c, String text, int code) throws Exception {
		Gui.onEdt(() -> {
			if (text != null) {
				((JTextField) c).setText(text);
			}
			// A raw KEY_PRESSED event with no modifiers and no character reaches the component's
			// key listeners directly.
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	private JTextField field(String title) {
		// Text fields are found by the title of their TitledBorder.
		return Gui.find(frame.getContentPane(), JTextField.class,
				f -> f.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) f.getBorder()).getTitle()));
	}

	/** The component next to the label with this text. */
	private Component besideLabel(String label) {
		JLabel l = Gui.find(sm.getMainPanel(), JLabel.class, c -> label.equals(c.getText()));
		List<Component> siblings = Arrays.asList(l.getParent().getComponents());
		// Returns the next component in the label's parent after the label.
		return siblings.get(siblings.indexOf(l) + 1);
	}

	private JTextField author() {
		return (JTextField) besideLabel("author: ");
	}

	private String title(String prefix) {
		JScrollPane sp = Gui.find(sm.getMainPanel(), JScrollPane.class,
				s -> s.getBorder() instanceof TitledBorder && ((TitledBorder) s.getBorder()).getTitle().startsWith(prefix));
		// Gives the whole title, such as "reviews: 5", or null if no scroll pane's title starts
		// with the prefix.
		return sp == null ? null : ((TitledBorder) sp.getBorder()).getTitle();
	}

	/** The pager's page field and its "of N" label. */
	private String page() {
		java.awt.Container pager = Gui.find(sm.getMainPanel(), JLabel.class, l -> "Page: ".equals(l.getText())).getParent();
		// The fourth and fifth children of the pager row are the page field and its label, which
		// join into text like "1 of 3".
		return ((JTextField) pager.getComponent(3)).getText() + " " + ((JLabel) pager.getComponent(4)).getText();
	}

	private void pager(String button) throws Exception {
		Gui.onEdt(() -> Gui.button(sm.getMainPanel(), button).doClick());
	}

	private void pageSize(int size) throws Exception {
		JButton gear = Gui.find(sm.getMainPanel(), JButton.class, b -> "edit page size".equals(b.getToolTipText()));
		// The click opens a modal input dialog; setting the input value and then the OK value on
		// its option pane closes it as if OK were pressed.
		Gui.click(gear);
		JOptionPane pane = Gui.find(Gui.dialog("Input"), JOptionPane.class, p -> true);
		assertEquals("Enter new page size:", pane.getMessage());
		Gui.onEdt(() -> {
			pane.setInputValue(String.valueOf(size));
			pane.setValue(JOptionPane.OK_OPTION);
		});
		Gui.idle();
	}

	private List<Object> column(JXTable t, int col) {
		List<Object> result = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++) {
			// Each view row is mapped to its model row, so the list follows the order shown on
			// screen.
			result.add(t.getModel().getValueAt(t.convertRowIndexToModel(r), col));
		}
		return result;
	}

	private String reviewText() {
		JTextPane tp = Gui.find(sm.getMainPanel(), JTextPane.class, p -> true);
		return tp.getText();
	}

	/** Right-clicks the component at the point and returns the popup menu it shows. */
	private static JPopupMenu popup(Component c, int x, int y) throws Exception {
		// A right-button press marked as the popup trigger, dispatched at the given point in the
		// component's coordinates.
		Gui.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1,
				true, MouseEvent.BUTTON3)));
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// The popup just shown is the first element of the menu selection path.
		return (JPopupMenu) path[0];
	}

	/** Chooses "Copy URL to clipboard" and returns the clipboard's text and the URI "Open URL in browser" opens (after choosing it). */
	private static String[] copyAndOpen(JPopupMenu menu) throws Exception {
		JMenuItem copy = (JMenuItem) menu.getComponent(0), open = (JMenuItem) menu.getComponent(1);
		assertEquals("Copy URL to clipboard", copy.getText());
		assertEquals("Open URL in browser", open.getText());
		Gui.onEdt(copy::doClick);
		// The clipboard is read right after the copy item runs.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The action's private uri field is read through reflection, which checks the target
		// without depending on a browser.
		Field uri = OpenUrlInBrowserAction.class.getDeclaredField("uri");
		uri.setAccessible(true);
		Gui.onEdt(() -> {
			open.doClick();
			// Hiding the menu clears the selection path before the next popup is opened.
			menu.setVisible(false);
		});
		return new String[] { copied, String.valueOf(uri.get(open.getAction())) };
	}

	@Test
	void loadsTheSourcesOfTheUnfilteredDocumentsWithAndWithoutTheirAverageLength() throws Exception {
		open(A);
		load(false);
		// The table's parent is the viewport; its parent, the scroll pane, carries the count
		// title.
		assertEquals("sources: 3", ((TitledBorder) ((JScrollPane) sources.getParent().getParent()).getBorder()).getTitle());
		assertEquals(Arrays.asList(ALPHA, BETA, GAMMA), column(sources, SourceTableModel.IDX_NAME));
		// Counts per host, following the host array: 5 for alpha, 4 for beta, 1 for gamma.
		assertEquals(Arrays.asList(5, 4, 1), column(sources, SourceTableModel.IDX_COUNT));
		assertEquals(Arrays.asList(0, 0, 0), column(sources, SourceTableModel.IDX_DOC_LENGTH));
		load(true);
		// Gamma has one review, so its average length is that text's 21 characters.
		assertEquals("The battery is great.".length(), sources.getModel().getValueAt(sourceRow(GAMMA), SourceTableModel.IDX_DOC_LENGTH));
	}

	@Test
	void filtersTheSourcesByARegularExpression() throws Exception {
		open(A);
		load(false);
		JTextField filter = field("Source Filter");
		// The pattern matches .com although it spells COM, so matching ignores case; Enter applies
		// it and clears the field.
		key(filter, "\\.(COM|org)$", KeyEvent.VK_ENTER);
		assertEquals(Arrays.asList(ALPHA, BETA), column(sources, SourceTableModel.IDX_NAME));
		assertEquals("", filter.getText());

		// A bad pattern opens a modal error dialog, so the key press runs off the test thread and
		// Gui.answer closes the dialog; the earlier filter stays in force with two rows.
		Gui.background(() -> {
			try {
				key(filter, "gamma(", KeyEvent.VK_ENTER);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(String.valueOf(Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION)).endsWith("expression:\ngamma("));
		Gui.idle();
		assertEquals(2, sources.getRowCount());

		// An empty filter brings back all three sources.
		key(filter, "", KeyEvent.VK_ENTER);
		assertEquals(3, sources.getRowCount());
	}

	@Test
	void showsTheReviewsOfASourcePageByPage() throws Exception {
		open(A);
		load(false);
		selectSource(ALPHA);
		// A page size of 5 fits all five alpha reviews on one page.
		pageSize(5);
		assertEquals("review title: 5", title("review title: "));
		assertEquals("reviews: 5", title("reviews: "));
		assertEquals(Arrays.asList(1, 3, 5, 7, 9), column(headers, 0));
		assertEquals(column(headers, 0), column(reviews, 0));
		// The text pane starts with a URL line, a title line and a blank line, then the review
		// text.
		assertTrue(reviewText().startsWith("URL: https://www.alpha.com/r/1\ntitle: Title 1\n\nReview 1."), reviewText());
		assertEquals("author 1", author().getText());
		assertEquals("1 of 1", page());

		// Selecting the third header row, review 5, selects the same review in the reviews table.
		Gui.onEdt(() -> headers.setRowSelectionInterval(2, 2));
		assertEquals(5, reviews.getModel().getValueAt(reviews.convertRowIndexToModel(reviews.getSelectedRow()), 0));
		assertTrue(reviewText().startsWith("URL: https://www.alpha.com/r/5"));

		pageSize(2);
		// Five reviews at two per page make three pages: 1 and 3, 5 and 7, then 9.
		assertEquals("1 of 3", page());
		assertEquals(Arrays.asList(1, 3), column(headers, 0));
		// >| goes to the last page, << to the previous one, |< to the first and >> to the next.
		pager(" >| ");
		assertEquals("3 of 3", page());
		assertEquals(Arrays.asList(9), column(headers, 0));
		assertEquals(Arrays.asList(9), column(reviews, 0));
		pager(" << ");
		assertEquals(Arrays.asList(5, 7), column(reviews, 0));
		pager(" |< ");
		assertEquals("1 of 3", page());
		pager(" >> ");
		assertEquals("2 of 3", page());
	}

	@Test
	void marksTheReviewMarkerInTheReviewText() throws Exception {
		open(A);
		load(false);
		selectSource(GAMMA);
		JTextField marker = field("Review Marker");
		// BATT\w+ matches "battery" regardless of case; its seven characters, start through start
		// + 6, get the bright green background and the next one does not.
		key(marker, "BATT\\w+", KeyEvent.VK_ENTER);
		assertEquals("", marker.getText());
		StyledDocument doc = Gui.find(sm.getMainPanel(), JTextPane.class, p -> true).getStyledDocument();
		String text = doc.getText(0, doc.getLength());
		int start = text.indexOf("battery");
		assertEquals(Color.GREEN.brighter(), StyleConstants.getBackground(doc.getCharacterElement(start).getAttributes()));
		assertEquals(Color.GREEN.brighter(), StyleConstants.getBackground(doc.getCharacterElement(start + 6).getAttributes()));
		assertFalse(StyleConstants.getBackground(doc.getCharacterElement(start + 7).getAttributes()).equals(Color.GREEN.brighter()));

		Gui.background(() -> {
			try {
				// An invalid marker pattern brings up the error dialog and stays in the field,
				// while an accepted one is cleared.
				key(marker, "[", KeyEvent.VK_ENTER);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.answer("Regular Expression Error", JOptionPane.OK_OPTION);
		assertEquals("[", marker.getText());
	}

	@Test
	void marksAndUnmarksIgnoredHostsWithSpaceAndTheDeleteCell() throws Exception {
		open(A);
		load(false);
		selectSource(BETA);
		// Space on the selected source toggles its ignore flag, and the flag survives a reload.
		key(sources, null, KeyEvent.VK_SPACE);
		assertTrue(ignored(BETA));
		load(false);
		assertTrue(ignored(BETA));
		assertFalse(ignored(ALPHA));
		// Unticking the delete cell through the table's view coordinates clears the flag.
		Gui.onEdt(() -> sources.setValueAt(false, sources.convertRowIndexToView(sourceRow(BETA)), sources.convertColumnIndexToView(SourceTableModel.IDX_DELETE)));
		load(false);
		assertFalse(ignored(BETA));

		Gui.onEdt(() -> sources.setValueAt(true, sources.convertRowIndexToView(sourceRow(GAMMA)), sources.convertColumnIndexToView(SourceTableModel.IDX_DELETE)));
		load(false);
		assertTrue(ignored(GAMMA));
		selectSource(GAMMA);
		key(sources, null, KeyEvent.VK_SPACE);
		load(false);
		assertFalse(ignored(GAMMA));
	}

	@Test
	void deletesTheReviewsOfIgnoredHostsOutsideTheClient() throws Exception {
		// In client mode no Delete reviews button exists, so the lookup gives null.
		open(B, true);
		assertNull(Gui.button(sm.getSidePanel(), "Delete reviews"));
		open(B, false);
		load(false);
		Gui.onEdt(() -> sources.getModel().setValueAt(true, sourceRow(GAMMA), SourceTableModel.IDX_DELETE));
		Gui.click(Gui.button(sm.getSidePanel(), "Delete reviews"));
		// The first dialog asks for confirmation and Yes is chosen; the second reports the result.
		assertEquals("Do you really want to delete all\nreviews from ignored hosts?", Gui.answer("Delete reviews", JOptionPane.YES_OPTION));
		assertEquals("Reviews from ignored hosts deleted.", Gui.answer("Reviews deleted", JOptionPane.OK_OPTION));
		Gui.idle();
		assertEquals(Arrays.asList(ALPHA, BETA), column(sources, SourceTableModel.IDX_NAME));
		// Review 4 was gamma's only review, so gamma drops out of the database and nine reviews
		// remain counted.
		assertEquals(0, db.getNumberOfUnfilteredReviewsFromSource(GAMMA));
		assertNull(db.getReviewByID(4));
		assertFalse(db.getSourcesFromReviews().stream().anyMatch(s -> s.getName().equals(GAMMA)));
		assertEquals(9, db.getSourcesFromReviews().stream().mapToInt(Source::getCount).sum());
		// Reopening and reloading shows only the two remaining hosts.
		open(B, false);
		load(false);
		assertEquals(2, sources.getRowCount());
	}

	@Test
	void correctsTheAuthorOfAReview() throws Exception {
		open(A);
		load(false);
		selectSource(BETA);
		// The author typed in the field is trimmed on Enter and stored for review 2, beta's first
		// review.
		key(author(), "  Bea Beta ", KeyEvent.VK_ENTER);
		assertEquals("Bea Beta", db.getReviewByID(2).getAuthor());

		// A fresh tab reads the corrected author back from the database.
		open(A);
		load(false);
		selectSource(BETA);
		assertEquals("Bea Beta", author().getText());
	}

	@Test
	void copiesAndOpensTheUrlsOfSourcesAndReviews() throws Exception {
		open(A);
		load(false);
		selectSource(ALPHA);
		Rectangle cell = sources.getCellRect(sources.convertRowIndexToView(sourceRow(ALPHA)), 0, true);
		assertEquals(Arrays.asList(ALPHA, "http://" + ALPHA), Arrays.asList(copyAndOpen(popup(sources, cell.x + 2, cell.y + 2))));

		cell = reviews.getCellRect(1, 0, true);
		// For a review, both the copy and the opened URI are the review URL unchanged; row 1 holds
		// review 3.
		assertEquals(Arrays.asList("https://www.alpha.com/r/3", "https://www.alpha.com/r/3"), Arrays.asList(copyAndOpen(popup(reviews, cell.x + 2, cell.y + 2))));

		JTextPane text = Gui.find(sm.getMainPanel(), JTextPane.class, p -> true);
		// The text pane's menu uses the review shown in the pane, review 1.
		assertEquals(Arrays.asList("https://www.alpha.com/r/1", "https://www.alpha.com/r/1"), Arrays.asList(copyAndOpen(popup(text, 5, 5))));
	}

	@Test
	void countsTheDocumentsAndMentionsOfEachHost() throws Exception {
		// Connects to project A directly, without the tab.
		db.connect(new DbSchema(A), false);
		List<Source> list = db.getSourcesFromUnfilteredDocuments(true);
		assertEquals(3, list.size());
		Source alpha = list.get(0), gamma = list.get(2);
		assertEquals(ALPHA, alpha.getName());
		// Fractions are shares of the ten reviews: alpha 5/10 = 0.5, gamma 1/10.
		assertEquals(0.5f, alpha.getFraction(), 1e-6);
		assertEquals(10, alpha.getSumMentions());
		assertEquals(GAMMA, gamma.getName());
		assertEquals(0.1f, gamma.getFraction(), 1e-6);
		assertEquals(1, gamma.getSumMentions());
		// Mentions: each review of alpha and beta names screen and battery, which gives 10 + 8;
		// gamma names battery once. 1 of 19 mentions is 1/19.
		assertEquals(1f / 19, gamma.getContribution(), 1e-6);
		// Without the flag, the average document length is left at 0.
		assertEquals(0, db.getSourcesFromUnfilteredDocuments(false).get(0).getAvgDocLength());
		assertEquals(4, db.getNumberOfUnfilteredReviewsFromSource(BETA));
		assertEquals(0, db.getNumberOfUnfilteredReviewsFromSource("unknown.host"));
	}

	@Test
	void pagesEndAtTheLastDocumentOfTheSource() throws Exception {
		open(A);
		load(false);
		// The page size is set before the source is chosen, so the first page of beta already uses
		// it.
		pageSize(2);
		selectSource(BETA);
		assertEquals("1 of 2", page());
		pager(" >> ");
		pager(" >> ");
		assertEquals("2 of 2", page());
		// Beta's reviews 2, 6, 8 and 10 make two pages; the second >> stays on the last page,
		// which holds 8 and 10.
		assertEquals(Arrays.asList(8, 10), column(headers, 0));
		selectSource(GAMMA);
		assertEquals("1 of 1", page());
		// << on the first page leaves the pager where it is.
		pager(" << ");
		assertEquals("1 of 1", page());
		assertEquals(Arrays.asList(4), column(reviews, 0));

		// Pages count from 1: beta's third page is past its end and empty, while alpha's third
		// page at size 2 holds only review 9.
		assertEquals(Arrays.asList(), db.getUnfilteredReviewHeaderBySourcePage(BETA, 3, 2));
		assertEquals(1, db.getUnfilteredReviewBySourcePage(ALPHA, 3, 2).size());
	}

	@Test
	void keepsTheIgnoredHostsOfEachProject() throws Exception {
		open(A);
		load(false);
		// Marks ALPHA ignored in A only; project B must still show it unmarked.
		Gui.onEdt(() -> sources.getModel().setValueAt(true, sourceRow(ALPHA), SourceTableModel.IDX_DELETE));
		open(B);
		load(false);
		assertFalse(ignored(ALPHA));
		open(A);
		load(false);
		assertTrue(ignored(ALPHA));
		// Clears the mark again so that ALPHA is not left ignored in A.
		Gui.onEdt(() -> sources.getModel().setValueAt(false, sourceRow(ALPHA), SourceTableModel.IDX_DELETE));
	}
}
