/*
 * Bundles what is needed to show one review: its id and text, a header with its metadata, and an
 * annotated copy of its text whose marked ranges carry the css to draw them. All three classes
 * only hold the values given to their constructors. The annotation list is kept by reference, so a
 * caller changing it later changes what getAnnotations returns.
 */
package general;

import java.util.List;

/** A review with its header and its text with the mentions of concepts and drivers marked. */
public class ReviewModelDAO {
	private final int id;
	private final String reviewText;
	private final HeaderDAO header;
	private final AnnotatedTextDAO annotations;

	public ReviewModelDAO(int id, String reviewText, HeaderDAO header, AnnotatedTextDAO annotations) {
		this.id = id;
		this.reviewText = reviewText;
		this.header = header;
		this.annotations = annotations;
	}

	public int getId() {
		return id;
	}

	public String getReviewText() {
		return reviewText;
	}

	public HeaderDAO getHeader() {
		return header;
	}

	public AnnotatedTextDAO getAnnotations() {
		return annotations;
	}

	/** The review's text with its marked ranges. */
	public static class AnnotatedTextDAO {
		/**
		 * Holds its own review id, set separately from the outer id.
		 */
		private final int reviewId;
		private final String sourceText;
		/**
		 * Each annotation marks a character range, start to end inclusive, in sourceText.
		 */
		private final List<AnnotationDAO> annotations;

		public AnnotatedTextDAO(int reviewId, String sourceText, List<AnnotationDAO> annotations) {
			this.reviewId = reviewId;
			this.sourceText = sourceText;
			this.annotations = annotations;
		}

		public int getReviewId() {
			return reviewId;
		}

		public String getSourceText() {
			return sourceText;
		}

		public List<AnnotationDAO> getAnnotations() {
			return annotations;
		}
	}

	/** The header of a review: id, title, source, url, content hash, order, date and the start of its text. */
	public static class HeaderDAO {
		private final int id;
		private final String title;
		private final String source;
		private final String url;
		private final String hash;
		private final int order;
		private final String date;
		private final String contentTeaser;

		public HeaderDAO(int id, String title, String source, String url, String hash, int order, String date, String contentTeaser) {
			this.id = id;
			this.title = title;
			this.source = source;
			this.url = url;
			this.hash = hash;
			this.order = order;
			this.date = date;
			this.contentTeaser = contentTeaser;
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

		public String getUrl() {
			return url;
		}

		public String getHash() {
			return hash;
		}

		public int getOrder() {
			return order;
		}

		public String getDate() {
			return date;
		}

		public String getContentTeaser() {
			return contentTeaser;
		}
	}
}
