package com.dradatro.android.common.ui.activities;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Posted with runOnUiThread because network callbacks run off the main thread: shows or hides the
 * progress bar.
 */
class PartnerSettingsActivity$1
        implements Runnable
{
    final PartnerSettingsActivity activity;
    final ProgressBar progressBar;
    final boolean show;

    PartnerSettingsActivity$1(PartnerSettingsActivity activity, ProgressBar progressBar, boolean show)
    {
        this.activity = activity;
        this.progressBar = progressBar;
        this.show = show;
    }

    @Override
    public void run()
    {
        this.progressBar.setVisibility(this.show ? View.VISIBLE : View.GONE);
    }
}
