package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * Result of the disconnect request.
 */
class PartnerSettingsActivity$6
        implements NetworkListener
{
    final PartnerSettingsActivity activity;

    PartnerSettingsActivity$6(PartnerSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int responseCode, Object parameter)
    {
        // Only success clears the connected flag. On error the flag keeps its previous value.
        PartnerSettingsActivity.markMyFitnessPalDisconnected();
        PartnerSettingsActivity.updateViewsOnUiThread(this.activity);
        PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
    }

    @Override
    public void onError(int errorCode, Exception exception, String response)
    {
        Log.error(this.activity.logTag, null, exception);
        PartnerSettingsActivity.updateViewsOnUiThread(this.activity);

        PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
        // connecting is false and authFailed is false, so errorCode alone selects the message.
        PartnerSettingsActivity.showErrorDialog(this.activity, errorCode, false, false);
    }
}
