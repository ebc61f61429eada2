/*
 * Supplies the pages of a login pager: one page per welcome item, then a login selection page at
 * index size, then the login page at index size + 1. For three items, pages 0 to 2 are welcome
 * pages, 3 is selection, 4 is login and the count is 5. The constructor first looks for the
 * selection and login fragments under the tags FragmentPagerAdapter gives its fragments, so after
 * recreation the restored instances are reused instead of new ones being created.
 */
package com.dradatro.android.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradatro.android.common.R;
import com.dradatro.android.common.models.WelcomeItem;
import com.dradatro.android.common.ui.fragments.LoginSelectionFragment;
import com.dradatro.android.common.ui.fragments.DradatroLoginFragment;
import com.dradatro.android.common.ui.fragments.WelcomeFragment;
import com.dradatro.android.common.ui.fragments.WelcomeStartFragment;

import java.util.ArrayList;

public class LoginPagerAdapter extends LoginPagerAdapterBase
{
    private ArrayList<WelcomeItem> welcomeItems;
    private LoginSelectionFragment selectionFragment;
    private DradatroLoginFragment loginFragment;

    public LoginPagerAdapter(FragmentManager fm, ArrayList<WelcomeItem> welcomeItems, boolean switcher)
    {
        super(fm);

        this.welcomeItems = welcomeItems;
        // A null list is treated as empty, which leaves just the selection page at 0 and the login
        // page at 1.
        if (this.welcomeItems == null)
        {
            this.welcomeItems = new ArrayList<>();
        }

        // reuse fragments already restored by the fragment manager
        selectionFragment = (LoginSelectionFragment) fm.findFragmentByTag(getFragmentTag(this.welcomeItems.size()));
        if (selectionFragment == null)
        {
            selectionFragment = LoginSelectionFragment.newInstance(switcher);
        }

        this.loginFragment = (DradatroLoginFragment) fm.findFragmentByTag(getFragmentTag(getLoginIndex()));
        if (loginFragment == null)
        {
            loginFragment = DradatroLoginFragment.newInstance();
        }
    }

    public Fragment getItem(int position)
    {
        Fragment ret = null;

        if (position < welcomeItems.size())
        {
            WelcomeItem welcomeItem = welcomeItems.get(position);
            // An item with its own fragment class is created through that class's no-argument
            // constructor; when creation throws, the trace is printed and the page gets null.
            if (welcomeItem.fragmentClass != null)
            {
                try
                {
                    ret = welcomeItem.fragmentClass.newInstance();
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Without a custom class, the first item gets the start layout and the later ones
                // the regular welcome layout.
                if (position == 0)
                {
                    ret = WelcomeStartFragment.newInstance(welcomeItems.get(position));
                }
                else
                {
                    ret = WelcomeFragment.newInstance(welcomeItems.get(position));
                }
            }
        }
        else if (position == welcomeItems.size())
        {
            ret = selectionFragment;
        }
        else if (position == getLoginIndex())
        {
            ret = loginFragment;
        }

        return ret;
    }

    public int getCount()
    {
        return welcomeItems.size() + 2;
    }

    @Override
    public final int getSelectionIndex()
    {
        return welcomeItems.size();
    }

    @Override
    public final int getLoginIndex()
    {
        return welcomeItems.size() + 1;
    }

    @Override
    public final DradatroLoginFragment getLoginFragment()
    {
        return loginFragment;
    }

    @Override
    public final Fragment findFragment(FragmentManager fragmentManager, int index)
    {
        return fragmentManager.findFragmentByTag(getFragmentTag(index));
    }

    // tag under which FragmentPagerAdapter stores its fragments
    private static String getFragmentTag(int index)
    {
        // These tags match only fragments held by the pager with the login_pager id, and the index
        // must equal the page position.
        return "android:switcher:" + R.id.login_pager + ":" + index;
    }
}
