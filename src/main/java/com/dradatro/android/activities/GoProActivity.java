/*
 * Shows the upgrade screen. It builds a market link tagged with the caller's origin and binds the
 * layout to a freshly created GoPro view model that carries that link.
 */
package com.dradatro.android.activities;

import android.os.Bundle;

import com.dradatro.android.activities.base.DradatroFragmentActivity;
import com.dradatro.android.roadbike.lite.R;
import com.dradatro.android.util.DradatroAppLinkUtil;
import com.dradatro.android.viewmodel.DradatroViewModel;

import gueei.binding.Binder;

public class GoProActivity extends DradatroFragmentActivity
{

    /**
     * Holds the same value as EXTRA_SOURCE, so callers may use either constant; onCreate reads
     * this one.
     */
    public static String originExtraKey = "origin";

    public static final String EXTRA_SOURCE = "origin";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String marketUrl;
        // Without an origin extra, the link is built with the literal origin "undefined".
        if (this.getIntent() != null && this.getIntent().hasExtra(originExtraKey))
        {
        	marketUrl = DradatroAppLinkUtil.getMarketUrl(this, getIntent().getExtras().getString(originExtraKey));
        }
        else
        {
        	marketUrl = DradatroAppLinkUtil.getMarketUrl(this, "undefined");
        }
        
        DradatroViewModel.getInstance().createGoProViewModel(this);
        DradatroViewModel.getInstance().getGoProViewModel().setMarketUrl(marketUrl);
        Binder.setAndBindContentView(this, R.layout.activity_go_pro, DradatroViewModel.getInstance().getGoProViewModel());
    }
}
