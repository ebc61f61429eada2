package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off: locked, it takes no touches and only the code
 * changes its page.
 */
public class DradatroViewPager extends ViewPager
{
    private boolean locked;

    public DradatroViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void lock()
    {
        locked = true;
    }

    public void unlock()
    {
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return !locked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return !locked && super.onTouchEvent(event);
    }
}
