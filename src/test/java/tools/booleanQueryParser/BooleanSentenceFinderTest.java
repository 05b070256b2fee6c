/*
 * Checks the boolean search grammar through BooleanSentenceFinder. Queries are parsed into dataset
 * trees, and the tree helpers flatten those trees into compact strings such as OR[a, AND[b,
 * NOT[c]]] so they can be compared. Search words are gathered into sorted sets. Syntax errors come
 * back as message lists, while the building methods return null for the same input. The last test
 * opens the BooleanSentenceFrame window on the event thread, runs a search and reads back the
 * parse tree that the ANTLR viewer draws.
 */
package tools.booleanQueryParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.datasets.JsonDataset;

import client.Gui;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextArea;

import org.abego.treelayout.TreeForTreeLayout;
import org.antlr.v4.gui.TreeViewer;
import org.antlr.v4.runtime.tree.Tree;
import org.junit.jupiter.api.Test;

/** The boolean search grammar: what a query parses to, its search words and its errors; and the parse-tree viewer. */
class BooleanSentenceFinderTest {

	/** The dataset tree of a query: AND / OR / NOT of phrases (title phrases in quotes). */
	static String tree(String query, int type) {
		// Builds the dataset with a null third argument and flattens its JSON form; with type 0
		// the leaves come out as bare phrases, with TYPE_TITLE as quoted titles.
		return tree(BooleanSentenceFinder.buildDataset(query, type, null).getJsonDataset());
	}

	static String tree(JsonDataset d) {
		// A type 114 node is a leaf whose phrase parameter is returned bare, so a one-word query
		// such as battery flattens to just that word.
		if (d.getType() == 114) {
			return d.getParameters().get("phrase");
		}
		// A type 124 node is a leaf whose title is wrapped in single quotes, so title leaves can
		// be told apart from phrase leaves.
		if (d.getType() == 124) {
			return "'" + d.getParameters().get("title") + "'";
		}
		List<String> children = new ArrayList<>();
		for (JsonDataset c : d.getChildren()) {
			children.add(tree(c));
		}
		// Other types index the operator names (0 OR, 1 AND, 3 NOT), and List.toString adds the
		// brackets and commas: an AND over leaves a and b gives AND[a, b].
		return new String[] { "OR", "AND", "", "NOT" }[d.getType()] + children;
	}

	static Set<String> words(String query) {
		// A TreeSet sorts and removes duplicates, so the result compares equal to Set.of whatever
		// order the words came in.
		return new TreeSet<>(BooleanSentenceFinder.getSearchWords(query));
	}

	@Test
	void notBindsTighterThanAndAndAndTighterThanOr() {
		// Precedence trace: the query splits first at each OR into three parts, and the middle
		// part groups b with NOT c under AND.
		assertEquals("OR[a, AND[b, NOT[c]], d]", tree("a OR b AND NOT c OR d", 0));
		assertEquals("AND[OR[a, b], NOT[price]]", tree("(a OR b) AND NOT price", 0));
		assertEquals("AND[a, OR[b, NOT[AND[c, d]]]]", tree("a AND (b OR NOT (c AND d))", 0));
		assertEquals("NOT[NOT[a]]", tree("NOT NOT a", 0));
		assertEquals("battery", tree("  battery ", 0));
		assertEquals("OR['quality', 'cheap']", tree("quality OR cheap", BooleanSentenceFinder.TYPE_TITLE));
	}

	@Test
	void quotesMakeOnePhraseAndOperatorsAreUpperCaseWords() {
		// Text in double quotes stays one phrase with its space, and ANDROID and NOTE only begin
		// with operator words, so they remain plain terms.
		assertEquals("AND[spare part, NOT[broken]]", tree("\"spare part\" AND NOT broken", 0));
		assertEquals("OR[ANDROID, NOTE]", tree("ANDROID OR NOTE", 0));
		assertEquals(Set.of("spare part"), words("\"spare part\" AND NOT broken"));
		// Words under an odd number of NOTs are left out: NOT NOT c keeps c, while NOT d drops d.
		assertEquals(Set.of("a", "b", "c"), words("a AND (b OR NOT NOT c) AND NOT d"));
		assertNull(BooleanSentenceFinder.checkSearchString("(Miele OR VZug) AND (Siemens OR Bosch)"));
	}

	@Test
	void reportsSyntaxErrors() {
		// The position is line:column with a zero-based column, so the b in "a b" is at 1:2;
		// lower-case and is treated as a term and reported the same way.
		assertEquals(List.of("line 1:2 unexpected input 'b' (combine search terms with AND, OR, NOT)"), BooleanSentenceFinder.checkSearchString("a b"));
		assertEquals(List.of("line 1:2 unexpected input 'and' (combine search terms with AND, OR, NOT)"), BooleanSentenceFinder.checkSearchString("a and b"));
		assertEquals(List.of("line 1:7 missing ')' at '<EOF>'"), BooleanSentenceFinder.checkSearchString("(a OR b"));
		// Only the first 33 characters are compared, so the rest of the message may vary.
		assertEquals("line 1:5 mismatched input '<EOF>'", BooleanSentenceFinder.checkSearchString("a AND").get(0).substring(0, 33));
		assertTrue(BooleanSentenceFinder.checkSearchString("\"open quote").get(0).startsWith("line 1:0 "));
		// For queries that do not parse, building the dataset and collecting the words give null
		// rather than messages.
		assertNull(BooleanSentenceFinder.buildDataset("a AND", 0, null));
		assertNull(BooleanSentenceFinder.getSearchWords("a b"));
	}

	@Test
	void frameShowsTheParseTreeOfItsQuery() throws Exception {
		// main builds the frame on the event thread; the frame is then found among all open
		// windows by its title, and only a showing one counts.
		Gui.onEdt(() -> BooleanSentenceFrame.main(new String[0]));
		Frame frame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof Frame && "BooleanSentenceFrame".equals(((Frame) w).getTitle()) && w.isShowing()) {
				frame = (Frame) w;
			}
		}
		Frame f = frame;
		// The frame opens with this sample query in its only text area.
		assertEquals("(Miele OR VZug) AND (Siemens OR Bosch)", Gui.find(f, JTextArea.class, t -> true).getText());
		Gui.onEdt(() -> {
			Gui.find(f, JTextArea.class, t -> true).setText("(Miele OR VZug) AND NOT Bosch");
			// Setting the text and clicking Search run in one event-thread task, so the search
			// reads the new query.
			Gui.button(f, "Search").doClick();
		});
		TreeViewer viewer = Gui.find(f, TreeViewer.class, v -> true);
		// The viewer's tree is reached through reflection, with access checks turned off.
		Method getTree = TreeViewer.class.getDeclaredMethod("getTree");
		getTree.setAccessible(true);
		// The expected string uses the shown helper's format: node text, then its children in
		// parentheses separated by spaces.
		assertEquals("AND(OR(Miele VZug) NOT(Bosch))", shown(viewer, ((TreeForTreeLayout<?>) getTree.invoke(viewer)).getRoot()));
		Gui.onEdt(f::dispose);
	}

	/** The node texts the viewer shows, from the node down. */
	static String shown(TreeViewer viewer, Object node) {
		Tree t = (Tree) node;
		String text = viewer.getTreeTextProvider().getText(t);
		// A leaf returns its text alone; an inner node appends its children's strings, so the tree
		// reads AND(OR(Miele VZug) NOT(Bosch)).
		if (t.getChildCount() == 0) {
			return text;
		}
		List<String> children = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++) {
			children.add(shown(viewer, t.getChild(i)));
		}
		return text + "(" + String.join(" ", children) + ")";
	}
}
