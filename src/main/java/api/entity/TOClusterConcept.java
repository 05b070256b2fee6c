package api.entity;

/** A concept (name and sentiment type) as a component of a cluster. */
public class TOClusterConcept {
	private final String name;
	private final String type;

	public TOClusterConcept(String name, String type) {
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
