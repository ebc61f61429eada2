package com.dradatro.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between two fixed values; the thumb nearer a touch
 * follows it. The listener hears of the range when the thumb is let go, and while it is dragged
 * when asked to.
 */
public class RangeSeekBar<T extends Number> extends View
{
	public interface OnRangeSeekBarChangeListener<T>
	{
		/**
		 * affectViews: the user changed the range, so the views that show it follow.
		 */
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean affectViews);
	}

	private final T									absoluteMinValue;
	private final T									absoluteMaxValue;
	private final float								thumbRadius;
	private final Paint								paint					= new Paint(Paint.ANTI_ALIAS_FLAG);
	private double									normalizedMinValue		= 0d;
	private double									normalizedMaxValue		= 1d;
	private boolean									draggingMinThumb;
	private boolean									notifyWhileDragging;
	private OnRangeSeekBarChangeListener<T>	listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context)
	{
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging)
	{
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener)
	{
		this.listener = listener;
	}

	public T getSelectedMinValue()
	{
		return toValue(normalizedMinValue);
	}

	public T getSelectedMaxValue()
	{
		return toValue(normalizedMaxValue);
	}

	/**
	 * Moves the thumb without telling the listener.
	 */
	public void setSelectedMinValue(T value)
	{
		normalizedMinValue = toNormalized(value);
		invalidate();
	}

	/**
	 * Moves the thumb without telling the listener.
	 */
	public void setSelectedMaxValue(T value)
	{
		normalizedMaxValue = toNormalized(value);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (3 * thumbRadius));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float y = getHeight() / 2f;
		float minX = toScreen(normalizedMinValue);
		float maxX = toScreen(normalizedMaxValue);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(minX, y, maxX, y, paint);
		canvas.drawCircle(minX, y, thumbRadius, paint);
		canvas.drawCircle(maxX, y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		double touched = Math.max(0d, Math.min(1d, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Of two thumbs on one spot, the one that can move toward the touch is taken.
				draggingMinThumb = Math.abs(touched - normalizedMinValue) < Math.abs(touched - normalizedMaxValue) || touched < normalizedMinValue;
				getParent().requestDisallowInterceptTouchEvent(true);
				moveThumb(touched, notifyWhileDragging);
				break;
			case MotionEvent.ACTION_MOVE:
				moveThumb(touched, notifyWhileDragging);
				break;
			case MotionEvent.ACTION_UP:
				moveThumb(touched, true);
				break;
		}
		return true;
	}

	private void moveThumb(double touched, boolean notify)
	{
		if (draggingMinThumb)
		{
			normalizedMinValue = Math.min(touched, normalizedMaxValue);
		}
		else
		{
			normalizedMaxValue = Math.max(touched, normalizedMinValue);
		}
		invalidate();
		if (notify && listener != null)
		{
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
		}
	}

	private float toScreen(double normalized)
	{
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalized(T value)
	{
		double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
		return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMinValue.doubleValue()) / range));
	}

	/**
	 * Integer bars give whole values; others give Doubles.
	 */
	@SuppressWarnings("unchecked")
	private T toValue(double normalized)
	{
		double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
		return (T) (absoluteMinValue instanceof Integer ? (Number) Integer.valueOf((int) Math.round(value)) : (Number) Double.valueOf(value));
	}
}
