/*
 * Checks GenData's network map queries on the map project directly, without any UI. Expected
 * values are strings from nodes(): name, type, review count and the rounded percent of the 5
 * reviews. Ids are looked up in the full graph. With the fourth argument of getGraphData true, the
 * graph is inverted to drivers. With the third argument false the edge set is empty, and with it
 * true the relation edges are filled.
 */
package prireNia.networkMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.datasets.JsonDataset;

import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewIdsDataset;

import general.Concept;
import general.GenData;
import general.GraphData;
import general.SentimentRatio;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data of the network map in GenData, on the map project. */
class MapDataTest {
	private static GenData db;
	private static JsonDataset all;

	@BeforeAll
	static void connect() throws Exception {
		db = MapProject.connect();
		all = new ReviewCompleteDataset(db).getJsonDataset();
	}

	/** name type reviewDegree normReviewDegree(percent) per concept */
	private static String nodes(List<Concept> concepts) {
		// The normalized degree is turned into a percent, so 0.6 prints as 60.
		return concepts.stream().map(c -> c.getName() + " " + c.getType() + " " + c.getReviewDegree() + " " + Math.round(c.getNormReviewDegree() * 100))
				.collect(Collectors.joining(", "));
	}

	private static int id(String name, String type) {
		// findFirst().get() throws when the concept is not in the top 100.
		return db.getGraphData(all, 100, false, false, true).getConcepts().stream()
				.filter(c -> c.getName().equals(name) && c.getType().equals(type)).findFirst().get().getId();
	}

	@Test
	void graphNodesAreTheStrongestConceptsAndClustersNotHidden() {
		GraphData gd = db.getGraphData(all, 100, false, false, true);
		// Asking for the top 100 returns all six concepts, ordered by review count; 3 of 5 reviews
		// gives 60.
		assertEquals("battery PRO 3 60, optics CLUSTER 3 60, camera CONTRA 2 40, screen PRO 2 40, battery CONTRA 1 20, design CONTRA 1 20", nodes(gd.getConcepts()));
		assertEquals(5, gd.getNumberOfReviews());
		assertTrue(gd.getEdgeSet().isEmpty());
		assertEquals("battery PRO 3 60, optics CLUSTER 3 60", nodes(db.getGraphData(all, 2, true, false, true).getConcepts()));
		// With only reviews 2 and 4, percents are out of 2 reviews, so 1 review gives 50.
		assertEquals("battery PRO 1 50, camera CONTRA 1 50", nodes(db.getGraphData(new ReviewIdsDataset(db, Set.of(2, 4)).getJsonDataset(), 2, false, false, true).getConcepts()));

		// The hides go to the database that BNMTest shares, so they are undone in finally and
		// checked afterwards.
		db.hideConcept("battery", "PRO");
		db.hideConcept("optics", "CLUSTER");
		try {
			assertEquals(Set.of("battery_PRO", "optics_CLUSTER"), db.getHiddenNodes().keySet());
			assertEquals("camera CONTRA 2 40, screen PRO 2 40", nodes(db.getGraphData(all, 2, false, false, true).getConcepts()));
		} finally {
			db.unhideNode("battery", "PRO");
			db.unhideNode("optics", "CLUSTER");
		}
		assertTrue(db.getHiddenNodes().isEmpty());

		// The inverted top 4 are the drivers; poor, for example, appears in 2 of the 5 reviews,
		// giving 40.
		GraphData inverted = db.getGraphData(all, 4, false, true, true);
		assertTrue(inverted.isInverted());
		assertEquals("bright PRO 2 40, great PRO 2 40, poor CONTRA 2 40, blurry CONTRA 1 20", nodes(inverted.getConcepts()));
	}

	private static List<Integer> edge(int a, int b) {
		// The ends are sorted so the key matches the edge map whichever way the edge is stored.
		return Arrays.asList(Math.min(a, b), Math.max(a, b));
	}

	@Test
	void conceptRelationsJoinConceptsOfOneSentence() {
		GraphData gd = db.getGraphData(all, 100, true, false, true);
		int battery = id("battery", "PRO"), screen = id("screen", "PRO"), camera = id("camera", "CONTRA"), design = id("design", "CONTRA");
		// Each of the three relations is counted once.
		assertEquals(Map.of(edge(battery, screen), 1, edge(battery, camera), 1, edge(screen, design), 1), gd.getEdgeMap());
	}

	@Test
	void driversProductsAndSourcesOfNodesAndClusters() {
		int battery = id("battery", "PRO");
		assertEquals("great PRO 2 40, excellent PRO 1 20", nodes(db.getDrivingConceptsFromDatasetByNodeId(battery, all, 1, false)));
		// A cutoff of 2 drops excellent, whose count is 1.
		assertEquals("great PRO 2 40", nodes(db.getDrivingConceptsFromDatasetByNodeId(battery, all, 2, false)));
		int poor = db.getGraphData(all, 100, false, true, true).getConcepts().stream().filter(c -> c.getName().equals("poor")).findFirst().get().getId();
		// poor's id comes from the inverted graph, and with the last argument true its drivers are
		// the nouns it describes.
		assertEquals("battery CONTRA 1 20, camera CONTRA 1 20", nodes(db.getDrivingConceptsFromDatasetByNodeId(poor, all, 1, true)));
		assertEquals("X5 PRODUCT 2 40, Y7 PRODUCT 1 20", nodes(db.getDrivingProductsFromDatasetByNodeId(battery, all, false)));
		assertEquals("shop.de SOURCE 2 40, forum.example.com SOURCE 1 20", nodes(db.getDrivingSourcesFromDatasetByNodeId(battery, all, false)));

		// The cluster gets bright through its concept screen and blurry through its phrase.
		assertEquals("bright PRO 2 40, blurry CONTRA 1 20", nodes(db.getDrivingConceptsFromDatasetByClusterName("optics", all, 1)));
		assertEquals("Y7 PRODUCT 2 40, X5 PRODUCT 1 20", nodes(db.getDrivingProductsFromDatasetByClusterName("optics", all)));
		assertEquals("shop.de SOURCE 2 40, forum.example.com SOURCE 1 20", nodes(db.getDrivingSourcesFromDatasetByClusterName("optics", all)));
		SentimentRatio ratio = db.getClusterSentimentRatio("optics", all);
		// Order is positive, negative, neutral: 2, 1 and 0.
		assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(ratio.getAbsolutePositiveFrequency(), ratio.getAbsoluteNegativeFrequency(), ratio.getAbsoluteNeutralFrequency()));
	}
}
