package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.view.View;

import com.dradatro.android.common.AppStartConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.common.viewmodel.ViewModel;

class PartnerSettingsActivity$2
        implements View.OnClickListener
{
    final PartnerSettingsActivity activity;

    PartnerSettingsActivity$2(PartnerSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Disabled first so repeated taps cannot start a second request while one is running.
        // updateViews enables it again.
        this.activity.connectButton.setEnabled(false);
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
        {
            // A tap toggles the state: a connected account is disconnected, otherwise the connect
            // flow starts.
            if (PartnerSettingsActivity.isMyFitnessPalConnected())
            {
                PartnerSettingsActivity.requestDisconnect(this.activity);
                CommonTrackingHelper.getInstance().trackMyFitnessPalDisconnect();
            }
            else
            {
                PartnerSettingsActivity.requestConnect(this.activity);

                CommonTrackingHelper.getInstance().trackMyFitnessPalConnectStarted();
            }
            // Shown after the request is issued. Each result callback hides it again.
            PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, true);
        }
        else
        {
            // Not logged in, so the configured login activity is opened instead of a request.
            Class loginActivityClass = null;
            AppStartConfiguration appStartConfiguration = ApplicationStatus.getInstance().getAppConfiguration().getAppStartConfiguration();
            try
            {
                // The login activity is looked up by name from the app start configuration. A
                // lookup failure is only logged.
                loginActivityClass = Class.forName(appStartConfiguration.getLoginActivityClassName());
            }
            catch (ClassNotFoundException e)
            {
                Log.error(ApplicationStatus.getInstance().getAppConfiguration().getLogTag(), "PartnerSettingsActivity::setupEventHandlers, cannot find login activity class " + appStartConfiguration.getLoginActivityClassName());
            }

            Intent i = new Intent(this.activity.getApplicationContext(), loginActivityClass);
            i.putExtra("startMainActivityAfterLoginProcess", false);
            i.putExtra("allowTryApp", false);

            this.activity.startActivity(i);

            CommonTrackingHelper.getInstance().trackLoginStarted();
        }
    }
}
