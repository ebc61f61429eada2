/*
 * Builds a WebView in code as the whole content and loads the terms URL from the app
 * configuration.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

/**
 * Shows the terms page to read; unlike TermsAndConditionActivity it asks for no acceptance.
 */
public class TermsOfServiceActivity extends DradatroBaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView terms = new WebView(this);
        // The URL is read each time the screen is created, so a recreation loads the page again.
        terms.loadUrl(ApplicationStatus.getInstance().getAppConfiguration().getTermsAndConditionsUrl());
        setContentView(terms);
    }
}
