package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows which of a few pages is shown: one dot a page side by side, the current page's filled, the
 * others as rings.
 */
public class SimpleIndicatorView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentPage;
	private int numOfPages;

	public SimpleIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
		invalidate();
	}

	public void setNumOfPages(int numOfPages)
	{
		this.numOfPages = numOfPages;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float step = getWidth() / (float) Math.max(numOfPages, 1);
		float radius = Math.min(step, getHeight()) / 4f;
		for (int page = 0; page < numOfPages; page++)
		{
			paint.setStyle(page == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(step * (page + 0.5f), getHeight() / 2f, radius, paint);
		}
	}
}
