package com.dradatro.android.common.ui.crouton;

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
		top = builder.c;
		paddingResId = builder.paddingResId;
	}

	public static class Builder
	{
		private int duration = 3000;
		private int backgroundColor;
		private int height = -2;
		private int paddingResId;

		/**
		 * The message's distance from the top of the window in pixels, e.g. below the action bar.
		 */
		public int c;

		/**
		 * How long it shows, in milliseconds.
		 */
		public Builder a(int duration)
		{
			this.duration = duration;
			return this;
		}

		/**
		 * The background colour.
		 */
		public Builder b(int backgroundColor)
		{
			this.backgroundColor = backgroundColor;
			return this;
		}

		/**
		 * The height in pixels, or a ViewGroup.LayoutParams size (-2 wraps the text).
		 */
		public Builder c(int height)
		{
			this.height = height;
			return this;
		}

		/**
		 * The padding around the text, a dimension resource.
		 */
		public Builder d(int paddingResId)
		{
			this.paddingResId = paddingResId;
			return this;
		}

		public Style a()
		{
			return new Style(this);
		}
	}
}
