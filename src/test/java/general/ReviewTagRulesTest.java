/*
 * Tests review tagging in GenData against the shared test project: tags are created, mapped to
 * reviews and read back through the tag, overlap-sheet and agreement queries. The helper `code`
 * creates a tag, finds its id by name with `id`, and maps it to whole reviews. Every test uses the
 * one static connection opened before all tests, so each test uses its own tag names to keep the
 * counts apart.
 */
package general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewIdsDataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tags.InterraterReliabilityResult;
import tags.ReviewTag;

import utils.TableData;

/** The rules of the review coding in GenData: tag mappings with spans, the overlap sheets and the coders' agreement. */
class ReviewTagRulesTest {
	/**
	 * Shared by all tests and by the static helpers, which need it set before they run.
	 */
	static GenData db;

	@BeforeAll
	static void connect() throws Exception {
		// TestProject.connect creates the project and user only on its first call, so later
		// callers reuse them.
		db = TestProject.connect();
	}

	/** Creates the tag and sets it on the reviews (whole reviews); returns its id. */
	static int code(String tag, Integer... reviews) {
		db.addReviewTag(tag, null);
		// The id is read back by name through id() rather than taken from the add call.
		int id = id(tag);
		List<ReviewTag> mappings = new ArrayList<>();
		for (int review : reviews) {
			// Start and end 0..0 are the whole-review form; the span test puts a 4..11 mapping of
			// the same tag beside it.
			mappings.add(new ReviewTag(review, id, null, 0, 0));
		}
		db.addReviewTagMappings(mappings);
		return id;
	}

	static int id(String tag) {
		// First mapping with exactly this name; -1 when none exists, which the deletion check
		// relies on.
		return db.getReviewTagMapping().stream().filter(t -> t.getName().equals(tag)).findFirst().map(ReviewTag::getTagId).orElse(-1);
	}

	@Test
	void mappingsKeepTheirSpansAndGoWithTheirTag() {
		int id = code("rule_span");
		// Review 20 gets a span mapping and a whole mapping of one tag, and then the identical
		// span again.
		db.addReviewTagMappings(Arrays.asList(new ReviewTag(20, id, null, 4, 11), new ReviewTag(20, id, null, 0, 0)));
		db.addReviewTagMappings(Collections.singletonList(new ReviewTag(20, id, null, 4, 11)));
		List<ReviewTag> tags = new ArrayList<>(db.getReviewTags(20));
		// The repeated 4..11 mapping is not stored a second time: two mappings remain, the whole
		// one (0..0) first.
		assertEquals(2, tags.size());
		assertEquals(Arrays.asList(0, 4), Arrays.asList(tags.get(0).getIdxStart(), tags.get(1).getIdxStart()));
		assertEquals(Arrays.asList(0, 11), Arrays.asList(tags.get(0).getIdxEnd(), tags.get(1).getIdxEnd()));
		assertEquals("rule_span", tags.get(1).getName());
		assertEquals(20, tags.get(1).getReviewId());
		// The tag's total count is 1 although review 20 carries two mappings of it.
		assertEquals(1, db.getReviewTagMapping().stream().filter(t -> t.getTagId() == id).findFirst().get().getTotalCount());

		db.renameReviewTag("rule_span", "rule_span2");
		assertEquals("rule_span2", db.getReviewTags(20).iterator().next().getName());
		// After removing only the 4..11 mapping, review 20 shows no tags at all.
		db.removeReviewTagMapping(new ReviewTag(20, id, null, 4, 11));
		assertTrue(db.getReviewTags(20).isEmpty());

		db.addReviewTagMappings(Collections.singletonList(new ReviewTag(21, id, null, 1, 3)));
		// Deleting by the new name removes the tag and its remaining mapping on review 21.
		db.deleteReviewTag("rule_span2");
		assertEquals(-1, id("rule_span2"));
		assertTrue(db.getReviewTags(21).isEmpty());
	}

	@Test
	void overlapSheetsCountAndListTheReviewsCarryingATagOfEachAxis() {
		// Axis X holds ov_a (reviews 6, 8, 9) and ov_b (7, 9); axis Y holds ov_c (6, 7, 9).
		List<Integer> x = Arrays.asList(code("ov_a", 6, 8, 9), code("ov_b", 7, 9));
		List<Integer> y = Collections.singletonList(code("ov_c", 6, 7, 9));
		List<TableData> sheets = db.getTagOverlapping(new ReviewCompleteDataset(db).getJsonDataset(), x, y);
		assertEquals("Tag Overlapping", sheets.get(0).getName());
		assertEquals(Arrays.asList("", "ov_a", "ov_b"), sheets.get(0).getColumnNames());
		// Each cell counts the reviews carrying both tags: ov_c shares 6 and 9 with ov_a, and 7
		// and 9 with ov_b.
		assertEquals(Collections.singletonList(Arrays.asList("ov_c", 2, 2)), sheets.get(0).getData());
		TableData reviews = sheets.get(1);
		assertEquals(Arrays.asList("ID", "title", "tags X", "tags Y"), reviews.getColumnNames());
		// The second sheet lists only reviews with a tag on each axis; review 8 has ov_a but no Y
		// tag.
		assertEquals(Arrays.asList(6, 7, 9), Arrays.asList(reviews.getData().get(0).get(0), reviews.getData().get(1).get(0), reviews.getData().get(2).get(0)));
		assertEquals(db.getReviewByID(6).getTitle(), reviews.getData().get(0).get(1));
		assertEquals(Arrays.asList("ov_a, ov_b", "ov_c"), reviews.getData().get(2).subList(2, 4));

		// Limited to reviews 6-8, ov_c meets ov_a only in 6 and ov_b only in 7; review 8 still
		// lacks a Y tag, so two rows remain.
		sheets = db.getTagOverlapping(new ReviewIdsDataset(db, new HashSet<>(Arrays.asList(6, 7, 8))).getJsonDataset(), x, y);
		assertEquals(Arrays.asList("ov_c", 1, 1), sheets.get(0).getData().get(0));
		assertEquals(2, sheets.get(1).getNumberOfRows());
	}

	@Test
	void cohensKappaOfAHandMadeCoding() {
		api.datasets.JsonDataset four = new ReviewIdsDataset(db, new HashSet<>(Arrays.asList(1, 2, 3, 4))).getJsonDataset();
		// Review 30 is outside the dataset, so coder 1 counts only reviews 1 and 2, the same as
		// coder 2, and kappa is 1.
		InterraterReliabilityResult perfect = db.computeInterraterReliability(code("kp_1", 1, 2, 30), code("kp_2", 1, 2), four);
		assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(perfect.coder1, perfect.coder2, perfect.bothCoder));
		assertEquals(1.0, perfect.cohensKappa, 1e-9);

		// Over reviews 1-4 they agree on 1 (both tag it) and 4 (neither does), so observed
		// agreement is 0.5. Chance agreement is 0.5·0.5 + 0.5·0.5 = 0.5, so kappa is 0.
		InterraterReliabilityResult chance = db.computeInterraterReliability(code("kc_1", 1, 2), code("kc_2", 1, 3), four);
		assertEquals(1, chance.bothCoder);
		assertEquals(0.0, chance.cohensKappa, 1e-9);

		// counter-codes: only the reviews both coders judged (1-4) count, review 5 was judged by coder 1 only
		InterraterReliabilityResult corrected = db.computeCorrectedInterraterReliability(code("kr_1", 1, 2), code("kr_1_not", 3, 4, 5),
				code("kr_2", 1, 2, 3), code("kr_2_not", 4));
		assertEquals(Arrays.asList(2, 3, 2), Arrays.asList(corrected.coder1, corrected.coder2, corrected.bothCoder));
		// Reviews 1, 2 and 4 agree and review 3 does not, so observed agreement is 0.75. Chance is
		// 0.5·0.75 + 0.5·0.25 = 0.5, so kappa = (0.75 − 0.5) / 0.5 = 0.5.
		assertEquals(0.5, corrected.cohensKappa, 1e-9);

		// The second coder's tags are mapped to no review, so no review was judged by both and the
		// result is null. id() reuses the kr_1 tags instead of creating them again.
		assertNull(db.computeCorrectedInterraterReliability(id("kr_1"), id("kr_1_not"), code("kn_2"), code("kn_2_not")));
	}
}
