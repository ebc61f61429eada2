/*
 * Shows the terms and conditions page named by the app configuration in a WebView and records
 * whether the user accepts it. Accepting stores the acceptance, opens either the what's-new flow
 * or the main activity, and then finishes. When the screen stops, tracking is told whether the
 * terms were accepted. A nested WebViewClient shows a progress dialog while a page loads and
 * dismisses it when loading ends or fails.
 */
package com.dradatro.android.common.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.util.WhatsNewUtil;
import com.dradatro.android.common.util.debug.Log;
import com.dradatro.android.common.util.tracking.CommonTrackingHelper;

public class TermsAndConditionActivity extends DradatroBaseFragmentActivity
{
    ProgressDialog loadingDialog;
    private WebView webView;
    /**
     * Set only in onAccept and read in onStop, so tracking reports false if the screen stops
     * without an acceptance.
     */
    private boolean accepted = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.w);

        this.webView = (WebView)findViewById(R.id.ah);

        this.webView.setWebViewClient(new LoadingDialogWebViewClient(this));
        this.webView.loadUrl(ApplicationStatus.getInstance().getAppConfiguration().getTermsAndConditionsUrl());
    }

    public void onAccept(View view)
    {
        ApplicationStatus.getInstance().getAppConfiguration().acceptTermsAndConditions();

        Class mainActivityClass = ApplicationStatus.getInstance().getAppConfiguration().getMainActivityClass();
        if (WhatsNewUtil.shouldShowWhatsNew(this))
        {
            WhatsNewUtil.showWhatsNew(this, mainActivityClass);
        }
        else
        {
            Intent i = new Intent(this, mainActivityClass);
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: an existing main activity instance is
            // brought forward and the activities above it are closed.
            i.setFlags(67108864);
            startActivity(i);
        }
        // Set before finish, so the onStop that follows finishing reports the acceptance.
        this.accepted = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean resCode;
        switch (keyCode)
        {
            // Key code 4 is the back key: it steps back through the WebView history first and
            // leaves the screen only when there is no page to go back to.
            case 4:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();

                    resCode = true;
                }
                else {
                    resCode = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                resCode = super.onKeyDown(keyCode, event);
                break;
        }

        return resCode;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        CommonTrackingHelper.getInstance().trackTermsAndConditions(this.accepted);
    }

    static class LoadingDialogWebViewClient extends WebViewClient
    {
        final TermsAndConditionActivity activity;

        LoadingDialogWebViewClient(TermsAndConditionActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // A dialog is created only when none is showing, so repeated page starts do not stack
            // dialogs; nothing is shown once the activity is finishing.
            if ((!this.activity.isFinishing()) && ((this.activity.loadingDialog == null) || (!this.activity.loadingDialog.isShowing())))
                this.activity.loadingDialog = ProgressDialog.show(this.activity, "", this.activity.getString(R.string.W));

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.debug(ApplicationStatus.getInstance().getAppConfiguration().getLogTag(), "Finished loading URL: " + url);
            dismissLoadingDialog();
        }

        private void dismissLoadingDialog()
        {
            // The isShowing check avoids a second dismiss when both an error and a page finish arrive.
            // loadingDialog may not exist yet if no page start has been reported.
            if ((!this.activity.isFinishing()) && (this.activity.loadingDialog != null) && (this.activity.loadingDialog.isShowing()))
                this.activity.loadingDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The error is logged and the loading dialog closed, so the dialog does not stay up
            // over a page that failed to load.
            Log.error(ApplicationStatus.getInstance().getAppConfiguration().getLogTag(), "Error: " + description);
            dismissLoadingDialog();
        }
    }
}
