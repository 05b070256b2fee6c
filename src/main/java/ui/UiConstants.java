/*
 * Shared constants for favicon resources, font families, rights levels and tab indices used across
 * the UI.
 */
package ui;

public class UiConstants {
	
	// favicon
	public static final String[] FAVICON_RESOURCES = {
		"/images/favicon/favicon-96x96.png", 
		"/images/favicon/favicon-32x32.png",
		"/images/favicon/favicon-60x60.png",
		"/images/favicon/favicon-76x76.png",
		"/images/favicon/favicon-120x120.png",
		"/images/favicon/favicon-144x144.png",
		"/images/favicon/favicon-192x192.png",
	};
	/**
	 * The default favicon is the first entry, the 96x96 image.
	 */
	public static final String FAVICON_DEFAULT_RESOUCRE = FAVICON_RESOURCES[0];
	
	
	// font
	public static final String DEFAULT_FONT_FAMILY = "Arial Unicode MS Emoji"; 		// supports special characters
	public static final String FALLBACK_FONT_FAMILY = "SansSerif";					// supports Asian languages	
	
	// rights
	public static final int RIGHT_INVISIBLE = 0;
	/**
	 * Rights levels run from RIGHT_INVISIBLE at 0 up to RIGHT_ALL at 3.
	 */
	public static final int RIGHT_BASIC = 1;
	public static final int RIGHT_ADVANCED = 2;
	public static final int RIGHT_ALL = 3;
	
	// tabs
	public static int TAB_BNM = 0;
	/**
	 * The tab indices are not final and all start at 0, so code may reassign them at runtime.
	 */
	public static int TAB_REVIEWS = 0;
	public static int TAB_BNI = 0;
	public static int TAB_COLLECTOR = 0;
	public static int TAB_RANKS = 0;
	public static int TAB_ERC = 0;
	public static int TAB_QREPORTS = 0;
	public static int TAB_CODING = 0;
	public static int TAB_TAGGING = 0;
}
