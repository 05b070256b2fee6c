/*
 * Shows a node only as its pie, and hit-tests it on the pie as well.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Particle;

public class ClassNode extends Node {
	public ClassNode(InMapController controller, VizController c, Particle p,
			Graph g, int id) {
		super(controller, c, p, g, id);
	}

	public boolean containsPoint(float x1, float y1) {
		return pie.containsPoint(x1, y1);
	}

	public void draw(Visualizer pa) {
		pie.setXY(p.position().x(), p.position().y());
		v.setNodeColor(nodeColor);
		NodeProperty np = getProperty();
		// The label is the normalized degree times the controller's multiplier, rounded; for
		// example 0.237 × 100 gives "24". v is given colour and text here but is not drawn.
		v.setText(Integer.toString((int) Math.round(np.getNormalizedDegree()
				* c.getConceptScoreNodeMultiplier())));
		pie.draw();
	}
}
