package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.adapter.WhatsNewPagerAdapter;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.view.IndicatorLineView;

/**
 * Shows the pager of what's-new pages, tracks how far the user read when leaving, and can start a
 * follow-up activity given by the "class" extra.
 */
public class OldWhatsNewActivity extends DradatroBaseFragmentActivity
{
    private WhatsNewPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private boolean trackingEnabled = true;
    private Class<?> nextActivityClass;
    private boolean showLogo = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q);

        final Intent intent = getIntent();
        // Both extras fall back to the field defaults: tracking on, logo off.
        trackingEnabled = intent.getBooleanExtra("fr", trackingEnabled);
        showLogo = intent.getBooleanExtra("showLogo", showLogo);
        // Without the logo, the action bar shows only the title.
        if (!showLogo)
        {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        final String className = intent.getStringExtra("class");
        if (className != null)
        {
            try
            {
                // An unknown class name leaves nextActivityClass null, so leaving this screen then
                // starts nothing.
                nextActivityClass = Class.forName(className);
            } catch (final ClassNotFoundException e)
            {
                nextActivityClass = null;
            }
        }

        // set title to reflect version number
        try
        {
            // Any failure here is ignored and the screen keeps its default title.
            final String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setTitle(getString(R.string.cU, version));
            getActionBar().setTitle(getString(R.string.cU, version));
        } catch (final Exception e)
        {
        }

        // set up the pagerAdapter and the viewPager
        pagerAdapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.cR);
        viewPager.setAdapter(pagerAdapter);
        final IndicatorLineView indicatorView = (IndicatorLineView) findViewById(R.id.bG);
        indicatorView.setViewPager(viewPager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.g, menu);

        MenuItem proItem = menu.findItem(R.id.bS);
        if (ApplicationStatus.getInstance().getProjectConfiguration().isPro())
        {
            // Pro users get no upgrade item.
            proItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == R.id.bT)
        {
            // Done tracks, starts the next activity and closes this screen.
            finishWhatsNew(true);
        }
        else if (itemId == R.id.bS)
        {
            CommonUtils.openAppLink(this, AppLinkUtil.buildAppLink(this, "gopro", "gopro_button_whats_new",
                    ApplicationStatus.getInstance().getProjectConfiguration().getTrackingAppName(), "pro"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed()
    {
        // track the progress and start the next activity; the back press itself closes this screen
        finishWhatsNew(false);
        // Runs after finishWhatsNew, so the next activity is started before this screen closes.
        super.onBackPressed();
    }

    /**
     * This method is called when the user exits the "what's new screen" this can either be done by pressing the done button, or
     * by pressing back. It tracks how far the user has read and starts the next activity, if one was given.
     * 
     * @param finishActivity
     *            indicates whether or not the activity should be finished
     */
    private void finishWhatsNew(final boolean finishActivity)
    {
        // track how far the user has read, in percent
        final int iveReadTillHereValue = Math.round(100.0F / pagerAdapter.getCount() * (viewPager.getCurrentItem() + 1));
        // The percentage is computed even when tracking is off. With 3 pages and the second page
        // open it is round(33.33 × 2) = 67; the last page yields 100.
        if (trackingEnabled)
        {
            CommonTrackingHelper.getInstance().trackWhatsNewReadPercentage(iveReadTillHereValue);
        }
        if (nextActivityClass != null)
        {
            final Intent intent = new Intent(getApplicationContext(), nextActivityClass);
            startActivity(intent);
        }
        if (finishActivity)
        {
            finish();
        }
    }
}
