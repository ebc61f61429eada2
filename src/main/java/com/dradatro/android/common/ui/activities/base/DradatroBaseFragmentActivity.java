package com.dradatro.android.common.ui.activities.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class DradatroBaseFragmentActivity extends FragmentActivity
{
}
