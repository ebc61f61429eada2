package com.dradatro.android.common.ui.crouton;

import android.view.ViewGroup;

/**
 * How a Crouton looks and how long it stays.
 */
public class Style
{
	final int duration;
	final int backgroundColor;
	final int height;
	final int top;
	final int paddingResId;

	private Style(Builder builder)
	{
		duration = builder.duration;
		backgroundColor = builder.backgroundColor;
		height = builder.height;
		top = builder.topMargin;
		paddingResId = builder.paddingResId;
	}

	public static class Builder
	{
		private int duration = 3000;
		private int backgroundColor;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int paddingResId;

		/**
		 * The message's distance from the top of the window in pixels, e.g. below the action bar.
		 */
		public int topMargin;

		/**
		 * How long it shows, in milliseconds.
		 */
		public Builder setDuration(int duration)
		{
			this.duration = duration;
			return this;
		}

		/**
		 * The background colour.
		 */
		public Builder setBackgroundColorValue(int backgroundColor)
		{
			this.backgroundColor = backgroundColor;
			return this;
		}

		/**
		 * The height in pixels, or a ViewGroup.LayoutParams size (WRAP_CONTENT wraps the text).
		 */
		public Builder setHeight(int height)
		{
			this.height = height;
			return this;
		}

		/**
		 * The padding around the text, a dimension resource.
		 */
		public Builder setPaddingDimensionResId(int paddingResId)
		{
			this.paddingResId = paddingResId;
			return this;
		}

		public Style build()
		{
			return new Style(this);
		}
	}
}
