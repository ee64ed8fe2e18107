/*
 * Shows a remote page in a WebView under a navigation title chosen by the caller. onCreate calls
 * initWebView before anything is loaded, then reads the "url" and "viewtype" extras from the
 * intent. View type 0 gives the privacy title and 1 gives the open-source list title. It then
 * appends a "lang" query parameter taken from GeneralHelper and loads that URL. While a page
 * loads, a non-cancelable ProgressDialog covers the screen, and JavaScript alerts are shown as
 * native dialogs. An AndroidBridge exposed to pages as "Android" reports calls to this activity as
 * its listener. onResume refreshes the skin background.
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
import com.brirafen.monstax.Helper.AndroidBridge;
import com.brirafen.monstax.Helper.CustomJavaScriptListener;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class OpensourceWebViewActivity extends BaseActivity implements CustomJavaScriptListener {
    private Context mContext;
    private String mUrl;
    private WebView mWebView;
    /**
     * Boxed Integer filled from the intent; a missing "viewtype" extra reads as 0.
     */
    private Integer mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_opensource_webview);

        AutofitTextView navi = (AutofitTextView) findViewById(R.id.opensource_navititleview);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // Must run after setContentView, because it finds the WebView by id, and before loadUrl,
        // so that the settings and clients apply to the first page.
        initWebView();

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mViewType = intent.getIntExtra("viewtype", 0);
        }

        // Any view type other than 0 or 1 leaves the navigation title as the layout defines it.
        if (mViewType == 0) {
            navi.setText(getResources().getString(R.string.kSTRING_SETTING_PRIVACY));
        } else if (mViewType == 1) {
            navi.setText(getResources().getString(R.string.kSTRING_SETTING_OPENSOURCE_LIST));
        }
        String lang = GeneralHelper.getInstance(mContext).getLanguage();
        String currentUrl = mUrl + "?lang=" + lang;

        mWebView.loadUrl(currentUrl);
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
     * Works like the skin loader in the other activities, but with the settings_bg_imageview id
     * and the app_loading_img drawable as the fallback when no local skin_version.json is found.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(OpensourceWebViewActivity.this).getCurrentSkinIdx();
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

    @Override
    public void onCallFromJavaScript(String functionName) {

    }

    @Override
    public void callToJavaScript(String jsFunction) {

    }

    public void initWebView() {
        mWebView = (WebView) findViewById(R.id.opensource_webview);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // follows links itself.
                return false;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The bridge gets the WebView and this activity, and it reports calls from page scripts to
        // this activity through the listener registered on the next line.
        AndroidBridge bridge = new AndroidBridge(mWebView, this);
        bridge.setCustomJavascriptListener(this);
         mWebView.getSettings().setLoadWithOverviewMode(true);
         mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
         mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Registered before any page loads, so page scripts can reach the bridge as the global
        // object Android from the first page onward.
        mWebView.addJavascriptInterface(bridge, "Android");
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(mContext.getString(R.string.app_name));
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // Because the dialog is not cancelable, Back cannot close it, and it goes away only when
        // onPageFinished fires.
        pDialog.setCancelable(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onPageStarted can fire for each navigation, redirects included, and calling show
                // on a dialog that is already visible has no further effect.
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
                // Returning true tells the WebView the app handles the alert, so the page's script
                // stays paused until result.confirm() runs from OK, the only way to close the
                // non-cancelable dialog.
                new AlertDialog.Builder(OpensourceWebViewActivity.this)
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
