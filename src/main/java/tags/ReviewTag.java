package tags;

/** A tag (code), or a tag set on a review with the marked text span (0, 0 = the whole review). */
public class ReviewTag {
	private int reviewId;
	private final int tagId;
	private final String name;
	private int idxStart;
	private int idxEnd;
	private int totalCount;
	private boolean selected;

	public ReviewTag(int reviewId, int tagId, String name, int idxStart, int idxEnd) {
		this.reviewId = reviewId;
		this.tagId = tagId;
		this.name = name;
		this.idxStart = idxStart;
		this.idxEnd = idxEnd;
	}

	/**
	 * The review the tag is set on, -1 for the tag itself.
	 */
	public int getReviewId() {
		return reviewId;
	}

	public void setReviewId(int reviewId) {
		this.reviewId = reviewId;
	}

	public int getTagId() {
		return tagId;
	}

	public String getName() {
		return name;
	}

	public int getIdxStart() {
		return idxStart;
	}

	public void setIdxStart(int idxStart) {
		this.idxStart = idxStart;
	}

	public int getIdxEnd() {
		return idxEnd;
	}

	public void setIdxEnd(int idxEnd) {
		this.idxEnd = idxEnd;
	}

	/**
	 * The number of reviews carrying the tag.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReviewTag && ((ReviewTag) o).tagId == tagId;
	}

	@Override
	public int hashCode() {
		return tagId;
	}

	@Override
	public String toString() {
		return name;
	}
}
