/*
 * Draws a graph node as a circle sized around its label text, with an optional badge to its right
 * and an optional red halo ring. The circle and label are the first two children; setBadge appends
 * a background rectangle, badge text and badge sprite, while the translation text stays outside
 * the child list and only drawShape draws it. setText, setSize and setBadgeTextSize recompute the
 * circle size through updateDimensions. setBadge must run before setTranslationBadge or
 * setBadgeTextSize, which use the objects it creates.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import general.Config;

import java.util.ArrayList;

/**
 * 
 * A simple vizNode including a circle and a text.
 * 
 *
 */


public class VizNode extends AbstractShape{


	Circle circ;
	Text circText;
	Text badgeText;
	Text translationText;
	Rectangle badgeBg;
	TextSprite badgeSprite;
	int circleTextSize = 20;
	int badgeTextSize = 28; 
	int borderSpace = 5;
	boolean halo = false;
	boolean drawCircle = true;
	boolean showLabel = true;
	/**
	 * While this is true, setShowLabel leaves showLabel unchanged.
	 */
	boolean showLabelLock = false;

	

	public boolean isShowLabelLock() {
		return showLabelLock;
	}

	public void setShowLabelLock(boolean showLabelLock) {
		this.showLabelLock = showLabelLock;
	}

	
	
	/**
	 * Badge colors; setBadge applies the box foreground, background and highlight colors to the
	 * sprite and rectangle.
	 */
	int badgeFgColor = pa.colorBlack;
	int	badgeFrameColor = pa.colorBlack;	
	int badgeBgColor = pa.color(200,50);
	int badgeBoxFgColor = pa.color(150, 150, 150, 255);
	int badgeBoxBgColor = pa.color(245, 245, 245, 180);
	int badgeBoxHlColor = pa.color(255,255,255, 255);


	


	


	/**
	 * Create a vizNode made of a circle and its label text.
	 * The position arguments are not used.
	 */
	public VizNode(Visualizer c, float x, float y) {
		super(c);
		circText = new Text(c, " ");
		circ = new Circle(c);

		// The circle comes first and the label second; setBadge appends its parts after these two.
		childs = new ArrayList<>(2);
		childs.add(circ);
		childs.add(circText);

	}


	public void setText(String text){
		circText.setText(text);
		circText.setTextSize(circleTextSize);
		updateDimensions();
	}

	/**
	 * Does this point lie within the drawn circle of this node?
	 */
	@Override
	public boolean containsPoint(float xp, float yp){
		// A node that is not findable never matches any point.
		if(!findable) return false;
		return circ.containsPoint(xp,yp);
	}

	public void updateDimensions(){
		float textMax ;

		// The circle diameter is the larger text side plus borderSpace, so a 40 by 20 label with
		// the default 5 gives 45.
		textMax = Math.max(circText.getWidth(),circText.getHeight());
		
		circ.setWidth(textMax + this.borderSpace);
		circ.setHeight(textMax + this.borderSpace);
		// The node width is half the diameter, 22.5 in that example, while the height is the full
		// 45.
		super.setWidth(circ.getWidth()/2);
		super.setHeight(circ.getHeight());
		// The badge background exists only after setBadge, and its width keeps 4 units of padding
		// beyond the text.
		if(badgeText != null && badgeBg != null){
			badgeBg.setWidth(badgeText.getWidth()+4);
			badgeBg.setHeight(badgeText.getHeight());
		}
	}

	/**
	 * @param s the text size used when drawing the node.
	 */
	public void setSize(int s){
		this.circleTextSize = s;
		circText.setTextSize(s);
		updateDimensions();
	}
	
	public int getSize(){
		return this.circleTextSize ;
	}
	

	
	
	public void setBadge(String t){
		// translationText starts with the badge text and is never added as a child, so only
		// drawShape draws it.
		badgeText = new Text(pa,t);
		translationText = new Text(pa,t);
		badgeText.setTextSize(this.badgeTextSize);
		
		badgeSprite= new TextSprite(pa,t);
		badgeSprite.setTextSize(this.badgeTextSize);
		badgeSprite.setFgColor(badgeBoxFgColor);
		badgeSprite.setBgColor(badgeBoxBgColor);

		
		badgeBg = new Rectangle(pa);
		badgeBg.setBgColor(this.badgeBgColor);
		badgeBg.setWidth(badgeText.getWidth()+4);
		badgeBg.setHeight(badgeText.getHeight());
		badgeBg.setFgColor(this.badgeBoxFgColor);
		badgeBg.setBgColor(this.badgeBoxBgColor);
		badgeBg.setHlColor(this.badgeBoxHlColor);
		// Each call appends three more children to the list.
		this.childs.add(badgeBg);
		this.childs.add(badgeText);
		this.childs.add(badgeSprite);
	}
	
	public void setTranslationBadge(String t){
		// Needs setBadge to have run first, since translationText is created there.
		translationText.setText(t);
		translationText.setTextSize(this.badgeTextSize);
	}
	
	public void setBadgeTextSize(int textSize){
		this.badgeTextSize =textSize; 
		this.badgeText.setTextSize(textSize);
		this.badgeSprite.setTextSize(textSize);
		updateDimensions();
	}

	
	public void setNodeColor(int color){
		this.circ.setBgColor(color);
		if(this.badgeSprite != null){
			this.badgeSprite.setHlColor(color);
		}
	}
	
	@Override
	public void setHlColor(int color){
		this.circ.setHlColor(color);
	}



	@Override
	public void drawShape() {
		// With drawCircle off, neither the circle nor the label is drawn, but the halo and badge
		// still are.
		if(isDrawCircle()){
			circ.setXY(getX(),getY());
			circ.draw();
			circText.setXY(getX(),getY());
			if(this.showLabel ) circText.draw();
		}
		if(this.halo){
			// The ring is 15 units wider and taller than the circle, five times the 3-unit stroke.
			float ringWeight = 3f;
			pa.noFill();
			pa.stroke(pa.colorRed);
			pa.strokeWeight(ringWeight);	
			pa.ellipse(getX(),getY(), circ.getWidth() + 5*ringWeight,circ.getHeight() + 5*ringWeight);

		}
		if(badgeText != null){
			// With PDF correction the plain rectangle and text draw the badge; otherwise the
			// single sprite draws the badge box.
			if(isPdfCorrection()){
				badgeBg.setXY(getXmax() + 3  , getY() -badgeText.getHeight()/2 + 2);
				badgeText.setXY(getXmax() +  badgeText.getWidth()/2 +4, getY()+2 );
				if(Config.showTranslations){
					translationText.setXY(getXmax() + 3 + translationText.getWidth()/2, getY()+8 -badgeText.getHeight()/2 + badgeBg.getHeight() );
					translationText.draw();
				}
				badgeBg.draw();
				badgeText.draw();
			}
			else{
				badgeSprite.setXY(getXmax() + 3  ,getY() -this.getHeight()/2);
				if(Config.showTranslations){
					translationText.setXY(badgeSprite.getX()+translationText.getWidth()/2,6 + getY() - this.getHeight()/2 + badgeSprite.getHeight());
					translationText.draw();
				}
				badgeSprite.draw();
			}
			
		}

	}




	@Override
	public void setHighlighted(boolean h) {
		if(badgeSprite != null){
			badgeSprite.setHighlighted(h);
		}
		circ.setHighlighted(h);
	}


	public int getBorderSpace() {
		return borderSpace;
	}


	/**
	 * Takes effect at the next updateDimensions call, made through setText, setSize or
	 * setBadgeTextSize.
	 */
	public void setBorderSpace(int borderSpace) {
		this.borderSpace = borderSpace;
	}


	public boolean hasHalo() {
		return halo;
	}


	public void setHalo(boolean halo) {
		this.halo = halo;
	}


	public boolean isDrawCircle() {
		return drawCircle;
	}


	public void setDrawCircle(boolean drawCircle) {
		this.drawCircle = drawCircle;
	}


	public boolean isShowLabel() {
		return showLabel;
	}


	public void setShowLabel(boolean showLabel) {
		// While the lock is set, the call is ignored.
		if(!showLabelLock){
		this.showLabel = showLabel;
		}
	}

}
