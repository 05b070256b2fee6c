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

	public void setTextSize(int size)
	{
		text.setTextSize(size);
		updateSize();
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
