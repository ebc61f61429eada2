/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript on, and records
 * a screen view each time it starts. Closing always reports RESULT_OK and plays R.anim.e as the
 * exit animation.
 */
package com.dradatro.android.common.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;

public class MessageWhiteBoardActivity extends DradatroBaseFragmentActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");

        WebView whiteBoard = new WebView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        whiteBoard.setLayoutParams(params);
        // Wide viewport plus overview mode fit a desktop-width page to the screen width on first
        // load.
        whiteBoard.getSettings().setLoadWithOverviewMode(true);
        whiteBoard.getSettings().setUseWideViewPort(true);
        whiteBoard.getSettings().setJavaScriptEnabled(true);
        whiteBoard.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        whiteBoard.loadUrl(url);
        setContentView(whiteBoard);

    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
        // 0 means no enter animation for the activity revealed underneath.
        overridePendingTransition(0, R.anim.e);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background.
        CommonTrackingHelper.getInstance().trackScreenView(this, "pull_notification");
    }



}
