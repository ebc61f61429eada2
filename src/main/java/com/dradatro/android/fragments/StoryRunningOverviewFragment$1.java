package com.dradatro.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.service.StoryRunningPurchaseService;
import com.dradatro.android.util.StoryRunningHelper;
import com.dradatro.android.util.tracking.DradatroTrackingHelper;

/**
 * Handles "billing-update": tracks updated purchases, refreshes views and starts the purchase
 * service again.
 */
class StoryRunningOverviewFragment$1 extends BroadcastReceiver {
    final StoryRunningOverviewFragment fragment;

    StoryRunningOverviewFragment$1(final StoryRunningOverviewFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(final Context context, final Intent intent) {
        final FragmentActivity activity = fragment.getActivity();
        // Ignored while detached or while the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            final String productId = intent.getStringExtra("sku");
            // Tracking happens only when "updatePurchase" is true; a missing extra counts as
            // false.
            if (intent.getBooleanExtra("updatePurchase", false)) {
                DradatroTrackingHelper.getInstance().trackEvent(fragment.getActivity(), "click", StoryRunningHelper.getTrackingLabel(productId, fragment.getActivity()));
            }
            if (fragment.viewHolder != null) {
                fragment.viewHolder.purchaseView.setVisibility(View.GONE);
                fragment.viewHolder.startView.setVisibility(View.GONE);
                if (fragment.getActivity() instanceof DradatroBaseFragmentActivity) {
                    ((DradatroBaseFragmentActivity) fragment.getActivity()).onPurchaseUpdated();
                }
                if (StoryRunningHelper.getBundleSku(fragment.getActivity()).equals(productId)) {
                    fragment.purchaseBundleButton.setVisibility(View.GONE);
                }
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
            // Runs on every update that reaches a live activity.
            final Intent serviceIntent = new Intent(fragment.getActivity(), StoryRunningPurchaseService.class);
            fragment.getActivity().startService(serviceIntent);
        }

    }
}
