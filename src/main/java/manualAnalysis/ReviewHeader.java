/*
 * Holds the header values of one review; id, title, source, hash and order are fixed when it is
 * built, while the two flags can be changed later through their setters.
 */
package manualAnalysis;

/**
 * The header of a review as the review lists show it: id, title, source, content hash, order and flags.
 */
public class ReviewHeader {
	private final int id;
	private final String title;
	private final String source;
	private final String hash;
	private final int order;
	/**
	 * The flags are boxed Booleans, so besides true and false they may hold null, which the
	 * getters pass through unchanged.
	 */
	private Boolean ugc;
	private Boolean ontopic;

	public ReviewHeader(int id, String title, String source, String hash, int order, Boolean ugc, Boolean ontopic) {
		this.id = id;
		this.title = title;
		this.source = source;
		this.hash = hash;
		this.order = order;
		this.ugc = ugc;
		this.ontopic = ontopic;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getHash() {
		return hash;
	}

	public int getOrder() {
		return order;
	}

	public Boolean isUgc() {
		return ugc;
	}

	public void setUgc(Boolean ugc) {
		this.ugc = ugc;
	}

	public Boolean isOntopic() {
		return ontopic;
	}

	public void setOntopic(Boolean ontopic) {
		this.ontopic = ontopic;
	}
}
