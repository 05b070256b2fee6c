/*
 * An edge tagged BRAND2CONCEPT in its text form, with a free string attribute att that stays null
 * until setAtt is called. Drawing and physics come from Edge.
 */
package prireNia.networkMap;

import controller.InMapController;

import utils.traer.Spring;

public class BrandToConceptEdge extends Edge {

	String att = null;

	public BrandToConceptEdge(InMapController controller, VizController c,
			Node from, Node to, Spring s, Graph g) {

		super(controller, c, from, to, s, g);
	}

	public String toString() {
		String out = new String(from + " ---BRAND2CONCEPT---> " + to);
		return out;
	}

	public void setAtt(String att) {
		this.att = att;
	}

	public String getAtt() {
		return att;
	}
}
