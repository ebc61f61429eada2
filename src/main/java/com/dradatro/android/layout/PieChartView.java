package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each element's slice is its value's share of the sum, clockwise from the top.
 */
public class PieChartView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF bounds = new RectF();

	private List<PieChartElement> elements = new ArrayList<PieChartElement>();

	private int sum;

	public PieChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setElements(List<PieChartElement> elements)
	{
		this.elements = elements;
		invalidate();
	}

	public void setSum(int sum)
	{
		this.sum = sum;
		invalidate();
	}

	/**
	 * The slice shows the new value at once; animationMillis is the time a change may take, and
	 * the chart takes none.
	 */
	public void setValue(int index, int value, int animationMillis)
	{
		elements.get(index).value = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float size = Math.min(getWidth(), getHeight());
		bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		float angle = -90;
		for (PieChartElement element : elements)
		{
			float sweep = sum > 0 ? 360f * element.value / sum : 0;
			paint.setColor(element.color);
			canvas.drawArc(bounds, angle, sweep, true, paint);
			angle += sweep;
		}
	}
}
