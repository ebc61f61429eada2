package com.dradatro.android.activities.base;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

/**
 * Base of the road-bike screens.
 */
public class DradatroFragmentActivity extends DradatroBaseFragmentActivity
{
}
