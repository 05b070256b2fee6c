/*
 * Holds the display settings for a network map and decides, for each node and edge, whether it is
 * shown and how it is highlighted. Filter settings (normalized-degree range, concept-type
 * switches, concept-relation thresholds, driver cutoff) and the explicit hidden lists feed
 * isNodeVisible and isEdgeVisible. Outside "CR" mode, isEdgeVisible also runs isNodeVisible on
 * both endpoints. Most filter setters fire a VisibilityChangeEvent to registered listeners, and
 * only when the value really changes; highlight changes use the event form with a true flag.
 * applyNodeHighlighting and applyEdgeHighlighting copy the current highlight state onto a node or
 * edge, and edgeStrengthFromNormalizedDegree turns a normalized degree into an edge strength.
 */
package prireNia.networkMap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * Several fields are public, so code can assign them directly; doing so skips the change check and
 * the event that the matching setter would give.
 */
public class VizController {

  /**
   * Lower bound on a concept-relation edge's normalized weight in isEdgeVisible; assigning it
   * directly skips the event from setConceptrelationWeightLimit.
   */
  public double conceptrelationWeightLimit = 0.1;
  /**
   * isNodeVisible, applyNodeHighlighting and applyEdgeHighlighting read these two fields, and they
   * are compared by reference.
   */
  public Node highlightedNode;
  public Edge highlightedEdge;

  /**
   * Inclusive range for the normalized degree of a node that is neither a brand, product-driver
   * nor concept-driver node; the defaults 0 and 1 span the whole normalized scale.
   */
  private double minimumNormalizedDegree = 0;
  private double maximumNormalizedDegree = 1;
  /**
   * Minimum raw weight a concept-relation edge needs to be visible: with the default 20, an edge
   * of weight 19 is hidden whatever its normalized weight.
   */
  private int conceptrelationLimit = 20;
  private double conceptrelationUpperWeight = 1.0;
  private int maximumConceptrelationValue;
  private Node selectedNode;

  // Edge related properties
  private int edge_dividend = 2000;
  /**
   * Extra negative exponent in edgeStrengthFromNormalizedDegree: at 0 strength falls as 1/degree,
   * at 1 as 1/degree squared, so low-degree nodes get relatively stronger edges.
   */
  private float weakNodeBoost = 0;
  /**
   * Divisor for edgeConstant; it has no setter, so edgeConstant changes only through
   * setEdgeDividend.
   */
  private double normalizeTo = 50;
  private float maximumEdgeStroke = 20;
  private float weakEdgeWidth = 0.1f;
  private float strongEdgeWidth = 0.6f;
  public boolean conceptNetworkMode = false;

  private String vizMode = "reviewDegree";

  /**
   * Explicitly hidden nodes and edges; a contains check before each add keeps them free of
   * duplicates, and every lookup is a linear scan using equals.
   */
  private java.util.List<Node> hiddenNodes;
  private java.util.List<Edge> hiddenEdges;
  /**
   * Minimum absolute review occurrence a ConceptDriverNode needs in isNodeVisible; with the
   * default 1, a driver with zero occurrences is hidden.
   */
  private int driverCutoff = 1;
  private int conceptScoreNodeMultiplier = 100;


  /**
   * Built from edge_dividend and normalizeTo, which are declared above and so already set: 2000 /
   * 50.0 = 40.0.
   */
  private double edgeConstant =
      edge_dividend
          / normalizeTo; // edge_dividend is the numerator of the function for

  // finding the edge strength, this line is the
  // constant for the same

  private float particleTick = 0.5f;

  float localalpha = 255;

  /**
   * The first four switches hide nodes of concept type 1, -1, 0 and 4 respectively in
   * isNodeHidden; showCR gates concept-relation edges outside "CR" mode.
   */
  private boolean showProNodes = true;
  private boolean showContraNodes = true;
  private boolean showNeutralNodes = true;
  private boolean showClassNodes = true;
  private boolean showNodeLabel = true;
  private boolean showCR = false;
  private boolean showEqualConnectedNodes = true;


  private double minimumConceptrelationSimilarity = 0.01;
  private int minimumConceptrelationDriverOcc = 1;

  /**
   * An empty string means no search highlighting; applyNodeHighlighting matches it against node
   * badges.
   */
  private String highlightSearch = "";

  /**
   * Added to every edge strength before it is clamped at zero.
   */
  private int edgeOffset = 0;

  /**
   * Any value that is not "CR", such as the default "BNM", applies the ordinary node and edge
   * rules; "CR" switches both visibility checks to concept-relation rules.
   */
  public String NETWORKMODE = "BNM";

  public boolean hideUnselectedNodes = false;

  public boolean pdfCorrection = false;

  public boolean isPdfCorrection() {
    return pdfCorrection;
  }

  public void setPdfCorrection(boolean pdfCorrection) {
    this.pdfCorrection = pdfCorrection;
  }

  public boolean isHideUnselectedNodes() {
    return hideUnselectedNodes;
  }

  /**
   * Fires an event even when the value is unchanged, unlike most setters here.
   */
  public void setHideUnselectedNodes(boolean hideUnselectedNodes) {
    this.hideUnselectedNodes = hideUnselectedNodes;
    fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
  }

  /**
   * listenerList, though declared further down, is set by its field initialiser before this body
   * runs.
   */
  public VizController() {
    hiddenNodes = new ArrayList<Node>();
    hiddenEdges = new ArrayList<Edge>();
  }

  /**
   * setEdgeOffset and setWeakNodeBoost fire no event, so listeners are not told of the new edge
   * strengths by these calls.
   */
  public void setEdgeOffset(int eo) {
    edgeOffset = eo;
  }

  public int getEdgeOffset() {
    return edgeOffset;
  }

  public float getWeakNodeBoost() {
    return weakNodeBoost;
  }

  public void setWeakNodeBoost(float weakNodeBoost) {

    this.weakNodeBoost = weakNodeBoost;
  }

  public void setMaximumConceptrelationValue(int m) {
    maximumConceptrelationValue = m;
  }

  public int getMaxiumConceptrelationValue() {
    return maximumConceptrelationValue;
  }

  public double getMinimumNormalizedDegreeLimit() {
    return minimumNormalizedDegree;
  }

  public void setMinimumNormalizedDegreeLimit(double normalizedDegreeLimit) {
    // Each filter setter follows this pattern: store the value and notify listeners only on a real
    // change, so setting an equal value fires nothing.
    if (this.minimumNormalizedDegree != normalizedDegreeLimit) {
      this.minimumNormalizedDegree = normalizedDegreeLimit;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public void setWeakEdgeWidth(float weakEdgeWidth) {
    if (this.weakEdgeWidth != weakEdgeWidth) {
      this.weakEdgeWidth = weakEdgeWidth;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public void setStrongEdgeWidth(float strongEdgeWidth) {
    if (this.strongEdgeWidth != strongEdgeWidth) {
      this.strongEdgeWidth = strongEdgeWidth;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public Node getHighlightedNode() {
    return highlightedNode;
  }

  /**
   * Highlight setters pass true to the event, marking a highlight-only change; clearing with null
   * also fires if a node was highlighted.
   */
  public void setHighlightedNode(Node highlightedNode) {
    if (this.highlightedNode != highlightedNode) {
      this.highlightedNode = highlightedNode;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this, true));
    }
  }

  public int getConceptrelationLimit() {
    return conceptrelationLimit;
  }

  public void setConceptrelationLimit(int conceptrelationLimit) {
    if (this.conceptrelationLimit != conceptrelationLimit) {
      this.conceptrelationLimit = conceptrelationLimit;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  /**
   * Strength is nDegree^(-1 - weakNodeBoost) * edgeConstant + edgeOffset, clamped at 0: with
   * nDegree 0.5, boost 0, constant 40 and offset 0 that is 2 * 40 = 80; with boost 1 it is 4 * 40
   * = 160; an offset of -100 gives 0. An nDegree of 0 makes the power positive infinity.
   */
  public float edgeStrengthFromNormalizedDegree(float nDegree) {
    float strength =
        Math.max((float) (Math.pow(nDegree, -1.0 - weakNodeBoost) * edgeConstant) + edgeOffset, 0.0f);
    return strength;
  }

  public int getEdgeDividend() {
    return edge_dividend;
  }

  /**
   * Recomputed with double division, for example 1000 / 50.0 = 20.0; no event is fired.
   */
  public void setEdgeDividend(int edgeDividend) {
    edge_dividend = edgeDividend;
    edgeConstant = edge_dividend / normalizeTo;
  }

  /**
   * Hides and notifies at once; the two-argument form lets a caller hide in bulk.
   */
  public void makeNodeHidden(Node n) {
    this.makeNodeHidden(n, true);
  }

  public void hideEdge(Edge e) {
    // Hiding an already hidden edge changes nothing and fires no event.
    if (!hiddenEdges.contains(e)) {
      hiddenEdges.add(e);
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }


  public boolean isEdgeHidden(Edge e) {
    if (hiddenEdges.contains(e)) {
      return true;
    }
    return false;

  }

  public void unhideHiddenEdges() {
    if (hiddenEdges.size() > 0) {
      hiddenEdges.clear();
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  /**
   * With update false, a caller can hide many nodes and then call fireVisibilityChangeEvent once.
   */
  public void makeNodeHidden(Node n, boolean update) {
    if (!hiddenNodes.contains(n)) {
      hiddenNodes.add(n);
      if (update) {
        fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
      }
    }
  }

  public void unhideNode(Node n) {
    if (n == null) {
      return;
    }
    if (hiddenNodes.contains(n)) {
      hiddenNodes.remove(n);
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  /**
   * Unhides the first hidden node whose identifier equals name and whose concept type string
   * matches type ignoring case; if none matches, null is passed on and nothing happens.
   */
  public void unhideNode(String name, String type) {
    Node toUnhide = null;
    for (Node n : hiddenNodes) {

      if (n.getIdentifier().equals(name) && n.getConceptTypeString().equalsIgnoreCase(type)) {
        toUnhide = n;
        break;
      }
    }
    unhideNode(toUnhide);
  }

  public void highlightSearchNode(String text) {

    if (text == null) {
      return;
    }

    // The comparison ignores case, so going from "Bat" to "bat" stores nothing and fires no event;
    // passing "" clears search highlighting.
    if (!highlightSearch.equalsIgnoreCase(text)) {
      this.highlightSearch = text;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this, true));
    }

  }

  /**
   * The explicit hidden list is checked first; then a node is hidden only if its concept type's
   * show switch is off, and types other than 1, -1, 0 and 4 are never hidden by a switch.
   */
  public boolean isNodeHidden(Node n) {

    if (hiddenNodes.contains(n)) {
      return true;
    }

    if (!showProNodes && n.getConceptType() == 1) {
      return true;
    }

    else if (!showContraNodes && n.getConceptType() == -1) {
      return true;
    }

    else if (!showNeutralNodes && n.getConceptType() == 0) {
      return true;
    }

    else if (!showClassNodes && n.getConceptType() == 4) {
      return true;
    }

    return false;
  }

  public void unhideHiddenNodes() {
    if (hiddenNodes.size() > 0) {
      hiddenNodes.clear();
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }


  public void applyNodeHighlighting(Node n) {
    if (n == highlightedNode) {
      n.setHighlighted(true);
    } else {
      n.setHighlighted(false);
    }
    // A node whose badge contains the search text, ignoring case, gets both highlight and halo:
    // the search "ba" matches the badge "Battery". Any other node keeps highlight only if it is
    // the highlighted node, and its halo is cleared.
    if (!highlightSearch.equals("") && n != null && n.getBadge() != null
        && n.getBadge().toLowerCase().contains(highlightSearch.toLowerCase())) {
      n.setHighlighted(true);
      n.setHalo(true);
    } else {
      n.setHighlighted(n == highlightedNode);
      n.setHalo(false);
    }

  }

  /**
   * Flips the flag and always fires.
   */
  public void toggleHideUnselectedNodes() {
    if (hideUnselectedNodes) {
      hideUnselectedNodes = false;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    } else {
      hideUnselectedNodes = true;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public boolean isNodeVisible(Node n) {

    // With hideUnselectedNodes on, only the highlighted node can pass; if none is highlighted,
    // every non-null node is invisible.
    if (hideUnselectedNodes) {
      if (n != this.highlightedNode) {
        return false;
      }
    }
    if (this.isNodeHidden(n)) {
      return false;
    }


    // Brand and product-driver nodes skip every threshold once they are not hidden.
    if (n instanceof BrandNode || n instanceof ProductDriverNode) {
      return true;
    }
    if (n instanceof ConceptDriverNode) {
      NodeProperty p = n.getProperty();
      if (p.getAbsoluteReviewOccurrence() >= this.driverCutoff) {
        return true;
      }
    } else {
      // Both degree bounds are inclusive: with the range 0.2 to 0.8, degrees 0.2 and 0.8 pass and
      // 0.81 fails.
      NodeProperty p = n.getProperty();
      if (p.getNormalizedDegree() >= this.getMinimumNormalizedDegreeLimit()
          && p.getNormalizedDegree() <= this.getMaximumNormalizedDegreeLimit()) {

        // In "CR" mode, a node within the degree range also needs at least one visible
        // concept-relation edge.
        if (NETWORKMODE != "CR") {

          return true;
        } else {

          if (n.hasVisibleConceptrelationEdge()) {
            return true;
          } else {
            return false;
          }

        }
      }
    }
    return false;

  }

  public boolean isEdgeVisible(Edge e) {
    // hideUnselectedNodes hides every edge, even those touching the highlighted node.
    if (hideUnselectedNodes) {
      return false;
    }


    if (this.isEdgeHidden(e)) {
      return false;
    }

    // In "CR" mode, endpoints are checked only with isNodeHidden, so the degree range and driver
    // cutoff do not apply to them.
    if (NETWORKMODE == "CR") {
      EdgeProperty epc = e.getProperty();
      if (e instanceof ConceptrelationEdge) {

        // Both thresholds must hold: normalized weight 0.15 with weight 12 is hidden, because 12 <
        // 20.
        if (epc.getNormalizedEdgeWeight() < this.getConceptrelationWeightLimit()
            || epc.getEdgeWeight() < this.getConceptrelationLimit()) {
          return false;
        }
        if (this.isNodeHidden(e.getFromNode()) || this.isNodeHidden(e.getToNode())) {
          return false;
        }
        return true;
      } else if (e instanceof BrandToConceptEdge) {
        return false;
      }

      return true;
    }

    else {

      // Outside "CR", an edge is visible only if both endpoints pass the full isNodeVisible check.
      if (!isNodeVisible(e.getFromNode()) || !isNodeVisible(e.getToNode())) {
        return false;
      } else {

        EdgeProperty epc = e.getProperty();
        if (e instanceof ConceptrelationEdge) {
          // Concept-relation edges also need showCR and the same two weight thresholds as in "CR"
          // mode.
          if (!this.isShowCR()) {
            return false;
          }
          if (epc.getNormalizedEdgeWeight() < this.getConceptrelationWeightLimit()
              || epc.getEdgeWeight() < this.getConceptrelationLimit()) {
            return false;
          }
        }
    return true;
      }
    }
  }

  public void applyEdgeHighlighting(Edge e) {
    // Checked in priority order: the highlighted edge is marked but its fade is left as it is, and
    // with no highlighted node every other edge is shown at full alpha 255.
    if (e == highlightedEdge) {
      e.setHighlighted(true);
    } else if (highlightedNode == null) {
      e.fadeTo(255);
      e.setHighlighted(false);
    } else if (e.getFromNode() == highlightedNode) {
      e.setHighlighted(true);
      e.setHlColor(e.getToNode().getNodeColor());
      e.fadeTo(255);
    } else if (e.getToNode() == highlightedNode) {
      e.setHlColor(e.getFromNode().getNodeColor());
      e.setHighlighted(true);
      e.fadeTo(255);
    } else {
      e.setHighlighted(false);
      e.fadeTo(30);
    }

  }

  public String getVizMode() {
    return vizMode;
  }

  /**
   * Fires no event.
   */
  public void setVizMode(String vizMode) {
    this.vizMode = vizMode;
  }

  public Node getSelectedNode() {
    return selectedNode;
  }

  public void setSelectedNode(Node selectedNode) {
    this.selectedNode = selectedNode;
  }

  public double getConceptrelationWeightLimit() {
    return conceptrelationWeightLimit;
  }

  public void setConceptrelationUpperWeight(double conceptrelationUpperWeight) {
    if (this.conceptrelationUpperWeight != conceptrelationUpperWeight) {
      this.conceptrelationUpperWeight = conceptrelationUpperWeight;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public double getConceptrelationUpperWeight() {
    return conceptrelationUpperWeight;
  }

  public void setConceptrelationWeightLimit(double conceptrelationWeightLimit) {
    if (this.conceptrelationWeightLimit != conceptrelationWeightLimit) {
      this.conceptrelationWeightLimit = conceptrelationWeightLimit;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public int getDriverCutoff() {
    return driverCutoff;
  }

  public void setDriverCutoff(int driverCutoff) {
    if (this.driverCutoff != driverCutoff) {
      this.driverCutoff = driverCutoff;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public int getConceptScoreNodeMultiplier() {
    return conceptScoreNodeMultiplier;
  }

  public void setConceptScoreNodeMultiplier(int conceptScoreNodeMultiplier) {
    this.conceptScoreNodeMultiplier = conceptScoreNodeMultiplier;
  }

  public float getParticleTick() {
    return particleTick;
  }

  public void setParticleTick(float particleTick) {
    this.particleTick = particleTick;
  }

  public double getMaximumNormalizedDegreeLimit() {
    return maximumNormalizedDegree;
  }

  public void setMaximumNormalizedDegreeLimit(double maximumNormalizedDegree) {
    if (this.maximumNormalizedDegree != maximumNormalizedDegree) {
      this.maximumNormalizedDegree = maximumNormalizedDegree;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public Edge getHighlightedEdge() {
    return highlightedEdge;
  }

  public void setHighlightedEdge(Edge highlightedEdge) {
    if (this.highlightedEdge != highlightedEdge) {
      this.highlightedEdge = highlightedEdge;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this, true));
    }
  }

  public boolean isShowProNodes() {
    return showProNodes;
  }

  public void setShowProNodes(boolean showProNodes) {
    if (this.showProNodes != showProNodes) {
      this.showProNodes = showProNodes;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public boolean isShowContraNodes() {
    return showContraNodes;
  }

  public void setShowContraNodes(boolean showContraNodes) {
    if (this.showContraNodes != showContraNodes) {
      this.showContraNodes = showContraNodes;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public boolean isShowNeutralNodes() {
    return showNeutralNodes;
  }

  public void setShowNeutralNodes(boolean showNeutralNodes) {
    if (this.showNeutralNodes != showNeutralNodes) {
      this.showNeutralNodes = showNeutralNodes;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public void setShowClassNodes(boolean showClassNodes) {
    if (this.showClassNodes != showClassNodes) {
      this.showClassNodes = showClassNodes;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public boolean isShowClassNodes() {
    return showClassNodes;
  }

  /**
   * The label switch fires an event like the node filters, even though isNodeHidden does not read
   * it.
   */
  public void setShowNodeLabel(boolean showNodeLabel) {
    if (this.showNodeLabel != showNodeLabel) {
      this.showNodeLabel = showNodeLabel;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }

  }

  public boolean isShowNodeLabel() {

    return showNodeLabel;

  }

  public double getMinimumConceptrelationSimilarity() {
    return minimumConceptrelationSimilarity;
  }

  public void setMinimumConceptrelationSimilarity(double minimumConceptrelationSimilarity) {
    if (this.minimumConceptrelationSimilarity != minimumConceptrelationSimilarity) {
      this.minimumConceptrelationSimilarity = minimumConceptrelationSimilarity;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  public int getMinimumConceptrelationDriverOcc() {
    return minimumConceptrelationDriverOcc;
  }

  public void setMinimumConceptrelationDriverOcc(int minimumConceptrelationDriverOcc) {
    if (this.minimumConceptrelationDriverOcc != minimumConceptrelationDriverOcc) {
      this.minimumConceptrelationDriverOcc = minimumConceptrelationDriverOcc;
      fireVisibilityChangeEvent(new VisibilityChangeEvent(this));
    }
  }

  // --- Fields ---

  // The listeners to which this controller fires visibility change events.
  private EventListenerList listenerList = new EventListenerList();

  // --- Methods ---

  /**
   * Adds a VisibilityChangeListener, which is notified if there are changes in highlighting, hiding
   * or unhiding of nodes or edges.
   * 
   * @param listener The VisibilityChangeListener.
   */
  public synchronized void addVisibilityChangeListener(VisibilityChangeListener listener) {
    // EventListenerList does not check for duplicates, so a listener added twice is notified twice
    // for each event.
    listenerList.add(VisibilityChangeListener.class, listener);
  }

  /**
   * Removes a VisibilityChangeListener.
   * 
   * @param listener The VisibilityChangeListener.
   */
  public synchronized void removeVisibilityChangeListener(VisibilityChangeListener listener) {
    listenerList.remove(VisibilityChangeListener.class, listener);
  }

  /**
   * Fires an event to all VisibilityChangeListeners which signals, that there are changes in
   * highlighting, hiding or unhiding of nodes or edges.
   * 
   */
  public void fireVisibilityChangeEvent(VisibilityChangeEvent evt) {
    // getListeners returns a copy of the array, so listeners added or removed during a
    // notification take effect from the next event; each listener runs in turn on the calling
    // thread.
    Object[] listeners = listenerList.getListeners(VisibilityChangeListener.class);
    for (Object listener : listeners) {
      ((VisibilityChangeListener) listener).visibilityChanged(evt);
    }

  }

  public boolean isShowEqualConnectedNodes() {
    return showEqualConnectedNodes;
  }

  /**
   * Fires no event.
   */
  public void setShowEqualConnectedNodes(boolean showEqualConnectedNodes) {
    this.showEqualConnectedNodes = showEqualConnectedNodes;
  }

  public boolean isShowCR() {
    return showCR;
  }

  /**
   * Fires no event, even though isEdgeVisible reads this flag outside "CR" mode.
   */
  public void setShowCR(boolean showCR) {
    this.showCR = showCR;
  }

  public float getMaximumEdgeStroke() {
    return maximumEdgeStroke;
  }

  /**
   * Fires no event.
   */
  public void setMaximumEdgeStroke(float maximumEdgeStroke) {
    this.maximumEdgeStroke = maximumEdgeStroke;
  }

  public float getWeakEdgeWidth() {
    return weakEdgeWidth;
  }

  public float getStrongEdgeWidth() {
    return strongEdgeWidth;
  }
}
