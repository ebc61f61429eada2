/*
 * Each series has a slot, set by index, in the arrays sized by the colour count; an index at or
 * past that count throws. onDraw first finds the highest visible value, then scales every visible
 * series into the width and into the height left above one text line. It draws the labels last,
 * over the series.
 */
package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A line graph of several series over the same x range, each in its colour; a filled series is
 * closed down to the x axis. The y axis runs from 0 to the highest value shown; subclasses label
 * both axes (x in seconds).
 */
public abstract class GraphView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int[] colors;

	/**
	 * A slot stays null until setValues fills it. A null slot is never read, because its visible
	 * flag is still false.
	 */
	private final float[][] values;

	private final boolean[] visible;

	private final Paint.Style[] styles;

	/**
	 * Milliseconds.
	 */
	private int xMax;

	public GraphView(Context context, int[] colors)
	{
		super(context);
		this.colors = colors;
		values = new float[colors.length][];
		visible = new boolean[colors.length];
		styles = new Paint.Style[colors.length];
		paint.setTextSize(20);
	}

	protected abstract String getLabelY(int value);

	protected abstract String getLabelX(long value);

	public void setValues(int index, float[] values, boolean visible)
	{
		this.values[index] = values;
		this.visible[index] = visible;
	}

	public void setStyle(int index, Paint.Style style)
	{
		styles[index] = style;
	}

	public void setXMax(int xMax)
	{
		this.xMax = xMax;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// If every visible value is 0 or below, yMax stays 0, no series is drawn and the y label
		// reads 0.
		float yMax = 0;
		for (int i = 0; i < values.length; i++)
		{
			for (int j = 0; visible[i] && j < values[i].length; j++)
			{
				yMax = Math.max(yMax, values[i][j]);
			}
		}
		// One text size is kept free at the bottom for the x labels.
		float height = getHeight() - paint.getTextSize();
		for (int i = 0; i < values.length; i++)
		{
			if (!visible[i] || values[i].length < 2 || yMax == 0)
			{
				continue;
			}
			Path path = new Path();
			for (int j = 0; j < values[i].length; j++)
			{
				// The points are spread evenly over the width: 5 values on width 400 give x = 0,
				// 100, 200, 300, 400.
				float x = getWidth() * j / (values[i].length - 1f);
				// A value equal to yMax lands at the top (0) and a value of 0 lands at the bottom
				// edge of the graph area.
				float y = height - height * values[i][j] / yMax;
				if (j == 0)
				{
					path.moveTo(x, y);
				}
				else
				{
					path.lineTo(x, y);
				}
			}
			// A series without a set style is filled.
			Paint.Style style = styles[i] == null ? Paint.Style.FILL : styles[i];
			if (style != Paint.Style.STROKE)
			{
				// Closing the path along the baseline fills the area under the line; a STROKE
				// series stays an open line.
				path.lineTo(getWidth(), height);
				path.lineTo(0, height);
				path.close();
			}
			paint.setColor(colors[i]);
			paint.setStyle(style);
			paint.setStrokeWidth(3);
			canvas.drawPath(path, paint);
		}
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		// The y label's baseline sits one text size down, so the text stays inside the view.
		canvas.drawText(getLabelY((int) yMax), 0, paint.getTextSize(), paint);
		canvas.drawText(getLabelX(0), 0, getHeight(), paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Integer division turns milliseconds into whole seconds: 90500 gives 90.
		canvas.drawText(getLabelX(xMax / 1000), getWidth(), getHeight(), paint);
	}
}
