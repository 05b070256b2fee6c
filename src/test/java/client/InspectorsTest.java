/*
 * Drives the Review Inspector and Tag Cloud Inspector windows as a user would, then checks paging,
 * highlighting and word sizes on models built directly. A one-time setup connects to the test
 * project, stores the dataset "inspect" if it is missing, sets the client login and builds the
 * main window's selector, keeping its dataset box in a static field. Each window test first calls
 * open(), which sets root and tree, so find, label, row, count and tags all depend on it. After
 * each test the two windows are disposed and the selector is kept. The counts the tests expect are
 * computed from the database.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.config.ClientLogin;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewConceptDataset;
import datasets.review.ReviewPhraseDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewRandomDataset;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import general.Concept;
import general.GenData;
import general.TestProject;

import java.awt.Frame;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.text.Text;
import javafx.scene.transform.Scale;
import javafx.scene.web.WebView;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.fxmisc.richtext.InlineCssTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tests.egger.InMap5.Helper.ZoomPanPane;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryCollectionModel;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryModel;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryView;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewHeaderModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewPagerModel;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewHeaderView;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewRichTextView;
import tests.egger.InMap5.Shared.FxConstants;
import tests.egger.InMap5.Shared.ItemModel;
import tests.egger.InMap5.Widgets.DatasetTreePane.DatasetTreePane;
import tests.egger.InMap5.Widgets.TagCloud.TagCloudView;
import tests.egger.InMap5.Widgets.TagCloud.TagView;

/**
 * The Review Inspector and the Tag Cloud Inspector as "Tools" opens them for the dataset selected in the main window
 * (a union of all reviews and the reviews of product "Nova X5" holding "battery"), driven as a user would, then the
 * rules of paging, highlighting and the cloud's word sizes.
 */
class InspectorsTest {
	/**
	 * Frames are matched by these titles both when disposing them after each test and when
	 * checking that no window opened.
	 */
	private static final String[] TITLES = { "Review Inspector", "Tag Cloud Inspector" };
	private static GenData db;
	/**
	 * The dataset box of the main window's selector; open() selects "inspect" in it by index.
	 */
	private static JComboBox<?> datasets;
	/**
	 * Set by open(); every node search starts here, so helpers need open() to run first.
	 */
	private Parent root;
	private DatasetTreePane tree;

	@BeforeAll
	static void selectDataset() throws Exception {
		// The dataset is stored only when no dataset of that name exists, so later runs on the
		// same project reuse it.
		db = TestProject.connect();
		if (db.getUuidByDatasetName("inspect") == null) {
			// This intersection is the union's second child; the tests find its tree row by the
			// type IntersectionDataset, and nova() builds the same shape again for expected
			// counts.
			Dataset and = new IntersectionDataset(db);
			and.addChild(new ReviewPhraseDataset(db, "battery"));
			and.addChild(new ReviewProductDataset(db, "Nova X5"));
			Dataset d = new UnionDataset(db);
			d.addChild(new ReviewCompleteDataset(db));
			d.addChild(and);
			db.storeDataset(new DatasetInfo(null, "inspect", null, d.getJsonRepresentation()));
		}
		// Keeps the JavaFX runtime running after the last FX window closes, so later tests can
		// open windows again after close() has disposed them.
		Platform.setImplicitExit(false);
		InMapClient.login = new ClientLogin(TestProject.USER, "salt", TestProject.KEY, TestProject.PASSWORD);
		// selectTestProject must run on the event thread.
		Gui.onEdt(() -> {
			datasets = Gui.selectTestProject(db);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Only the inspector frames are disposed; the selector and its dataset box stay in use for
		// the next test.
		Gui.onEdt(() -> Arrays.stream(Frame.getFrames()).filter(f -> Arrays.asList(TITLES).contains(f.getTitle())).forEach(Frame::dispose));
	}

	/**
	 * Each call builds a new menu bar and takes the item with this text from its first menu; get()
	 * throws when no item has that text.
	 */
	private static void menu(String title) throws Exception {
		Gui.click((JMenuItem) Arrays.stream(InMapClient.createMenuBar().getMenu(0).getMenuComponents())
				.filter(c -> title.equals(((JMenuItem) c).getText())).findFirst().get());
		// The click was queued with invokeLater, and idle() returns only once the event thread has
		// handled it.
		Gui.idle();
	}

	/** Selects the dataset "inspect" in the main window and opens the module's window from the Tools menu. */
	private Parent open(String title) throws Exception {
		Gui.onEdt(() -> {
			// The loop does not stop at a match, so with two datasets named "inspect" the last one
			// is selected; with none the selection stays as it was.
			for (int i = 0; i < datasets.getItemCount(); i++) {
				if ("inspect".equals(((DatasetInfo) datasets.getItemAt(i)).getName())) {
					datasets.setSelectedIndex(i);
				}
			}
		});
		menu(title);
		// A one-element array lets the lambda on the event thread hand back the panel it found.
		JFXPanel[] panel = new JFXPanel[1];
		// Polls up to 100 times every 100 ms, about 10 s; if the frame never shows, panel[0] stays
		// null and reading its scene below fails.
		for (int i = 0; i < 100 && panel[0] == null; i++) {
			Thread.sleep(100);
			// Only a panel whose scene is already set counts, so a frame that shows before its FX
			// content is ready is tried again.
			Gui.onEdt(() -> Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && title.equals(f.getTitle()))
					.forEach(f -> panel[0] = Gui.find(f, JFXPanel.class, p -> p.getScene() != null)));
		}
		root = Fx.call(() -> panel[0].getScene().getRoot());
		// Waiting for a width over 1000 lets the node bounds used by the clicks below come from a
		// finished layout.
		Fx.waitFor("layout", () -> root.getLayoutBounds().getWidth() > 1000);
		tree = find(DatasetTreePane.class);
		return root;
	}

	private <T extends Node> T find(Class<T> type) throws Exception {
		return Fx.call(() -> Fx.find(root, type, n -> true));
	}

	private Label label(String prefix) throws Exception {
		return Fx.call(() -> Fx.find(root, Label.class, l -> l.getText() != null && l.getText().startsWith(prefix)));
	}

	/** The tree's row of the dataset of this type (on the FX thread). */
	private TreeTableRow<?> row(Class<?> type) {
		// Only visible rows count, so a row that holds an item but is not shown is skipped.
		return Fx.find(tree, TreeTableRow.class, r -> r.isVisible() && type.isInstance(r.getItem()));
	}

	/** The review count shown in the tree beside the dataset of this type ("" while it loads). */
	private String count(Class<?> type) throws Exception {
		return Fx.call(() -> {
			// The badge is hidden until its count has loaded; returning "" then makes the waits on
			// exact count lists keep polling.
			Label badge = Fx.find(row(type), Label.class, l -> l.getStyleClass().contains("tag-badge-medium"));
			return badge.isVisible() ? badge.getText() : "";
		});
	}

	private static int reviews(Dataset d) {
		return db.getNumberOfReviewsInDataset(d.getJsonDataset());
	}

	/**
	 * A new instance each call, because the word-size test adds a third child to it.
	 */
	private static Dataset nova(String phrase) {
		Dataset and = new IntersectionDataset(db);
		and.addChild(new ReviewPhraseDataset(db, phrase));
		and.addChild(new ReviewProductDataset(db, "Nova X5"));
		return and;
	}

	private ListView<ReviewHeaderModel> headers(int size) throws Exception {
		@SuppressWarnings("unchecked")
		ListView<ReviewHeaderModel> list = find(ListView.class);
		// Waiting for the size and for the selection at index 0 also serves as the wait after each
		// page change.
		Fx.waitFor(size + " headers", () -> list.getItems().size() == size && list.getSelectionModel().getSelectedIndex() == 0);
		return list;
	}

	private void press(FontAwesomeIcon icon) throws Exception {
		// The button is found by its graphic, a Text holding the icon's glyph character.
		Fx.run(() -> Fx.find(root, Button.class, b -> b.getGraphic() instanceof Text && ((Text) b.getGraphic()).getText().equals(icon.characterToString())).fire());
	}

	private static void mouse(Node n, EventType<MouseEvent> type, double x, double y) {
		// x and y are scene coordinates and also fill the screen position; no modifier keys,
		// primary button held, marked as synthesized.
		Event.fireEvent(n, new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
	}

	/** Clicks the middle of the first cell of the tree's row of the dataset of this type (on the FX thread). */
	private void click(Class<?> type) {
		TreeTableCell<?, ?> cell = Fx.find(row(type), TreeTableCell.class, c -> true);
		// The center is taken in scene coordinates, which is what the event constructor in mouse()
		// expects.
		Bounds b = cell.localToScene(cell.getBoundsInLocal());
		// Press, release, then click, in the order a real click produces.
		for (EventType<MouseEvent> t : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
			mouse(cell, t, b.getCenterX(), b.getCenterY());
		}
	}

	@Test
	void withoutADatasetNoWindowOpens() throws Exception {
		// Index -1 clears the selection; both menu items are then clicked, and the 500 ms sleep
		// gives a window time to appear before asserting none showed.
		Gui.onEdt(() -> datasets.setSelectedIndex(-1));
		for (String title : TITLES) {
			menu(title);
		}
		Thread.sleep(500);
		assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && Arrays.asList(TITLES).contains(f.getTitle())));
	}

	@Test
	void browsesTheReviewsOfATreeNode() throws Exception {
		open("Review Inspector");
		headers(30);
		// One child of the union is the complete dataset, so the union holds all 36 reviews and
		// the first page shows 30 of them.
		assertEquals("Reviews: 1 - 30 (36)", label("Reviews:").getText());
		// Selecting the intersection's row switches the list to its reviews; headers(n) expects
		// all n to fit on one page.
		Fx.run(() -> click(IntersectionDataset.class));
		int n = reviews(nova("battery"));
		ListView<ReviewHeaderModel> list = headers(n);
		assertEquals("Reviews: 1 - " + n + " (" + n + ")", label("Reviews:").getText());
		for (ReviewHeaderModel h : list.getItems()) {
			assertEquals("Nova X5", db.getReviewByID(h.getId()).getProductname(), h.getTitle());
		}
	}

	@Test
	void pagesWithButtonsAndKeys() throws Exception {
		open("Review Inspector");
		ListView<ReviewHeaderModel> list = headers(30);
		// 36 reviews at 30 per page give two pages; page 2 holds reviews 31 to 36, that is 6
		// headers.
		assertEquals("Page: 1 / 2", label("Page:").getText());
		press(FontAwesomeIcon.FORWARD);
		headers(6);
		assertEquals("Page: 2 / 2", label("Page:").getText());
		assertEquals("Reviews: 31 - 36 (36)", label("Reviews:").getText());
		press(FontAwesomeIcon.BACKWARD);
		headers(30);
		// RIGHT and LEFT page forward and back; DOWN on the last header and UP on the first
		// (selected at index 0 after each page load) do the same.
		Fx.run(() -> Fx.key(list, KeyCode.RIGHT, false, false));
		headers(6);
		Fx.run(() -> Fx.key(list, KeyCode.LEFT, false, false));
		headers(30);
		Fx.run(() -> {
			list.getSelectionModel().selectLast();
			Fx.key(list, KeyCode.DOWN, false, false);
		});
		headers(6);
		Fx.run(() -> Fx.key(list, KeyCode.UP, false, false));
		headers(30);
		assertEquals("Page: 1 / 2", label("Page:").getText());
	}

	@Test
	void readsAReviewAndOpensItsUrl() throws Exception {
		open("Review Inspector");
		ListView<ReviewHeaderModel> list = headers(30);
		// Selecting header 3 shows its title as the view's first label, its URL as another label
		// and its full text in the text area.
		Fx.run(() -> list.getSelectionModel().select(3));
		ReviewHeaderModel h = Fx.call(() -> list.getItems().get(3));
		ReviewHeaderView view = find(ReviewHeaderView.class);
		Label url = Fx.call(() -> Fx.find(view, Label.class, l -> h.getUrl().equals(l.getText())));
		assertEquals(h.getTitle(), Fx.call(() -> Fx.find(view, Label.class, l -> true).getText()));
		assertEquals(db.getReviewByID(h.getId()).getContent(), find(InlineCssTextArea.class).getText());
		SplitPane split = Fx.call(() -> Fx.find(root, SplitPane.class, s -> s.getItems().get(1) instanceof WebView));
		// A divider at 1 keeps the web view closed; clicking the URL moves it to the middle and
		// loads that page.
		assertEquals(1, split.getDividerPositions()[0], 0.01);
		Fx.run(() -> Fx.click(url));
		assertEquals(0.5, split.getDividerPositions()[0], 0.01);
		Fx.waitFor("the page", () -> h.getUrl().equals(((WebView) split.getItems().get(1)).getEngine().getLocation()));
	}

	@Test
	void highlightsTextWithChipsToEditAndRemove() throws Exception {
		open("Review Inspector");
		headers(30);
		InlineCssTextArea text = find(InlineCssTextArea.class);
		TextField query = Fx.call(() -> Fx.find(root, TextField.class, t -> ".. Highlight Text".equals(t.getPromptText())));
		Fx.run(() -> {
			query.setText("the");
			Fx.key(query, KeyCode.ENTER, false, false);
		});
		HighlightQueryView chip = find(HighlightQueryView.class);
		// The expected count uses whole-word, case-insensitive matches of "the", which the chip's
		// small badge must show.
		int[] the = matches("\\bthe\\b", text.getText());
		assertTrue(the.length > 0);
		assertEquals(String.valueOf(the.length), Fx.call(() -> Fx.find(chip, Label.class, l -> l.getStyleClass().contains("tag-badge-small")).getText()));
		// the[0] + 1 is the second character of the first match, a position inside the highlighted
		// word.
		assertTrue(text.getStyleOfChar(the[0] + 1).contains("dropshadow"));
		Label chipLabel = Fx.call(() -> Fx.find(chip, Label.class, l -> "the".equals(l.getText())));
		Fx.waitFor("the chip's edit field", () -> Fx.find(chip, TextField.class, t -> true).getSkin() != null);
		Fx.run(() -> {
			// A double click on the chip's label shows its edit field; Enter applies "is", so the
			// highlight moves from "the" to "is".
			Fx.click(chipLabel, 2, false);
			TextField edit = Fx.find(chip, TextField.class, t -> t.isVisible());
			edit.setText("is");
			Fx.key(edit, KeyCode.ENTER, false, false);
		});
		assertEquals("is", chipLabel.getText());
		int[] is = matches("\\bis\\b", text.getText());
		assertTrue(text.getStyleOfChar(is[0] + 1).contains("dropshadow"));
		assertFalse(text.getStyleOfChar(the[0] + 1).contains("dropshadow"));
		// Clicking the close glyph removes the chip and its highlight.
		Fx.run(() -> Fx.click(Fx.find(chip, Text.class, t -> t.getText().equals(FontAwesomeIcon.CLOSE.characterToString()))));
		assertNull(find(HighlightQueryView.class));
		assertFalse(text.getStyleOfChar(is[0] + 1).contains("dropshadow"));
	}

	/** The start of each case-insensitive match of the regex. */
	private static int[] matches(String regex, String text) {
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		// Each MatchResult's start becomes one entry, in the order of the matches in the text.
		return m.results().mapToInt(r -> r.start()).toArray();
	}

	@Test
	void showsAndHidesTheTree() throws Exception {
		open("Review Inspector");
		Node side = tree.getParent();
		ToggleButton toggle = Fx.call(() -> Fx.find(root, ToggleButton.class, t -> "Datasets".equals(t.getText())));
		Fx.run(toggle::fire);
		// Hiding clears both visible and managed, so the side pane also gives up its space in the
		// layout.
		assertFalse(side.isVisible() || side.isManaged());
		Fx.run(toggle::fire);
		assertTrue(side.isVisible() && side.isManaged());
	}

	@Test
	void treeShowsTheReviewCounts() throws Exception {
		open("Review Inspector");
		// The union and the complete dataset both count all 36 reviews; the intersection's count
		// comes from the database.
		List<String> counts = List.of("36", "36", String.valueOf(reviews(nova("battery"))));
		Fx.waitFor("counts " + counts, () -> counts.equals(List.of(count(UnionDataset.class), count(ReviewCompleteDataset.class), count(IntersectionDataset.class))));
	}

	@Test
	void editingAPhraseUpdatesTheCounts() throws Exception {
		open("Tag Cloud Inspector");
		// Waits until the intersection's count has loaded, then expands it so its phrase child
		// gets a row.
		Fx.waitFor("counts", () -> !count(IntersectionDataset.class).isEmpty());
		Fx.run(() -> row(IntersectionDataset.class).getTreeItem().setExpanded(true));
		Fx.waitFor("phrase row", () -> row(ReviewPhraseDataset.class) != null);
		// The gear label in the phrase row opens a popup whose text field holds the phrase.
		Fx.run(() -> Fx.click(Fx.find(row(ReviewPhraseDataset.class), Label.class,
				l -> l.getGraphic() instanceof Text && ((Text) l.getGraphic()).getText().equals(FontAwesomeIcon.GEAR.characterToString()))));
		TextField phrase = Fx.call(() -> Fx.inPopup(TextField.class, t -> true));
		assertEquals("battery", phrase.getText());
		Fx.run(() -> {
			phrase.setText("camera");
			Fx.key(phrase, KeyCode.ENTER, false, false);
		});
		// After the edit both the phrase row and its parent intersection are counted again; the
		// expected values are computed from the database for "camera".
		List<String> counts = List.of(String.valueOf(reviews(new ReviewPhraseDataset(db, "camera"))), String.valueOf(reviews(nova("camera"))));
		Fx.waitFor("new counts " + counts, () -> counts.equals(List.of(count(ReviewPhraseDataset.class), count(IntersectionDataset.class))));
	}

	private List<TagView> tags() throws Exception {
		return Fx.call(() -> Fx.findAll(root, TagView.class, t -> true));
	}

	@Test
	void showsTheCloudOfATreeNodeInPolarityColumns() throws Exception {
		open("Tag Cloud Inspector");
		// No words are shown until a tree node is clicked.
		assertTrue(tags().isEmpty());
		// The cloud follows the last node clicked, so it ends up showing the complete dataset,
		// whose concept list is capped at 100 here.
		Fx.run(() -> click(IntersectionDataset.class));
		Fx.run(() -> click(ReviewCompleteDataset.class));
		List<Concept> concepts = db.getConceptsByDataset(new ReviewCompleteDataset(db).getJsonDataset(), 100);
		assertEquals(concepts.size(), tags().size());
		double[] x = new double[3];
		// Columns are expected from left to right as NEUTRAL, PRO, CONTRA; an empty column gives
		// NaN, and a comparison with NaN fails the check below.
		String[] types = { "NEUTRAL", "PRO", "CONTRA" };
		for (int i = 0; i < 3; i++) {
			String type = types[i], css = FxConstants.typeToTagCss.get(type);
			List<TagView> column = tags().stream().filter(t -> t.tag.getStyleClass().contains(css)).toList();
			assertEquals(concepts.stream().filter(c -> c.getType().equals(type)).count(), column.size(), type);
			x[i] = column.stream().mapToDouble(t -> t.getBoundsInParent().getCenterX()).average().orElse(Double.NaN);
		}
		assertTrue(x[0] < x[1] && x[1] < x[2], Arrays.toString(x));

		// The view is never placed in a scene; adding a concept must still return within 10 s, and
		// the timeout stops the call if it does not.
		TagCloudView notLaidOut = new TagCloudView();
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> notLaidOut.addConcept_NODE(new ItemModel("battery", "PRO", 3, 0.5)));
	}

	@Test
	void zoomsAndPansTheCloud() throws Exception {
		open("Tag Cloud Inspector");
		Fx.run(() -> click(ReviewCompleteDataset.class));
		TagView tag = tags().get(0);
		ZoomPanPane zoomer = find(ZoomPanPane.class);
		Bounds before = Fx.call(() -> tag.localToScene(tag.getBoundsInLocal()));
		// A scroll with deltaY 100 is expected to scale by 1.003 to the power 100, about 1.349, so
		// a 100 px wide word grows to about 135 px.
		Fx.run(() -> Event.fireEvent(zoomer, new ScrollEvent(ScrollEvent.SCROLL, 300, 300, 300, 300, false, false, false, false, false, false, 0, 100, 0, 100,
				ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
		Bounds zoomed = Fx.call(() -> tag.localToScene(tag.getBoundsInLocal()));
		assertEquals(Math.pow(1.003, 100), zoomed.getWidth() / before.getWidth(), 0.01);
		Fx.run(() -> {
			// Dragging from (300, 300) to (350, 330) is expected to move the word by exactly 50
			// and 30 scene pixels, independent of the zoom.
			mouse(zoomer, MouseEvent.MOUSE_PRESSED, 300, 300);
			mouse(zoomer, MouseEvent.MOUSE_DRAGGED, 350, 330);
		});
		Bounds panned = Fx.call(() -> tag.localToScene(tag.getBoundsInLocal()));
		assertEquals(50, panned.getMinX() - zoomed.getMinX(), 0.5);
		assertEquals(30, panned.getMinY() - zoomed.getMinY(), 0.5);
	}

	@Test
	void wordsAreSizedByTheRootOfTheirShareOfReviews() throws Exception {
		open("Tag Cloud Inspector");
		Fx.run(() -> click(IntersectionDataset.class));
		// all is the number of reviews in the intersection that the cloud shows.
		int all = reviews(nova("battery"));
		for (TagView tag : tags()) {
			// The word's polarity is recovered by finding the CSS class it carries among the
			// values of typeToTagCss; get() throws if it carries none.
			String type = FxConstants.typeToTagCss.entrySet().stream().filter(e -> tag.tag.getStyleClass().contains(e.getValue())).findFirst().get().getKey();
			Dataset mentioning = nova("battery");
			// Adding the concept of this polarity as a third child narrows the intersection to the
			// reviews that mention the word.
			mentioning.addChild(new ReviewConceptDataset(db, tag.tag.getText(), type));
			double scale = ((Scale) tag.getTransforms().get(0)).getX();
			// Expected scale is the square root of 30 times the share: 5 of 20 reviews give
			// sqrt(30 * 0.25) = sqrt(7.5), about 2.739.
			assertEquals(Math.sqrt(30.0 * reviews(mentioning) / all), scale, 1e-4, tag.tag.getText());
		}
		// The limit argument caps the concept list at 3.
		assertEquals(3, db.getConceptsByDataset(new ReviewCompleteDataset(db).getJsonDataset(), 3).size());
	}

	@Test
	void pagesCountAPartPageAndStopAtBothEnds() throws Exception {
		// 30 reviews make 1 page, and 31 make 2 pages with 1 review on the last, by pages =
		// (reviews + 29) / 30.
		for (int reviews : new int[] { 30, 31 }) {
			ReviewPagerModel pager = new ReviewPagerModel(db, new ReviewRandomDataset(db, "p", reviews));
			int pages = (reviews + 29) / 30;
			// The first nextPage loads page 1, which must hold 30 headers.
			Fx.run(pager::nextPage);
			Fx.waitFor("page 1", () -> pager.headers.size() == 30 && pager.getTotalPages() == pages);
			// Two more nextPage calls go past the end and must stop on the last page; for 30
			// reviews that is page 1 again.
			for (int i = 0; i < 2; i++) {
				Fx.run(pager::nextPage);
			}
			Fx.waitFor("last page", () -> pager.headers.size() == reviews - 30 * (pages - 1) && !pager.isLoading());
			assertEquals(pages, pager.getCurrentPage());
			// Two prevPage calls must stop on page 1.
			for (int i = 0; i < 2; i++) {
				Fx.run(pager::prevPage);
			}
			Fx.waitFor("first page", () -> pager.headers.size() == 30 && !pager.isLoading());
			assertEquals(1, pager.getCurrentPage());
		}
	}

	@Test
	void highlightsWholeWordsIgnoringCaseWithWildcardsAndSpaces() throws Exception {
		String text = "Phone, phones and smartphone: the PHONE battery lasts two  days.";
		// "phone" matches only Phone and PHONE as whole words; "*phone*" also matches phones and
		// smartphone, giving 4; "two days" matches across the double space; "(" gives no match.
		Object[][] cases = { { "phone", 2 }, { "bat*", 1 }, { "*phone*", 4 }, { "two days", 1 }, { "camera", 0 }, { "(", 0 } };
		HighlightQueryCollectionModel queries = new HighlightQueryCollectionModel();
		Fx.run(() -> {
			// The query collection is attached before the queries are added, so each added query
			// is matched against this review's text.
			ReviewRichTextView view = new ReviewRichTextView(new ReviewModel(1, text, new ReviewHeaderModel(1, "", "", "", "", 1)));
			view.setReviewMarkerCollection(queries);
			for (Object[] c : cases) {
				queries.addQuery(new HighlightQueryModel((String) c[0], "#96bf1fff"));
			}
		});
		for (int i = 0; i < cases.length; i++) {
			HighlightQueryModel q = queries.getQueryList().get(i);
			assertEquals(cases[i][1], q.getMatchCount(), q.getQuery());
			// hasMatched must be true exactly when the count is above zero.
			assertEquals((int) cases[i][1] > 0, q.isHasMatched(), q.getQuery());
		}
	}
}
