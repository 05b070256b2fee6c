/*
 * Holds shared constants for the JavaFX views: default window size, loading codes, concept type
 * codes and their colours, query type names, and CSS style class names. The two maps at the end
 * turn concept type codes into badge and tag style classes.
 */
package tests.egger.InMap5.Shared;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javafx.scene.paint.Color;

public class FxConstants {

    /**
     * Used by TagCloudInspectorPane to size its Swing panel.
     */
    public static final int DEFAULT_WINDOW_WIDTH = 1280;
    public static final int DEFAULT_WINDOW_HEIGHT = 800;

    public static final int LOAD_CONCEPTS = 1;
    public static final int LOAD_PHRASES = 2;

    public static final int MINIMUM_DEGREE_CUTOFF = 1;
    public static final int DEFAULT_TOP_N_LIMIT = 200000;

    public static final String DEFAULT_CLUSTERMANAGER_TITLE = "InMap 5 Cluster Manager";

    /**
     * These codes are the keys of the two maps below. CLUSTER has no entry in them, so looking it
     * up returns null.
     */
    public static final String CTYPE_PRO = "PRO";
    public static final String CTYPE_CON = "CONTRA";
    public static final String CTYPE_NEU = "NEUTRAL";
    public static final String CTYPE_CLUSTER = "CLUSTER";

    /**
     * JavaFX Color takes red, green, blue and opacity in the range 0 to 1 and throws
     * IllegalArgumentException outside it. All four colours here are partly transparent.
     */
    public static final Color COLOR_GREEN = new Color(0.588, 0.749, 0.122, 0.7);
    public static final Color COLOR_RED = new Color(0.89, 0.133, 0.094, 0.7);
    public static final Color COLOR_ORANGE = new Color(0.984, 0.69, 0.231, 0.7);
    public static final Color COLOR_GRAY = new Color(0.194, 0.237, 0.269, 0.75);

    public static final String DRAG_TYPE_ITEM = "item";

    /**
     * Added as given to scene stylesheets. A string with no scheme like this is looked up as a
     * classpath resource.
     */
    public static final String BASE_STYLESHEET = "base.css";

    public static final String DEFAULT_CLUSTERNAME = "untitled cluster";

    /**
     * The long names pair with the short forms below, each short form being the first two letters
     * of its long name.
     */
    public static final String QUERY_TYPE_MATCH = "expression";
    public static final String QUERY_TYPE_SIM_SEMANTIC = "meaning";
    public static final String QUERY_TYPE_SIM_SPELLING = "spelling";
    public static final String QUERY_TYPE_SIM_SEMANTIC_SHORT = "me";
    public static final String QUERY_TYPE_SIM_SPELLING_SHORT = "sp";

    public static final String NEGATION_STRING = "(neg.)";
    /**
     * CSS
     */

    public static final String CSS_CTYPE_PRO = "concept-pro";
    public static final String CSS_CTYPE_CON = "concept-con";
    public static final String CSS_CTYPE_NEU = "concept-neu";
    public static final String CSS_CTYPE_META = "concept-meta";
    public static final String CSS_CTYPE_META_EMOJI = "concept-meta-emoji";

    public static final String CSS_CTAG_PRO = "concept-tag-pro";
    public static final String CSS_CTAG_CON = "concept-tag-con";
    public static final String CSS_CTAG_NEU = "concept-tag-neu";

    public static final String CSS_TAGGING_TAG = "reviewtagging-tag";
    public static final String CSS_TAG_BADGE_SMALL = "tag-badge-small";
    public static final String CSS_TAG_BADGE_MEDIUM = "tag-badge-medium";
    
    public static final String CSS_QUERY_BADGE = "query-badge";

    public static final String CSS_CONCEPT_TRANSLATION = "concept-translation";
    public static final String CSS_CCIRCLE_PRO = "concept-circle-pro";
    public static final String CSS_CCIRCLE_CON = "concept-circle-con";
    public static final String CSS_CCIRCLE_NEU = "concept-circle-neu";
    /**
     * Holds the same value as CSS_HALO, so either one selects the same style rules.
     */
    public static final String CSS_CCIRCLE_HALO = "halo";
    public static final String CSS_HALO = "halo";
    
    public static final String CSS_CCIRCLE_DEFAULT_LABEL = "concept-node-circle-label";
    public static final String CSS_CCIRCLE_ROOT = "concept-circle-root";


    public static final String CSS_TOOLTIP_PRO = "tooltip-pro";
    public static final String CSS_TOOLTIP_CON = "tooltip-con";
    public static final String CSS_TOOLTIP_NEU = "tooltip-neu";
    public static final String CSS_CBADGE = "concept-badge-white";
    public static final String CSS_REVIEWTEXT = "review-text";
    public static final String CSS_SCROLLPANE_SMALL = "scrollpane-small";
    public static final String CSS_SCROLLPANE_MEDIUM = "scrollpane-medium";
    public static final String CSS_AWESOME_CIRCLE = "awesome-circle-button";

    public static final String CSS_CLUSTER_CONCEPT = "concept-cluster";
    public static final String CSS_CLUSTER_CONCEPT_SELECTED = "concept-cluster-selected";
    public static final String CSS_CLUSTER_CONCEPT_LABEL = "concept-cluster-label";
    public static final String CSS_CLUSTER_CONCEPT_LABEL_SELECTED = "concept-cluster-label-selected";

    public static final String CSS_ICON_DATASET = "icon-dataset";
    public static final String CSS_ICON_GRAY = "icon-gray";
    public static final String CSS_ICON_GREEN = "icon-green";
    public static final String CSS_ICON_RED = "icon-red";
    public static final String CSS_ICON_ORANGE = "icon-orange";
    public static final String CSS_ICON_HIGHLIGHT = "icon-highlight";
    
    public static final String CSS_CHART_STYLE = "insius-chart";

    /**
     * ImmutableMap.of keeps entries in the given order, rejects duplicate or null keys with an
     * exception, and returns a map that cannot be modified.
     */
    public static Map<String, String> typeToBadgeCss = ImmutableMap.of(
            CTYPE_PRO, CSS_CTYPE_PRO,
            CTYPE_CON, CSS_CTYPE_CON,
            CTYPE_NEU, CSS_CTYPE_NEU
    );

    /**
     * Uses the same three keys as typeToBadgeCss but maps them to tag classes instead of badge
     * classes.
     */
    public static Map<String, String> typeToTagCss = ImmutableMap.of(
            CTYPE_PRO, CSS_CTAG_PRO,
            CTYPE_CON, CSS_CTAG_CON,
            CTYPE_NEU, CSS_CTAG_NEU
    );
}
