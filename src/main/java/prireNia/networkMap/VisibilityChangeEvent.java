/*
 * Event sent to visibility listeners, with a flag telling whether only highlighting changed; the
 * single-argument constructor sets it to false.
 */
package prireNia.networkMap;

import java.util.EventObject;

public class VisibilityChangeEvent extends EventObject {

	private boolean onlyHighlight = false;
	
	public VisibilityChangeEvent(final Object source) {
		this(source, false);
	}
	
	public VisibilityChangeEvent(Object source, boolean onlyHighlight) {
		super(source);
		this.onlyHighlight = onlyHighlight;
	}

	public boolean onlyHighlightChanged() {
		return onlyHighlight;
	}
}
