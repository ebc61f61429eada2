package com.dradatro.android.common.ui.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.util.debug.Log;

/**
 * Keeps one loading dialog over the WebView while pages load.
 */
class TermsAndConditionActivity$1 extends WebViewClient
{
    final TermsAndConditionActivity activity;

    TermsAndConditionActivity$1(TermsAndConditionActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Skipped while finishing, because a dialog cannot attach to a closing window. Also
        // skipped while one is already showing, so redirects do not stack dialogs.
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
        Log.error(ApplicationStatus.getInstance().getAppConfiguration().getLogTag(), "Error: " + description);
        // A failed load also clears the dialog so it does not stay on screen.
        dismissLoadingDialog();
    }
}
