/*
 * Opens the Cluster Manager from the client's menu bar on a fresh project built from sample
 * reviews and a sample lexicon. The tests then drive its JavaFX scene, held in a Swing JFXPanel,
 * as a user would: load settings, query tabs, sentences, cluster cards, drag and drop and context
 * menus. UI steps run on the FX thread through Fx.run, Fx.call or Fx.later. Results are checked
 * both in the scene and in the database through the shared GenData. The window, project and
 * connection are shared by all tests, and clusters are truncated after each test. The last tests
 * call GenData and the query models directly.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.config.ClientLogin;
import api.database.DbSchema;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;
import api.entity.TOCluster;
import api.entity.TOClusterConcept;
import api.entity.TOClusterConceptPhrase;
import api.entity.TOClusterDriver;

import datasets.review.ReviewCompleteDataset;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import general.ConceptPhrase;
import general.GenData;
import general.ReviewModelDAO;
import general.TestProject;

import java.awt.Frame;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.controlsfx.control.MaskerPane;
import org.controlsfx.control.NotificationPane;
import org.fxmisc.richtext.InlineCssTextArea;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.AnalysisBackend;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.ClusterableItemFactory;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryCollectionView;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryComposerView;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticListQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SpellingQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryView;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterBadgeView;
import tests.egger.InMap5.Modules.ClusterManager.View.Cluster.ClusterCollectionView;
import tests.egger.InMap5.Modules.ClusterManager.View.Concept.ConceptView;
import tests.egger.InMap5.Modules.ClusterManager.View.LoadSettingsView;
import tests.egger.InMap5.Modules.ClusterManager.View.Phrase.PhraseView;
import tests.egger.InMap5.Modules.ClusterManager.View.ProjectSelectionView;
import tests.egger.InMap5.Modules.ClusterManager.View.TreeTable.ConceptTreeTableView;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewHeaderView;
import tests.egger.InMap5.Widgets.AnnotatedText.View.AnnotatedTextListView;

/**
 * The jobs of the Cluster Manager (Tools → Cluster Manager) on a project of the sample reviews, driven as a user
 * would, then the rules they rest on: cluster writes and their metrics, spelling and meaning queries.
 */
class ClusterManagerTest {
	/**
	 * A project of its own, created in setup and dropped after all tests.
	 */
	private static final String PROJECT = TestProject.NAME + "_cm";
	private static GenData db;
	/**
	 * The dataset "all" stored in setup; every direct cluster and concept read passes it.
	 */
	private static JsonDataset all;
	/**
	 * Root of the manager's scene; every node lookup starts here.
	 */
	private static Parent root;

	@BeforeAll
	static void open() throws Exception {
		TestProject.connect();
		AnalysisBackend.createProject(PROJECT, TestProject.data("sample-reviews.tsv"), TestProject.data("sample-lexicon.tsv"));
		db = new GenData();
		db.setLogin(TestProject.USER, TestProject.KEY);
		db.connect(PROJECT, false);
		// Stored under the name "all" so the manager's dataset combo can list it; it is read back
		// as JSON for the direct calls.
		db.storeDataset(new DatasetInfo(null, "all", null, new ReviewCompleteDataset(db).getJsonRepresentation()));
		all = new ReviewCompleteDataset(db).getJsonDataset();
		// Keeps JavaFX running when an FX window closes, so later tests still have an FX thread.
		Platform.setImplicitExit(false);
		InMapClient.login = new ClientLogin(TestProject.USER, "salt", TestProject.KEY, TestProject.PASSWORD);
		JMenuBar bar = InMapClient.createMenuBar();
		// The item is found by its text in the first menu of the bar.
		JMenuItem item = (JMenuItem) Arrays.stream(bar.getMenu(0).getMenuComponents()).filter(c -> "Cluster Manager".equals(((JMenuItem) c).getText())).findFirst().get();
		Gui.click(item);
		Gui.click(item); // a second click only brings the window to the front
		JFXPanel[] panel = new JFXPanel[1];
		// Polls up to 100 times at 100 ms. A panel counts only once its scene is set, because the
		// FX content arrives after the frame shows.
		for (int i = 0; i < 100 && panel[0] == null; i++) {
			Thread.sleep(100);
			Gui.onEdt(() -> {
				for (Frame f : Frame.getFrames()) {
					if (f.isShowing() && "InMap 5 Cluster Manager".equals(f.getTitle())) {
						panel[0] = Gui.find(f, JFXPanel.class, p -> p.getScene() != null);
					}
				}
			});
		}
		root = Fx.call(() -> panel[0].getScene().getRoot());
		// Two clicks still leave exactly one Cluster Manager frame.
		assertEquals(1, Arrays.stream(Frame.getFrames()).filter(f -> "InMap 5 Cluster Manager".equals(f.getTitle())).count());
		// Loads concepts with the limit 200000, the value the settings keep when input is refused.
		load(false, 200000);
	}

	@AfterEach
	void removeClusters() {
		// Removes every cluster from the database, so names and contents do not carry over between
		// tests.
		db.truncateAllCluster();
	}

	@AfterAll
	static void drop() throws Exception {
		Gui.onEdt(() -> Arrays.stream(Frame.getFrames()).filter(f -> "InMap 5 Cluster Manager".equals(f.getTitle())).forEach(Frame::dispose));
		db.close();
		AnalysisBackend.dropProject(PROJECT);
	}

	// helpers

	private static <T extends Node> T node(Class<T> type) throws Exception {
		// Returns the first matching node, read on the FX thread.
		return Fx.call(() -> Fx.find(root, type, n -> true));
	}

	private static ProjectSelectionView selection() throws Exception {
		return node(ProjectSelectionView.class);
	}

	/** Sets the load settings in their popover as the user does and loads the dataset "all" of the project. */
	private static void load(boolean phrases, int max) throws Exception {
		ProjectSelectionView s = selection();
		// The current TabPane is kept because loading builds a new one; the wait below compares by
		// identity.
		TabPane before = Fx.call(() -> tabs());
		Fx.run(() -> s.projectSelectionCombo.getSelectionModel().select(new DbSchema(PROJECT)));
		LoadSettingsView settings = settings();
		Fx.run(() -> {
			(phrases ? settings.loadPhrases : settings.loadConcepts).setSelected(true);
			settings.topNTextField.setText("" + max);
			settings.okButton.fire();
		});
		// The dataset is chosen only after the popup has closed.
		Fx.waitFor("settings closed", () -> Fx.inPopup(LoadSettingsView.class, v -> true) == null);
		Fx.run(() -> {
			// Optional.get throws if no dataset is named "all".
			s.datasetSelectionCombo.getSelectionModel().select(s.datasetSelectionCombo.getItems().stream().filter(d -> d.getName().equals("all")).findFirst().get());
			s.loadButton.fire();
		});
		// Loading is done once a new TabPane exists, the loading mask is hidden and the tree has
		// rows.
		Fx.waitFor("loaded", () -> tabs() != before && !Fx.find(root, MaskerPane.class, m -> true).isVisible() && !tree().getRoot().getChildren().isEmpty());
	}

	/** Opens the load settings (gears) and returns their view. */
	private static LoadSettingsView settings() throws Exception {
		ProjectSelectionView s = selection();
		// Waits until no popup is open, so the popup returned is the one this click opens.
		Fx.waitFor("no settings open", () -> Fx.inPopup(LoadSettingsView.class, v -> true) == null);
		Fx.run(() -> s.loadSettingsButton.fire());
		return Fx.call(() -> Fx.inPopup(LoadSettingsView.class, v -> true));
	}

	/** The tree of the selected tab. */
	private static ConceptTreeTableView<?> tree() {
		TabPane tabs = Fx.find(root, TabPane.class, t -> true);
		// Null before the first load, so waits can treat a missing tree as not ready.
		return tabs == null ? null : Fx.find(tabs.getSelectionModel().getSelectedItem().getContent(), ConceptTreeTableView.class, t -> true);
	}

	private static List<String> rows() throws Exception {
		// Display names of the top-level rows, in tree order.
		return Fx.call(() -> tree().getRoot().getChildren().stream().map(i -> ((ItemViewController) i.getValue()).getDisplayName()).collect(Collectors.toList()));
	}

	private static TreeItem<Object> row(String name) {
		// Throws NoSuchElementException if no row has that name; callers run it on the FX thread.
		return tree().getRoot().getChildren().stream().filter(i -> ((ItemViewController) i.getValue()).getDisplayName().equals(name)).findFirst().get();
	}

	private static void select(String name) throws Exception {
		Fx.run(() -> {
			// Cleared first, so only the named row ends up selected.
			tree().getSelectionModel().clearSelection();
			tree().getSelectionModel().select(row(name));
		});
	}

	/** The card of the cluster (on the FX thread). */
	private static ClusterBadgeView card(String name) {
		return Fx.find(root, ClusterBadgeView.class, c -> name.equals(c.getNameLabel().getText()));
	}

	private static List<String> cardNames() throws Exception {
		return Fx.call(() -> Fx.findAll(Fx.find(root, ClusterCollectionView.class, c -> true).getContentPane(), ClusterBadgeView.class, c -> true)
				.stream().map(c -> c.getNameLabel().getText()).collect(Collectors.toList()));
	}

	/** Clicks '+' on the canvas and returns the name of the new cluster. */
	private static String newCluster() throws Exception {
		// The new name is the difference between the card names before and after the click, which
		// expects exactly one new card.
		List<String> before = cardNames();
		Fx.run(() -> Fx.click(Fx.find(root, ClusterCollectionView.class, c -> true).getAddClusterIcon()));
		List<String> after = cardNames();
		after.removeAll(before);
		return after.get(0);
	}

	/** Drags the tree row of that name onto the cluster with the mouse. */
	private static void drop(String item, String cluster) throws Exception {
		select(item);
		// The tree makes row cells only for visible rows. The row is scrolled into view and given
		// 500 ms to lay out before its cell is looked up.
		Fx.run(() -> tree().scrollTo(tree().getRow(row(item))));
		Thread.sleep(500);
		TreeTableRow<?> r = Fx.call(() -> Fx.find(tree(), TreeTableRow.class, x -> x.getItem() != null && x.getTreeItem() == row(item)));
		// The drag starts at the row cell and ends on the cluster's card.
		Fx.drag(r, Fx.call(() -> card(cluster)));
	}

	/** The clusters of the project with their components as "concept|driver|type". */
	private static TreeMap<String, List<String>> clusters() {
		TreeMap<String, List<String>> result = new TreeMap<>();
		for (TOCluster c : db.getAllClusterWithComponents(all)) {
			List<String> members = new ArrayList<>();
			for (ConceptPhrase p : c.getClusterMembers()) {
				// A driver alone leaves the concept part empty and takes its type from the driver,
				// as in "|bright|PRO".
				members.add((p.getConcept() == null ? "" : p.getConcept().getName()) + "|" + (p.getDriver() == null ? "" : p.getDriver().getName()) + "|"
						+ (p.getConcept() == null ? p.getDriver() : p.getConcept()).getType());
			}
			// Keyed by cluster name in a TreeMap, so a test can look up one cluster and the list
			// is sorted.
			result.put(c.getClusterName(), members);
		}
		return result;
	}

	private static void eventually(String what, Callable<Boolean> condition) throws Exception {
		// Tries up to 100 times at 100 ms, about 10 seconds; the condition is evaluated once more
		// for the assertion.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call(), what);
	}

	/** Waits for the notification with this text. */
	private static void notification(String text) throws Exception {
		Fx.waitFor(text, () -> text.equals(Fx.find(root, NotificationPane.class, n -> true).getText()));
	}

	private static void menu(String item) throws Exception {
		// The menu opens from the bars glyph. The item fires through Fx.later, so the caller can
		// answer a dialog it opens.
		Fx.run(() -> Fx.click(Fx.find(root, Text.class, t -> t.getText().equals(FontAwesomeIcon.BARS.characterToString()))));
		Fx.later(() -> Fx.menuItem(item).fire());
	}

	// the jobs

	@Test
	void projectAndDatasetAreOpenedAndChecked() throws Exception {
		ProjectSelectionView s = selection();
		try (Statement st = AnalysisBackend.connectAdmin().createStatement()) {
			// Setting the schema version to 0 in the project's metadata makes reselecting the
			// project report it as too low.
			st.executeUpdate("UPDATE " + PROJECT + ".metadata SET meta_value = '0' WHERE meta_key = 'SCHEMA.VERSION'");
			// The selection is cleared first, so selecting the same schema again counts as a
			// change.
			Fx.run(() -> s.projectSelectionCombo.getSelectionModel().clearSelection());
			// Fx.later lets the test thread answer the version dialog that the selection opens.
			Fx.later(() -> s.projectSelectionCombo.getSelectionModel().select(new DbSchema(PROJECT)));
			assertEquals("Version of project '" + PROJECT + "' too low.", Fx.dialog("Version of project '" + PROJECT + "' too low.").getHeaderText());
			Fx.answer("Version of project '" + PROJECT + "' too low.", ButtonType.OK);
			// After the refusal, dataset choice and loading are disabled.
			assertTrue(Fx.call(() -> s.selectDatasetAndLoadHBox.isDisabled()));
			// Restores the version the client expects before the project is opened again.
			st.executeUpdate("UPDATE " + PROJECT + ".metadata SET meta_value = '" + GenData.SCHEMA_VERSION + "' WHERE meta_key = 'SCHEMA.VERSION'");
		}
		Fx.run(() -> s.projectSelectionCombo.getSelectionModel().clearSelection());
		Fx.run(() -> s.projectSelectionCombo.getSelectionModel().select(new DbSchema(PROJECT)));
		// With no dataset selected, loading is refused with a dialog.
		Fx.run(() -> s.datasetSelectionCombo.getSelectionModel().clearSelection());
		Fx.later(() -> s.loadButton.fire());
		assertEquals("Please select project and dataset", Fx.answer("No project and/or dataset selected", ButtonType.OK));

		load(false, 200000);
		// battery is the first row, with strength 19. The second tab's header shows "All" and 83
		// items.
		assertEquals("battery", rows().get(0));
		assertEquals(19, Fx.call(() -> ((ItemViewController) row("battery").getValue()).getStrength()));
		assertEquals(Arrays.asList("All", "83"), Fx.call(() -> Fx.findAll(tabs().getTabs().get(1).getGraphic(), Label.class, l -> true).stream()
				.map(Label::getText).collect(Collectors.toList())));
	}

	private static TabPane tabs() {
		return Fx.find(root, TabPane.class, t -> true);
	}

	@Test
	void loadSettingsGroupByPhrasesAndLimitTheNumber() throws Exception {
		LoadSettingsView settings = settings();
		Fx.run(() -> {
			// A non-numeric limit is not taken: after OK the field shows 200000 again.
			settings.topNTextField.setText("many");
			settings.okButton.fire();
		});
		assertEquals("200000", Fx.call(() -> settings.topNTextField.getText()));
		Fx.run(() -> {
			// Cancel discards the typed 7.
			settings.topNTextField.setText("7");
			Fx.click(settings.cancelIcon);
		});
		assertEquals("200000", Fx.call(() -> settings.topNTextField.getText()));
		// OK closes the popup, so load can open it again.
		Fx.run(() -> settings.okButton.fire());

		// Loads phrases, named "concept - driver", limited to five; they are compared in sorted
		// order.
		load(true, 5);
		assertEquals(Arrays.asList("battery - excellent", "battery - good", "battery - long", "screen - bright", "screen - sharp"),
				rows().stream().sorted().collect(Collectors.toList()));
		load(false, 200000);
		// Loading concepts with the large limit brings back all 83.
		assertEquals(83, rows().size());
	}

	@Test
	void conceptsAreLimitedToTheTopNAndFiltered() throws Exception {
		load(false, 200000);
		// The filter glyph sits in the header of the second tab.
		Fx.run(() -> Fx.click(Fx.find(tabs().getTabs().get(1).getGraphic(), Text.class, t -> t.getText().equals(FontAwesomeIcon.FILTER.characterToString()))));
		BorderPane box = Fx.call(() -> Fx.inPopup(BorderPane.class, b -> Fx.find(b, Label.class, l -> l.getText().startsWith("Restrict Clustering")) != null));
		Fx.run(() -> {
			// Keeps the three concepts of highest degree: battery 12, screen 11 and camera 8, as
			// the dataset test below shows.
			Fx.find(box, TextField.class, t -> true).setText("3");
			Fx.find(box, Button.class, b -> b.getText().equals("Apply")).fire();
		});
		assertEquals(Arrays.asList("battery", "screen", "camera"), rows());
		// The header then reads "Filter" and "3 of 83".
		assertEquals(Arrays.asList("Filter", "3 of 83"), Fx.call(() -> Fx.findAll(tabs().getTabs().get(1).getGraphic(), Label.class, l -> true).stream()
				.map(Label::getText).collect(Collectors.toList())));
		Fx.run(() -> Fx.click(Fx.find(tabs().getTabs().get(1).getGraphic(), Text.class, t -> t.getText().equals(FontAwesomeIcon.FILTER.characterToString()))));
		TextField again = Fx.call(() -> Fx.find(Fx.inPopup(BorderPane.class, b -> Fx.find(b, Label.class, l -> l.getText().startsWith("Restrict Clustering")) != null),
				TextField.class, t -> true));
		Fx.run(() -> {
			// A non-number confirmed with ENTER lifts the restriction, and all 83 rows return.
			again.setText("three");
			Fx.key(again, KeyCode.ENTER, false, false);
		});
		assertEquals(83, rows().size());

		TextField filter = Fx.call(() -> Fx.find(root, TextField.class, t -> "... filter results".equals(t.getPromptText())));
		Fx.run(() -> {
			// The result filter "bat" leaves only battery; the filter is emptied afterwards.
			filter.setText("bat");
			Fx.key(filter, KeyCode.ENTER, false, false);
		});
		assertEquals(Collections.singletonList("battery"), rows());
		Fx.run(() -> {
			filter.setText("");
			Fx.key(filter, KeyCode.ENTER, false, false);
		});
	}

	/** Types a query into the query tab and sends it (with shift: adds it); waits for the tab's title, if given. */
	private static void query(String text, String type, boolean shift, String title) throws Exception {
		QueryComposerView composer = Fx.call(() -> Fx.find(tabs().getSelectionModel().getSelectedItem().getContent(), QueryComposerView.class, c -> true));
		// Fx.later lets the caller answer the dialog that an invalid query opens.
		Fx.later(() -> {
			Fx.find(composer, ComboBox.class, c -> true).getSelectionModel().select(type);
			TextField tf = Fx.find(composer, TextField.class, t -> true);
			tf.setText(text);
			// The third argument of Fx.key is the shift flag, which adds the query instead of
			// replacing it.
			Fx.key(tf, KeyCode.ENTER, shift, false);
		});
		if (title != null) {
			// A refused query leaves the title unchanged, so callers pass null to skip the wait.
			Fx.waitFor(title, () -> title.equals(tabs().getSelectionModel().getSelectedItem().getText()));
		}
	}

	private static float score(String name) throws Exception {
		return Fx.call(() -> ((ItemViewController) row(name).getValue()).getMatchScore());
	}

	@Test
	void queryTabsFindByExpressionSpellingAndMeaning() throws Exception {
		load(false, 200000);
		// Tab 0 holds the query composer; the wait lasts until its content and tree exist.
		Fx.run(() -> tabs().getSelectionModel().select(0));
		Fx.waitFor("query tab", () -> tabs().getSelectionModel().getSelectedItem().getContent() != null && tree() != null);
		// For the meaning query "screen", screen scores 1. Related words score less, display >
		// bright > camera > 0, and battery does not match.
		query("screen", "meaning", false, "screen");
		assertEquals(1f, score("screen"));
		assertTrue(rows().containsAll(Arrays.asList("display", "bright", "sharp", "camera")) && !rows().contains("battery"), rows().toString());
		assertTrue(score("display") > score("bright") && score("bright") > score("camera") && score("camera") > 0);

		// An expression sp(...) is a spelling query, and the tab title becomes its operand.
		query("sp(scren)", "expression", false, "scren");
		assertEquals(Collections.singletonList("screen"), rows());
		// "scren" has pairs sc, cr, re, en and "screen" has sc, cr, re, ee, en. Four are shared,
		// so the score is 2·4/(4+5) = 8/9.
		assertEquals(2 * 4 / 9f, score("screen"), 1e-6);
		// A leading "+" adds a second query without shift. The title joins both operands with "/",
		// the rows match either query, and the tab shows two query views.
		query("+bat", "expression", false, "scren/bat");
		assertEquals(Arrays.asList("battery", "screen"), rows().stream().sorted().collect(Collectors.toList()));
		assertEquals(2, Fx.call(() -> Fx.findAll(Fx.find(tabs().getSelectionModel().getSelectedItem().getContent(), QueryCollectionView.class, q -> true),
				QueryView.class, q -> true).size()));
	}

	@Test
	void queryParserRefusesAnEmptyOperandAndTakesOtherTextAsExpression() throws Exception {
		load(false, 200000);
		Fx.run(() -> tabs().getSelectionModel().select(0));
		// "me( )" has a blank operand and is refused with a dialog, so no title is awaited.
		query("me( )", "meaning", false, null);
		assertEquals("Sorry, InMap does not understand your query: me( )", Fx.answer("Invalid Query: me( )", ButtonType.OK));
		// "sp()" sent as a meaning query is not refused: it titles the tab and matches nothing.
		query("sp()", "meaning", false, "sp()");
		assertEquals(Collections.emptyList(), rows());
		// A lone "+" leaves the title at "sp()".
		query("+", "expression", false, "sp()");
	}

	@Test
	void tabsOfSimilarMeaningAndSpelling() throws Exception {
		load(false, 200000);
		Fx.run(() -> tree().getSelectionModel().clearSelection());
		// With nothing selected, every item of the context menu is disabled.
		assertTrue(Fx.call(() -> tree().getContextMenu().getItems().stream().allMatch(MenuItem::isDisable)));
		select("screen");
		Fx.run(() -> tree().getContextMenu().getItems().stream().filter(i -> i.getText().equals("New Tab with Similar Spelling")).findFirst().get().fire());
		Fx.run(() -> tree().getContextMenu().getItems().stream().filter(i -> i.getText().equals("New Tab with Similar Meaning")).findFirst().get().fire());
		List<Tab> tabs = Fx.call(() -> new ArrayList<>(tabs().getTabs()));
		// The two new tabs are appended at the end, spelling first.
		Tab spelling = tabs.get(tabs.size() - 2), meaning = tabs.get(tabs.size() - 1);
		assertEquals("screen", Fx.call(spelling::getText));
		Fx.run(() -> tabs().getSelectionModel().select(meaning));
		// The meaning tab finds more than screen; the spelling tab finds screen alone.
		Fx.waitFor("meaning tab", () -> tree().getRoot().getChildren().size() > 1);
		assertTrue(rows().contains("display"));
		Fx.run(() -> tabs().getSelectionModel().select(spelling));
		Fx.waitFor("spelling tab", () -> tree().getRoot().getChildren().size() == 1);

		select("screen");
		// Adding similar meaning to the spelling tab widens its rows and makes the title
		// "screen/screen".
		Fx.run(() -> tree().getContextMenu().getItems().stream().filter(i -> i.getText().equals("Add Similar Meaning")).findFirst().get().fire());
		Fx.waitFor("added meaning", () -> tree().getRoot().getChildren().size() > 1);
		assertEquals("screen/screen", Fx.call(spelling::getText));
	}

	@Test
	void sentencesOfAnItemAndTheirReview() throws Exception {
		load(false, 200000);
		select("screen");
		// SPACE on a selected row opens the sentences of that item.
		Fx.run(() -> Fx.key(tree(), KeyCode.SPACE, false, false));
		AnnotatedTextListView sentences = node(AnnotatedTextListView.class);
		Fx.waitFor("sentences", () -> !sentences.getItems().isEmpty());
		List<String> texts = Fx.call(() -> sentences.getItems().stream().map(a -> a.getSourceText()).collect(Collectors.toList()));
		assertEquals("The screen is bright and sharp.", texts.get(0));
		// Every sentence contains "screen", and there are at least 16 of them.
		assertTrue(texts.stream().allMatch(t -> t.toLowerCase().contains("screen")) && texts.size() >= 16, texts.toString());
		Fx.run(() -> {
			// selectRange excludes its end, so sentences 0 and 1 are selected. The fourth Fx.key
			// flag is the modifier that makes C copy, and each copied sentence ends with a
			// newline.
			sentences.getSelectionModel().selectRange(0, 2);
			Fx.key(sentences, KeyCode.C, false, true);
		});
		assertEquals(texts.get(0) + "\n" + texts.get(1) + "\n", Fx.call(() -> Clipboard.getSystemClipboard().getString()));

		// the review of the selected sentence
		Fx.run(() -> sentences.getSelectionModel().clearAndSelect(0));
		Fx.waitFor("review", () -> Fx.find(root, ReviewHeaderView.class, h -> true) != null && Fx.find(root, InlineCssTextArea.class, t -> true) != null);
		ReviewHeaderView header = node(ReviewHeaderView.class);
		assertTrue(Fx.call(() -> Fx.find(header, Label.class, l -> l.getText().equals("Great battery, poor camera")) != null));
		assertTrue(Fx.call(() -> node(InlineCssTextArea.class).getText()).startsWith("The battery is great and lasts two days."));
		Label url = Fx.call(() -> Fx.find(header, Label.class, l -> l.getText().startsWith("https://")));
		// Clicking the link label hands its URL to the header, where getUrlTriggerd returns it.
		Fx.run(() -> Fx.click(url));
		assertEquals("https://www.reviewhub.com/nova-x5/review-1001", Fx.call(header::getUrlTriggerd));
	}

	@Test
	void clusterIsCreatedAndFilledByDragAndDrop() throws Exception {
		load(false, 200000);
		String name = newCluster();
		// New clusters get the name "untitled cluster" followed by a number.
		assertTrue(name.matches("untitled cluster \\d+"));
		eventually("cluster stored", () -> db.existsCluster(name));
		drop("screen", name);
		eventually("components stored", () -> clusters().get(name).size() == 2);
		// The concept row covers both sentiment types, so dropping screen adds two components.
		assertEquals(Arrays.asList("screen||CONTRA", "screen||PRO"), clusters().get(name));
		assertEquals("2 Items", Fx.call(() -> card(name).getNoItemsLabel().getText()));
		// The card offers a metrics refresh after its contents change.
		assertTrue(Fx.call(() -> card(name).getRefreshMetricsPane().isVisible()));
	}

	/** Makes a cluster holding the item (dragged onto it). */
	private static String clusterWith(String item) throws Exception {
		String name = newCluster();
		drop(item, name);
		eventually("stored", () -> !clusters().get(name).isEmpty());
		return name;
	}

	/** Opens the cluster (double click) and returns the view of its first component of the type. */
	private static <T extends Node> T open(String cluster, Class<T> type) throws Exception {
		// A double click expands the card, and its component views appear.
		Fx.run(() -> Fx.click(card(cluster), 2, false));
		Fx.waitFor("component", () -> Fx.find(card(cluster), type, v -> true) != null);
		return Fx.call(() -> Fx.find(card(cluster), type, v -> true));
	}

	@Test
	void componentsAreCopiedMovedAndRemoved() throws Exception {
		load(false, 200000);
		String a = clusterWith("display"), b = newCluster();
		ConceptView display = open(a, ConceptView.class);
		// The click selects the component; the label's menu then acts on "1 Item(s)".
		Fx.run(() -> Fx.click(display));
		Label label = Fx.call(() -> Fx.find(display, Label.class, l -> l.getContextMenu() != null));
		Fx.run(() -> Fx.contextMenu(label));
		Fx.run(() -> subMenu("Copy 1 Item(s) to", b).fire());
		// Copying leaves a unchanged and gives b the same components; moving then empties a.
		eventually("copied", () -> clusters().get(b).equals(clusters().get(a)));
		Fx.run(() -> Fx.contextMenu(label));
		Fx.run(() -> subMenu("Move 1 Item(s) to", b).fire());
		eventually("moved", () -> clusters().get(a).isEmpty());

		ConceptView moved = open(b, ConceptView.class);
		Fx.run(() -> Fx.click(moved));
		Fx.run(() -> Fx.contextMenu(Fx.find(moved, Label.class, l -> l.getContextMenu() != null)));
		Fx.later(() -> Fx.menuItem("Remove 1 Item(s)").fire());
		// Cancel deletes nothing and shows the abort notification. The second try, answered OK,
		// lists "- display" in the dialog.
		Fx.answer("Delete 1 cluster components ?", ButtonType.CANCEL);
		notification("Deleting 1 cluster member aborted!");
		Fx.run(() -> Fx.contextMenu(Fx.find(moved, Label.class, l -> l.getContextMenu() != null)));
		Fx.later(() -> Fx.menuItem("Remove 1 Item(s)").fire());
		assertTrue(Fx.answer("Delete 1 cluster components ?", ButtonType.OK).contains("- display"));
		eventually("removed", () -> clusters().get(b).isEmpty());
		notification("Deleted 1 cluster member !");
	}

	private static MenuItem subMenu(String menu, String item) {
		return ((Menu) Fx.menuItem(menu)).getItems().stream().filter(i -> i.getText().equals(item)).findFirst().get();
	}

	@Test
	void clusterIsRenamed() throws Exception {
		load(false, 200000);
		String name = newCluster();
		ClusterBadgeView card = Fx.call(() -> card(name));
		// ESCAPE discards "escaped". A blank name with ENTER fails with a notification. "  renamed
		// " is trimmed to "renamed", and the old name disappears.
		for (String[] step : new String[][] { { "escaped", "ESCAPE" }, { "  ", "ENTER" }, { "  renamed  ", "ENTER" } }) {
			Fx.run(() -> {
				// A synthetic press with click count 2 on the name label opens the rename field.
				Event.fireEvent(card.getNameLabel(), new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, javafx.scene.input.MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, true, false, false, null));
				card.getRenameTextField().setText(step[0]);
				Fx.key(card.getRenameTextField(), KeyCode.valueOf(step[1]), false, false);
			});
			if (step[0].isBlank()) {
				notification("Rename Cluster to '  ' Failed");
			}
		}
		eventually("renamed", () -> db.existsCluster("renamed") && !db.existsCluster(name));
		Fx.waitFor("card renamed", () -> Fx.find(root, ClusterBadgeView.class, c -> "renamed".equals(c.getNameLabel().getText())) != null);
		assertFalse(db.existsCluster("escaped"));
	}

	@Test
	void clustersAreDeleted() throws Exception {
		load(false, 200000);
		String name = newCluster();
		// Each card still selected is control-clicked to deselect it, so Remove Cluster sees no
		// selection.
		Fx.run(() -> Fx.findAll(root, ClusterBadgeView.class, c -> true).forEach(c -> {
			if (c.isSelected()) {
				Fx.click(c, 1, true);
			}
		}));
		menu("Remove Cluster");
		assertEquals("No Clusters have been selected. In order to delete clusters, please select one or more cluster",
				Fx.answer("Cannot delete clusters", ButtonType.OK));
		Fx.run(() -> Fx.click(card(name)));
		ClusterCollectionView canvas = node(ClusterCollectionView.class);
		// DELETE on the canvas removes the selected card after the dialog is confirmed.
		Fx.later(() -> Fx.key(canvas, KeyCode.DELETE, false, false));
		Fx.answer("Delete 1 Cluster?", ButtonType.OK);
		eventually("deleted", () -> !db.existsCluster(name));
		assertFalse(cardNames().contains(name));
		notification("Deleted 1 cluster");
	}

	@Test
	void clustersAreSelectedAndExpanded() throws Exception {
		load(false, 200000);
		String a = newCluster(), b = newCluster();
		ClusterBadgeView ca = Fx.call(() -> card(a)), cb = Fx.call(() -> card(b));
		Fx.run(() -> Fx.click(ca));
		// A control click adds to the selection and a second one removes; a double click selects
		// only that card and expands it.
		Fx.run(() -> Fx.click(cb, 1, true));
		assertTrue(Fx.call(() -> ca.isSelected() && cb.isSelected()));
		Fx.run(() -> Fx.click(ca, 1, true));
		assertTrue(Fx.call(() -> !ca.isSelected() && cb.isSelected()));
		Fx.run(() -> Fx.click(ca, 2, false));
		assertTrue(Fx.call(() -> ca.isSelected() && !cb.isSelected() && ca.isExpanded()));
		Fx.run(() -> Fx.click(ca.getMinimizeButton()));
		assertFalse(Fx.call(ca::isExpanded));
		Fx.run(() -> Fx.contextMenu(cb));
		Fx.run(() -> Fx.menuItem("Open").fire());
		assertTrue(Fx.call(cb::isExpanded));
	}

	@Test
	void clustersAreSortedAndTheirMetricsRefreshed() throws Exception {
		load(false, 200000);
		// small holds phone and big holds battery.
		String small = clusterWith("phone"), big = clusterWith("battery");
		assertTrue(Fx.call(() -> card(big).getRefreshMetricsPane().isVisible()));
		Fx.run(() -> Fx.click(card(big).getRefreshMetricsButton()));
		// After the refresh, big shows strength #19; normalized, 19/36 ≈ 0.5278 is shown as "52.78
		// %".
		Fx.waitFor("metrics", () -> "#19".equals(card(big).getStrengthLabel().getText()) && card(big).getStrengthLabel().isVisible());
		assertEquals("52.78 %", Fx.call(() -> card(big).getNormStrengthLabel().getText()));
		menu("Refresh Metrics");
		// The menu item refreshes every card, so small now shows #10.
		Fx.waitFor("all metrics", () -> "#10".equals(card(small).getStrengthLabel().getText()));

		ClusterCollectionView canvas = node(ClusterCollectionView.class);
		// The first "by Strength" puts big before small, the second reverses that, and "by Name"
		// puts big before small; order is checked by position in the card list.
		for (String[] sort : new String[][] { { "by Strength", big, small }, { "by Strength", small, big }, { "by Name", big, small } }) {
			Fx.run(() -> Fx.contextMenu(canvas));
			Fx.run(() -> Fx.menuItem(sort[0]).fire());
			List<String> order = cardNames();
			assertTrue(order.indexOf(sort[1]) < order.indexOf(sort[2]), order.toString());
		}
	}

	@Test
	void clustersAndComponentsAreHighlighted() throws Exception {
		load(false, 200000);
		String name = clusterWith("camera");
		ConceptView camera = open(name, ConceptView.class);
		TextField highlight = Fx.call(() -> Fx.find(root, TextField.class, t -> "...highlight".equals(t.getPromptText())));
		// "came" matches the component, so its halo lights and the card's does not. The first nine
		// characters of the card name light the card and not the component.
		Fx.run(() -> highlight.setText("came"));
		assertTrue(Fx.call(() -> camera.halo.isVisible() && !card(name).getHighlightRect().isVisible()));
		Fx.run(() -> highlight.setText(name.substring(0, 9)));
		assertTrue(Fx.call(() -> card(name).getHighlightRect().isVisible() && !camera.halo.isVisible()));
		Fx.run(() -> highlight.setText(""));
	}

	@Test
	void conceptsSimilarToAClusterAreFound() throws Exception {
		load(false, 200000);
		String name = clusterWith("price");
		Fx.run(() -> Fx.contextMenu(card(name)));
		// Search Similar opens a tab named after the cluster; the seven rows are compared in
		// sorted order.
		Fx.run(() -> Fx.menuItem("Search Similar").fire());
		Fx.run(() -> tabs().getSelectionModel().selectLast());
		assertEquals(name, Fx.call(() -> tabs().getSelectionModel().getSelectedItem().getText()));
		Fx.waitFor("similar", () -> tree().getRoot().getChildren().size() > 1);
		assertEquals(Arrays.asList("cheap", "expensive", "fair", "overpriced", "quality", "reasonable", "value"), rows().stream().sorted().collect(Collectors.toList()));
	}

	@Test
	void phraseSentimentIsChanged() throws Exception {
		load(true, 200000);
		String name = clusterWith("screen - sharp");
		PhraseView phrase = open(name, PhraseView.class);
		for (String[] change : new String[][] { { "CONTRA", FontAwesomeIcon.ARROW_CIRCLE_DOWN.characterToString() }, { "PRO", FontAwesomeIcon.ARROW_CIRCLE_UP.characterToString() } }) {
			// The mouse entering the phrase view shows its two sentiment arrows.
			Fx.run(() -> Event.fireEvent(phrase, new MouseEvent(MouseEvent.MOUSE_ENTERED, 1, 1, 1, 1, javafx.scene.input.MouseButton.NONE, 0, true, false, false, false, false,
					false, false, true, false, false, null)));
			List<Text> arrows = Fx.call(() -> Fx.findAll(phrase.getToolsHolder(), Text.class, t -> t.isVisible()));
			assertEquals(2, arrows.size());
			// The down arrow makes the component CONTRA and the up arrow PRO. In both cases the
			// strength is 4, and the phrase of the new type has degree 4.
			Fx.run(() -> Fx.click(arrows.stream().filter(t -> t.getText().equals(change[1])).findFirst().get()));
			eventually("changed in the cluster", () -> clusters().get(name).equals(Collections.singletonList("screen|sharp|" + change[0])));
			assertEquals(4, db.getAllClusterWithComponents(all).get(0).getStrength());
			assertEquals(4, db.getConceptPhrasesFromDataset(all, -1).stream().filter(p -> p.getDriver().getName().equals("sharp") && p.getConcept().getName().equals("screen")
					&& p.getConcept().getType().equals(change[0])).findFirst().get().getConcept().getReviewDegree());
		}
	}

	// the rules

	private static int strength(String cluster) {
		// Reads the cluster's strength from the database, not from the card.
		return db.getAllClusterWithComponents(all).stream().filter(c -> c.getClusterName().equals(cluster)).findFirst().get().getStrength();
	}

	@Test
	void clusterWritesAndTheirMetrics() {
		assertTrue(db.addCluster("hardware"));
		// A second addCluster with the same name returns false.
		assertFalse(db.addCluster("hardware"));
		// Concepts, drivers and concept phrases are written by separate calls; the members come
		// back as display, screen, bright and battery-great.
		db.addConceptsToCluster("hardware", Arrays.asList(new TOClusterConcept("screen", "PRO"), new TOClusterConcept("display", "PRO")));
		db.addDriversToCluster("hardware", Collections.singletonList(new TOClusterDriver("bright", "PRO")));
		db.addConceptPhrasesToCluster("hardware", Collections.singletonList(new TOClusterConceptPhrase("battery", "great", "PRO")));
		assertEquals(Arrays.asList("display||PRO", "screen||PRO", "|bright|PRO", "battery|great|PRO"), clusters().get("hardware"));
		// reviews mentioning a component: screen 11 + display 2 (bright and battery-great only where screen is)
		TOCluster c = db.getAllClusterWithComponents(all).get(0);
		assertEquals(13, c.getStrength());
		// Normalized by 36, the same divisor that turns 19 into the 52.78 % above.
		assertEquals(13 / 36.0, c.getNormStrength(), 1e-6);
		// Degrees in member order are display 2, screen 11, bright 4 and battery-great 1. A
		// driver's degree comes from the driver, the others from the concept.
		assertEquals(Arrays.asList(2, 11, 4, 1), c.getClusterMembers().stream().map(m -> (m.isTypeDriver() ? m.getDriver() : m.getConcept()).getReviewDegree())
				.collect(Collectors.toList()));
		assertTrue(c.getClusterMembers().get(3).isTypeConceptPhrase() && c.getClusterMembers().get(2).isTypeDriver());

		db.removeConceptsFromCluster("hardware", Collections.singletonList(new TOClusterConcept("screen", "PRO")));
		// Without screen, the strength drops to 6 from display, bright and battery-great; after
		// those two go, only display's 2 remains.
		assertEquals(6, strength("hardware"));
		db.removeDriversFromCluster("hardware", Collections.singletonList(new TOClusterDriver("bright", "PRO")));
		db.removeConceptPhrasesFromCluster("hardware", Collections.singletonList(new TOClusterConceptPhrase("battery", "great", "PRO")));
		assertEquals(2, strength("hardware"));
		// A cluster of strength 2 is listed at threshold 2 and not at 3.
		assertEquals(Collections.singletonList("hardware"), db.getClusterNodesByDegree(all, 2).stream().map(n -> n.getName()).collect(Collectors.toList()));
		assertTrue(db.getClusterNodesByDegree(all, 3).isEmpty());

		assertTrue(db.addCluster("other"));
		// Renaming onto an existing name is refused. Renaming to a free name keeps the components.
		assertFalse(db.renameCluster("hardware", "other"));
		assertTrue(db.renameCluster("hardware", "screens"));
		assertEquals(Arrays.asList("display||PRO"), clusters().get("screens"));
		db.deleteCluster("screens");
		assertFalse(db.existsCluster("screens"));
		// Re-adding a deleted name gives an empty cluster, so the components went with the
		// deletion.
		db.addCluster("screens");
		assertEquals(Collections.emptyList(), clusters().get("screens"));
	}

	@Test
	void conceptsPhrasesAndTheAnnotatedReviewOfADataset() {
		// Four entries of degree 8 or more, highest first; the driver "good" is listed among them
		// and marked as a driver.
		assertEquals(Arrays.asList("battery PRO 12", "screen PRO 11", "camera PRO 8", "good PRO 8 driver"), db.getConceptsInDatasetByDegree(all, 8, 4).stream()
				.map(n -> n.getName() + " " + n.getType() + " " + n.getReviewDegree() + (n.isDriver() ? " driver" : "")).collect(Collectors.toList()));
		ConceptPhrase notBright = db.getConceptPhrasesFromDataset(all, -1).stream().filter(p -> p.getConcept().getName().equals("screen")
				&& p.getDriver().getName().equals("bright") && p.getConcept().getType().equals("CONTRA")).findFirst().get();
		// The negated "bright" phrase of screen is counted under CONTRA with degree 1.
		assertTrue(notBright.getDriver().isNegated() && notBright.getConcept().getReviewDegree() == 1);

		ReviewModelDAO review = db.getAnnotatedReviewText(3);
		String text = "A solid phone for the price. The design is elegant and the screen is sharp. The speaker is weak.\nLong battery life. Bright screen.\nWeak speaker.";
		assertEquals(text, review.getReviewText());
		assertEquals("Solid phone for the price", review.getHeader().getTitle());
		// The end index is inclusive, so the substring needs end + 1. A battery annotation after
		// the first newline shows that offsets run across the whole multi-line text.
		assertTrue(review.getAnnotations().getAnnotations().stream().anyMatch(a -> text.substring(a.getStartIndex(), a.getEndIndex() + 1).equals("battery")
				&& a.getCss().contains("#96BF1F") && a.getStartIndex() > text.indexOf("\n")));
		// An unknown review id gives null.
		assertNull(db.getAnnotatedReviewText(999));
	}

	@Test
	void spellingMatchesByTheDiceCoefficientOfLetterPairs() throws Exception {
		// "bat" shares ba and at with battery's six pairs: 2·2/8 = 0.5. "light" and "bright" share
		// ig, gh, ht: 2·3/9 ≈ 0.6667. "cam" shares ca, am with camera's five pairs: 2·2/7 ≈
		// 0.5714. "Scren" matching shows case is ignored.
		for (Object[] c : new Object[][] { { "bat", "battery", 0.5f }, { "Scren", "screen", 8 / 9f }, { "light", "bright", 0.6667f }, { "cam", "camera", 0.5714f } }) {
			// View controllers are built on the FX thread; testing the predicate leaves the match
			// score on the item.
			ItemViewController item = Fx.call(() -> ClusterableItemFactory.createViewControllerFromModel(new ConceptModel(1, (String) c[1], (String) c[1], "PRO", 1, 0, false, false, false)));
			assertTrue(new SpellingQueryModel((String) c[0], "#fff", "spelling").getPredicate().test(item));
			assertEquals((float) c[2], item.getMatchScore(), 1e-4);
		}
		ItemViewController speaker = Fx.call(() -> ClusterableItemFactory.createViewControllerFromModel(new ConceptModel(1, "speaker", "speaker", "PRO", 1, 0, false, false, false)));
		// "spare" and "speaker" share only sp: 2·1/(4+6) = 0.2, which is too low to match.
		assertFalse(new SpellingQueryModel("spare", "#fff", "spelling").getPredicate().test(speaker));
	}

	@Test
	void meaningMatchesTheWordsOfTheEmbeddingsSimilarToTheQueryOrToAClustersComponents() throws Exception {
		ItemViewController display = Fx.call(() -> ClusterableItemFactory.createViewControllerFromModel(new ConceptModel(1, "display", "display", "PRO", 1, 0, false, false, false)));
		ItemViewController phone = Fx.call(() -> ClusterableItemFactory.createViewControllerFromModel(new ConceptModel(2, "phone", "phone", "PRO", 1, 0, false, false, false)));
		SemanticQueryModel screen = new SemanticQueryModel("screen", "#fff", "meaning");
		// display matches the meaning query "screen" with score 1, phone does not, and an unknown
		// word has no similar words.
		assertTrue(screen.getPredicate().test(display));
		assertEquals(1f, display.getMatchScore(), 1e-6);
		assertFalse(screen.getPredicate().test(phone));
		assertEquals(Collections.emptyList(), ClusterApi.getInstance().getSimilarWords("unknownword", 10));

		ClusterModel cluster = new ClusterModel("power", 0, 0);
		cluster.addComponentItem(new ConceptModel(3, "battery", "battery", "PRO", 1, 0, false, false, false), false);
		cluster.addComponentItem(new ConceptModel(4, "long", "long", "PRO", 1, 0, false, false, true), false);
		ItemViewController charger = Fx.call(() -> ClusterableItemFactory.createViewControllerFromModel(new ConceptModel(5, "charger", "charger", "PRO", 1, 0, false, false, false)));
		// A cluster query matches words similar to its components: charger scores above 0.25, and
		// phone is not matched.
		assertTrue(new SemanticListQueryModel(cluster, "#fff", "meaning").getPredicate().test(charger));
		assertTrue(charger.getMatchScore() > 0.25f);
		assertFalse(new SemanticListQueryModel(cluster, "#fff", "meaning").getPredicate().test(phone));
	}
}
