package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradatro.android.data.Workout;
import com.dradatro.android.data.WorkoutInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a workout's intervals as bars side by side in their intensity's colour, slow low and fast
 * high. While a selection exists the other bars are paler. A touch selects the bar under it,
 * unless the view is disabled.
 */
public class IntervalGraphView extends View
{
	public interface IntervalSelectionListener
	{
		public void onWorkoutIntervalSelected(WorkoutInterval interval);
	}

	private final Paint paint = new Paint();
	private List<WorkoutInterval> intervals = new ArrayList<WorkoutInterval>();
	private WorkoutInterval selectedInterval;
	private boolean border = true;
	private IntervalSelectionListener intervalSelectionListener;

	public IntervalGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBorder(boolean border)
	{
		this.border = border;
		invalidate();
	}

	public void setIntervals(List<WorkoutInterval> intervals)
	{
		this.intervals = intervals;
		invalidate();
	}

	/**
	 * Selects the interval and tells the listener, as a touch does.
	 */
	public void setSelectedInterval(WorkoutInterval interval)
	{
		selectedInterval = interval;
		invalidate();
		if (intervalSelectionListener != null)
		{
			intervalSelectionListener.onWorkoutIntervalSelected(interval);
		}
	}

	public void setIntervalSelectionListener(IntervalSelectionListener listener)
	{
		intervalSelectionListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final float width = (float) getWidth() / Math.max(1, intervals.size());
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < intervals.size(); i++)
		{
			final WorkoutInterval interval = intervals.get(i);
			// slow a third of the height, steady two thirds, fast (and any other intensity) all
			final int level = interval.intensity == Workout.WorkoutIntensity.SLOW || interval.intensity == Workout.WorkoutIntensity.STEADY ? interval.intensity : 2;
			paint.setColor(getResources().getColor(WorkoutInterval.getIntensityColor(interval.intensity)));
			paint.setAlpha(selectedInterval == null || selectedInterval == interval ? 255 : 110);
			canvas.drawRect(i * width + 1, getHeight() * (2 - level) / 3f, (i + 1) * width - 1, getHeight(), paint);
		}
		if (border)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || intervals.isEmpty() || getWidth() == 0)
		{
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			final int index = Math.max(0, Math.min(intervals.size() - 1, (int) (event.getX() * intervals.size() / getWidth())));
			setSelectedInterval(intervals.get(index));
		}
		return true;
	}
}
