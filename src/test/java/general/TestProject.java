package general;

import java.nio.file.Path;
import java.nio.file.Paths;

import standin.AnalysisBackend;

/** A small project and a user on the local server, made once by the analysis stand-in and dropped when the tests end. */
public final class TestProject {
	/**
	 * The process id keeps the names apart from other test runs on the same server.
	 */
	public static final String NAME = "inmap_test_" + ProcessHandle.current().pid();
	public static final String USER = "inmap_user_" + ProcessHandle.current().pid();
	public static final String KEY = "fedcba9876543210fedcba9876543210";
	public static final String PASSWORD = "test";
	/**
	 * Guarded by the synchronized connect, so the project is created only once per JVM.
	 */
	private static boolean made = false;

	public static Path data(String file) {
		return Paths.get("stubs", "data", file);
	}

	/** A GenData logged in as the test user and connected to the test project. */
	public static synchronized GenData connect() throws Exception {
		if (!made) {
			AnalysisBackend.createUser(USER, KEY, PASSWORD, null, null);
			AnalysisBackend.createProject(NAME, data("sample-reviews.tsv"), data("sample-lexicon.tsv"));
			// Dropping happens at JVM exit because several test classes share the project and no
			// single class owns it.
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
		GenData db = new GenData();
		db.setLogin(USER, KEY);
		// Every call returns a new GenData with its own connection to the shared project.
		db.connect(NAME, false);
		return db;
	}
}
