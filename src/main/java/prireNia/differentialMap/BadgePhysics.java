/*
 * Same labelled badge as Badge, with the option of letting a particle simulation place it. The
 * constructor adds a fixed node particle at the shape and a free badge particle, linked by a
 * spring and an attraction, to the given particle system. When useSpring is set, draw moves the
 * node particle to the shape each frame and places the badge at the badge particle's position.
 * Otherwise the badge sits to the right of the shape exactly as in Badge.
 */
package prireNia.differentialMap;

import controller.Visualizer;

import prireNia.networkMap.vizobjects.AbstractShape;
import prireNia.networkMap.vizobjects.Line;
import prireNia.networkMap.vizobjects.TextSprite;

import utils.traer.Particle;
import utils.traer.ParticleSystem;
import utils.traer.Spring;

public class BadgePhysics {
	public TextSprite badge = null;
	public Line bPointer;
	public AbstractShape p;
	//regular coords offset
	public float xOffset = 0, yOffset = 0, radius = 10;
	public int angle = 0;
	float pointerX = 0, pointerY = 0;//not in use

	protected Particle nodeParticle;
	/**
	 * Its position changes only as the particle system is run; draw reads it each frame when the
	 * spring is in use.
	 */
	public Particle badgeParticle;
	protected Spring s;

	public boolean useSpring = false;
	//set true if badge is being dragged by user
	private boolean dragging = false;

	public XYPoint myPoint = null;

	public BadgePhysics(AbstractShape p, ParticleSystem ps) {
		this.p=p;
		badge = new TextSprite(p.pa, "", 20);
		badge.setTextSize(4);
		bPointer = new Line(p.pa,false);
		bPointer.setStrokeWeight(.3f);

		//inital coords x,y,z
		nodeParticle = ps.makeParticle(1.0f, p.getX(), p.getY(), 0.0f);
		// The badge particle starts near the shape's left edge and is raised by half the badge
		// height.
		badgeParticle= ps.makeParticle(1.0f, p.getX()-(p.getWidth()/2)+2, p.getY()-(badge.getHeight()/2), 0.0f);

		// Being fixed, the node is not pulled by the spring or attraction; draw sets its position
		// from the shape instead.
		nodeParticle.makeFixed();
		s = ps.makeSpring(nodeParticle, badgeParticle, 10f, 2f, 7f);
		ps.makeAttraction(nodeParticle, badgeParticle, 150f, 5f);
		badge.setBgColor(p.pa.color(255,255,255));
		bPointer.setFgColor(p.pa.color(100));
	}

	public void setMyPoint(XYPoint m){ myPoint = m;}
	public XYPoint getMyPoint(){return myPoint;}


	public void draw(Visualizer pa) {
		if(useSpring){
			// The node particle follows the shape every frame so that the spring pulls the badge
			// toward the shape's current spot.
			nodeParticle.position().set(p.getX(), p.getY(), 0);
			badge.setXY(badgeParticle.position().x(), badgeParticle.position().y());
			// Adds half the badge height to the badge end's y, matching the half-height offset the
			// other branch uses when it places the badge.
			bPointer.setCoords(s.getOneEnd().position().x(), s.getOneEnd().position().y(), s.getTheOtherEnd().position().x(), s.getTheOtherEnd().position().y()+badge.getHeight()/2);
		} else {
			// place the badge to the right of the shape, with a pointer from the shape centre
			badge.setXY(p.getX()+(p.getWidth()/2)+2, p.getY()-(badge.getHeight()/2));
			bPointer.setCoords(p.getX(),p.getY(),p.getX()+(p.getWidth()/2)+2+(badge.getWidth()/2),p.getY());
		}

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
		// Distance from the shape's centre to the badge's centre, e.g. badge width 30 and shape
		// width 20 give 27.
		radius = badge.getWidth()/2+(p.getWidth()/2)+2;
	}
	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}
}
