package com.dradatro.android.common.ui.activities;

import com.myfitnesspal.android.api.OnFailureListener;
import com.dradatro.android.common.util.debug.Log;

class PartnerSettingsActivity$4
        implements OnFailureListener
{
    final PartnerSettingsActivity activity;

    PartnerSettingsActivity$4(PartnerSettingsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Called when MyFitnessPal authorization fails.
     */
    @Override
    public final void a()
    {
        try
        {
            PartnerSettingsActivity.markMyFitnessPalDisconnected();
            this.activity.updateViews();
        }
        catch (Exception e)
        {
            Log.error(this.activity.logTag, null, e);
        }
        finally
        {
            PartnerSettingsActivity.showProgress(this.activity, this.activity.progressBar, false);
            // Integer.MIN_VALUE is ignored because authFailed is true. Only connecting selects the
            // message.
            PartnerSettingsActivity.showErrorDialog(this.activity, Integer.MIN_VALUE, true, true);
        }
    }
}
