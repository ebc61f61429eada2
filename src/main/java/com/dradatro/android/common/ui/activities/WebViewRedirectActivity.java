/*
 * Loads the URL passed in the "REDIRECT_URL" extra into a hidden WebView with JavaScript enabled,
 * and finishes at once when no URL is given. Each time a page fully loads, the URL then current is
 * checked, and when it starts with the "exampleapp:" scheme the launch intent of the package named
 * in the code is started.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dradatro.android.common.R;

public class WebViewRedirectActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_redirect);

        ViewGroup webviewContainer = (ViewGroup) findViewById(R.id.web_view_container);

        WebView webView = new WebView(this);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                // Only a completed load is checked, so the URL tested is the one the view holds
                // after any redirects.
                if (newProgress == 100)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                    {
                        String currentUrl = null;
                        currentUrl = view.getUrl();

                        if (currentUrl != null && currentUrl.startsWith("exampleapp:"))
                        {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.app");
                            // The package manager gives null when that package has no launch
                            // intent, and then nothing is started.
                            if (intent != null)
                            {
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        // The page is never shown; the view exists only to follow the redirects.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webviewContainer.addView(webView);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString("REDIRECT_URL");

        if (url != null)
        {
            webView.loadUrl(url);
        }
        else
        {
            finish();
        }
    }
}
