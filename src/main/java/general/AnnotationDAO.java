package general;

/** A marked range of a review's text (start to end character, inclusive) with the css to show it. */
public class AnnotationDAO {
	private final int startIndex;
	private final int endIndex;
	private final String css;

	public AnnotationDAO(int startIndex, int endIndex, String css) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.css = css;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public String getCss() {
		return css;
	}
}
