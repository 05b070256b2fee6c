/*
 * A node whose draw only places the VizNode at the particle position, sets its colour and shows
 * the label as text, skipping the Pie, fading and concept-network hiding of Node.draw.
 */
package prireNia.networkMap;

import controller.InMapController;
import controller.Visualizer;

import utils.traer.Particle;

public class ProductDriverNode extends Node
{

    public ProductDriverNode(final InMapController controller, final VizController c, final Particle p, final Graph g, final int id)
    {
        super(controller, c, p, g, id);
    }

    @Override
    public void draw(final Visualizer pa)
    {
        this.v.setXY(this.p.position().x(), this.p.position().y());
        this.v.setNodeColor(this.nodeColor);
        this.v.setText(this.getLabel());
        this.v.draw();
    }
}
