/*
 * Shows the permission guide page in a WebView with JavaScript on. Done ends the screen with
 * RESULT_OK.
 */
package com.brirafen.monstax.Permission;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.WebViewClientImpl;
import com.brirafen.monstax.R;

/**
 * Shows the permission guide page; done ends it with RESULT_OK.
 */
public class PermissionGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_permission_guide);

        WebView webView = (WebView) findViewById(R.id.guide_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        String strLang = GeneralHelper.getInstance(this).getLanguage();
        // Same page as the camera screen: the guide address with the app's language as the lang
        // query parameter.
        webView.loadUrl(GeneralHelper.getInstance(this).getPermissionGuideUrl() + "?lang=" + strLang);
    }

    public void doDone(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
