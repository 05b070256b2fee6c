/*
 * Builds a throwaway project of four reviews and a small lexicon with AnalysisBackend, adds tags
 * and clusters with direct SQL, and checks which review ids each dataset kind and operator tree
 * selects. Every evaluation goes through ids, which turns the dataset into JSON and back, renders
 * SQL with DatasetQuery, and compares the row count with getNumberOfReviewsInDataset. The static
 * GenData connection is opened in createProject and closed in dropProject together with the
 * project and user, so every test depends on that setup. Further tests cover storing, renaming and
 * deleting datasets and the value lists read from the reviews.
 */
package general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.database.DbSchema;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import datasets.operator.ComplementDataset;
import datasets.operator.DifferenceDataset;
import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewAuthorDataset;
import datasets.review.ReviewClusterDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewConceptDataset;
import datasets.review.ReviewCountryDataset;
import datasets.review.ReviewDateDataset;
import datasets.review.ReviewDriverConceptDataset;
import datasets.review.ReviewIdsDataset;
import datasets.review.ReviewPhraseDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewRandomDataset;
import datasets.review.ReviewRegexDataset;
import datasets.review.ReviewServerCountryDataset;
import datasets.review.ReviewSourceDataset;
import datasets.review.ReviewStarRatingDataset;
import datasets.review.ReviewTagDataset;
import datasets.review.ReviewTitleDataset;
import datasets.review.ReviewTldDataset;
import datasets.review.ReviewTokenDataset;
import datasets.review.ReviewUrlDataset;
import datasets.sentence.SentenceClusterDataset;
import datasets.sentence.SentenceConceptDataset;
import datasets.sentence.SentenceSentimentDataset;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.AnalysisBackend;

class DatasetEvaluationTest {
	/**
	 * The process id gives each JVM its own project and user name on the shared server.
	 */
	private static final String PROJECT = "inmap_test_datasets_" + ProcessHandle.current().pid();
	private static final String USER = "inmap_test_datasets_u" + ProcessHandle.current().pid();

	private static GenData db;

	@BeforeAll
	static void createProject(@TempDir Path dir) throws Exception {
		Path reviews = dir.resolve("reviews.tsv");
		// A header and four reviews that become ids 1 to 4 in file order, as the expected sets
		// below assume; review 4 has an empty author.
		Files.write(reviews, Arrays.asList(
				"title\ttext\tdate\turl\tauthor\tproduct\trating\tcountry",
				"Great battery\tThe battery is great. The camera is poor.\t2023-01-10\thttps://www.shop.de/a\tAnna\tX5\t4\tDE",
				"Bad camera\tThe camera is poor.\t2023-02-10\thttps://forum.example.com/b\tMike\tX5\t2\tGB",
				"Nice screen\tThe screen is bright. The battery is poor.\t2023-03-10\thttps://www.shop.de/c\tAnna\tY7\t5\tDE",
				"Nothing\tI like it.\t2023-04-10\thttps://blog.example.org/d\t\tY7\t3\tUS"), StandardCharsets.UTF_8);
		Path lexicon = dir.resolve("lexicon.tsv");
		// The fourth column gives PRO or CONTRA for the adjectives and is empty for the nouns.
		Files.write(lexicon, Arrays.asList("battery\tbattery\tNN\t", "camera\tcamera\tNN\t", "screen\tscreen\tNN\t",
				"great\tgreat\tADJD\tPRO", "poor\tpoor\tADJD\tCONTRA", "bright\tbright\tADJD\tPRO"), StandardCharsets.UTF_8);
		AnalysisBackend.createProject(PROJECT, reviews, lexicon);
		AnalysisBackend.createUser(USER, "key-of-the-test-user", "pw", null, null);
		try (Connection con = AnalysisBackend.connectAdmin(); Statement st = con.createStatement()) {
			// Selecting the project catalog makes the unqualified table names below refer to the
			// new project.
			con.setCatalog(PROJECT);
			st.execute("INSERT INTO tag (id, name) VALUES (1, 'todo'), (2, 'unused')");
			st.execute("INSERT INTO review_tag (review_id, tag_id) VALUES (2, 1), (4, 1)");
			st.execute("INSERT INTO node (id, name, type) VALUES (1000, 'hardware', 'CLUSTER'), (1001, 'complaints', 'CLUSTER')");
			// 'hardware' joins concept screen PRO and phrase great battery, which match reviews 3
			// and 1; 'complaints' holds driver poor CONTRA, which matches reviews 1, 2 and 3.
			st.execute("INSERT INTO cluster_component (cluster_id, kind, concept_name, driver_name, type) VALUES "
					+ "(1000, 'CONCEPT', 'screen', '', 'PRO'), (1000, 'PHRASE', 'battery', 'great', 'PRO'), (1001, 'DRIVER', '', 'poor', 'CONTRA')");
		}
		db = new GenData();
		db.setLogin(USER, "key-of-the-test-user");
		// connect returns 0 when the project was opened.
		assertEquals(0, db.connect(new DbSchema(PROJECT), false));
	}

	@AfterAll
	static void dropProject() throws Exception {
		// db stays null if setup failed before it was assigned, yet the project and user are still
		// dropped.
		if (db != null) {
			db.close();
		}
		AnalysisBackend.dropProject(PROJECT);
		AnalysisBackend.dropUser(USER);
	}

	/** The review ids of a dataset, evaluated after a round trip through its stored JSON form. */
	private static Set<Integer> ids(Dataset d) throws Exception {
		// The detour through a DatasetInfo means the JSON form must keep everything the query
		// needs.
		JsonDataset json = new DatasetInfo(null, "x", null, d.getJsonRepresentation()).createDataset(db).getJsonDataset();
		List<Object> params = new ArrayList<>();
		Set<Integer> result = new TreeSet<>();
		// reviewIds appends the placeholder values to params while building the SQL, and bind sets
		// them in that order.
		try (PreparedStatement ps = db.getConnection().prepareStatement(DatasetQuery.reviewIds(json, params))) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getInt(1));
				}
			}
		}
		// Cross-checks the count method against the id query for every dataset tested.
		assertEquals(result.size(), db.getNumberOfReviewsInDataset(json));
		return result;
	}

	private static Set<Integer> set(Integer... ids) {
		return new TreeSet<>(Arrays.asList(ids));
	}

	/**
	 * Children are added in argument order, which matters for DifferenceDataset: the first child
	 * minus all later ones.
	 */
	private static Dataset tree(Dataset operator, Dataset... children) {
		for (Dataset child : children) {
			operator.addChild(child);
		}
		return operator;
	}

	@Test
	void reviewLeavesSelectTheirReviews() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(set(1, 2, 3, 4), ids(new ReviewCompleteDataset(db)));
		assertEquals(set(1), ids(new ReviewConceptDataset(db, "battery", "PRO")));
		assertEquals(set(1, 2), ids(new ReviewConceptDataset(db, "camera", "CONTRA")));
		// Reviews from 2023-02-10 to 2023-04-10 give {2, 3}, so review 4, dated on the end day, is
		// excluded.
		assertEquals(set(2, 3), ids(new ReviewDateDataset(db, day.parse("2023-02-10"), day.parse("2023-04-10"))));
		assertEquals(set(2, 4), ids(new ReviewTagDataset(db, "todo")));
		assertEquals(set(1), ids(new ReviewDriverConceptDataset(db, "great", "battery", "PRO")));
		assertEquals(set(3, 4), ids(new ReviewProductDataset(db, "Y7")));
		assertEquals(set(2, 3), ids(new ReviewIdsDataset(db, set(2, 3))));
		assertEquals(set(3), ids(new ReviewTokenDataset(db, "screen", "NN")));
		// "IS POOR" matches the lower-case text of reviews 1, 2 and 3.
		assertEquals(set(1, 2, 3), ids(new ReviewPhraseDataset(db, "IS POOR")));
		assertEquals(set(1, 3), ids(new ReviewSourceDataset(db, "www.shop.de")));
		// "example" occurs in the hosts of reviews 2 and 4.
		assertEquals(set(2, 4), ids(new ReviewUrlDataset(db, "example")));
		assertEquals(set(1, 3), ids(new ReviewServerCountryDataset(db, "de")));
		assertEquals(set(4), ids(new ReviewTldDataset(db, "org")));
		assertEquals(set(2), ids(new ReviewCountryDataset(db, "GB")));
		assertEquals(set(2), ids(new ReviewTitleDataset(db, "Camera", false)));
		// With the flag set, the same text matches no title at all.
		assertEquals(set(), ids(new ReviewTitleDataset(db, "Camera", true)));
		assertEquals(set(1, 3), ids(new ReviewClusterDataset(db, "hardware")));
		assertEquals(set(1, 2, 3), ids(new ReviewClusterDataset(db, "complaints")));
		assertEquals(set(1, 3), ids(new ReviewAuthorDataset(db, "Anna")));
		assertEquals(set(3), ids(new ReviewStarRatingDataset(db, 5)));
		// Built without a connection and bound to db through its JSON form; with the flag false,
		// "the" still matches "The battery" in reviews 1 and 3, while with it true below nothing
		// matches.
		assertEquals(set(1, 3), ids(new ReviewRegexDataset(null, "the b.ttery", false).getJsonDataset().createDataset(db)));
		assertEquals(set(), ids(new ReviewRegexDataset(db, "the b.ttery", true)));
		// The same salt and size must give the same two reviews on a second evaluation.
		Set<Integer> sample = ids(new ReviewRandomDataset(db, "salt", 2));
		assertEquals(2, sample.size());
		assertEquals(sample, ids(new ReviewRandomDataset(db, "salt", 2)));
	}

	@Test
	void sentenceLeavesSelectTheReviewsOfTheirSentences() throws Exception {
		assertEquals(set(1), ids(new SentenceConceptDataset(db, "battery", "PRO")));
		assertEquals(set(1, 3), ids(new SentenceClusterDataset(db, "hardware")));
		// Two ranges of sentence sentiment: 0.5 to 1 selects reviews 1 and 3, and -1 to -0.5
		// selects reviews 1, 2 and 3.
		assertEquals(set(1, 3), ids(new SentenceSentimentDataset(db, 0.5, 1)));
		assertEquals(set(1, 2, 3), ids(new SentenceSentimentDataset(db, -1, -0.5)));
	}

	@Test
	void operatorsCombineTheirChildren() throws Exception {
		assertEquals(set(1, 2, 4), ids(tree(new UnionDataset(db), new ReviewProductDataset(db, "X5"), new ReviewCountryDataset(db, "US"))));
		assertEquals(set(3), ids(tree(new IntersectionDataset(db), new ReviewAuthorDataset(db, "Anna"), new ReviewProductDataset(db, "Y7"))));
		// Complete {1,2,3,4} minus Anna {1,3} gives {2,4}, minus GB {2} gives {4}.
		assertEquals(set(4), ids(tree(new DifferenceDataset(db), new ReviewCompleteDataset(db), new ReviewAuthorDataset(db, "Anna"),
				new ReviewCountryDataset(db, "GB"))));
		// review 4 has no author: it is not Anna's
		assertEquals(set(2, 4), ids(tree(new ComplementDataset(db), new ReviewAuthorDataset(db, "Anna"))));
		// battery CONTRA is review 3, so its complement is {1,2,4}; intersected with Anna {1,3}
		// this gives {1}, and the union with GB {2} gives {1,2}.
		assertEquals(set(1, 2), ids(tree(new UnionDataset(db),
				tree(new IntersectionDataset(db), new ReviewAuthorDataset(db, "Anna"), tree(new ComplementDataset(db), new ReviewConceptDataset(db, "battery", "CONTRA"))),
				new ReviewCountryDataset(db, "GB"))));
	}

	@Test
	void treesWithASentenceLeafCombineSentences() throws Exception {
		// At review level, review 1 has both concepts, but no single sentence has both, so the
		// sentence version below is empty.
		assertEquals(set(1), ids(tree(new IntersectionDataset(db), new ReviewConceptDataset(db, "battery", "PRO"), new ReviewConceptDataset(db, "camera", "CONTRA"))));
		assertEquals(set(), ids(tree(new IntersectionDataset(db), new SentenceConceptDataset(db, "battery", "PRO"), new SentenceConceptDataset(db, "camera", "CONTRA"))));
		// The hardware sentences in reviews 1 and 3 are not camera sentences, so nothing remains.
		assertEquals(set(), ids(tree(new IntersectionDataset(db), new SentenceClusterDataset(db, "hardware"), new SentenceConceptDataset(db, "camera", "CONTRA"))));
		// A review leaf mixed with a sentence leaf still yields reviews: both X5 reviews contain
		// the poor camera sentence.
		assertEquals(set(1, 2), ids(tree(new IntersectionDataset(db), new ReviewProductDataset(db, "X5"), new SentenceConceptDataset(db, "camera", "CONTRA"))));
		// review 2 has only the camera sentence
		assertEquals(set(1, 3, 4), ids(tree(new ComplementDataset(db), new SentenceConceptDataset(db, "camera", "CONTRA"))));
	}

	@Test
	void storedDatasetsComeBackByUuid() {
		// A null connection is enough here because only the JSON form is stored.
		Dataset d = tree(new UnionDataset(null), new ReviewRegexDataset(null, "batt?ery", false), new ReviewTagDataset(null, "todo"));
		DatasetInfo stored = db.storeDataset(new DatasetInfo(null, "batteries", "all about it", d.getJsonRepresentation()));
		DatasetInfo loaded = db.getStoredDatasetByUuid(stored.getUuid());
		assertEquals(stored, loaded);
		assertEquals("batteries", loaded.getName());
		assertEquals(d.getJsonRepresentation(), loaded.createDataset(db).getJsonRepresentation());
		assertEquals(stored.getUuid(), db.getUuidByDatasetName("batteries"));
		assertTrue(db.getAvailableReviewDatasets().contains(stored));
		// A second dataset with a taken name is refused with null.
		assertNull(db.storeDataset(new DatasetInfo(null, "batteries", null, d.getJsonRepresentation())));

		assertTrue(db.renameDataset(stored.getUuid(), "accus"));
		assertEquals("accus", db.getStoredDatasetByUuid(stored.getUuid()).getName());
		// After the rename the old name no longer resolves to a uuid.
		assertNull(db.getUuidByDatasetName("batteries"));
		assertTrue(db.deleteDataset(stored.getUuid()));
		assertNull(db.getStoredDatasetByUuid(stored.getUuid()));
	}

	@Test
	void factoriesListTheProjectsValues() {
		// The empty author of review 4 is not listed.
		assertEquals(Arrays.asList("Anna", "Mike"), db.getAuthorsFromReviews());
		assertEquals(Arrays.asList("X5", "Y7"), db.getProductsFromReviews());
		assertEquals(Arrays.asList("www.shop.de", "blog.example.org", "forum.example.com"),
				db.getSourcesFromReviews().stream().map(s -> s.getName()).collect(Collectors.toList()));
		assertEquals("todo:2 unused:0", db.getReviewTagMapping().stream().map(t -> t.getName() + ":" + t.getTotalCount()).collect(Collectors.joining(" ")));
		JsonDataset all = new ReviewCompleteDataset(db).getJsonDataset();
		// camera CONTRA occurs in reviews 1 and 2, giving degree 2 and 2 of 4 reviews = 0.5; the
		// others occur once, giving 0.25.
		assertEquals("camera CONTRA 2 0.5, battery CONTRA 1 0.25, battery PRO 1 0.25, screen PRO 1 0.25",
				db.getConceptsFromDataset(all, false, true, Integer.MAX_VALUE).stream()
						.map(c -> c.getName() + " " + c.getType() + " " + c.getReviewDegree() + " " + c.getNormReviewDegree()).collect(Collectors.joining(", ")));
		// complaints covers reviews 1, 2 and 3, and hardware covers reviews 1 and 3.
		assertEquals("complaints 3, hardware 2", db.getAllCluster(all).stream().map(c -> c.getName() + " " + c.getReviewDegree()).collect(Collectors.joining(", ")));
	}
}
