/*
 * Shows the Hitoe heart-rate connect screen: it inflates the connect layout, titles the action bar
 * when there is one, and forwards taps on the connect button to a HitoeConnectListener chosen in
 * onAttach.
 */
package com.dradatro.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.roadbike.lite.R;

public class HitoeDetailFragment extends Fragment
{
    /**
     * Stays null when neither the activity nor the target fragment implements the interface.
     */
    HitoeConnectListener connectListener;

    /**
     * The activity is checked before the target fragment. If neither implements the listener,
     * connectListener stays null and clicks do nothing.
     */
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof HitoeConnectListener)
            connectListener = (HitoeConnectListener)activity;
        else
        if (getTargetFragment() instanceof HitoeConnectListener)
            connectListener = (HitoeConnectListener)getTargetFragment();
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        super.onCreate(bundle);
        View view = layoutinflater.inflate(R.layout.heart_rate_connect_hitoe, viewgroup, false);
        ActionBar actionbar = getActivity().getActionBar();
        // Hosts without an action bar get no title change.
        if (actionbar != null)
        {
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayUseLogoEnabled(false);
            actionbar.setTitle(R.string.docomo_hitoe_connect_info_ab_title);
        }
        view.findViewById(R.id.connect_hitoe_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View clickedView)
            {
                // Taps are ignored when no listener was found at attach time.
                if (connectListener != null)
                {
                    connectListener.onHitoeConnectRequested();
                }
            }
        });
        return view;
    }

    /**
     * Callback that the hosting activity or target fragment implements to start connecting.
     */
    public interface HitoeConnectListener
    {
        void onHitoeConnectRequested();
    }

}
