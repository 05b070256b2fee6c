/*
 * Draws a node as one shape at its particle's position, labelled with the absolute occurrence
 * count from its NodeProperty, so a property must be set before drawing.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Particle;

public class ConceptDriverNode extends Node {
	public ConceptDriverNode(InMapController controller, VizController c,
			Particle p, Graph g, int id) {

		super(controller, c, p, g, id);
	}

	public void draw(Visualizer pa) {
		v.setXY(p.position().x(), p.position().y());
		v.setNodeColor(nodeColor);
		NodeProperty np = getProperty();
		v.setText(Integer.toString(np.getAbsoluteOccurrence()));
		v.draw();
	}
}
