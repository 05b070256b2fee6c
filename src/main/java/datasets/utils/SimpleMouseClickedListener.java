/*
 * Lets a lambda serve as a MouseListener that reacts only to clicks: mouseClicked forwards to
 * actionMouseClicked, and the press, release, enter and exit callbacks do nothing.
 */
package datasets.utils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

@FunctionalInterface
public interface SimpleMouseClickedListener extends MouseListener
{
	public void actionMouseClicked(MouseEvent e);
	
	
	@Override
	default void mouseClicked(MouseEvent e)
	{
		actionMouseClicked(e);
	}
	
	
	@Override
	default void mousePressed(MouseEvent e)
	{
		
	}
	
	
	@Override
	default void mouseReleased(MouseEvent e)
	{
		
	}
	
	
	@Override
	default void mouseEntered(MouseEvent e)
	{
		
	}
	
	
	@Override
	default void mouseExited(MouseEvent e)
	{
		
	}
}
