/*
 * Bundles the settings for loading and viewing a network map: how concepts are picked at load,
 * node-degree formatting, force and edge tuning, which node groups to show, and relation and
 * driver thresholds. Every field starts at a default, and the config is named "DEFAULT" until
 * renamed. TR_BNM_CONFIG gives Jackson the concrete type it needs to bind data onto this bean
 * through the no-argument constructor and the setters.
 */
package prireNia.networkMap;

import com.fasterxml.jackson.core.type.TypeReference;

public class BnmConfig {
	public final static TypeReference<BnmConfig> TR_BNM_CONFIG = new TypeReference<BnmConfig>() {
	};

	/**
	 * The two codes stored in loadConceptMethod, which defaults to the first one.
	 */
	public final static int LOAD_CONCEPT_METHOD_MIN_STRENGTH	= 1;
	public final static int LOAD_CONCEPT_METHOD_TOP_N			= 2;
	
	/**
	 * The two codes stored in nodeDegreeFormat, which defaults to the percent code.
	 */
	public final static int NODE_DEGREE_FORMAT_PERCENT	= 1;
	public final static int NODE_DEGREE_FORMAT_PROMILLE	= 2;
	
	public final static String	defaultConfigName = "DEFAULT";
	
	
	private String	name 						= defaultConfigName;

	private int		loadConceptMethod 			= LOAD_CONCEPT_METHOD_MIN_STRENGTH; 
	private double	loadMinConceptStrength 		= 0.01;
	private int		loadTopN 					= 100;
	private int		nodeDegreeFormat 			= NODE_DEGREE_FORMAT_PERCENT;
	
	private int		forceStrength 				= 2000;
	private double	weakConceptBoost			= 0.0;
	private int		edgeOffset 					= 0;
	
	/**
	 * Field initializers run in declaration order, so this copies 0.01 from loadMinConceptStrength
	 * when the object is built. After that the two values are independent, and changing one never
	 * updates the other.
	 */
	private double	viewMinConceptStrength		= loadMinConceptStrength;

	/**
	 * All three node groups are shown by default.
	 */
	private boolean	showProNodes 				= true;
	private boolean	showContraNodes 			= true;
	private boolean	showNeutralNodes 			= true;
	
	/**
	 * By default relations need at least 2 occurrences, and their weight window runs from 0.0 to
	 * 1.0.
	 */
	private int		minConceptrelationOcc 		= 2;
	private double	minConceptrelationWeight 	= 0.0;
	private double	maxConceptrelationWeight 	= 1.0;
	
	private int		minDriverOcc 				= 1;
	
	/**
	 * Leaves every field at its default, which gives Jackson an object to fill through the
	 * setters.
	 */
	public BnmConfig() {
	}

	/**
	 * Stores each argument exactly as given, with no range checks, so codes other than 1 and 2 are
	 * accepted. edgeOffset comes last in the parameter list even though it is declared next to
	 * forceStrength, so positional callers must follow this parameter order and not the field
	 * order.
	 */
	public BnmConfig(String name, int loadConceptMethod,
			double loadMinConceptStrength, int loadTopN, int nodeDegreeFormat,
			int forceStrength, double weakConceptBoost,
			double viewMinConceptStrength, boolean showProNodes,
			boolean showContraNodes, boolean showNeutralNodes,
			int minConceptrelationOcc, double minConceptrelationWeight,
			double maxConceptrelationWeight, int minDriverOcc, int edgeOffset) {
		super();
		this.name = name;
		this.loadConceptMethod = loadConceptMethod;
		this.loadMinConceptStrength = loadMinConceptStrength;
		this.loadTopN = loadTopN;
		this.nodeDegreeFormat = nodeDegreeFormat;
		this.forceStrength = forceStrength;
		this.weakConceptBoost = weakConceptBoost;
		this.viewMinConceptStrength = viewMinConceptStrength;
		this.showProNodes = showProNodes;
		this.showContraNodes = showContraNodes;
		this.showNeutralNodes = showNeutralNodes;
		this.minConceptrelationOcc = minConceptrelationOcc;
		this.minConceptrelationWeight = minConceptrelationWeight;
		this.maxConceptrelationWeight = maxConceptrelationWeight;
		this.minDriverOcc = minDriverOcc;
		this.edgeOffset = edgeOffset;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLoadConceptMethod() {
		return loadConceptMethod;
	}

	public void setLoadConceptMethod(int loadConceptMethod) {
		this.loadConceptMethod = loadConceptMethod;
	}

	
	public int getLoadTopN() {
		return loadTopN;
	}

	public void setLoadTopN(int loadTopN) {
		this.loadTopN = loadTopN;
	}

	
	public int getNodeDegreeFormat() {
		return nodeDegreeFormat;
	}

	public void setNodeDegreeFormat(int nodeDegreeFormat) {
		this.nodeDegreeFormat = nodeDegreeFormat;
	}

	public double getWeakConceptBoost() {
		return weakConceptBoost;
	}

	public void setWeakConceptBoost(double weakConceptBoost) {
		this.weakConceptBoost = weakConceptBoost;
	}

	public boolean isShowProNodes() {
		return showProNodes;
	}

	public void setShowProNodes(boolean showProNodes) {
		this.showProNodes = showProNodes;
	}

	public boolean isShowContraNodes() {
		return showContraNodes;
	}

	public void setShowContraNodes(boolean showContraNodes) {
		this.showContraNodes = showContraNodes;
	}

	public boolean isShowNeutralNodes() {
		return showNeutralNodes;
	}

	public void setShowNeutralNodes(boolean showNeutralNodes) {
		this.showNeutralNodes = showNeutralNodes;
	}

	public int getMinConceptrelationOcc() {
		return minConceptrelationOcc;
	}

	public void setMinConceptrelationOcc(int minConceptrelationOcc) {
		this.minConceptrelationOcc = minConceptrelationOcc;
	}

	public double getMinConceptrelationWeight() {
		return minConceptrelationWeight;
	}

	public void setMinConceptrelationWeight(double minConceptrelationWeight) {
		this.minConceptrelationWeight = minConceptrelationWeight;
	}

	public double getMaxConceptrelationWeight() {
		return maxConceptrelationWeight;
	}

	public void setMaxConceptrelationWeight(double maxConceptrelationWeight) {
		this.maxConceptrelationWeight = maxConceptrelationWeight;
	}

	public int getMinDriverOcc() {
		return minDriverOcc;
	}

	public void setMinDriverOcc(int minDriverOcc) {
		this.minDriverOcc = minDriverOcc;
	}

	public int getForceStrength() {
		return forceStrength;
	}

	public void setForceStrength(int forceStrength) {
		this.forceStrength = forceStrength;
	}

	public double getLoadMinConceptStrength() {
		return loadMinConceptStrength;
	}

	public void setLoadMinConceptStrength(double loadMinConceptStrength) {
		this.loadMinConceptStrength = loadMinConceptStrength;
	}

	public double getViewMinConceptStrength() {
		return viewMinConceptStrength;
	}

	public void setViewMinConceptStrength(double viewMinConceptStrength) {
		this.viewMinConceptStrength = viewMinConceptStrength;
	}

	public int getEdgeOffset() {
		return edgeOffset;
	}

	public void setEdgeOffset(int edgeOffset) {
		this.edgeOffset = edgeOffset;
	}

}
