/*
 * Draws one bar per adapter page across the view's width, each bar as thick as the view is tall.
 * setViewPager registers the view with the pager and reads the starting page. After that,
 * onPageSelected keeps currentPage in step and triggers the redraw.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line for each page of a ViewPager, the current one highlighted. It listens to the pager and
 * hands the pager's events on to its own listener.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public LinePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        // This takes the pager's single listener slot, so other code that wants page events has to
        // register through this view's setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // No pager or no adapter counts as zero pages, which draws nothing and keeps the width
        // division below from dividing by zero.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0)
        {
            return;
        }
        // Each page gets an equal slice; with width 300 and 3 pages the slices are 100 wide, and
        // the second line runs from 104 to 196 at mid-height after the 4 px inset at both ends.
        float lineWidth = (float) getWidth() / count;
        paint.setStrokeWidth(getHeight());
        for (int page = 0; page < count; page++)
        {
            // The current page is opaque white and the others are white at about half opacity.
            paint.setColor(page == currentPage ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawLine(page * lineWidth + 4, getHeight() / 2f, (page + 1) * lineWidth - 4, getHeight() / 2f, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (listener != null)
        {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // currentPage is set before invalidate so that the redraw highlights the newly selected
        // page.
        currentPage = position;
        invalidate();
        if (listener != null)
        {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (listener != null)
        {
            listener.onPageScrollStateChanged(state);
        }
    }
}
