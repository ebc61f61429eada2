/*
 * A single static helper that loads a drawable resource through the activity's resources and puts
 * it into the given image view.
 */
package com.dradatro.android.common.ui.view;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows the app's splash picture behind a screen.
 */
public final class SplashScreenUtil
{
    private SplashScreenUtil()
    {
    }

    public static void setSplashBackground(Activity activity, ImageView imageView, int drawableResId)
    {
        imageView.setImageDrawable(activity.getResources().getDrawable(drawableResId));
    }
}
