package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.util.StoryRunningHelper;

/**
 * Handles "billing-verified": reports failures, refreshes views and opens details after a
 * successful verification of a purchase started here.
 */
class StoryRunningOverviewFragment$2 extends BroadcastReceiver {
    final StoryRunningOverviewFragment fragment;

    StoryRunningOverviewFragment$2(final StoryRunningOverviewFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(final Context context, final Intent intent) {
        final Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            // 0 means success, and a missing extra also counts as success.
            final int resultCode = intent.getIntExtra("verificationResult", 0);
            // only report a failed verification while the fragment is visible
            if (resultCode != 0 && fragment.isVisible()) {
                StoryRunningHelper.showVerificationError(fragment.getActivity(), resultCode, fragment.getFragmentManager());
            }
            // The activity is notified for both success and failure.
            if (fragment.getActivity() instanceof DradatroBaseFragmentActivity) {
                ((DradatroBaseFragmentActivity) fragment.getActivity()).onPurchaseVerified();
            }
            fragment.updateViews();
            // -2 means no purchase was started here. -1 (bundle) opens details with
            // autoStartDownload false. A broadcast with status false (nothing purchased) opens
            // nothing.
            if (resultCode == 0 && intent.getBooleanExtra("status", false) && fragment.storyRunId != -2) {
                final Intent detailsIntent = new Intent(fragment.getActivity(), StoryRunningDetailsActivity.class);
                detailsIntent.putExtra("storyRunId", fragment.storyRunId);
                detailsIntent.putExtra("autoStartDownload", fragment.storyRunId != -1);
                fragment.getActivity().startActivity(detailsIntent);
            }
        }
    }
}
