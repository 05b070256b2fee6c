/*
 * Sets up four reviews and a lexicon that tags articles, verbs, nouns and adjectives, then
 * compares GenData's period counts and word statistics with values worked out by hand. The static
 * db and the complete dataset all are built once in createProject and released in dropProject.
 * Expected rows come from rows, which pairs start dates, turned into epoch milliseconds by day,
 * with counts.
 */
package general;

import static org.junit.jupiter.api.Assertions.assertEquals;

import api.database.DbSchema;
import api.datasets.JsonDataset;

import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewIdsDataset;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import reporting.WordStatistic;

import standin.AnalysisBackend;

/** The rules of the report queries: counts per period and word statistics by POS class. */
class ReportStatisticsTest {
	private static final String PROJECT = "inmap_test_reports_" + ProcessHandle.current().pid();
	private static final String USER = "inmap_test_reports_u" + ProcessHandle.current().pid();

	private static GenData db;
	private static JsonDataset all;

	@BeforeAll
	static void createProject(@TempDir Path dir) throws Exception {
		Path reviews = dir.resolve("reviews.tsv");
		// Monday 30 Jan and Sunday 5 Feb are one week across a month boundary; March has no review
		Files.write(reviews, Arrays.asList("title\ttext\tdate",
				"A\tThe battery lasts. The great screen shines.\t2023-01-30",
				"B\tThe battery is great.\t2023-02-05",
				"C\tThe camera is poor.\t2023-02-06",
				"D\tThe screen shines.\t2023-04-02"), StandardCharsets.UTF_8);
		Path lexicon = dir.resolve("lexicon.tsv");
		Files.write(lexicon, Arrays.asList("the\tthe\tART\t", "is\tbe\tVAFIN\t", "battery\tbattery\tNN\t", "screen\tscreen\tNN\t",
				"camera\tcamera\tNN\t", "great\tgreat\tADJA\tPRO", "poor\tpoor\tADJD\tCONTRA", "lasts\tlast\tVVFIN\t",
				"shines\tshine\tVVFIN\t"), StandardCharsets.UTF_8);
		AnalysisBackend.createProject(PROJECT, reviews, lexicon);
		AnalysisBackend.createUser(USER, "key-of-the-test-user", "pw", null, null);
		db = new GenData();
		db.setLogin(USER, "key-of-the-test-user");
		db.connect(new DbSchema(PROJECT), false);
		all = new ReviewCompleteDataset(db).getJsonDataset();
	}

	@AfterAll
	static void dropProject() throws Exception {
		db.close();
		AnalysisBackend.dropProject(PROJECT);
		AnalysisBackend.dropUser(USER);
	}

	private static long day(String date) {
		// Local midnight in the JVM's default zone, as epoch milliseconds, the form in which the
		// period rows are compared.
		return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static List<List<Number>> rows(Object... startAndCount) {
		List<List<Number>> rows = new ArrayList<>();
		for (int i = 0; i < startAndCount.length; i += 2) {
			// Arguments alternate between a date string and a count, so an odd number of arguments
			// fails on the last index.
			rows.add(Arrays.asList(day((String) startAndCount[i]), (Integer) startAndCount[i + 1]));
		}
		return rows;
	}

	@Test
	void countsPerPeriodStartAtThePeriodAndIncludeEmptyPeriods() {
		assertEquals(rows("2023-01-01", 4), db.getReviewsPerYear(all));
		// March has no review but still gets a row with 0, so every month between the first and
		// last review is listed.
		assertEquals(rows("2023-01-01", 1, "2023-02-01", 2, "2023-03-01", 0, "2023-04-01", 1), db.getReviewsPerMonth(all));
		// Weeks start on Monday: 30 Jan and Sunday 5 Feb fall in one week (2), 6 Feb starts the
		// next (1), and Sunday 2 April belongs to the week of 27 March (1).
		assertEquals(rows("2023-01-30", 2, "2023-02-06", 1, "2023-02-13", 0, "2023-02-20", 0, "2023-02-27", 0, "2023-03-06", 0,
				"2023-03-13", 0, "2023-03-20", 0, "2023-03-27", 1), db.getReviewsPerWeek(all));
		List<List<Number>> days = db.getReviewsPerDay(all);
		// 30 Jan to 2 Apr inclusive is 2 + 28 + 31 + 2 = 63 days.
		assertEquals(63, days.size());
		assertEquals(rows("2023-01-30", 1, "2023-01-31", 0), days.subList(0, 2));
		assertEquals(rows("2023-04-02", 1), days.subList(62, 63));
		// A dataset of review 3 alone yields a single week, so the range follows the dataset's own
		// dates.
		assertEquals(rows("2023-02-06", 1), db.getReviewsPerWeek(new ReviewIdsDataset(db, Set.of(3)).getJsonDataset()));
	}

	private static String stats(List<WordStatistic> stats) {
		StringBuilder sb = new StringBuilder();
		for (WordStatistic ws : stats) {
			// The relative frequency is shown as a rounded percentage.
			sb.append(ws.getWord()).append(' ').append(ws.getAbsoluteFrequency()).append(' ').append(Math.round(ws.getRelativeFrequency() * 100)).append(';');
		}
		return sb.toString();
	}

	@Test
	void wordStatisticsCountLemmataOfTheirPosClass() {
		// Nouns: battery in A and B, screen in A and D, camera in C, so the 5 occurrences split
		// 40, 40 and 20 percent.
		assertEquals("battery 2 40;screen 2 40;camera 1 20;", stats(db.getTopNounStatistics(all, 1000)));
		// ADJA and ADJD both count as adjectives: great twice and poor once give 67 and 33.
		assertEquals("great 2 67;poor 1 33;", stats(db.getTopAdjectiveStatistics(all, 1000)));
		// Verbs are counted by lemma, and "is" with tag VAFIN is not counted: shine 2 and last 1.
		assertEquals("shine 2 67;last 1 33;", stats(db.getTopVerbStatistics(all, 1000)));
		// Over all 18 words, "the" occurs 5 times (28 %) and battery twice (11 %); the limit keeps
		// two entries.
		assertEquals("the 5 28;battery 2 11;", stats(db.getTopWordStatistics(all, 2)));
		// Restricted to review 3, camera is the only noun, so it makes up 100 percent.
		assertEquals("camera 1 100;", stats(db.getTopNounStatistics(new ReviewIdsDataset(db, Set.of(3)).getJsonDataset(), 1000)));
	}
}
