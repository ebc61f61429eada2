package com.dradatro.android.common.ui.util;

import android.os.Build;

/**
 * Whether views can be animated through View.animate() (Android 3.1 and later).
 */
public final class AnimationUtils
{
    private AnimationUtils()
    {
    }

    public static boolean isAnimationSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
