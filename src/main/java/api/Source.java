package api;

/** A source (host or platform) of reviews with its statistics. */
public class Source {
	private final String name;
	private final int count;
	private final float fraction;
	private final int sumMentions;
	private final float contribution;
	private String tag;
	private boolean delete;
	private final float avgDocLength;

	public Source(String name, int count, float fraction, int sumMentions, float contribution, String tag, boolean delete, float avgDocLength) {
		this.name = name;
		this.count = count;
		this.fraction = fraction;
		this.sumMentions = sumMentions;
		this.contribution = contribution;
		this.tag = tag;
		this.delete = delete;
		this.avgDocLength = avgDocLength;
	}

	public String getName() {
		return name;
	}

	/**
	 * The number of documents from this source.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * The fraction of all documents that come from this source.
	 */
	public float getFraction() {
		return fraction;
	}

	/**
	 * The number of concept mentions in the documents from this source.
	 */
	public int getSumMentions() {
		return sumMentions;
	}

	/**
	 * The fraction of all concept mentions that come from this source.
	 */
	public float getContribution() {
		return contribution;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Whether the source is an ignored host.
	 */
	public boolean isDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}

	public float getAvgDocLength() {
		return avgDocLength;
	}
}
