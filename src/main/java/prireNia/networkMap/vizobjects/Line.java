/*
 * Straight segment from the shape's drawn position to a separate end point, with its own stroke
 * weight and a distance-based hit test.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import processing.core.PApplet;
import processing.core.PVector;

public class Line extends AbstractShape
{

	float endX;
	float endY;

	/**
	 * Kept apart from the base strokeweight, which draw() applies first; drawShape then replaces
	 * it with this value.
	 */
	protected float strokeWeight = 1;
	
	public Line(Visualizer c, boolean visible)
	{
		super(c,visible);
	}
	
	public Line(Visualizer c) {
		this(c,true);
	}

	
	@Override
	public void drawShape()
	{

		pa.pushMatrix();
		// Stroke colour is set again here because the base draw() always strokes with the
		// foreground colour.
		if (this.isHighlighted()) {
			pa.stroke(this.getHlColor(), this.getAlpha());
		} else {
			pa.stroke(this.getFgColor(), this.getAlpha());
		}
		pa.strokeWeight(strokeWeight);
		pa.line(getX(), getY(), endX, endY);
		
		pa.popMatrix();
	}
	
	

	/**
	 * The start goes through setX/setY and reaches the drawn line in the next draw(), while the
	 * end point applies at once.
	 */
	public void setCoords(float startX, float startY, float endX, float endY)
	{
		this.setX(startX);
		this.setY(startY);
		this.setEndX(endX);
		this.setEndY(endY);
	}

	public float getEndX()
	{
		return endX;
	}

	public void setEndX(float endX)
	{
		this.endX = endX;
	}

	public float getEndY()
	{
		return endY;
	}

	public void setEndY(float endY)
	{
		this.endY = endY;
	}

	public float getStrokeWeight()
	{
		return strokeWeight;
	}
	
	public void setStrokeWeight(float strokeWeight)
	{
		this.strokeWeight = strokeWeight;
	}
	
	@Override
	public boolean containsPoint(float x, float y)
	{
	
		// do not go into too much detail but the simple algorithm of calculating the distance to the line is enough in most cases
		int tolerance = 8;
		   PVector theLineEndPoint1 = new PVector( getX(), getY(), 0 );
		   PVector theLineEndPoint2= new PVector( getEndX(), getEndY() ,0 );
		   
			PVector dir = new PVector( theLineEndPoint2.x, theLineEndPoint2.y,
					theLineEndPoint2.z );
			dir.sub(theLineEndPoint1);
			PVector diff = new PVector(x, y, 0);
			diff.sub(theLineEndPoint1);
			// Position of the projection along the segment: for (0,0)-(10,0) and point (5,3) it is
			// 0.5, giving closest point (5,0) and squared distance 9, under 64, so a hit. A
			// zero-length line gives NaN here and never hits.
			float insideDistance = diff.dot(dir) / dir.dot(dir);

			if ((insideDistance > 0) && (insideDistance < 1)) {
				PVector closest = new PVector(theLineEndPoint1.x,
						theLineEndPoint1.y, theLineEndPoint1.z);
				dir.mult(insideDistance);
				closest.add(dir);
				
				PVector d = new PVector(x, y, 0);
				d.sub(closest);
				float distsqr = d.dot(d);
				if (distsqr < PApplet.pow( tolerance,2)) {
					return true;
				}
			}
	return false;
	}

}
