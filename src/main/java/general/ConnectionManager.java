package general;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the program's connections to the server under a name (e.g. "BNM" for the Network Map).
 */
public class ConnectionManager {
	private static final Map<String, GenData> connections = new ConcurrentHashMap<>();

	private ConnectionManager() {
	}

	public static void setConnection(String key, GenData db) {
		connections.put(key, db);
	}

	/**
	 * The connection of the backend exports: a GenData of its own, logged in as the user of the main window (set by the start).
	 */
	public static GenData getExportConnection() {
		return connections.get("export");
	}
}
