/*
 * Base class for shapes drawn on a Visualizer, holding a bounding box, a target position, colours
 * and fade state. Position setters move only the target and the box; the drawn x and y catch up
 * inside draw(), snapped there when translationSpeed is 0 or tweened by Ani through setXYAnim.
 * Each draw() call advances any fade by elapsed wall-clock time, sets stroke and fill with the
 * current alpha, then calls the subclass's drawShape(). The visibility, alpha, fade, highlight,
 * bookmark and PDF-correction setters recurse into childs when that list is set.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import de.looksgood.ani.Ani;

import java.util.List;

import processing.core.PMatrix;

public abstract class AbstractShape
{

	protected int blendingTime = 400; // for fade in / fade out animations
	/**
	 * -1 means the running fade has no start time yet; draw() stamps the clock on the first frame
	 * after a fade is requested, and setVisible and fadeTo reset it to -1.
	 */
	private long blendingStartTime = -1;

	private float alpha = 255;
	/**
	 * draw() ends a fade once alpha reaches this value; oldAlpha records the level a fade starts
	 * from and is what setVisible(true) fades back to.
	 */
	private float targetAlpha = alpha;
	private float oldAlpha = alpha;
	public boolean blendOut = false;
	public boolean blendIn = false;
	private boolean bookmarked = false;

	protected float width, height, xmin, ymin, xmax, ymax, centerx, centery, strokeweight, x, y;

	private int fgColor, hlColor, targetColor, bgColor;

	// determine if shape will be rendered or not
	private boolean visible = true;

	// while set, the shape always stays visible
	private boolean visibilityLock;

	// used for correct digit positions in pdf exports
	// TODO: evaluate if correction can be elsewhere
	private boolean pdfCorrection;

	// useful for buondary elements that will be so big that containsPoint is
	// always true
	protected boolean findable = true;

	protected boolean highlighted = false;

	// if there are children, they will inherit parent properties
	protected List<AbstractShape> childs = null;

	protected float screenX;
	protected float screenY;
	protected float scale;
	protected PMatrix matrix;
	public Visualizer pa = null;

	// 0 -> no animation else animation speed
	public float translationSpeed = 0;

	// x, y are the actual values which should move to the new targetX,Y per
	// animation
	protected float targetX;
	protected float targetY;

	float iterator = 0;

	public AbstractShape(Visualizer v)
	{
		this(v, true);
	}

	/**
	 * The box and centre start collapsed at the origin, with stroke weight 1, until the caller
	 * positions and sizes the shape.
	 */
	public AbstractShape(Visualizer v, boolean visible)
	{
		pa = v;
		this.x = 0;
		this.y = 0;
		this.xmin = this.x;
		this.ymin = this.y;
		this.xmax = this.x;
		this.ymax = this.y;
		this.centerx = this.x;
		this.centery = this.y;
		strokeweight = 1;
		this.visible = visible;
		
	}
	
	public void setBookmarked(boolean bookmarked)
	{
		this.bookmarked = bookmarked;
		if(childs==null)return;

		for (AbstractShape as : childs)
			as.setBookmarked(bookmarked);
	}

	public boolean isBookmarked(){
		return bookmarked;
	}
	
	public boolean animationFinished()
	{
		// && binds before ||, so a speed of 0 counts as finished at once; otherwise both axes must
		// be within 0.1 of the target.
		if (Math.abs(getX() - targetX) < .1 && Math.abs(getY() - targetY) < .1 || translationSpeed == 0.0f)
			return true;
		else
			return false;
	}

	public float getX()
	{
		return x;
	}

	/**
	 * Moves only the target and the box; x itself changes in draw() or through an Ani tween. xmax
	 * uses the current width, while setWidth rebuilds it from the drawn x, so calling setX after
	 * setWidth builds the box from the target.
	 */
	public void setX(float x)
	{
		this.targetX = x;
		this.xmin = x;
		this.xmax = x + width;
	}

	public float getCenterX()
	{
		return centerx;
	}

	public float getCenterY()
	{
		return centery;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.targetY = y;
		this.ymin = y;
		this.ymax = y + height;
	}

	public void setXY(float x, float y)
	{
		this.setX(x);
		this.setY(y);
	}

	public void setXYAnim(float Tx, float Ty)
	{
		setX(Tx);
		setY(Ty);

		// Ani tweens the x and y fields by name over translationSpeed; when that is 0, draw()
		// snaps to the target instead.
		Ani.to(this, translationSpeed, "x", Tx);
		Ani.to(this, translationSpeed, "y", Ty);
	}

	public int getFgColor()
	{
		return fgColor;
	}

	public void setFgColor(int fgColor)
	{
		this.fgColor = fgColor;
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
		
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean vis)
	{
		// A locked shape is forced visible, and no fade or child update happens.
		if (visibilityLock)
		{
			visible = true;
			return;
		}
		// if changed visibility
		if (visible != vis)
		{

			// set starting time for blending
			blendingStartTime = -1;

			visible = vis;
			findable = vis;
			if (visible)
			{
				targetAlpha = oldAlpha;
				blendIn = true;
				blendOut = false;
			}
			else
			{
				// TODO: store old alpha?
				targetAlpha = 0;
				blendOut = true;
				blendIn = false;
			}

			// set visibility of childs
			if (childs != null)
			{
				for (AbstractShape as : childs)
				{
					as.setVisible(vis);
				}
			}
		}
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
		if (childs != null)
		{
			for (AbstractShape as : childs)
			{
				as.setAlpha(alpha);
			}
		}

		
	}

	public float getAlpha()
	{
		return alpha;
	}

	public boolean containsPoint(float x, float y)
	{
		if (!findable)
			return false;
		// Inclusive test on xmin..xmax and ymin..ymax, which follow the target set by setX/setY
		// rather than the drawn x and y.
		return (x >= xmin && x <= xmax && y >= ymin && y <= ymax);
	}

	public boolean intersects(float x2, float y2, float w, float h)
	{
		// Uses the drawn x, y, width and height, and touching edges count as overlap: a shape at x
		// 0 with width 10 meets a rectangle starting at x2 = 10.
		return !(x > x2 + w || x + width < x2 || y > y2 + h || y + height < y2);
	}

	public boolean intersects(AbstractShape s)
	{
		return !(x > s.getX() + s.getWidth() || x + width < s.getX() || y > s.getY() + s.getHeight() || y + height < s.getY());
	}

	public void setWidth(float w)
	{
		width = w;
		xmax = x + width;
	}

	public void setHeight(float h)
	{
		height = h;
		ymax = y + height;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public float getXmin()
	{
		return xmin;
	}

	public void setXmin(float xmin)
	{
		this.xmin = xmin;
	}

	public void setXYmin(float x, float y)
	{
		setXmin(x);
		setYmin(y);
	}

	public void setXYmax(float x, float y)
	{
		setXmax(x);
		setYmax(y);
	}

	public float getYmin()
	{
		return ymin;
	}

	public void setYmin(float ymin)
	{
		this.ymin = ymin;
	}

	public float getXmax()
	{
		return xmax;
	}

	public void setXmax(float xmax)
	{
		this.xmax = xmax;
	}

	public float getYmax()
	{
		return ymax;
	}

	public void setYmax(float ymax)
	{
		this.ymax = ymax;
	}

	public float getStrokeweight()
	{
		return strokeweight;
	}

	public void setStrokeweight(float strokeweight)
	{
		this.strokeweight = strokeweight;
	}

	protected abstract void drawShape();

	/**
	 * Stores where the drawn position lands on screen under the Visualizer's current transform;
	 * draw() refreshes it each frame before drawShape().
	 */
	private void updateScreenCoods()
	{
		screenX = pa.screenX(getX(), getY());
		screenY = pa.screenY(getX(), getY());
	}

	public float getModelX(float screenX, float screenY)
	{
		return pa.modelX(screenX, screenY, 0);
	}

	public float getModelY(float screenX, float screenY)
	{
		return pa.modelY(screenX, screenY, 0);
	}

	public void draw()
	{
		// An invisible shape still draws while a fade is running, so a fade-out is seen to its
		// end.
		if (!visible && !blendIn && !blendOut)
			return;

		// FOR FADING IN AND OUT
		// ----------------------------
		// fade out
		if (blendOut)
		{

			if (blendingStartTime < 0)
			{
				blendingStartTime = System.currentTimeMillis();
			}

			// calculate new alpha
			alpha = 255 * (1 - (float) (System.currentTimeMillis() - blendingStartTime) / (float) blendingTime);

			// stop if fading finished
			if (alpha < 0)
				alpha = 0;

			if (alpha <= targetAlpha)
			{
				alpha = targetAlpha;
				blendOut = false;
				blendIn = false;
			}
		}
		else
		// fade in
		if (blendIn)
		{
			if (blendingStartTime < 0)
			{
				blendingStartTime = System.currentTimeMillis();
			}

			// Ramps from oldAlpha toward 255: with oldAlpha 0 and 200 of 400 ms elapsed, alpha is
			// 127.5. It is clamped once it passes targetAlpha.
			alpha = oldAlpha + ((float) (System.currentTimeMillis() - blendingStartTime) / (float) blendingTime) * (255 - oldAlpha);

			if (alpha > targetAlpha)
			{
				alpha = targetAlpha;
				blendIn = false;
				blendOut = false;
			}
		}

		
		
		pa.strokeWeight(strokeweight);
		pa.stroke(this.fgColor, alpha);
		
		if (highlighted)
			pa.fill(this.hlColor, alpha);
		else
			pa.fill(this.bgColor, alpha);

		// without animation, jump directly to the target position
		if(translationSpeed > 0)
		{}
		else
		{
			x = targetX;
			y = targetY;
		}
		
		updateScreenCoods();
		drawShape();
	}

	public boolean isBlendOut()
	{
		return blendOut;
	}

	public void setBlendOut(boolean blendOut)
	{
		this.blendOut = blendOut;
	}

	public boolean isBlendIn()
	{
		return blendIn;
	}

	public void setBlendIn(boolean blendIn)
	{
		this.blendIn = blendIn;
	}

	public int getHlColor()
	{
		return hlColor;
	}

	public void setHlColor(int hlColor)
	{
		this.hlColor = hlColor;
	}

	public boolean isHighlighted()
	{
		return highlighted;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
		if (childs != null)
		{
			for (AbstractShape c : childs)
			{
				c.setHighlighted(highlighted);
			}
		}
	}

	public boolean getVisibilityLock()
	{
		return visibilityLock;
	}

	public void setVisibilityLock(boolean visibilityLock)
	{
		this.visibilityLock = visibilityLock;
	}

	public boolean isFindable()
	{
		return findable;
	}

	public void setFindable(boolean findable)
	{
		this.findable = findable;
	}

	public int getTargetColor()
	{
		return targetColor;
	}

	public void fadeTo(float a)
	{
		// Asking for the current target does nothing. If alpha already equals the new target,
		// neither flag is set and no fade runs.
		if (a != targetAlpha)
		{

			oldAlpha = alpha;
			targetAlpha = a;

			blendingStartTime = -1;

			if (alpha < targetAlpha)
			{
				blendIn = true;
				blendOut = false;
			}
			if (alpha > targetAlpha)
			{
				blendOut = true;
				blendIn = false;
			}

			if (childs != null)
			{
				for (AbstractShape as : childs)
				{
					as.fadeTo(a);
				}
			}
		}
	}

	public float getTranslationSpeed()
	{
		return translationSpeed;
	}

	public void setTranslationSpeed(float translationSpeed)
	{
		this.translationSpeed = translationSpeed;
	}

	public boolean isPdfCorrection()
	{
		return pdfCorrection;
	}

	public void setPdfCorrection(boolean pdfCorrection)
	{
		this.pdfCorrection = pdfCorrection;
		if (childs != null)
		{
			for (AbstractShape c : childs)
				c.setPdfCorrection(pdfCorrection);
		}
	}
}
