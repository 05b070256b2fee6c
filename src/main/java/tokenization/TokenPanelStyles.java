/*
 * Holds shared color constants and one StyleContext of named text styles, all derived from
 * MainStyle, which derives from the context's default style. createStyle adds each style with bold
 * and underline flags and an optional background. Static fields initialize in declaration order,
 * so styleContext, styleMain and the colors must stay above the createStyle calls that use them.
 */
package tokenization;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class TokenPanelStyles {
	public static final Color colorUnvisited = Color.BLUE;
	public static final Color colorGreen = new Color(150, 191, 31);
	public static final Color colorRed = new Color(223, 71, 25);
	public static final Color colorOrange = new Color(251, 176, 59);
	public static final Color colorBlue = new Color(0, 255, 255);
	public static final Color colorGray = new Color(187, 187, 187);
	public static final Color colorSearchWord = Color.MAGENTA;
	/**
	 * The light colors use alpha 200 of 255, so they act as partly transparent backgrounds for
	 * sentence styles.
	 */
	public static final Color colorLightGreen = new Color(221, 254, 209, 200);
	public static final Color colorLightRed = new Color(255, 200, 200, 200);
	public static final Color colorLightOrange = new Color(255, 255, 200, 200);
	public static final StyleContext styleContext = new StyleContext();
	public static final Style styleDefault = styleContext.getStyle(StyleContext.DEFAULT_STYLE);
	/**
	 * Common parent: attributes set here and not overridden, such as a font, resolve into every
	 * style created below.
	 */
	public static final Style styleMain = styleContext.addStyle("MainStyle", styleDefault);
	public static final Style stylePro = createStyle(styleContext, "ProStyle", styleMain, true, false, colorGreen);
	public static final Style styleContra = createStyle(styleContext, "ContraStyle", styleMain, true, false, colorRed);
	public static final Style styleNeutral = createStyle(styleContext, "NeutralStyle", styleMain, true, false, colorOrange);
	public static final Style styleSentence = createStyle(styleContext, "SentenceStyle", styleMain, false, false, colorGray);
	public static final Style styleSelected = createStyle(styleContext, "SelectedStyle", styleMain, true, false, colorBlue);
	/**
	 * A null background leaves the attribute unset, so the header shows whatever its parent chain
	 * resolves to.
	 */
	public static final Style styleHeader = createStyle(styleContext, "HeaderStyle", styleMain, true, true, null);
	public static final Style styleSentencePro = createStyle(styleContext, "SentenceStylePro", styleMain, false, false, colorLightGreen);
	public static final Style styleSentenceContra = createStyle(styleContext, "SentenceStyleContra", styleMain, false, false, colorLightRed);
	public static final Style styleSentenceNeutral = createStyle(styleContext, "SentenceStyleNeutral", styleMain, false, false, colorLightOrange);
	public static final Style styleSearchWord = createStyle(styleContext, "SearchWordStyle", styleMain, true, false, colorSearchWord);

	/**
	 * Each call registers a new named style in sc under parentStyle; bold and underline are always
	 * set explicitly, the background only when it is non-null.
	 */
	private static Style createStyle(StyleContext sc, String name, Style parentStyle, boolean bold, boolean underline, Color backgroundColor) {
		Style newStyle = sc.addStyle(name, parentStyle);
		StyleConstants.setBold(newStyle, bold);
		StyleConstants.setUnderline(newStyle, underline);
		if(backgroundColor != null) {
			StyleConstants.setBackground(newStyle, backgroundColor);
		}
		return newStyle;
	}
	
}
