/*
 * Draws the same centred ellipse as Circle but keeps the base hit test, so containsPoint checks
 * findable and the xmin..ymax rectangle.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import processing.core.PApplet;

public class CircleSprite extends AbstractShape
{

	
	
	boolean hitme;	
	float diaScreen;
	
	public CircleSprite(Visualizer c, boolean visible)
	{
		super(c,visible);
		this.setStrokeweight(1f);
	}
	public CircleSprite(Visualizer c)
	{
		this(c,true);
	}	

	/**
	 * One value sets both width and height, which also rebuilds xmax and ymax from the drawn
	 * position.
	 */
	public void setDiameter(float dia)
	{
		this.setWidth(dia);
		this.setHeight(dia);
	}

	public float getMaxDiameter()
	{
		return Math.max(getWidth(), this.getHeight());
	}

	@Override
	public void drawShape()
	{

		pa.pushMatrix();
		pa.ellipseMode(PApplet.CENTER);
		pa.strokeWeight(this.getStrokeweight());

		pa.ellipse(getX(), getY(), this.getWidth(), this.getHeight());
		pa.popMatrix();

	}

}
