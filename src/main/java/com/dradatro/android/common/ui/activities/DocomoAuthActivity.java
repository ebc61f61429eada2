/*
 * Runs an OAuth authorization in a WebView, trades the returned authorization code for tokens and
 * a user profile, and hands the outcome back as the activity result. The WebViewClient checks each
 * URL through DocomoAuthHelper.parseAuthResponse. Once a code arrives, a background AsyncTask
 * fetches the tokens and profile into the shared fields, and a callback on the UI thread ends the
 * activity. A touch-eating overlay doubles as the busy indicator, and the gettingAccessToken flag
 * keeps it up during the exchange. Result 1 carries the profile and tokens, 2 carries the error
 * code and message, and 3 carries no data.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.android.common.R;
import com.dradatro.android.common.docomo.DocomoAuthHelper;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class DocomoAuthActivity extends DradatroBaseFragmentActivity {

    /**
     * Serializable so the whole object can travel as the "docomoProfile" intent extra. Both fields
     * are filled from the profile response on the background thread.
     */
    public static class DocomoUserProfile implements Serializable {

        String userId;

        String userName;

        public final String getUserId() {
            return userId;
        }

        public final String getUserName() {
            return userName;
        }
    }

    /**
     * Written by the background task and read by finishWithResult after the task completes.
     */
    String accessToken;

    String refreshToken;

    /**
     * Set only when the profile request answers with a non-200 status, so it stays null if the
     * token request itself fails.
     */
    Integer errorCode;

    String errorMessage;

    private WebView webView;

    final DocomoUserProfile profile = new DocomoUserProfile();

    /**
     * Shared by the URL handler, the progress handler, the callback and the saved state. While it
     * is true, a finished page load does not hide the overlay.
     */
    final AtomicBoolean gettingAccessToken = new AtomicBoolean(false);

    private View overlayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d);

        webView = (WebView) findViewById(R.id.f);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the activity is finishing, every further navigation is swallowed, so
                // nothing new loads and no second exchange starts.
                if (isFinishing()) {
                    return true;
                }

                boolean ret;
                DocomoAuthHelper.AuthResponse authResponse = DocomoAuthHelper.parseAuthResponse(url);

                // Result 0 falls back to the default WebViewClient handling, which lets the
                // WebView load the URL itself.
                if (authResponse.result == 0) {
                    ret = super.shouldOverrideUrlLoading(view, url);
                } else if (authResponse.result == 2) {
                    // Result 2 ends the flow with result 3 and no data.
                    finishWithResult(3);
                    setProgressVisible(false);
                    finish();
                    ret = true;
                } else if (authResponse.result == 1) {
                    ret = true;
                    final String authCode = authResponse.code;
                    setProgressVisible(true);

                    // Set before the task starts, so the progress handler will not hide the
                    // overlay while the token exchange runs.
                    gettingAccessToken.set(true);

                    final DocomoAuthCallback callback = new DocomoAuthCallback() {
                        @Override
                        public final void onAuthFailed() {
                            gettingAccessToken.set(false);
                            finishWithResult(2);
                            setProgressVisible(false);
                            finish();
                        }

                        @Override
                        public final void onAuthSucceeded() {
                            gettingAccessToken.set(false);
                            finishWithResult(1);
                            setProgressVisible(false);
                            finish();
                        }
                    };

                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            DocomoAuthHelper.DocomoResponse response = DocomoAuthHelper.requestAccessToken(authCode);
                            int code = response.getStatusCode();
                            if (code == 200) {
                                String jsonAuth = response.getBody();
                                accessToken = DocomoAuthHelper.parseAccessToken(jsonAuth);
                                refreshToken = DocomoAuthHelper.parseRefreshToken(jsonAuth);
                                response = DocomoAuthHelper.requestUserProfile(accessToken);
                                code = response.getStatusCode();
                                String jsonProfile = response.getBody();

                                if (code == 200) {
                                    profile.userId = DocomoAuthHelper.parseUserId(jsonProfile);
                                    profile.userName = DocomoAuthHelper.parseUserName(jsonProfile);
                                } else {
                                    errorCode = code;
                                    errorMessage = DocomoAuthHelper.parseErrorMessage(jsonProfile);
                                }
                            }

                            // Success needs all four values, and any single missing one reports
                            // failure.
                            return accessToken != null && refreshToken != null && profile.userId != null && profile.userName != null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            Boolean result = (Boolean) o;
                            super.onPostExecute(result);
                            if (callback != null) {
                                if (result == null ? false : result.booleanValue()) {
                                    callback.onAuthSucceeded();
                                } else {
                                    callback.onAuthFailed();
                                }
                            }
                        }
                    }.execute();

                } else {
                    // Any other parse result blocks the navigation without acting on it.
                    ret = true;
                }

                return ret;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // don't remove progress bar when finished loading if we fetch an access token
                if (newProgress == 100 && !gettingAccessToken.get()) {
                    setProgressVisible(false);
                } else {
                    setProgressVisible(true);
                }
            }
        });
        overlayView = findViewById(R.id.e);
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // eat the event
                return true;
            }
        });

        // Sets the default result up front, so leaving by any path not handled below reports
        // result 3.
        finishWithResult(3);

        if (savedInstanceState != null) {
            // restore the state
            webView.restoreState(savedInstanceState);

            if(webView.getUrl() == null) {
                // after restoring the state the url of the current page may be missing,
                // so load the saved url again
                String lastUrl = savedInstanceState.getString("url");
                if(lastUrl != null) {
                    webView.loadUrl(lastUrl);
                }
            }

            gettingAccessToken.set(savedInstanceState.getBoolean("isGettingAccessToken", false));
            // The saved overlay visibility decides whether the busy state comes back.
            setProgressVisible(savedInstanceState.getBoolean("isProgressVisible"));
        } else {
            // get the authorization url from the scribe OAuth service
            OAuthService service = DocomoAuthHelper.getOAuthService();
            // Uses the request token held statically in DocomoAuthHelper; this activity does not
            // obtain it itself.
            Token requestToken = DocomoAuthHelper.requestToken;
            String url = service.getAuthorizationUrl(requestToken);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(webView != null) {
            // The URL is saved separately because restoreState may bring back a page without a
            // URL, which onCreate handles.
            outState.putString("url", webView.getUrl());
            webView.saveState(outState);
        }

        outState.putBoolean("isGettingAccessToken", gettingAccessToken.get());
        // Overlay visibility serves as the stored progress state, since setProgressVisible keeps
        // no separate flag.
        outState.putBoolean("isProgressVisible", overlayView.getVisibility() == View.VISIBLE);
    }


    @Override
    public void onBackPressed() {

        // go back in the page history if possible, otherwise cancel the authorization
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            // Backing out from the first page counts as a cancel with result 3.
            finishWithResult(3);
            super.onBackPressed();
        }
    }

    /**
     * Maps the outcome code to setResult. 1 attaches the profile and both tokens, 2 attaches
     * errorCode and errorMessage (either may be null), and 3 sets no data. Any other value leaves
     * the earlier result untouched. This method only sets the result; callers call finish
     * themselves.
     */
    private void finishWithResult(int result) {
        if (result == 1) {
            Intent intent = new Intent();
            intent.putExtra("docomoProfile", profile);
            intent.putExtra("accessToken", accessToken);
            intent.putExtra("refreshToken", refreshToken);
            setResult(result, intent);
        } else if (result == 2) {
            Intent intent = new Intent();
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("errorMessage", errorMessage);
            setResult(result, intent);
        } else if (result == 3) {
            setResult(result, null);
        }

    }

    /**
     * used to disable user interaction while loading.
     */
    private void setProgressVisible(boolean visible) {
        // Hidden means GONE, so the hidden overlay takes no layout space and no touches.
        int currentVisibility = overlayView.getVisibility();

        // Visibility changes only when it differs from the current state, so repeated progress
        // callbacks leave it as is.
        if (visible && currentVisibility != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
        } else if (!visible && currentVisibility != View.GONE) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Links the AsyncTask to the activity. Both methods clear gettingAccessToken, set the matching
     * result, hide the overlay and finish.
     */
    interface DocomoAuthCallback {

        void onAuthFailed();

        void onAuthSucceeded();
    }

}
