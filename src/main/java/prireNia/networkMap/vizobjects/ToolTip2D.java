/*
 * Draws a three-column text table on a box: an optional heading row sits above the entries, with a
 * rule beneath it. Every change to the rows calls updateDimensions, which measures each cell to
 * get per-column widths and a line height that drawShape then uses to place the text.
 */
package prireNia.networkMap.vizobjects;

import controller.Visualizer;

import general.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;

/**
 * A table of three text columns (a heading row and entries) on a box in the background colour,
 * anchored at its top-left corner.
 */
public class ToolTip2D extends AbstractShape
{
	private static final int TEXT_SIZE = 28;

	private volatile String[] heading = null;
	private final List<String[]> entries = new CopyOnWriteArrayList<String[]>();
	private float[] columnWidths = new float[3];
	private float lineHeight = 0;

	public ToolTip2D(Visualizer v)
	{
		super(v);
	}

	public void setHeading(String col1, String col2, String col3)
	{
		heading = new String[] { col1, col2, col3 };
		updateDimensions();
	}

	public void addEntry(String col1, String col2, String col3)
	{
		entries.add(new String[] { col1, col2, col3 });
		updateDimensions();
	}

	public void clear()
	{
		heading = null;
		entries.clear();
		updateDimensions();
	}

	private List<String[]> rows()
	{
		List<String[]> rows = new ArrayList<String[]>();
		String[] h = heading;
		if (h != null)
			rows.add(h);
		rows.addAll(entries);
		return rows;
	}

	private float padding()
	{
		return TEXT_SIZE * Config.fontScale / 3;
	}

	/**
	 * Sets width and height from the texts of the columns.
	 */
	public void updateDimensions()
	{
		float size = TEXT_SIZE * Config.fontScale;
		float[] widths = new float[3];
		List<String[]> rows = rows();
		for (String[] row : rows)
		{
			for (int c = 0; c < 3; c++)
				widths[c] = Math.max(widths[c], Text.measure(pa, row[c], size)[0]);
		}
		lineHeight = Text.measure(pa, "X", size)[1];
		columnWidths = widths;
		// The width adds four paddings: one before the first column and one after each column,
		// matching how drawShape advances x. An empty table gets size 0.
		setWidth(rows.isEmpty() ? 0 : widths[0] + widths[1] + widths[2] + 4 * padding());
		// One line per row, heading included, plus top and bottom padding; a heading and two
		// entries give 3 * lineHeight + 2 * padding.
		setHeight(rows.isEmpty() ? 0 : rows.size() * lineHeight + 2 * padding());
	}

	@Override
	protected void drawShape()
	{
		List<String[]> rows = rows();
		if (rows.isEmpty())
			return;
		// A line height of 0 means nothing has been measured yet, so measure now rather than stack
		// every row on one line.
		if (lineHeight == 0)
			updateDimensions();
		float pad = padding();
		pa.rect(getX(), getY(), getWidth(), getHeight());
		pa.fill(0, getAlpha());
		pa.textAlign(PApplet.LEFT, PApplet.TOP);
		pa.textSize(TEXT_SIZE * Config.fontScale);
		float y = getY() + pad;
		for (String[] row : rows)
		{
			float x = getX() + pad;
			for (int c = 0; c < 3; c++)
			{
				// A null cell is skipped, yet x still advances so the later columns stay aligned.
				if (row[c] != null)
					pa.text(row[c], x, y);
				x += columnWidths[c] + pad;
			}
			y += lineHeight;
		}
		if (heading != null)
			pa.line(getX() + pad, getY() + pad + lineHeight, getX() + getWidth() - pad, getY() + pad + lineHeight);
	}
}
