package prireNia.networkMap.vizobjects;

import controller.Visualizer;

/**
 * A filled rectangle anchored at its top-left corner.
 */
public class Rectangle extends AbstractShape
{
	public Rectangle(Visualizer v)
	{
		super(v);
	}

	@Override
	protected void drawShape()
	{
		pa.rect(getX(), getY(), getWidth(), getHeight());
	}
}
