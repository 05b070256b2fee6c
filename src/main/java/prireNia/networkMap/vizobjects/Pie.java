package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;

/**
 * A pie chart centred at its position: one slice per value, in the slice's colour, sized by its share
 * of the sum of the values.
 */
public class Pie extends AbstractShape
{
	// value and colour of each slice
	private final List<int[]> slices = new CopyOnWriteArrayList<int[]>();
	private float diameter = 30;

	public Pie(Visualizer v, int x, int y)
	{
		super(v);
		setXY(x, y);
		setDiameter(30);
	}

	public void addSlice(int value, int color)
	{
		slices.add(new int[] { value, color });
	}

	public void clearSlices()
	{
		slices.clear();
	}

	public void setDiameter(int d)
	{
		diameter = d;
		setWidth(d);
		setHeight(d);
	}

	@Override
	public boolean containsPoint(float mx, float my)
	{
		if (!findable)
			return false;
		return PApplet.dist(getX(), getY(), mx, my) <= diameter / 2;
	}

	@Override
	protected void drawShape()
	{
		float total = 0;
		for (int[] slice : slices)
			total += Math.max(0, slice[0]);
		if (total <= 0)
			return;
		pa.ellipseMode(PApplet.CENTER);
		float start = -PApplet.HALF_PI;
		for (int[] slice : slices)
		{
			if (slice[0] <= 0)
				continue;
			float angle = PApplet.TWO_PI * slice[0] / total;
			pa.fill(slice[1], pa.alpha(slice[1]) * getAlpha() / 255);
			pa.arc(getX(), getY(), diameter, diameter, start, start + angle);
			start += angle;
		}
	}
}
