package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import prireNia.differentialMap.BadgePhysics;
import prireNia.differentialMap.XYPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import processing.core.PApplet;

import utils.traer.Attraction;
import utils.traer.ParticleSystem;

/**
 * This class draws the actual coordinate system.
 */
public class XYAxis extends AbstractShape {

	private ParticleSystem ps;
	private static final double PI_2 = PApplet.HALF_PI;
	/**
	 * Holds points currently drawn, including ones that failed the test but are still fading in or
	 * out.
	 */
	private Set<XYPoint> pointsVisible;
	private Set<XYPoint> pointsInvisible;
	/**
	 * Every point ever added; only clearGraph empties it. getMaxNodeScale and getNodeScaleN read
	 * from it.
	 */
	private Set<XYPoint> allPoints;
	private Set<XYPoint> hiddenPoints;
	private Set<String> invisibleClasses;

	private List<BadgePhysics> badges;
	
	private double xAxisLength = 200.0;
	private double yAxisLength = 200.0;
	private double axisMaxScale;
	
	/**
	 * Cached getTransformedCoordinate(axisMaxScale). It is set only by setAxisMaxScale and
	 * setLogScale, so one of them must run with a nonzero maximum before any point is mapped.
	 */
	private double transformedAxisMaxScale;
	
	private double minCutoff = 0.5;
	/**
	 * Kept equal to minCutoff squared so isPointVisible can compare squared distances without a
	 * square root.
	 */
	private double minCutoffSquare = minCutoff * minCutoff;
	private double maxCutoffRatio = 1.0;
	private double minCutoffRatio = 0.0;
	
	private double xTickInterval;
	private double yTickInterval;
	
	private String xAxisDescription = "";
	private String yAxisDescription = "";

	private double translationX = 0.0;
	private double translationY = 0.0;
	private double scale = 1.0;

	private BadgePhysics selectedBadge = null;
	private Visualizer controller;

	private BezierAggregate hullX = null;
	private BezierAggregate hullY = null;

	private Set<Attraction> attractions = new HashSet<Attraction>();

	private boolean drawGrid = true;

	private double logScale = 0.0;
	
	public XYAxis(Visualizer visualizer) {
		super(visualizer);
		controller = visualizer;
		ps = new ParticleSystem(0, 1.0f);
		pointsVisible = new HashSet<XYPoint>();
		pointsInvisible = new HashSet<XYPoint>();
		allPoints = new HashSet<XYPoint>();
		hiddenPoints = new HashSet<XYPoint>();
		invisibleClasses = new HashSet<String>();
		badges = new LinkedList<BadgePhysics>();
		hullX = new BezierAggregate(visualizer);
		hullY = new BezierAggregate(visualizer);
		hullX.setMargin(0);
		hullY.setMargin(0);
		hullX.setBgColor(pa.colorLightYellowTransparent);
		hullY.setBgColor(pa.colorLightYellowTransparent);
	}

	/**
	 * remove all nodes
	 */
	public void clearGraph() {
		// Stops the Processing draw loop while the collections are swapped, so drawShape never
		// sees a half-reset state.
		pa.noLoop();
		ps.clear();
		pointsVisible = new HashSet<XYPoint>();
		pointsInvisible = new HashSet<XYPoint>();
		allPoints = new HashSet<XYPoint>();
		hiddenPoints = new HashSet<XYPoint>();
		badges = new LinkedList<BadgePhysics>();
		hullX = new BezierAggregate(pa);
		hullY = new BezierAggregate(pa);
		hullX.setMargin(0);
		hullY.setMargin(0);
		hullX.setBgColor(pa.colorLightYellowTransparent);
		hullY.setBgColor(pa.colorLightYellowTransparent);
		pa.loop();
		// TODO possibly missing several instances that ought to be reset
	}

	private int maxVisNodes = 1000;
	private int visNodes = 0;
	private int invisNodes = 0;
	private int hiddenNodes = 0;
	
	public void setMaxVisibleNodes(int maxNodes) {
		// Zero and negative limits are ignored and the old limit stays.
		if (maxNodes > 0) {
			maxVisNodes = maxNodes;
		}
	}

	public int getMaxVisibleNodes() {
		return maxVisNodes;
	}

	public int getVisibleNodes() {
		return visNodes;
	}

	public int getInvisibleNodes() {
		return invisNodes;
	}
	
	public int getHiddenNodes() {
		return hiddenNodes;
	}
	
	/**
	 * this function determines, which points are to be displayed and updates the point
	 * collections
	 */
	public void manageVisibility(boolean triggerAttractions) {
		int newVisNodes = 0;
		int newHiddenNodes = 0;
		int newInvisNodes = 0;
		Set<XYPoint> newVisible = new HashSet<XYPoint>();
		Set<XYPoint> newInVisible = new HashSet<XYPoint>();

		for (XYPoint p : pointsVisible) {
			boolean ipv = isPointVisible(p);
			// Points past the maxVisNodes cap are counted as hidden rather than invisible, even
			// though they pass the test.
			if (ipv && newVisible.size() < maxVisNodes) {
				newVisNodes++;
				p.setVisible(true);
				newVisible.add(p);
			} else {
				if (ipv) {
					newHiddenNodes++;
				} else {
					newInvisNodes++;
				}
				p.setVisible(false);
				// A point still fading stays in the drawn set so its fade can finish. It moves to
				// the invisible set on a later pass.
				if (!p.p.blendIn && !p.p.blendOut) {
					newInVisible.add(p);
					p.b.useSpring = false;
				} else {
					newVisible.add(p);
				}
			}
		}
		for (XYPoint p : pointsInvisible) {
			boolean ipv = isPointVisible(p);
			if (ipv && newVisible.size() < maxVisNodes) {
				newVisNodes++;
				p.setVisible(true);
				newVisible.add(p);
			} else {
				if (ipv) {
					newHiddenNodes++;
				} else {
					newInvisNodes++;
				}
				p.setVisible(false);
				newInVisible.add(p);
				p.b.useSpring = false;
			}
		}
		// reset attractions

		if (triggerAttractions) {
			// Old forces must leave the particle system before the set that tracks them is
			// cleared, or they would keep acting with no handle left.
			ps.removeAllAttractions(attractions);
			synchronized (newVisible) {
				attractions.clear();
				List<XYPoint> temp = new ArrayList<XYPoint>(newVisible);
				// Each point is paired only with those after it, so every unordered pair gets
				// exactly one force. For example, 4 points give 6.
				while (temp.size() > 1) {
					XYPoint xp = temp.get(0);
					temp.remove(0);
					updateAttractions(temp, xp);
				}
			}
		}
		synchronized (pointsVisible) {
			pointsVisible = newVisible;
		}
		synchronized (pointsInvisible) {
			pointsInvisible = newInVisible;
		}
		visNodes = newVisNodes;
		hiddenNodes = newHiddenNodes;
		invisNodes = newInvisNodes;
	}

	/**
	 * Updates particle attractions based on a new/changed set of visible nodes.
	 * 
	 * @param points
	 *            all visible nodes
	 * @param toAttract
	 *            node to attract
	 */
	public void updateAttractions(Collection<XYPoint> points, XYPoint toAttract) {
		for (XYPoint p : points) {
			if (p == toAttract) {
				continue;
			}
			// Negative strength makes the pair repel. Badges are pushed apart instead of pulled
			// together.
			attractions.add(ps.makeAttraction(
					p.getBadgeParticle(), toAttract.getBadgeParticle(), -50.0f,
					2.0f));
			p.b.useSpring = true;
			toAttract.b.useSpring = true;
		}
	}

	public void addToHiddenPoints(XYPoint s) {
		if (!hiddenPoints.contains(s)) {
			hiddenPoints.add(s);
		}
	}

	public void removeFromHiddenPoints(XYPoint s) {
		hiddenPoints.remove(s);
	}

	public void clearHiddenPoints() {
		hiddenPoints.clear();
	}

	public void addInvisibleClass(String type) {
		if (!invisibleClasses.contains(type)) {
			invisibleClasses.add(type);
		}
	}

	public void removeInvisibleClass(String type) {
		invisibleClasses.remove(type);
	}

	public void clearInvisibleClasses() {
		invisibleClasses.clear();
	}

	public boolean isClassInvisible(String type) {
		return invisibleClasses.contains(type);
	}

	/**
	 * use this function to decide if a node is to be displayed
	 * 
	 * @param s
	 *            the corresponding node
	 * @return true if the given node will be displayed
	 */
	public boolean isPointVisible(XYPoint s) {
		// Ratio and cutoff distance use raw data values, while the axis bounds use pixel positions
		// after the transform.
		double x = s.getX();
		double y = s.getY();
		
		double calcX = calculateXPoint(x);
		double calcY = calculateYPoint(y);
		
		if (invisibleClasses.contains(s.getType())) {
			return false;
		}
		if (hiddenPoints.contains(s)) {
			return false;
		}
		// Squared distance from the origin. For example, (0.3, 0.4) gives 0.25, which equals
		// minCutoffSquare at the default 0.5 and so fails the strict test.
		double distance = x * x + y * y;
		// min/max lies in [0, 1] for positive coordinates, and 1 means the point is on the
		// bisector. For example, (2, 1) gives 0.5. At (0, 0) the result is NaN, so both ratio
		// comparisons are false.
		double ratio = Math.min(x, y) / Math.max(x, y);
		return calcX <= xAxisLength && calcY <= yAxisLength && distance > minCutoffSquare && ratio <= maxCutoffRatio && ratio >= minCutoffRatio;
	}

	/**
	 * 
	 * @param xPoint
	 *            the current x coordinate
	 * @return the pixel x coordinate fit according to axisLength
	 */
	private double calculateXPoint(double xPoint) {
		// Example: axisMaxScale 16 with a transform of 2 and xAxisLength 200. Data value 1 maps to
		// 1 * 200 / 2 = 100 px, and 16 maps to 200 px.
		return getTransformedCoordinate(xPoint) * xAxisLength / transformedAxisMaxScale;
	}

	/**
	 * 
	 * @param yPoint
	 *            the current y coordinate
	 * @return the pixel y coordinate fit according to axisLength
	 */
	private double calculateYPoint(double yPoint) {
		return getTransformedCoordinate(yPoint) * yAxisLength / transformedAxisMaxScale;
	}

	public void increadeBadgeTextSize(int inc) {
		synchronized (badges) {
			for (BadgePhysics b : badges) {
				b.badge.setTextSize(b.badge.getTextSize() + inc);
			}
		}
	}

	public void decreaseBadgeTextSize(int dec) {
		synchronized (badges) {
			for (BadgePhysics b : badges) {
				b.badge.setTextSize(b.badge.getTextSize() - dec);
			}
		}
	}

	private double getScaledCoordinate(double value) {
		return Math.sqrt(Math.sqrt(value));
	}
	
	// below 1, logScale 0 means linear and 1 means fourth root; from 1 on the fourth root is always used
	private double getTransformedCoordinate(double value) {
		// Zero and negative values pass through unchanged, since roots of them are not used.
		if (value <= 0) {
			return value;
		}
		double scaledValue = getScaledCoordinate(value);
		
		// Both branches give 1 at value 1, so the curve has no jump there. For example, 0.0625 has
		// fourth root 0.5, and logScale 0.5 gives 0.5*0.0625 + 0.5*0.5 = 0.28125.
		if (value >= 1) {
			return scaledValue;
		} else {
			return (1.0d - logScale) * value + logScale * scaledValue;
		}
	}
	
	/**
	 * add a new node
	 * 
	 * @param id
	 *            the id for this node
	 * @param xPoint
	 *            the x coordinate of this node
	 * @param yPoint
	 *            the y coordinate of this node
	 * @param badgeText
	 *            the text for this node
	 * @param p
	 *            the shape of this node
	 * @param type
	 *            the type of this node
	 */
	public void addPoint(String id, double xPoint, double yPoint,
			String badgeText, AbstractShape p, String type) {
		XYPoint p1 = new XYPoint(id, p, xPoint, yPoint);
		p1.setType(type);

		BadgePhysics b = new BadgePhysics(p1.p, ps);
		b.setBadgeText(badgeText);
		// TODO handle text overflow

		p1.connectBadge(b);
		synchronized (badges) {
			badges.add(b);
		}

		// type must be non-null. The match ignores case, any other type keeps the default colours,
		// and CLUSTER gets no highlight colour.
		if (type.equalsIgnoreCase("PRO")) {
			b.badge.setBgColor(controller.colorGreen);
			b.badge.setHlColor(controller.colorLightGreen);

		} else if (type.equalsIgnoreCase("CONTRA")) {
			b.badge.setBgColor(controller.colorRed);
			b.badge.setHlColor(controller.colorLightRed);
		} else if (type.equalsIgnoreCase("NEUTRAL")) {
			b.badge.setBgColor(controller.colorYellow);
			b.badge.setHlColor(controller.colorLightYellow);

		} else if (type.equalsIgnoreCase("CLUSTER")) {
			b.badge.setBgColor(controller.colorBrand);
		}
		// New points start in the invisible set and only appear after the next manageVisibility.
		p1.setVisible(false);
		allPoints.add(p1);
		pointsInvisible.add(p1);
	}

	/**
	 * draw the axis
	 */
	public void drawAxis() {
		pa.pushMatrix();
		pa.stroke(0);
		arrow(pa, 0, 0, xAxisLength, 0); // x axis line
		arrow(pa, 0, 0, 0, -yAxisLength); // y axis line
		pa.popMatrix();
	}

	/**
	 * draw ticks on the x axis
	 */
	private void drawXTicks() {
		double fontTickSize = 8;
		pa.textSize((float) fontTickSize);
		// Spacing follows the linear scale, not the transform. For example, interval 1, length 200
		// and maximum 10 give 20 px. The font shrinks to that spacing when labels would overlap.
		double tickDistance = xTickInterval * (xAxisLength / axisMaxScale);
		double textHeight = pa.textAscent() + pa.textDescent();
		if (textHeight > tickDistance) {
			fontTickSize = tickDistance;
		}
		pa.textSize((float) fontTickSize);

		for (double j = 0; j <= axisMaxScale; j += xTickInterval) {
			double i = calculateXPoint(j);

			pa.stroke(0);
			// HALF_UP to one decimal also hides accumulated loop error. For example,
			// 0.30000000000000004 prints as "0.3".
			String textLabel = BigDecimal.valueOf(j).setScale(1,
					RoundingMode.HALF_UP).toString();
			double textWidth = pa.textWidth(textLabel);
			pa.line((float) i, 0, (float) i, 5);

			if (drawGrid) {
				// split tick into 10 sub ticks
				double xSubTick = xTickInterval / 10.0;
				pa.pushMatrix();
				pa.stroke(150);
				pa.strokeWeight(0.2f);
				pa.line((float) i, (float) -yAxisLength, (float) i, 0);
				pa.popMatrix();

				for (int n = 1; n < 10; n++) {

					double v = j + n * xSubTick;
					double m = calculateXPoint(v);

					// Sub-lines stop at the axis end, because transformed steps can pass it before
					// the next major tick.
					if (m > xAxisLength) {
						break;
					}
					pa.pushMatrix();
					pa.stroke(230);
					pa.strokeWeight(0.2f);
					pa.line((float) m, (float) -yAxisLength, (float) m, 0);
					pa.popMatrix();
				}
			}

			pa.stroke(0);
			pa.pushMatrix();
			pa.strokeWeight(0.2f);
			pa.translate((float) i, (float) textWidth - 2);
			pa.rotate(PApplet.PI / 2);
			pa.fill(0);
			
			pa.text(textLabel, 0, 0);
			
			pa.popMatrix();

		}
	}

	/**
	 * draw y axis ticks
	 */
	private void drawYTicks() {
		pa.pushMatrix();

		double fontTickSize = 8;
		pa.textSize((float) fontTickSize);
		double tickDistance = xTickInterval * (xAxisLength / axisMaxScale);
		double textHeight = pa.textAscent() + pa.textDescent();
		if (textHeight > tickDistance) {
			fontTickSize = tickDistance;
		}
		pa.textSize((float) fontTickSize);
		tickDistance = yTickInterval * (yAxisLength / axisMaxScale);

		for (double j = 0; j < axisMaxScale; j += yTickInterval) {
			// Negated because screen y grows downward while the axis points up.
			double i = -calculateYPoint(j);

			pa.stroke(0);
			String textLabel = BigDecimal.valueOf(j).setScale(1,
					RoundingMode.HALF_UP).toString();
			double textWidth = pa.textWidth(textLabel);
			pa.line(0, (float) i, -5, (float) i);

			if (drawGrid) {
				// split tick into 10 sub ticks
				double ySubTick = yTickInterval / 10.0;
				pa.pushMatrix();
				pa.stroke(150);
				pa.strokeWeight(0.2f);
				pa.line(0, (float) i, (float) xAxisLength, (float) i);
				pa.popMatrix();

				for (int n = 1; n < 10; n++) {

					double v = j + n * ySubTick;
					double m = -calculateYPoint(v);

					if (m < -yAxisLength) {
						break;
					}
					pa.pushMatrix();
					pa.stroke(230);
					pa.strokeWeight(0.2f);
					pa.line(0, (float) m, (float) xAxisLength, (float) m);
					pa.popMatrix();
				}
			}

			pa.stroke(0);
			pa.strokeWeight(0.2f);
			pa.fill(0);
			pa.text(textLabel, (float) (-7d - textWidth), (float) i);

		}
		pa.popMatrix();
	}

	/**
	 * draw description for the x axis
	 */
	public void drawXAxisDescription() {
		double xAxisDescriptionFontSize = 8;
		pa.pushMatrix();
		pa.fill(0);
		pa.textSize((float) xAxisDescriptionFontSize);
		pa.text(xAxisDescription, (float) (xAxisLength / 2), 30);
		pa.popMatrix();
	}

	/**
	 * draw description for the y axis
	 */
	public void drawYAxisDescription() {
		double yAxisDescriptionFontSize = 8;
		pa.pushMatrix();
		pa.fill(0);
		pa.textSize((float) yAxisDescriptionFontSize);
		pa.translate(-28, (float) (-yAxisLength / 2));
		pa.rotate(PApplet.PI / 2);
		pa.text(yAxisDescription, 0, 0);
		pa.popMatrix();
	}

	/**
	 * draws all nodes
	 */
	public void drawPoints() {
		boolean triggerUpdate = false;

		synchronized (pointsVisible) {
			for (XYPoint s : pointsVisible) {
				// check if we still want to display this point
				if (!s.p.isVisible() && !s.p.blendIn && !s.p.blendOut) {
					triggerUpdate = true;
				}
				double calcX = calculateXPoint(s.getX());
				double calcY = calculateYPoint(s.getY());
				// The shape gets pixel coordinates, with y flipped for the upward axis.
				s.p.setXY((float) calcX, (float) -calcY);
				s.draw();
			}
		}
		// Badges are drawn in a second pass so they sit above every point shape.
		synchronized (pointsVisible) {
			for (XYPoint s : pointsVisible) {
				s.b.draw(pa);
			}
		}

		if (triggerUpdate) {
			manageVisibility(false);
		}
	}

	/**
	 * draw the bisector
	 */
	public void drawBisector() {
		pa.stroke(200);
		pa.line(0, 0, (float) xAxisLength, (float) -yAxisLength);
		pa.stroke(0);
	}

	/**
	 * draw circle with minCutoff radius
	 */
	public void drawMinCutoffCircle() {
		int minCutoffCircleColor = pa.color(200, 200, 200, 170);
		pa.stroke(200);
		pa.ellipseMode(PApplet.CENTER);
		pa.noFill();
		pa.fill(minCutoffCircleColor);
		// PI + HALF_PI to TWO_PI is the upper-right quadrant on screen. Radii come per axis, so
		// the arc is elliptic when the axis lengths differ.
		pa.arc(0, 0, (float) calculateXPoint(minCutoff) * 2,
				(float) calculateYPoint(minCutoff) * 2, PApplet.PI
						+ PApplet.HALF_PI, PApplet.TWO_PI);
		pa.noFill();
		pa.stroke(0);
	}

	private void drawMaxCutoffCone() {

		// The shaded region starts at the min-cutoff arc, so the scale factor shortens the edge
		// line to radius r.
		float r = (float) calculateXPoint(minCutoff);

		float x2 = (float) xAxisLength;
		float y2 = (float) yAxisLength;
		// This shades the wedge around the bisector where ratio exceeds maxCutoffRatio. At 1.0 the
		// vertices collapse onto the bisector and nothing is shaded.
		float x3 = (float) (xAxisLength * maxCutoffRatio);
		float y3 = (float) (yAxisLength * maxCutoffRatio);

		// resize radius
		float factor = (float) (r / Math.sqrt(x2 * x2 + y3 * y3));

		float x4 = x2 * factor;
		float y4 = y3 * factor;

		int maxCutoffCircleColor = pa.color(200, 200, 200, 170);
		pa.stroke(200);
		pa.fill(maxCutoffCircleColor);
		pa.beginShape();
		pa.vertex(x4, -y4);
		pa.vertex(x2, -y3);
		pa.vertex(x2, -y2);
		pa.vertex(x3, -y2);
		pa.vertex(y4, -x4);
		pa.endShape();
		pa.noFill();
		pa.stroke(0);

	}

	private void drawMinCutoffCone() {

		float r = (float) calculateXPoint(minCutoff);

		float x2 = (float) xAxisLength;
		float y2 = -(float) yAxisLength;
		// This shades the two wedges along the axes where ratio falls below minCutoffRatio. At 0.0
		// both collapse onto the axes.
		float x3 = (float) (xAxisLength * minCutoffRatio);
		float y3 = -(float) (yAxisLength * minCutoffRatio);

		// resize radius
		float factor = (float) (r / Math.sqrt(x2 * x2 + y3 * y3));

		float x4 = x2 * factor;
		float y4 = y3 * factor;

		int minCutoffCircleColor = pa.color(200, 200, 200, 170);
		pa.stroke(200);
		pa.fill(minCutoffCircleColor);
		// part along the x axis
		pa.beginShape();
		pa.vertex(x4, y4);
		pa.vertex(x2, y3);
		pa.vertex(x2, 0f);
		pa.vertex(r, 0f);
		pa.endShape();
		// part along the y axis
		pa.beginShape();
		pa.vertex(-y4, -x4);
		pa.vertex(x3, y2);
		pa.vertex(0f, y2);
		pa.vertex(0f, -r);
		pa.endShape();
		pa.noFill();
		pa.stroke(0);

	}

	/**
	 * draw lines to locate the given node on the axis
	 * 
	 * @param selectedPoint
	 *            the given node
	 */
	public void drawLocatorForSelectedPoint(XYPoint selectedPoint) {

		final int locatorLineColor = pa.color(200, 200, 200);
		final int locatorTextColor = pa.color(255, 0, 0);
		// Null draws nothing. The coordinates used are the shape's pixel position from the last
		// drawPoints.
		if (selectedPoint != null) {
			pa.noLoop();

			pa.fill(locatorTextColor);
			pa.pushMatrix();

			String locatorText = "( " + selectedPoint.getX() + " )";
			pa.translate(selectedPoint.p.getX(), 10);
			pa.rotate(PApplet.PI / 2);
			pa.textSize(5.0f);
			pa.text(locatorText, 0, 0);
			pa.popMatrix();

			if (selectedPoint != null) {
				pa.text("( " + selectedPoint.getY() + " )", -10, selectedPoint.p.getY());
			}
			pa.stroke(locatorLineColor);
			pa.line(0, selectedPoint.p.getY(), selectedPoint.p.getX(), selectedPoint.p.getY());
			pa.line(selectedPoint.p.getX(), 0, selectedPoint.p.getX(), selectedPoint.p
					.getY());
			pa.stroke(0);

			pa.loop();
		}
	}

	/**
	 * sets the interpolation amount for values below 1, between linear (0.0)
	 * and fourth root rt(rt)(x) (1.0) mapping.
	 * a value between 0 and 1 defines the interval between both mappings.
	 */
	public void setLogScale(double scale) {
		if (scale >= 0 && scale <= 1) {
			logScale = scale;
			// The cached maximum depends on logScale whenever axisMaxScale is below 1, so it is
			// recomputed here.
			transformedAxisMaxScale = getTransformedCoordinate(axisMaxScale);
		}
	}
	
	/**
	 * returns the ratio between linear and log mapping behaviour of the ticks
	 */
	public double getLogScale() {
		return logScale;
	}
	
	public final void toggleGrid() {
		drawGrid = !drawGrid;
	}

	@Override
	public void drawShape() {

		try {
			ps.tick(0.5f);
		} catch (Exception e) {
		}
		pa.pushMatrix();
		pa.translate((float) getTranslationX(), (float) getTranslationY());
		pa.scale((float) getScale());

		// Grid, hulls and cutoff shading are drawn first so the axes and then the points paint
		// over them.
		drawXTicks();
		drawYTicks();

		hullX.draw();
		hullY.draw();

		drawMinCutoffCircle();
		drawMaxCutoffCone();
		drawMinCutoffCone();
		drawXAxisDescription();
		drawYAxisDescription();
		drawAxis();
		
		drawPoints();
		pa.popMatrix();
	}

	/**
	 * draw a line with an arrowhead
	 * 
	 * @param visualizer
	 *            the Visualizer to draw on
	 * @param x1
	 *            x value of starting point
	 * @param y1
	 *            y value of starting point
	 * @param x2
	 *            x value of ending point
	 * @param y2
	 *            y value of ending point
	 */
	public void arrow(Visualizer visualizer, double x1, double y1, double x2,
			double y2) {
		visualizer.line((float) x1, (float) y1, (float) x2, (float) y2);
		visualizer.pushMatrix();
		visualizer.translate((float) x2, (float) y2);
		// The rotation makes local negative y point back along the shaft. The two 5-pixel strokes
		// then open behind the tip.
		double angle = PApplet.atan2((float) (x1 - x2), (float) (y2 - y1));
		visualizer.rotate((float) angle);
		visualizer.line(0, 0, -5, -5);
		visualizer.line(0, 0, 5, -5);
		visualizer.popMatrix();
	}

	public double getAxisMaxScale() {
		return axisMaxScale;
	}

	public void setAxisMaxScale(double axisMax) {
		// The transform cache is refreshed only on a change. Setting the same value again does not
		// recompute it.
		if (axisMax != axisMaxScale) {
			axisMaxScale = axisMax;
			transformedAxisMaxScale = getTransformedCoordinate(axisMaxScale);
		}
	}

	public double getxTickInterval() {
		return xTickInterval;
	}

	public void setxTickInterval(double xTickInterval) {
		this.xTickInterval = xTickInterval;
	}

	public double getyTickInterval() {
		return yTickInterval;
	}

	public void setyTickInterval(double yTickInterval) {
		this.yTickInterval = yTickInterval;
	}

	/**
	 * 
	 * @param val
	 *            value to round
	 * @param dp
	 *            decimal places
	 * @return 'val' truncated to 'dp' decimal places
	 */
	public double round(double val, int dp) {
		// This truncates toward zero rather than rounding. For example, round(2.789, 1) gives 2.7.
		// PApplet.pow works in float precision.
		return ((int) (val * PApplet.pow(10, dp)) / PApplet.pow(10, dp));
	}

	/**
	 * check, whether the given position refers to a node. Only visible nodes
	 * will be considered.
	 * 
	 * @param xf
	 *            pixel x coordinate
	 * @param yf
	 *            pixel y coordinate
	 * @return node, if one corresponds to given position, otherwise null will
	 *         be returned
	 */
	public XYPoint whichPoint(double xf, double yf) {
		// Returns the first match in hash-set order, so the choice among overlapping points is
		// unspecified.
		for (XYPoint p : pointsVisible) {
			if (p.p.containsPoint((float) xf, (float) yf)
					&& p.p.isVisible()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * check, whether the given position refers to a node badge. If several
	 * badges match, the last one is returned.
	 * 
	 * @param xf
	 *            pixel x coordinate
	 * @param yf
	 *            pixel y coordinate
	 * @return badge, if one corresponds to given position, otherwise null will
	 *         be returned
	 */
	public BadgePhysics whichBadge(double xf, double yf) {
		selectedBadge = null;
		synchronized (badges) {
			// TODO iterating about badges every time is very inefficient, must
			// be sorted
			// according to z value
			for (BadgePhysics b : badges) {
				// No break, so the last matching badge in insertion order wins. That is the most
				// recently added one.
				if (b.badge.containsPoint((float) xf, (float) yf)) {
					selectedBadge = b;
				}
			}
		}
		return selectedBadge;
	}

	public double getxAxisLength() {
		return xAxisLength;
	}

	public void setxAxisLength(double xAxisLength) {
		if (xAxisLength != this.xAxisLength) {
			this.xAxisLength = xAxisLength;
		}
	}

	public double getyAxisLength() {
		return yAxisLength;
	}

	public void setyAxisLength(double yAxisLength) {
		if (yAxisLength != this.yAxisLength) {
			this.yAxisLength = yAxisLength;
		}
	}

	public double getTranslationX() {
		return translationX;
	}

	public void setTranslationX(double translationX) {
		this.translationX = translationX;
	}

	public double getTranslationY() {
		return translationY;
	}

	public void setTranslationY(double translationY) {
		this.translationY = translationY;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getMinCutoff() {
		return minCutoff;
	}

	public void setMinCutoffFreq(double minCutoff) {
		// Values above the axis maximum are ignored, keeping the cutoff circle on the axes.
		if (minCutoff <= getAxisMaxScale()) {
			if (this.minCutoff != minCutoff) {
				this.minCutoff = minCutoff;
				minCutoffSquare = minCutoff * minCutoff;
			}
		}
	}

	// should be between 0 - 1
	public void setMaxCutoffRatio(double maxCutoff) {
		if (maxCutoff >= 0 && maxCutoff <= 1) {
			maxCutoffRatio = maxCutoff;
		}
	}
	
	public void setMinCutoffRatio(double minCutoff) {
		if (minCutoff >= 0 && minCutoff <= 1) {
			minCutoffRatio = minCutoff;
		}
	}
	
	public double getMaxRatio() {
		return maxCutoffRatio;
	}
	public double getMinRatio() {
		return minCutoffRatio;
	}

	public String getxAxisDescription() {
		return xAxisDescription;
	}

	public void setxAxisDescription(String xAxisDescription) {
		this.xAxisDescription = xAxisDescription;
	}

	public String getyAxisDescription() {
		return yAxisDescription;
	}

	public void setyAxisDescription(String yAxisDescription) {
		this.yAxisDescription = yAxisDescription;
	}

	/**
	 * 
	 * @param offset
	 *            value added to the result
	 * @return the largest x or y coordinate of all points plus the given
	 *         offset
	 */
	public double getMaxNodeScale(double offset) {
		// Starts at 0, so negative coordinates never lower the result. With no points it returns
		// just the offset.
		double max = 0.0d;
		for (XYPoint xyp : allPoints) {
			if (xyp == null) {
				continue;
			}
			max = Math.max(max, Math.max(xyp.getX(), xyp.getY()));
		}
		max += offset;
		return max;
	}

	public double getNodeScaleN(int n, double offset) {
		// N is clamped to [1, number of points]. With no points, N becomes 0 and get(0) on the
		// empty list throws IndexOutOfBoundsException.
		int N = Math.min(Math.max(1, n), allPoints.size());
		List<Double> dists = new LinkedList<Double>();
		for (XYPoint xyp : allPoints) {
			double x = xyp.getX();
			double y = xyp.getY();
			double distance = x * x + y * y;
			dists.add(distance);
		}
		Collections.sort(dists);
		Collections.reverse(dists);

		// Distance of the Nth-farthest point. For example, points (3,4), (1,0), (6,8) and n 2 give
		// squares 100, 25, 1, then sqrt(25) = 5 plus the offset.
		double targetDist = Math.sqrt((double) dists.get(Math.max(0, N - 1)));
		return targetDist + offset;
	}

}
