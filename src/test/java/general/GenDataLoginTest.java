/*
 * Checks sign-in and project access of GenData on the shared TestProject: key checks, reachability
 * through the port held in Settings, the schema list and project language, and refusal of a
 * project whose stored schema version is too old.
 */
package general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import api.database.DbSchema;
import standin.AnalysisBackend;

class GenDataLoginTest {

	@Test
	void signInNeedsTheAccountsKeyAndAReachableServer() throws Exception {
		GenData db = TestProject.connect();
		assertTrue(db.isReachable());
		assertTrue(db.checkUserLogin(TestProject.USER, TestProject.KEY));
		assertFalse(db.checkUserLogin(TestProject.USER, "00000000000000000000000000000000"));

		String port = Settings.get("server", "port", "3306");
		// Port 0 makes the system pick a free port, and the socket is closed before the check, so
		// nothing listens on the configured port.
		try (ServerSocket free = new ServerSocket(0)) {
			Settings.get().put("server", "port", free.getLocalPort());
		}
		try {
			assertFalse(db.isReachable());
		} finally {
			// Restores the port so later tests reach the server again.
			Settings.get().put("server", "port", port);
		}
	}

	@Test
	void projectsAreListedAndAnOlderSchemaIsRefused() throws Exception {
		GenData db = TestProject.connect();
		assertTrue(db.listSchemata().contains(new DbSchema(TestProject.NAME)));
		assertEquals(TestProject.NAME, db.getActiveSchema().name);
		assertEquals("en", db.getCurrentProjectLanguage());

		try (Statement st = AnalysisBackend.connectAdmin().createStatement()) {
			st.executeUpdate("UPDATE " + TestProject.NAME + ".metadata SET meta_value = '0' WHERE meta_key = 'SCHEMA.VERSION'");
			GenData other = new GenData();
			other.setLogin(TestProject.USER, TestProject.KEY);
			// A negative result means the connect was refused; the version row is then written
			// back so that other tests can connect.
			assertTrue(other.connect(TestProject.NAME, false) < 0);
			st.executeUpdate("UPDATE " + TestProject.NAME + ".metadata SET meta_value = '" + GenData.SCHEMA_VERSION + "' WHERE meta_key = 'SCHEMA.VERSION'");
		}
	}
}
