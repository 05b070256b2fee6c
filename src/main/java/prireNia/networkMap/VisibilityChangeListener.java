/*
 * Callback that receives a VisibilityChangeEvent when node or edge visibility changes.
 */
package prireNia.networkMap;

import java.util.EventListener;

public interface VisibilityChangeListener extends EventListener {

	public void visibilityChanged(VisibilityChangeEvent event);
}
