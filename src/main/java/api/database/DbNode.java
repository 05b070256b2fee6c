package api.database;

/** A node of the project (concept, driver or cluster) with the number and share of a dataset's reviews mentioning it. */
public class DbNode {
	private final int id;
	private final String name;
	private final String displayName;
	private final String type;
	private final boolean driver;
	private final int reviewDegree;
	private final double normReviewDegree;
	private final boolean processed;

	public DbNode(int id, String name, String displayName, String type, boolean driver, int reviewDegree, double normReviewDegree) {
		this(id, name, displayName, type, driver, reviewDegree, normReviewDegree, false);
	}

	public DbNode(int id, String name, String displayName, String type, boolean driver, int reviewDegree, double normReviewDegree, boolean processed) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		this.driver = driver;
		this.reviewDegree = reviewDegree;
		this.normReviewDegree = normReviewDegree;
		this.processed = processed;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * PRO, CONTRA, NEUTRAL or CLUSTER.
	 */
	public String getType() {
		return type;
	}

	public boolean isDriver() {
		return driver;
	}

	public int getReviewDegree() {
		return reviewDegree;
	}

	public double getNormReviewDegree() {
		return normReviewDegree;
	}

	/**
	 * Whether a user marked it as processed (bookmarked).
	 */
	public boolean isProcessed() {
		return processed;
	}
}
