/*
 * An edge tagged CONCEPT2PRODUCT in its text form, with a free string attribute att.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Spring;

public class ConceptToProductEdge extends Edge {

	String att = null;

	public ConceptToProductEdge(InMapController controller, VizController c,
			Node from, Node to, Spring s, Graph g) {

		super(controller, c, from, to, s, g);
	}

	public String toString() {
		String out = new String(from + " ---CONCEPT2PRODUCT> " + to);
		return out;
	}

	public void setAtt(String att) {
		this.att = att;
	}

	public String getAtt() {
		return att;
	}

	public void draw(Visualizer pa) {
		Spring s = getEdgeSpring();
		// Draws straight onto the Visualizer instead of through the Line. Visibility, alpha,
		// colour and highlight set on this edge are therefore not applied, and the spring's rest
		// length is left unchanged.
		pa.strokeWeight(stWeight);
		pa.line(s.getOneEnd().position().x(), s.getOneEnd().position().y(), s
				.getTheOtherEnd().position().x(), s.getTheOtherEnd().position()
				.y());
	}

}
