package utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * Utility class to interact with the default desktop browser. 
 *
 */
public class BrowserUtils {
	
	private static Desktop desktop = null;
	
	static {
		// check if browser is supported
		desktop = null;
		
		// desktop is left non-null only if BROWSE is supported, so isBrowsingSupported needs no
		// further check.
		desktop = Desktop.getDesktop();
		if(desktop != null) {
            if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                System.err.println("Desktop doesn't support the browse action");
                desktop = null;
            }
        }
	}
	
	/**
	 * Returns true if opening URLs in a browser is supported by the system. 
	 * @return true if browsing is supported
	 */
	public static boolean isBrowsingSupported() {
		return (desktop != null);
	}
	
	
	/**
	 * Opens the given URL (if not null) in a web browser (aka browser window) or a new tab 
	 * within that browser. 
	 * @param url
	 */
	public static void openStringUrlInBrowser(String url) {
		if(url == null) {
			return;
		}
		
		// URI.create throws IllegalArgumentException for a malformed string, and that exception is
		// not caught here.
		openUriInBrowser(URI.create(url));
	}
	
	/**
	 * Opens the given URL (if not null) in a web browser (aka browser window) or a new tab 
	 * within that browser. 
	 * @param url
	 */
	public static void openUrlInBrowser(URL url) {
		
		if(url == null) {
			return;
		}
		
		URI uri = null;
		// Failures from toURI, such as a URL with unescaped spaces, and from opening the browser
		// are only logged.
		try {
			uri = url.toURI();
			
			openUriInBrowser(uri);
			
		}
		catch(Exception e) {
			uri = null;
			System.err.println("Cannot browse URL: "+url.toString());
		}
	}
	
	public static void openUriInBrowser(URI uri) {
		if(uri == null) {
			return;
		}
		
		if(!isBrowsingSupported()) {
			System.err.println("Desktop doesn't support the browse action");
			return;
		}
		
		// I/O failures while launching the browser are printed, not rethrown.
		try {
			// open the default web browser for the HTML page
			desktop.browse(uri);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Cannot browse URL: "+uri.toString());
		}
	}

}
