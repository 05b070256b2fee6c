/*
 * Holds a point with fixed x and y coordinates, a shape to draw for it, and an optional
 * BadgePhysics link that supplies its two particles. The shape is hidden on construction, so
 * nothing shows until setVisible(true). Once connectBadge has linked a badge, visibility changes
 * reach the badge as well.
 */
package prireNia.differentialMap;

import prireNia.networkMap.vizobjects.AbstractShape;

import utils.traer.Particle;

public class XYPoint{

	private double x;
	private double y;
	
	public String id;
	
	public AbstractShape p;
	
	public BadgePhysics b;
	
	public String type = "";
	
	public XYPoint(String id,AbstractShape p,double x,double y){
		this.x = x;
		this.y = y;
		this.p = p;
		this.id = id;
		p.setVisible(false);
	}
	
	public double getX(){
		return x;
	}
	
	public double getY(){
		return y;
	}
	
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	
	public void draw(){
		p.draw();
	}
	
	public Particle getBadgeParticle(){
		return b.badgeParticle;
	}
	
	public Particle getPointParticle(){
		return b.nodeParticle;
	}
	
	/**
	 * Links both ways so the badge can reach this point; the two particle getters read b, so this
	 * call must come before them.
	 */
	public void connectBadge(BadgePhysics b){
		this.b = b;
		b.setMyPoint(this);
	}
	
	public void setVisible(boolean vis){
		p.setVisible(vis);
		if(b != null){
			b.setVisible(vis);
		}
	}
	
	public boolean isVisible(){
		return p.isVisible();
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
