/*
 * Hosts a sharing fragment built from the arguments in the launching intent and hands the share
 * button's clicks to that fragment. The fragment is added only on a fresh start, and the activity
 * finishes at once when the intent carries no extras. Activity results are also passed to the
 * Facebook sharing helper, and the home action closes the screen.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.fragments.SharingFragment;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.CommonUtils;

public class SharingActivity extends DradatroBaseFragmentActivity implements View.OnClickListener
{
    private View placeholderView;
    private TextView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);


        placeholderView = findViewById(R.id.sharing_placeholder);
        shareButton = (TextView) findViewById(R.id.sharing_share_button);

        // Without an action bar, the placeholder view is shown; with one, the placeholder is
        // hidden and up navigation is enabled.
        if (getActionBar() == null)
        {
            placeholderView.setVisibility(View.VISIBLE);
        }
        else
        {
            placeholderView.setVisibility(View.GONE);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        shareButton.setOnClickListener(this);

        // On recreation the fragment manager restores the fragment, so adding it again would place
        // a second copy in the container.
        if (savedInstanceState == null)
        {
            if (getIntent().getExtras() == null)
            {
                finish();
                return;
            }

            Bundle sharingOptions = DradatroEmptyFragmentActivity.extractFragmentArguments(getIntent());
            getSupportFragmentManager().beginTransaction().add(R.id.sharing_fragment_container, SharingFragment.newInstance(sharingOptions)).commit();
        }


        if (!CommonUtils.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to the Facebook helper, whatever the request code.
        Facebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    public void onClick(View v)
    {
        SharingFragment sharingFragment = null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sharing_fragment_container);
        // Nothing happens if the container holds no SharingFragment.
        if (fragment instanceof SharingFragment)
        {
            sharingFragment = (SharingFragment) fragment;
        }
        if (sharingFragment != null)
        {
            sharingFragment.share();
        }

    }
}
