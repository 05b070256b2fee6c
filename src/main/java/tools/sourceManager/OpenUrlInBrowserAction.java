/*
 * Swing action labelled "Open URL in browser" that hands its stored URI to BrowserUtils when
 * triggered, and does nothing if the desktop cannot browse.
 */
package tools.sourceManager;

import java.awt.event.ActionEvent;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.AbstractAction;

import utils.BrowserUtils;

/**
 * Action to open an URL in the default browser. 
 *
 */
public class OpenUrlInBrowserAction extends AbstractAction {
	
	private URI uri = null;
	
	public OpenUrlInBrowserAction(URI u) {
		super("Open URL in browser");
		uri = u;
	}
	
	public OpenUrlInBrowserAction(URL u) throws URISyntaxException {
		// A null URL stores a null URI, while a malformed one throws here rather than when the
		// action is triggered.
		this(u == null? null : u.toURI());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(BrowserUtils.isBrowsingSupported()) {
			BrowserUtils.openUriInBrowser(uri);
		}
	}

}
