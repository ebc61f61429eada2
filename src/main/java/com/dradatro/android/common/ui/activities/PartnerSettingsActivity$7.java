package com.dradatro.android.common.ui.activities;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.layout.Dialogs;

/**
 * Posted with runOnUiThread because the dialog must be built on the main thread. Title and button
 * texts are fixed; only the message varies.
 */
class PartnerSettingsActivity$7
        implements Runnable
{
    final PartnerSettingsActivity activity;
    final int messageId;

    PartnerSettingsActivity$7(PartnerSettingsActivity activity, int messageId)
    {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void run()
    {
        Dialogs.showDialog(this.activity, Dialogs.createDialog(this.activity, R.string.aw, this.messageId, R.string.af));
    }
}
