/*
 * Places tags in a layer pane, one at a time. Each tag starts at a column chosen by its type, at y
 * 400, and then walks outward on a spiral around that start. It stops once it overlaps no tag
 * already in the layer and lies inside the view, or once the spiral has grown past maxR. The
 * fields r and phi hold the spiral state, and they are reset after each tag.
 */
package tests.egger.InMap5.Widgets.TagCloud;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

import tests.egger.InMap5.Shared.ItemModelInterface;

public class TagCloudView extends AnchorPane
{
	Pane			tagLayer	= new Pane();
	
	
	double			xStart	= 0;
	double			yStart	= 0;
	
	double			x		= xStart;
	double			y		= yStart;
	double			r		= 10;
	double			phi		= 1;
	
	final double	dr		= 0.3;
	final double	dphi	= 0.3;
	
	Shape			lastIntersected;
	
	
	public TagCloudView()
	{
		lastIntersected = null;
		this.getChildren().add(tagLayer);
		tagLayer.toFront();
	}
	
	
	public void addConcepts(List<ItemModelInterface> vms)
	{
		System.out.println("adding visual concepts");
		for (ItemModelInterface cvm : vms)
		{
			addConcept_NODE(cvm);
		}
	}
	
	
	public void addConcept_NODE(ItemModelInterface cvm)
	{
		TagView cv = new TagView(cvm);
		
		// This local shadows the field. With a width of 800 it is 200, so NEUTRAL starts at x 200,
		// PRO at 400 and CONTRA at 600. A type outside these three keeps its current layout
		// position.
		double xStart = (this.getWidth() / 4);
		if (cvm.getType().equals("NEUTRAL"))
		{
			cv.setLayoutX(xStart);
			cv.setLayoutY(400);
		}
		if (cvm.getType().equals("PRO"))
		{
			cv.setLayoutX(xStart * 2);
			cv.setLayoutY(400);
		}
		if (cvm.getType().equals("CONTRA"))
		{
			cv.setLayoutX(xStart * 3);
			cv.setLayoutY(400);
		}
		xStart = cv.getLayoutX();
		yStart = cv.getLayoutY();
		cv.relocate(xStart, yStart);
		
		// move outwards on a spiral until the tag fits or the spiral has passed every point of the view
		double maxR = Math.hypot(this.getWidth(), this.getHeight()) + Math.hypot(xStart, yStart);
		// Each step adds 0.3 to the radius and turns by 0.3 radians, about 17 degrees. The first
		// offset is (10·sin 1, 10·cos 1) ≈ (8.41, 5.40). If maxR is reached, the tag is added
		// wherever the last step put it.
		while ((checkIfIntersection(cv) || leftLayout(cv)) && r <= maxR)
		{
			x = r * Math.sin(phi);
			y = r * Math.cos(phi);
			cv.relocate(xStart + x, yStart + y);
			r += dr;
			phi += dphi;
		}
		
		// Without this reset, the next tag's spiral would continue from the radius and angle where
		// this one stopped.
		r = 10;
		phi = 1;
		// The tag joins the layer only after placement, so it is tested only against tags placed
		// earlier.
		tagLayer.getChildren().add(cv);
	}
	
	
	public void clearConcepts()
	{
		this.tagLayer.getChildren().clear();
	}
	
	
	/**
	 * The left edge is checked with layoutX, while the right, top and bottom edges use the
	 * transformed parent bounds.
	 */
	public boolean leftLayout(Node n1)
	{
		if ((n1.getBoundsInParent().getMaxX() > this.getWidth()) || (n1.getLayoutX() < 0)
				|| (n1.getBoundsInParent().getMaxY() > this.getHeight()) || (n1.getBoundsInParent().getMinY() < 0))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Skips the node itself and any Circle, and casts every other child to TagView.
	 */
	public boolean checkIfIntersection(Node n1)
	{
		for (Node cTest : tagLayer.getChildren())
		{
			if (n1 == cTest || cTest instanceof Circle)
				continue;
			else
			{
				TagView cTest2 = (TagView) cTest;
				TagView n2 = (TagView) n1;
				if (cTest2.intersects(n2))
				{
					return true;
				}
			}
			
		}
		return false;
	}
}
