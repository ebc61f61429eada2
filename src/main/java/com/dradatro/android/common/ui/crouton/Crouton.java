/*
 * Builds a TextView with white text and the Style's colour, height, top margin and padding, adds
 * it to the top of the activity's decor view, and removes it after the style's duration with a
 * delayed post on the view.
 */
package com.dradatro.android.common.ui.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message shown across the top of an activity's window for a while, in a Style.
 */
public class Crouton
{
	private final Activity activity;
	private final CharSequence text;
	private final Style style;

	private Crouton(Activity activity, CharSequence text, Style style)
	{
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style)
	{
		return new Crouton(activity, text, style);
	}

	/**
	 * Shows the message; it goes after the style's duration.
	 */
	public void show()
	{
		final ViewGroup window = (ViewGroup)activity.getWindow().getDecorView();
		final TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		// A padding resource id of 0 means no padding, so 0 pixels are used and no resource is
		// looked up for that id.
		int padding = style.paddingResId == 0 ? 0 : activity.getResources().getDimensionPixelSize(style.paddingResId);
		view.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.height, Gravity.TOP);
		params.topMargin = style.top;
		window.addView(view, params);
		// The removal is posted on the added view itself, and the captured window and view make
		// the runnable remove exactly that view.
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				window.removeView(view);
			}
		}, style.duration);
	}
}
