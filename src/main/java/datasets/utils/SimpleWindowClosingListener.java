/*
 * Lets a lambda serve as a WindowListener that reacts only to a request to close the window.
 * windowClosing forwards to actionWindowClosing, and the other six callbacks do nothing.
 */
package datasets.utils;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

@FunctionalInterface
public interface SimpleWindowClosingListener extends WindowListener
{
	public void actionWindowClosing(WindowEvent e);
	
	
	/**
	 * AWT calls this when the user asks to close the window, before the window is closed.
	 */
	@Override
	default void windowClosing(WindowEvent e)
	{
		actionWindowClosing(e);
	}
	
	
	@Override
	default void windowOpened(WindowEvent e)
	{
		
	}
	
	
	@Override
	default void windowClosed(WindowEvent e)
	{
		
	}
	
	
	@Override
	default void windowIconified(WindowEvent e)
	{
		
	}
	
	
	@Override
	default void windowDeiconified(WindowEvent e)
	{
		
	}
	
	
	@Override
	default void windowActivated(WindowEvent e)
	{
		
	}
	
	
	@Override
	default void windowDeactivated(WindowEvent e)
	{
		
	}
}
