/*
 * An edge between related concepts whose stroke grows with its normalized weight inside the
 * controller's weight window. Its spring takes part in the physics only while the edge is visible.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Spring;

public class ConceptrelationEdge extends Edge {
	String att = null;
	private static int bmColor = -1;

	public ConceptrelationEdge(InMapController controller, VizController c,
			Node from, Node to, Spring s, Graph g) {
		super(controller, c, from, to, s, g);
		if (bmColor < 0) {
			bmColor = controller.getVisualizer().color(0, 0, 255);
		}
	}

	public String toString() {
		String out = new String(from + " ---CONCEPTRELATION---> " + to);
		return out;
	}

	public void draw(Visualizer pa) {
		// This runs before the property check, so an edge without an EdgeProperty still has its
		// spring switched on or off.
		if (getVisible()) {
			switchOnSpring(); // activate spring physics if edge is visible
		} else {
			switchOffSpring(); // deactivate spring physics if edge is not
								// visible
		}

		EdgeProperty ep = getProperty();
		if (ep != null) {
			if (c.conceptNetworkMode || c.NETWORKMODE == "CR") { // in concept network or concept relation mode
				s.setRestLength(c.edgeStrengthFromNormalizedDegree((float) ep
						.getNormalizedEdgeWeight()));
			}

			// Stroke
			double edgeWeight = ep.getNormalizedEdgeWeight();
			// Maps the weight linearly from the window [limit, upper] onto the range between the
			// weak and strong widths, both scaled by the maximum stroke, and clamps values outside
			// the window. For example, limit 0.2, upper 0.6 and weight 0.4 give 0.5; widths 0.1
			// and 0.5 of a maximum of 10 then give 1 + 0.5 × 4 = 3.
			double crWidth = c.getConceptrelationUpperWeight()
					- c.getConceptrelationWeightLimit();
			double relativeEdgeWeight = (edgeWeight - c
					.getConceptrelationWeightLimit()) / crWidth;
			if (relativeEdgeWeight < 0) {
				relativeEdgeWeight = 0;
			}
			if (relativeEdgeWeight > 1) {
				relativeEdgeWeight = 1;
			}
			double weakEdgeStroke = c.getWeakEdgeWidth()
					* c.getMaximumEdgeStroke();
			double strongEdgeStroke = c.getStrongEdgeWidth()
					* c.getMaximumEdgeStroke();
			double strokeAscend = strongEdgeStroke - weakEdgeStroke;
			double strokeWeight = weakEdgeStroke + relativeEdgeWeight
					* strokeAscend;
			l.setStrokeWeight((float) strokeWeight);

			l.setCoords(s.getOneEnd().position().x(), s.getOneEnd().position()
					.y(), s.getTheOtherEnd().position().x(), s.getTheOtherEnd()
					.position().y());
			l.draw();
		}
	}
}
