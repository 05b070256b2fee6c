package api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A text (a sentence or a review) of a review with marked ranges. */
public class AnnotatedText {
	private final String sourceText;
	private final List<Annotation> annotations = new ArrayList<>();
	private int reviewId;

	public AnnotatedText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getSourceText() {
		return sourceText;
	}

	public int getReviewId() {
		return reviewId;
	}

	public void setReviewId(int reviewId) {
		this.reviewId = reviewId;
	}

	public List<Annotation> getAnnotations() {
		return annotations;
	}

	public void addAnnotation(int startIndex, int endIndex, String css) {
		annotations.add(new Annotation(startIndex, endIndex, css));
	}

	public void addAnnotations(List<Annotation> annotations) {
		this.annotations.addAll(annotations);
	}

	/**
	 * A hash of the review, the text and the marked ranges: equal for the same sentence with the same marks.
	 */
	public int computeHash() {
		int hash = Objects.hash(reviewId, sourceText);
		for (Annotation a : annotations) {
			hash = 31 * hash + Objects.hash(a.getStartIndex(), a.getEndIndex());
		}
		return hash;
	}
}
