/*
 * Keeps every navigation inside the WebView it is attached to.
 */
package com.brirafen.monstax.Helper;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page load inside the web view it serves.
 */
public class WebViewClientImpl extends WebViewClient {
    private Activity activity;

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The view loads the link itself. Returning true tells the WebView the load was handled,
        // so no other app is asked to open it.
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
