/*
 * Lets a lambda act as a MouseMotionListener: mouse moves go to actionMouseMoved, while drags are
 * ignored.
 */
package datasets.utils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

@FunctionalInterface
public interface SimpleMouseMovedListener extends MouseMotionListener
{
	public void actionMouseMoved(MouseEvent e);
	
	
	@Override
	default void mouseMoved(MouseEvent e)
	{
		actionMouseMoved(e);
	}
	
	
	@Override
	default void mouseDragged(MouseEvent e)
	{
		
	}
}
