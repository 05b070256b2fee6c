package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import java.util.ArrayList;

/**
 * A boxed label anchored at its top-left corner: a box in the background colour (the highlight colour
 * when highlighted) framed in the foreground colour, with the text centred inside.
 */
public class TextSprite extends AbstractShape
{
	private final Text text;

	public TextSprite(Visualizer v, String text)
	{
		super(v);
		this.text = new Text(v, text);
		childs = new ArrayList<>(1);
		childs.add(this.text);
		updateSize();
	}

	/**
	 * A boxed label with the text in the given text size.
	 */
	public TextSprite(Visualizer v, String text, int textSize)
	{
		this(v, text);
		setTextSize(textSize);
	}

	public void setTextSize(int size)
	{
		text.setTextSize(size);
		updateSize();
	}

	public int getTextSize()
	{
		return text.getTextSize();
	}

	/**
	 * Changes the text; the box fits itself to it.
	 */
	public void setLabel(String label)
	{
		text.setText(label);
		updateSize();
	}

	public String getText()
	{
		return text.getText();
	}

	private void updateSize()
	{
		float padding = text.getHeight() / 5;
		setWidth(text.getWidth() + 2 * padding);
		setHeight(text.getHeight() + 2 * padding);
	}

	@Override
	protected void drawShape()
	{
		text.updateScale();
		updateSize();
		pa.rect(getX(), getY(), getWidth(), getHeight());
		text.setXY(getX() + getWidth() / 2, getY() + getHeight() / 2);
		text.draw();
	}
}
