/*
 * Shows a remote page in a locked-down WebView under a fixed privacy title. onCreate configures
 * the WebView first, then reads the "url" extra and loads it unchanged, with no language parameter
 * added. The WebView runs JavaScript and DOM storage and allows zoom, but hides its scrollbars and
 * does not let pages open new windows. A non-cancelable ProgressDialog covers each page load, and
 * JavaScript alerts appear as native dialogs. onResume reloads the skin background from the local
 * skin_version.json, or uses the bundled drawable when that file is missing.
 */
package com.brirafen.monstax.Settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class PrivacyWebViewActivity extends BaseActivity {
    private Context mContext;
    private String mUrl;
    private WebView mWebView;
    private Integer mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_privacy_webview);

        AutofitTextView navi = (AutofitTextView) findViewById(R.id.privacy_navititleview);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // Runs before loadUrl so that the zoom, storage and client settings are already in place
        // for the first page.
        initWebView();

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mViewType = intent.getIntExtra("viewtype", 0);
        }

        // every view type shows the privacy title
        navi.setText(getResources().getString(R.string.kSTRING_SETTING_PRIVACY));
        // The URL is loaded exactly as the intent supplied it.
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSkinImage();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doBack(View v) {
        finish();
    }

    public void doDone(View v) {
        finish();
    }

    /**
     * Chooses the skin background as the other activities do, falling back to app_loading_img when
     * skin_version.json cannot be loaded locally.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(PrivacyWebViewActivity.this).getCurrentSkinIdx();
        ImageView skinImg = (ImageView) findViewById(R.id.settings_bg_imageview);
        JSONObject skinVersion = DownloadHelper.getInstance(this).loadLocalVersion("skin_version.json");
        if (skinVersion != null) {
            try {
                String name = skinVersion.getJSONArray("images").getJSONObject(skinIdx).getString("backgroundName");
                mImageLoader.displayImage("file://" + getFilesDir() + "/" + name, skinImg);
                Log.d("MainActivity", "load from local disk");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            skinImg.setImageResource(R.drawable.app_loading_img);
        }
    }

    public void initWebView() {
        mWebView = (WebView) findViewById(R.id.privacy_webview);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Hides both scrollbars, and setScrollContainer(false) stops the window from treating this
        // view as one it may shrink when the soft keyboard appears.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollContainer(false);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // With multiple windows off and automatic window opening denied, pages cannot open a
        // second window from script.
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setSupportZoom(true);
        // Built-in zoom lets the user pinch-zoom pages, which needs the setSupportZoom(true) call
        // just above.
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Lets pages use localStorage and sessionStorage.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(mContext.getString(R.string.app_name));
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Because the dialog is not cancelable, it goes away only through onPageFinished, so it
        // blocks input for the whole load.
        pDialog.setCancelable(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pDialog.dismiss();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true below keeps the page's script paused until the OK button calls
                // result.confirm(), and the dialog cannot be dismissed any other way.
                new AlertDialog.Builder(PrivacyWebViewActivity.this)
                        .setTitle(getString(R.string.kSTRING_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

    }
}
