/*
 * Lets a single lambda handle every Swing document change: the insert, remove and attribute-change
 * callbacks of DocumentListener each forward their event to actionDocumentChanged.
 */
package datasets.utils;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@FunctionalInterface
public interface SimpleDocumentListener extends DocumentListener
{
	public void actionDocumentChanged(DocumentEvent e);
	
	
	@Override
	default void insertUpdate(DocumentEvent e)
	{
		actionDocumentChanged(e);
	}
	
	
	@Override
	default void removeUpdate(DocumentEvent e)
	{
		actionDocumentChanged(e);
	}
	
	
	@Override
	default void changedUpdate(DocumentEvent e)
	{
		actionDocumentChanged(e);
	}
}
