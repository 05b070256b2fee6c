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
}
