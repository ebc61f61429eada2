/*
 * Reuses WelcomeFragment's item binding and changes only the layout, which must still contain the
 * title and text views.
 */
package com.dradatro.android.common.ui.fragments;

import com.dradatro.android.common.R;
import com.dradatro.android.common.models.WelcomeItem;

/**
 * The first welcome page, under the app's name.
 */
public class WelcomeStartFragment extends WelcomeFragment
{
    public static WelcomeStartFragment newInstance(WelcomeItem welcomeItem)
    {
        return withItem(new WelcomeStartFragment(), welcomeItem);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_welcome_start;
    }
}
