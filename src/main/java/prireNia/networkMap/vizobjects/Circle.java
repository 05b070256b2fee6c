/*
 * Circle drawn with x and y as its centre, using width and height as its two diameters.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import processing.core.PApplet;

public class Circle extends AbstractShape
{

	
	boolean hitme;	
	float diaScreen;
	
	public Circle(Visualizer c, boolean visible)
	{
		super(c,visible);
		this.setStrokeweight(1f);
	}
	public Circle(Visualizer c)
	{
		this(c,true);
	}

	/**
	 * Hit test by distance to the centre, ignoring findable and the box: with width 20, a point 10
	 * away hits. The result is also kept in hitme.
	 */
	@Override
	public boolean containsPoint(float mx, float my)
	{
		float dist = PApplet.dist(this.getX(), this.getY(), mx, my);

		if (dist <= this.getWidth() / 2)
			hitme = true;
		else	
			hitme = false;

		return hitme;
	}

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
