package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import java.awt.Polygon;
import java.util.HashSet;
import java.util.Set;

import processing.core.PApplet;

import utils.GraphicUtils;

/**
 * Draws a smooth outline around its visible enclosed shapes. The outline is the convex hull of
 * each shape's box grown by margin, with a spline drawn through the hull points.
 */
public class BezierAggregate extends AbstractShape
{

	private int margin = 20;
	private double[] m_pts;
	private float slack = 0.01f;
	private Polygon p = null;

	Set<AbstractShape> enclosedElements = new HashSet<AbstractShape>();

	public BezierAggregate(Visualizer controller)
	{
		super(controller);
	}

	@Override
	public boolean containsPoint(float x, float y)
	{
		// p is the polygon from the last drawn frame. It stays null until a frame has drawn at
		// least one visible element.
		if (!super.containsPoint(x, y))
			return false;

		if (p != null)
			return p.contains(x, y);
		else
			return false;
	}

	@Override
	public void setX(float x)
	{
		// Enclosed shapes move by the same delta. The delta is measured from the current x, not
		// the previous target.
		float delta = x - getX();

		for (AbstractShape as : enclosedElements)
			as.setX(as.getX() + delta);

		super.setX(x);
	}

	@Override
	public void setY(float y)
	{
		float delta = y - getY();

		for (AbstractShape as : enclosedElements)
			as.setY(as.getY() + delta);

		super.setY(y);
	}

	@Override
	public void drawShape()
	{

		// An empty set returns without drawing and keeps the previous p.
		if (enclosedElements.isEmpty())
			return;

		synchronized (enclosedElements)
		{

			// four corner points (x, y) per enclosed element
			int maxsz = 0;
			// Example: 3 elements need 24 doubles. m_pts only grows and is reused across frames;
			// passing idx to the hull keeps stale tail entries out.
			maxsz = 2 * 4 * enclosedElements.size();

			if (m_pts == null || maxsz > m_pts.length)
			{
				m_pts = new double[maxsz];

			}

			int idx = 0;
			synchronized (enclosedElements)
			{
				for (AbstractShape vizItem : enclosedElements)
				{
					if(vizItem.isVisible()){
					addPoint(m_pts, idx, vizItem, margin);
					idx += 2 * 4;
					}
				}
			}

			// No visible element: nothing is drawn and p keeps its old value.
			if (idx == 0)
				return;

			// calculating convex hull
			double[] nhull = GraphicUtils.convexHull(m_pts, idx);

			// processing polygon
			float[] fhull = new float[nhull.length];

			int[] xVals = new int[nhull.length / 2];
			int[] yVals = new int[nhull.length / 2];

			float xMin = 0;
			float yMin = 0;
			float xMax = 0;
			float yMax = 0;

			for (int j = 0; j < nhull.length; j++)
			{
				fhull[j] = (float) nhull[j];

				if (j % 2 == 0)
				{
					// The hit polygon uses truncated int coordinates.
					xVals[j / 2] = (int) fhull[j];
					if (fhull[j] < xMin)
						xMin = fhull[j];
					else if (fhull[j] > xMax)
						xMax = fhull[j];
				}
				else
				{
					yVals[j / 2] = (int) fhull[j];
					if (fhull[j] < yMin)
						yMin = fhull[j];
					else if (fhull[j] > yMax)
						yMax = fhull[j];
				}

			}

			// set bounding box properties
			setXYmin(xMin, yMin);
			setXYmax(xMax, yMax);

			// drawSpline throws if the hull has fewer than 3 points.
			drawSpline(fhull, pa);

			p = new Polygon(xVals, yVals, xVals.length);
		}
	}

	private void drawSpline(float[] pts, Visualizer pa)
	{
		// render a cubic spline through the points in pts (an array of x,y pairs).
		// There should be at least three points.
		boolean closed = false;
		float tx = 0;
		float ty = 0;

		int npoints = pts.length / 2;

		int start = 0;
		int len = 2 * npoints;
		int end = start + len;

		/* Why do we need at least 3 points when 2 will do?
		 * The Bezier implementation here is horizontal or
		 * vertical at the endpoints.  A line segment always
		 * looks linear.  But a spline can end at a point where
		 * it is still slopping.  Consider the case of 2 points that
		 * have the same x or y and so are drawn as a vertical or
		 * horizontal line:  The bezier would draw line segments
		 * perpendicular to the line.  Linear segments do
		 * much, much better.
		 */
		if (len < 6)
		{
			throw new IllegalArgumentException("To create spline requires at least 3 points");
		}

		float dx1, dy1, dx2, dy2;

		if (closed)
		{
			// Synthesize a spline segment from the last point to the first.
			// This is tricky.  If we get this wrong, the junction of the
			// ends is non manifold.
			dx2 = pts[start + 2] - pts[end - 2];
			dy2 = pts[start + 3] - pts[end - 1];
		}
		else
		{
			dx2 = pts[start + 4] - pts[start];
			dy2 = pts[start + 5] - pts[start + 1];
		}

		pa.beginShape();
		pa.fill(this.getBgColor());
		pa.vertex(tx + pts[0], ty + pts[1]);

		int i;
		for (i = start + 2; i < end - 2; i += 2)
		{
			dx1 = dx2;
			dy1 = dy2;
			dx2 = pts[i + 2] - pts[i - 2];
			dy2 = pts[i + 3] - pts[i - 1];
			// slack 0.01 keeps control points near the corners, giving a nearly straight hull with
			// softened bends. Neighbours 100 apart offset a control point by 1.
			pa.bezierVertex(tx + pts[i] - slack * dx2, // next control point
					ty + pts[i + 1] - slack * dy2, tx + pts[i - 2] + slack * dx1, // prev control point
					ty + pts[i - 1] + slack * dy1, tx + pts[i], // connecting point
					ty + pts[i + 1]);
		}

		if (closed)
		{

			dx1 = dx2;
			dy1 = dy2;
			dx2 = pts[start] - pts[i - 2];
			dy2 = pts[start + 1] - pts[i - 1];
			pa.bezierVertex(tx + pts[i] - slack * dx2, // next control point
					ty + pts[i + 1] - slack * dy2, tx + pts[i - 2] + slack * dx1, // prev control point
					ty + pts[i - 1] + slack * dy1, tx + pts[i], // connecting point
					ty + pts[i + 1]);

			dx1 = dx2;
			dy1 = dy2;
			dx2 = pts[start + 2] - pts[end - 2];
			dy2 = pts[start + 3] - pts[end - 1];
			pa.bezierVertex(tx + pts[0] - slack * dx2, // next control point
					ty + pts[1] - slack * dy2, tx + pts[end - 2] + slack * dx1, // prev control point
					ty + pts[end - 1] + slack * dy1, tx + pts[0], // connecting point
					ty + pts[1]);
		}
		else
		{
			pa.bezierVertex(tx + pts[i] - slack * dx2, // next control point
					ty + pts[i + 1] - slack * dy2, tx + pts[i - 2] + slack * dx2, // use prev control pt
					ty + pts[i - 1] + slack * dy2, tx + pts[i], // connecting point
					ty + pts[i + 1]);

		}
		pa.endShape(PApplet.CLOSE);
	}

	public void addToAggregate(AbstractShape vizElement)
	{
		enclosedElements.add(vizElement);
	}

	public void removeFromAggregate(AbstractShape vizElement)
	{
		enclosedElements.remove(vizElement);
	}

	/**
	 * Writes 8 doubles from idx: corners (min,min), (min,max), (max,min), (max,max). With growth
	 * 20, a box from 0 to 10 spans -20 to 30.
	 */
	private static void addPoint(double[] pts, int idx, AbstractShape vizElement, int growth)
	{
		double minX = vizElement.getXmin() - growth;
		double minY = vizElement.getYmin() - growth;
		double maxX = vizElement.getXmax() + growth;
		double maxY = vizElement.getYmax() + growth;

		pts[idx] = minX;
		pts[idx + 1] = minY;

		pts[idx + 2] = minX;
		pts[idx + 3] = maxY;

		pts[idx + 4] = maxX;
		pts[idx + 5] = minY;

		pts[idx + 6] = maxX;
		pts[idx + 7] = maxY;
	}

	public int getMargin()
	{
		return margin;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}
}
