package com.dradatro.android.common.ui.activities;

/**
 * Posted with runOnUiThread because network callbacks run off the main thread: refreshes the
 * views from the connection state.
 */
class PartnerSettingsActivity$5
        implements Runnable
{
    final PartnerSettingsActivity activity;

    PartnerSettingsActivity$5(PartnerSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.updateViews();
    }
}
