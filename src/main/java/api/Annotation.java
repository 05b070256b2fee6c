package api;

/** A marked range of a text, from its start to its end character (inclusive), with the JavaFX css to show it. */
public class Annotation {
	private int startIndex;
	private int endIndex;
	private final String css;

	public Annotation(int startIndex, int endIndex, String css) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.css = css;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String getCss() {
		return css;
	}
}
