/*
 * Draws a white text label beside a shape, joined to it by a thin grey line from the shape's
 * centre to the label's centre.
 */
package prireNia.differentialMap;

import controller.Visualizer;

import prireNia.networkMap.vizobjects.AbstractShape;
import prireNia.networkMap.vizobjects.Line;
import prireNia.networkMap.vizobjects.TextSprite;

public class Badge{
	public TextSprite badge;
	public Line bPointer;
	public AbstractShape p;
	public float xOffset = 0, yOffset = 0, radius = 10;
	public int angle = 0;
	float pointerX = 0, pointerY = 0;

	/**
	 * Point on a circle of the given radius around the centre; angle goes straight to Math.cos and
	 * Math.sin, so it is taken in radians.
	 */
	public float calculateCircleX(float xCenter, int angle, float radius){
		return (float)(xCenter+Math.cos(angle)*(radius));
	}

	public float calculateCircleY(float yCenter, int angle, float radius){
		return (float)(yCenter+Math.sin(angle)*(radius));
	}

	public Badge(AbstractShape p) {
		this.p=p;
		badge = new TextSprite(p.pa, "", 20);
		badge.setTextSize(4);
		bPointer = new Line(p.pa,false);
		bPointer.setStrokeWeight(.3f);
		badge.setBgColor(p.pa.color(255,255,255));
		bPointer.setFgColor(p.pa.color(100));
	}
	public void draw(Visualizer pa) {
		// place the badge to the right of the shape, with a pointer from the shape centre
		badge.setXY(p.getX()+(p.getWidth()/2)+2, p.getY()-(badge.getHeight()/2));
		// The line runs level with the shape's centre, and it is drawn before the badge so the
		// badge paints over its end.
		bPointer.setCoords(p.getX(),p.getY(),p.getX()+(p.getWidth()/2)+2+(badge.getWidth()/2),p.getY());
		bPointer.draw();
		badge.draw();
	}		
	public void setYOffset(float o){
		yOffset = o;
	}
	public void setXOffset(float o){
		xOffset = o;
	}
	public void setVisible(boolean vis) {
		badge.setVisible(vis);
		bPointer.setVisible(vis);
	}

	public void setBadgeText(String text){
		badge.setLabel(text);
		// Distance from the shape's centre to the badge's centre, the same offset draw uses, e.g.
		// badge width 30 and shape width 20 give 15+10+2 = 27.
		radius = badge.getWidth()/2+(p.getWidth()/2)+2;
	}
}
