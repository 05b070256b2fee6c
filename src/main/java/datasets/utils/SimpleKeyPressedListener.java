/*
 * Lets a lambda act as a KeyListener: key presses go to actionKeyPressed, while releases and typed
 * keys are ignored.
 */
package datasets.utils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

@FunctionalInterface
public interface SimpleKeyPressedListener extends KeyListener
{
	public void actionKeyPressed(KeyEvent e);
	
	
	@Override
	default void keyPressed(KeyEvent e)
	{
		actionKeyPressed(e);
	}
	
	
	@Override
	default void keyReleased(KeyEvent e)
	{
		
	}
	
	
	@Override
	default void keyTyped(KeyEvent e)
	{
		
	}
}
