package api.entity;

/** A driver (name and sentiment type) as a component of a cluster. */
public class TOClusterDriver {
	private final String name;
	private final String type;

	public TOClusterDriver(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
