/*
 * Shows the autopause settings, bound directly to the general settings of the shared settings view
 * model, with the action bar's up button closing the screen. The label listing which sport types
 * support autopause is filled from the project configuration at creation time.
 */
package com.dradatro.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Binder;

/**
 * Activity for autopause settings screen.
 */
public class AutopauseSettingsActivity extends DradatroFragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Binder.setAndBindContentView(this, R.layout.settings_autopause, DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings());
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView chkAutoPauseSupportedSportTypes = (TextView) findViewById(R.id.chkAutoPauseSupportedSportTypes);
		// The project configuration must be a DradatroConfiguration, or this cast fails.
		chkAutoPauseSupportedSportTypes.setText(((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).getSportTypesLabel(this));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the up (home) item is handled here, by finishing; every other item is passed to the
        // base class.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
