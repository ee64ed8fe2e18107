/*
 * Shows the permission guide page in a WebView and, on every resume, asks for the camera
 * permission if it is still missing. Done ends the screen with RESULT_OK, back ends it with no
 * result set.
 */
package com.brirafen.monstax.Permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.WebViewClientImpl;
import com.brirafen.monstax.R;

/**
 * Shows the permission guide page and asks for the camera permission while it is missing; done
 * ends it with RESULT_OK.
 */
public class PermissionCameraActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_permission_camera);

        WebView webView = (WebView) findViewById(R.id.camera_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        String strLang = GeneralHelper.getInstance(this).getLanguage();
        // The guide address is followed by the app's language as the lang query parameter.
        webView.loadUrl(GeneralHelper.getInstance(this).getPermissionGuideUrl() + "?lang=" + strLang);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on each resume asks again whenever the user returns without having granted the
        // permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer to request code 10 is not read in this class; the next resume checks the
            // permission again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10);
        }
    }

    public void doDone(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void doBack(View v) {
        finish();
    }
}
