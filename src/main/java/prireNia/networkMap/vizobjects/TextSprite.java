package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import general.Config;

import processing.core.PApplet;

/**
 * A boxed label anchored at its top-left corner: a box in the background colour (the highlight colour
 * when highlighted) framed in the foreground colour, with the text inside; its size is scaled by
 * Config.fontScale.
 */
public class TextSprite extends AbstractShape
{
	private final String text;
	private int textSize = 12;
	// the font scale the dimensions were measured for
	private float scale = -1;

	public TextSprite(Visualizer v, String text)
	{
		super(v);
		this.text = text;
		updateSize();
	}

	public void setTextSize(int size)
	{
		this.textSize = size;
		updateSize();
	}

	private float padding()
	{
		return textSize * scale / 5;
	}

	private void updateSize()
	{
		scale = Config.fontScale;
		float[] d = Text.measure(pa, text, textSize * scale);
		setWidth(d[0] + 2 * padding());
		setHeight(d[1] + 2 * padding());
	}

	@Override
	protected void drawShape()
	{
		if (scale != Config.fontScale || getWidth() <= 2 * padding())
			updateSize();
		pa.rect(getX(), getY(), getWidth(), getHeight());
		pa.fill(0, getAlpha());
		pa.textAlign(PApplet.LEFT, PApplet.TOP);
		pa.textSize(textSize * scale);
		pa.text(text, getX() + padding(), getY() + padding());
	}
}
