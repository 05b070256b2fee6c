package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import general.Config;

import processing.core.PApplet;
import processing.core.PFont;

/**
 * A text (one or more lines) centred at its position, in the canvas font; its size is scaled by
 * Config.fontScale.
 */
public class Text extends AbstractShape
{
	private String text;
	private int textSize = 12;
	// the font scale the dimensions were measured for
	private float scale = -1;

	public Text(Visualizer v, String text)
	{
		super(v);
		this.text = text;
		updateSize();
	}

	public void setText(String text)
	{
		this.text = text;
		updateSize();
	}

	public void setTextSize(int size)
	{
		this.textSize = size;
		updateSize();
	}

	private void updateSize()
	{
		scale = Config.fontScale;
		float[] d = measure(pa, text, textSize * scale);
		setWidth(d[0]);
		setHeight(d[1]);
	}

	/**
	 * Measures the text anew if the font scale has changed or the canvas had no font when it was measured.
	 */
	void updateScale()
	{
		if (scale != Config.fontScale || getWidth() == 0)
			updateSize();
	}

	@Override
	protected void drawShape()
	{
		if (text == null || text.isEmpty())
			return;
		updateScale();
		pa.textAlign(PApplet.CENTER, PApplet.CENTER);
		pa.textSize(textSize * scale);
		pa.text(text, getX(), getY());
	}

	/**
	 * Width and height of a text (lines separated by \n) in the canvas font at the given size;
	 * 0, 0 while the canvas has not loaded its font.
	 */
	static float[] measure(Visualizer pa, String text, float size)
	{
		PFont f = pa.font;
		if (f == null || text == null)
			return new float[] { 0, 0 };
		String[] lines = text.split("\n", -1);
		float width = 0;
		for (String line : lines)
		{
			float w = 0;
			for (char c : line.toCharArray())
				w += f.width(c);
			width = Math.max(width, w);
		}
		float lineHeight = (f.ascent() + f.descent()) * size;
		// Processing's default leading between lines is 1.275 line heights
		return new float[] { width * size, lineHeight * (1 + 1.275f * (lines.length - 1)) };
	}
}
