package tools.sourceManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to copy a string (e.g. an URL) to the system clipboard.
 *
 */
public class CopyStringAction extends AbstractAction {

	private String text = null;

	public CopyStringAction(String name, String text) {
		super(name);
		this.text = text;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

}
