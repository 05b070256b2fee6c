/*
 * Draws a graph edge as a Line whose ends follow a physics Spring between two Nodes, and provides
 * two static scores computed from co-occurrence counts. Most visual state (visibility, highlight,
 * colors, alpha, stroke) is read from and written to the Line. Drawing needs an EdgeProperty:
 * without one, draw does nothing.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import prireNia.networkMap.vizobjects.Line;

import utils.traer.Spring;

public class Edge {
	protected float alpha = 255;
	protected InMapController controller;
	protected VizController c; // reference to VizController
	protected float stWeight; // stroke weight of the edge
	protected boolean visible = true; // visibility of the edge

	protected int hlColor; // highlight color
	protected boolean highlighted = false; // flag whether edge is highlighted or
											// not
	protected int edgeColor; // color of the edge

	protected Spring s; // reference to the edge spring
	protected Spring oldSpring;
	protected boolean bookmarked = false;

	protected float targetAlpha = alpha; // target alpha of the edge
	protected float oldAlpha = alpha; // older alpha

	protected Node from, to; // references to the nodes the edge is between
	protected Graph g; // reference to the graph of the edge
	protected Line l;

	private EdgeProperty property = null;

	boolean isAnimating = false; // edge is animating?

	/**
	 * Divides edgeCount by the smaller node strength times reviewCount, then subtracts the larger
	 * strength; e.g. 6 edges, 100 reviews, strengths 0.2 and 0.3 give 6/20 − 0.3 = 0.0. A zero
	 * reviewCount or zero minimum strength makes the divisor zero, so the double division yields
	 * infinity or NaN rather than throwing.
	 */
	public static final double getNormalizedEdgeStrength(int edgeCount,
			int reviewCount, double sourceNodeNormStrength,
			double targetNodeNormStrength) {
		double maxReviewDegree = Math.max(sourceNodeNormStrength,
				targetNodeNormStrength);
		double minReviewDegree = Math.min(sourceNodeNormStrength,
				targetNodeNormStrength);
		double maxCount = minReviewDegree * ((double) reviewCount);
		double value = ((double) edgeCount) / maxCount - maxReviewDegree;
		return value;
	}

	/**
	 * Lift is the co-occurrence support edgeCount/reviewCount over the product of both node
	 * supports; e.g. 6, 100, 0.2, 0.3 gives 0.06/0.06 = 1.0, the value expected if the two nodes
	 * were independent, while higher values mean they co-occur more often.
	 */
	public static final double getEdgeLift(int edgeCount, int reviewCount,
			double sourceNodeNormStrength, double targetNodeNormStrength) {
		double supportCoocc = ((double) edgeCount) / ((double) reviewCount);
		double supportSource = sourceNodeNormStrength;
		double supportTarget = targetNodeNormStrength;
		double lift = supportCoocc / (supportSource * supportTarget);
		return lift;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * The Line is built on the controller's visualizer, which supplies the drawing context for
	 * later draw calls; edgeColor starts as fully transparent black.
	 */
	Edge(InMapController controller, VizController c, Node from, Node to,
			Spring s, Graph g) {
		this.from = from;
		this.to = to;
		this.s = s;
		this.g = g;
		this.c = c;
		edgeColor = controller.getVisualizer().color(0, 0, 0, 0);
		l = new Line(controller.getVisualizer());
	}

	public String toString() {
		String out = new String(from + " ---> " + to);
		return out;
	}

	// Sets EdgeProperty
	public void setProperty(EdgeProperty p) {
		property = p;
	}

	// Returns EdgeProperty
	public EdgeProperty getProperty() {
		return property;
	}

	public void switchOnSpring() {
		s.turnOn(); // turn on spring physics
	}

	public void switchOffSpring() {
		s.turnOff(); // turn off spring physics
	}

	public void setVisible(boolean vis) {
		l.setVisible(vis);
	}

	public void fadeTo(float alpha) {
		l.fadeTo(alpha);
	}

	public boolean getVisible() {
		return l.isVisible();
	}

	public boolean isHighlighted() {
		return l.isHighlighted();
	}

	public void setHighlighted(boolean highlighted) {
		l.setHighlighted(highlighted);
	}

	public Spring getEdgeSpring() {
		return s;
	}

	public Node getFromNode() {
		return from;
	}

	public Node getToNode() {
		return to;
	}

	public int getHlColor() {
		return l.getHlColor();
	}

	public void setHlColor(int hlColor) {
		l.setHlColor(hlColor);
	}

	public void setEdgeColor(int edgeColor) {
		l.setFgColor(edgeColor);
	}

	public int getEdgeColor() {
		return l.getFgColor();
	}

	public boolean isBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	/**
	 * The weight is stored here and also passed to the Line, which does the actual stroking.
	 */
	public void setStrokeWeight(float stWeight) {
		this.stWeight = stWeight;
		l.setStrokeWeight(stWeight);
	}

	public boolean containsPoint(float x, float y) {
		return l.containsPoint(x, y);
	}

	public void draw(Visualizer pa) {
		EdgeProperty ep = property;
		if (ep != null) {
			// The rest length is reset from the property's normalized review weight on every draw,
			// so the spring target tracks the current weight before the line is positioned.
			Spring s = getEdgeSpring();
			s.setRestLength(c.edgeStrengthFromNormalizedDegree((float) ep
					.getNormalizedEdgeWeightReview()));
			// Line endpoints come from the spring ends' current positions, so the drawn edge
			// follows the physics layout each frame.
			l.setCoords(s.getOneEnd().position().x(), s.getOneEnd().position()
					.y(), s.getTheOtherEnd().position().x(), s.getTheOtherEnd()
					.position().y());
			l.draw();

		}
	}

	public float getAlpha() {
		return l.getAlpha();
	}

	public void setAlpha(float alpha) {
		l.setAlpha(alpha);
	}

}
