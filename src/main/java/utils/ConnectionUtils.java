package utils;

import general.GenData;

public final class ConnectionUtils {

	/**
	 * Connects the facade to the given project, unless it is connected to it already.
	 * @return whether the facade is connected to the project
	 */
	public static boolean connectDatabase(GenData db, Object schema) {
		if (db == null || schema == null) {
			return false;
		}
		if (schema.equals(db.getActiveSchema())) {
			return true;
		}
		return db.connect(schema, false) >= 0;
	}
}
