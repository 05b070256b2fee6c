package general;

/**
 * Constants:
 * ffqThreshold = 0.01	 Threshold value for fast frequent query pattern algorithm
 * maxProductFFQs = 40 maximum number of FFQs considered for Association Rule Mining algorithm
 */
public class NLP_Constants {
	public static final boolean debug = true;
	public static final double ffqThreshold = 0.01;
	public static final int maxProductFFQs = 40;
	/**
	 * Names as they stand. The comment above the class covers only ffqThreshold and
	 * maxProductFFQs.
	 */
	public static final double minPSupport = 0.2;
	public static final double minAdjRelRatio = 0.66;
	public static final int minAdjAbsRatio = 2;
	public static final double adjectiveThreshold = 0.01;
	public static final String TYPE_CONCEPT_TOTAL = "TOTAL";
	/**
	 * Source codes 0 to 2 tell plain text apart from pro and contra statements, so they must stay
	 * distinct.
	 */
	public static final int SOURCE_TEXT 				= 0;
	public static final int SOURCE_STATEMENT_PRO 		= 1;
	public static final int SOURCE_STATEMENT_CONTRA 	= 2;
}
