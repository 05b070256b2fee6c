/*
 * Builds the map project once per test JVM and returns a new GenData connection to it on every
 * call. The first call writes reviews and lexicon as TSV files to a temp directory and has
 * AnalysisBackend create the project and a user. It then adds the cluster and the display name
 * with admin SQL, and registers a shutdown hook that drops both. made turns true only after all of
 * this, so a failed setup is tried again on the next call; synchronized keeps two callers from
 * building it twice.
 */
package prireNia.networkMap;

import api.database.DbSchema;

import general.GenData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import standin.AnalysisBackend;

/**
 * A small project for the network map, made once by the analysis stand-in and dropped when the tests end:
 * five reviews, a cluster "optics" (concept screen PRO and phrase blurry camera CONTRA) and a concept whose
 * display name holds an emoji (battery CONTRA).
 */
final class MapProject {
	/**
	 * The process id in the names keeps concurrent runs from sharing a project or a user.
	 */
	static final String NAME = "inmap_test_map_" + ProcessHandle.current().pid();
	static final String USER = "inmap_test_map_u" + ProcessHandle.current().pid();
	private static final String KEY = "key-of-the-map-user";
	private static boolean made = false;

	static synchronized GenData connect() throws Exception {
		if (!made) {
			Path dir = Files.createTempDirectory("map");
			Path reviews = dir.resolve("reviews.tsv");
			// Columns: title, text, date, URL, product. The header line comes first.
			Files.write(reviews, Arrays.asList("title\ttext\tdate\turl\tproduct",
					"a\tThe battery is great and the screen is bright.\t2023-01-10\thttps://shop.de/1\tX5",
					"b\tThe battery is excellent. The camera is poor.\t2023-01-11\thttps://forum.example.com/2\tX5",
					"c\tThe camera is blurry and the battery is great.\t2023-01-12\thttps://shop.de/3\tY7",
					"d\tThe screen is bright and the design is not elegant.\t2023-01-13\thttps://forum.example.com/4\tY7",
					"e\tThe battery is poor.\t2023-01-14\thttps://shop.de/5\tX5"), StandardCharsets.UTF_8);
			Path lexicon = dir.resolve("lexicon.tsv");
			// Columns: word, lemma, part-of-speech tag and polarity, which is empty for nouns and
			// for the negation "not".
			Files.write(lexicon, Arrays.asList("battery\tbattery\tNN\t", "screen\tscreen\tNN\t", "camera\tcamera\tNN\t", "design\tdesign\tNN\t",
					"great\tgreat\tADJD\tPRO", "excellent\texcellent\tADJD\tPRO", "bright\tbright\tADJD\tPRO", "elegant\telegant\tADJD\tPRO",
					"poor\tpoor\tADJD\tCONTRA", "blurry\tblurry\tADJD\tCONTRA", "not\tnot\tPTKNEG\t"), StandardCharsets.UTF_8);
			AnalysisBackend.createProject(NAME, reviews, lexicon);
			AnalysisBackend.createUser(USER, KEY, "pw", null, null);
			try (Connection con = AnalysisBackend.connectAdmin(); Statement st = con.createStatement()) {
				con.setCatalog(NAME);
				st.execute("INSERT INTO node (id, name, type) VALUES (1000, 'optics', 'CLUSTER')");
				// A CONCEPT component has an empty driver; a PHRASE has a concept and a driver.
				st.execute("INSERT INTO cluster_component (cluster_id, kind, concept_name, driver_name, type) VALUES "
						+ "(1000, 'CONCEPT', 'screen', '', 'PRO'), (1000, 'PHRASE', 'camera', 'blurry', 'CONTRA')");
				st.execute("UPDATE node SET display_name = 'battery \uD83D\uDC4E' WHERE name = 'battery' AND type = 'CONTRA'");
			}
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					AnalysisBackend.dropProject(NAME);
					AnalysisBackend.dropUser(USER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
			made = true;
		}
		// Each caller gets its own connection, logged in as the project user.
		GenData db = new GenData();
		db.setLogin(USER, KEY);
		db.connect(new DbSchema(NAME), false);
		return db;
	}
}
