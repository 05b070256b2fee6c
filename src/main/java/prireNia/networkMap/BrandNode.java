/*
 * Draws a node as a pie plus a labelled shape centred on its physics particle. It draws nothing
 * while the controller's network mode is "CR".
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Particle;

public class BrandNode extends Node {
	public BrandNode(InMapController controller, VizController c, Particle p,
			Graph g, int id) {
		super(controller, c, p, g, id);
	}

	public void draw(Visualizer pa) {
		if (c.NETWORKMODE != "CR") {
			v.setXY(p.position().x(), p.position().y());
			v.setNodeColor(nodeColor);
			v.setText(getLabel());
			pie.draw();
			v.draw();
		}
	}
}
