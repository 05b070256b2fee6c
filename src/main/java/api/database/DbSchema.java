/*
 * Identifies a project by its name alone. Equality, hash, schemaID and text all come from the
 * name, so two instances with one name are interchangeable.
 */
package api.database;

/**
 * A project: one database on the server.
 */
public class DbSchema {
	public final int schemaID;
	public final String name;

	public DbSchema(String name) {
		this.name = name;
		this.schemaID = name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DbSchema && ((DbSchema) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
