package com.dradatro.android.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradatro.android.common.ui.fragments.DradatroLoginFragment;

/**
 * The pages of the login screen's pager (id login_pager): welcome pages, the choice of login and
 * the e-mail login. The login pages find the pager's adapter through this type.
 */
public abstract class LoginPagerAdapterBase extends FragmentPagerAdapter
{
    public LoginPagerAdapterBase(FragmentManager fm)
    {
        super(fm);
    }

    public abstract int getSelectionIndex();

    public abstract int getLoginIndex();

    public abstract DradatroLoginFragment getLoginFragment();

    /**
     * The page at the index, null while the pager has not made it.
     */
    public abstract Fragment findFragment(FragmentManager fragmentManager, int index);
}
