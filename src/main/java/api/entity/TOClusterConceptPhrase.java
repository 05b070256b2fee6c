package api.entity;

/** A phrase (a driver driving a concept, with the phrase's sentiment type) as a component of a cluster. */
public class TOClusterConceptPhrase {
	private final String conceptName;
	private final String driverName;
	private final String type;

	public TOClusterConceptPhrase(String conceptName, String driverName, String type) {
		this.conceptName = conceptName;
		this.driverName = driverName;
		this.type = type;
	}

	public String getConceptName() {
		return conceptName;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getType() {
		return type;
	}
}
