package com.dradatro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a share provider in the story share dialog.
 */
public class ColoredImageView extends ImageView
{
	public ColoredImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
