/*
 * Shows a swipe-locked sequence of extra-information pages after login, built from fragment class
 * names in the project's registration configuration, and uploads the user's settings when the
 * sequence is left. A PostLoginFlowHelper is started in onCreate and finished when the screen
 * closes. The menu item with id bP validates the current page if it is a
 * RegistrationAdditionalInfo, then moves one page ahead or, on the last page, leaves through
 * onBackPressed. Leaving marks the terms as accepted, sends updateUser without waiting for its
 * result, finishes the flow helper and closes the screen.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.fragments.RegistrationAdditionalInfo;
import com.dradatro.android.common.ui.util.PostLoginFlowHelper;
import com.dradatro.android.common.ui.view.DradatroViewPager;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.net.WebserviceDataWrapper;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.ArrayList;
import java.util.List;

public class RegistrationAdditionsActivity extends DradatroBaseFragmentActivity
{
    private RegistrationAdditionsPagerAdapter pagerAdapter;
    private DradatroViewPager viewPager;

    private PostLoginFlowHelper postLoginFlowHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);

        postLoginFlowHelper = new PostLoginFlowHelper(this);
        postLoginFlowHelper.startFlow();

        viewPager = (DradatroViewPager) findViewById(R.id.q);
        ArrayList<String> fragments = ApplicationStatus.getInstance().getProjectConfiguration().getRegistrationConfiguration().getAdditionalInfoFragmentClassNames();

        // One page per configured class name, in list order.
        pagerAdapter = new RegistrationAdditionsPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // pages are only changed through the next button
        viewPager.lock();

        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.d, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private class RegistrationAdditionsPagerAdapter extends FragmentPagerAdapter
    {
        private final List<String> pageClasses;
        private final Context context;

        public RegistrationAdditionsPagerAdapter(final Context context, final FragmentManager fm, final List<String> pageClasses)
        {
            super(fm);
            this.context = context;
            this.pageClasses = pageClasses;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Fragment.instantiate builds the page from its class name through its no-argument
            // constructor; FragmentPagerAdapter calls this only for pages the fragment manager
            // does not already hold.
            return Fragment.instantiate(context, pageClasses.get(position));
        }

        @Override
        public int getCount()
        {
            return pageClasses.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.bP)
        {
            Fragment fragment = findCurrentFragment();
            // A page that is not found or is not a RegistrationAdditionalInfo passes without
            // validation.
            if (fragment == null || !(fragment instanceof RegistrationAdditionalInfo)
                    || ((RegistrationAdditionalInfo) fragment).isValid())
            {
                if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1)
                {
                    // The pager is unlocked just around this programmatic move and locked again
                    // right after it.
                    viewPager.unlock();
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    viewPager.lock();
                }
                else
                {
                    onBackPressed();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        CommonTrackingHelper.getInstance().trackScreenView(this, "register_additional_data");
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = findCurrentFragment();
        // Back is blocked only on the first page when its fragment is a RegistrationAdditionalInfo
        // that fails isValid; on any later page it always leaves.
        if (viewPager.getCurrentItem() != 0 || fragment == null || !(fragment instanceof RegistrationAdditionalInfo)
                || ((RegistrationAdditionalInfo) fragment).isValid())
        {
            User userSettings = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

            userSettings.agbAccepted.set(true);

            // The result is only logged, and the screen closes without waiting for it.
            Webservice.updateUser(WebserviceDataWrapper.createUpdateUserRequest(userSettings), new NetworkListener()
            {
                @Override
                public void onSuccess(int statusCode, Object data)
                {
                    Log.debug(ApplicationStatus.getInstance().getProjectConfiguration().getLogTag(), "RegistrationAdditionsActivity:uploadUserData, onSuccess!");
                }

                @Override
                public void onError(int statusCode, Exception e, String response)
                {
                    Log.error(ApplicationStatus.getInstance().getProjectConfiguration().getLogTag(), "RegistrationAdditionsActivity:uploadUserData, onError!", e);
                }
            });

            postLoginFlowHelper.finishFlow();
            super.onBackPressed();
        }
    }

    private Fragment findCurrentFragment()
    {
        // tag under which FragmentPagerAdapter stores its pages
        String currentFragmentTag = "android:switcher:" + R.id.q + ":" + viewPager.getCurrentItem();
        // Returns null if that page has not been created yet; for example, the third page is
        // looked up as "android:switcher:" plus the pager id plus ":2".
        return getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
    }
}
