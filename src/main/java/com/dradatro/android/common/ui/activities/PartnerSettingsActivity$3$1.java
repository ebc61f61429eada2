package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.util.tracking.CommonTrackingHelper;
import com.dradatro.android.webservice.callbacks.NetworkListener;

/**
 * Result of the server connect call made after MyFitnessPal authorization succeeded.
 */
class PartnerSettingsActivity$3$1
        implements NetworkListener
{
    final PartnerSettingsActivity$3 successListener;

    PartnerSettingsActivity$3$1(PartnerSettingsActivity$3 successListener)
    {
        this.successListener = successListener;
    }

    @Override
    public void onSuccess(int responseCode, Object parameter)
    {
        // The flag is set before the refresh so updateViews reads the new state.
        PartnerSettingsActivity.markMyFitnessPalConnected();
        PartnerSettingsActivity.updateViewsOnUiThread(this.successListener.activity);
        PartnerSettingsActivity.showProgress(this.successListener.activity, this.successListener.activity.progressBar, false);
        CommonTrackingHelper.getInstance().trackMyFitnessPalConnected();
    }

    @Override
    public void onError(int errorCode, Exception exception, String response)
    {
        // A failed connect leaves the account shown as disconnected. The error is reported with
        // connecting set to true.
        PartnerSettingsActivity.markMyFitnessPalDisconnected();
        PartnerSettingsActivity.updateViewsOnUiThread(this.successListener.activity);
        PartnerSettingsActivity.showProgress(this.successListener.activity, this.successListener.activity.progressBar, false);
        PartnerSettingsActivity.showErrorDialog(this.successListener.activity, errorCode, false, true);
    }
}
