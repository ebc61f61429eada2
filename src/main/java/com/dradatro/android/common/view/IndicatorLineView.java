package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under a pager that marks the page shown: the width split into one segment a page, the
 * marked one following the pager as it scrolls.
 */
public class IndicatorLineView extends View implements ViewPager.OnPageChangeListener
{
	private final Paint paint = new Paint();

	private ViewPager viewPager;

	private float position;

	public IndicatorLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(0xff33b5e5);
	}

	public void setViewPager(ViewPager viewPager)
	{
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		if (count > 0)
		{
			float segment = getWidth() / (float) count;
			canvas.drawRect(position * segment, 0, (position + 1) * segment, getHeight(), paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		this.position = position + positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
