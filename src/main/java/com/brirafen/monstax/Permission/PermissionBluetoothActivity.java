/*
 * Shows the permission guide page in a WebView. On create and on each resume it asks the system to
 * switch Bluetooth on when it is off or no default adapter exists, at most once per screen. The
 * page is loaded from the helper's guide URL with the current language added as a query parameter.
 * It can call native code through a bridge exposed as "Bluetooth", and its JavaScript alerts
 * become blocking native dialogs. The screen ends through doDone, which records agreement and the
 * server guide version, or through mOnClose or doBack; the back key does nothing.
 */
package com.brirafen.monstax.Permission;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.AndroidBridge;
import com.brirafen.monstax.Helper.CustomJavaScriptListener;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.WebViewClientImpl;
import com.brirafen.monstax.R;

public class PermissionBluetoothActivity extends BaseActivity implements CustomJavaScriptListener {
    private Context mContext;
    private TextView txtText;
    private BluetoothAdapter mBtAdapter;
    private WebView mWebView;
    private boolean mAskedEnable; // the enable request is made once per screen, so a decline is not asked again

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_permission_bluetooth);
        setTitle(R.string.title_activity_permission_bluetooth);
        initWebView();
		String strLang = GeneralHelper.getInstance(mContext).getLanguage();
		String strUrl = GeneralHelper.getInstance(PermissionBluetoothActivity.this).getPermissionGuideUrl();
		// Example: a guide URL "guide" and language "en" give "guide?lang=en".
		mWebView.loadUrl(strUrl + "?lang=" + strLang);

        // Runs here and again in onResume; the enable request is made only the first time.
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPermission();
    }

    public void initWebView()
    {
        mWebView = (WebView)this.findViewById(R.id.bluetooth_webview);

        // Returning false leaves every touch to the WebView's own handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollContainer(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        AndroidBridge bridge = new AndroidBridge(mWebView, this);
        // setCustomJavascriptListener activity as listener
        bridge.setCustomJavascriptListener(this);

        // Together with overview mode and a wide viewport, this makes the page first lay out to
        // fit the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Scripts in pages loaded here reach the bridge under the name "Bluetooth"; this needs
        // JavaScript, which is switched on above.
        mWebView.addJavascriptInterface(bridge, "Bluetooth");

        WebViewClientImpl webViewClient = new WebViewClientImpl(this);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            // Returning true keeps the WebView from showing its own alert. The page's script waits
            // until confirm() runs, and because the dialog cannot be cancelled, OK is the only way
            // to release it.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(PermissionBluetoothActivity.this)
                        .setTitle(PermissionBluetoothActivity.this.getString(R.string.kSTRING_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            };
        });
    }

    /**
     * True only when a default adapter exists and is enabled; each call fetches the adapter again
     * and stores it in mBtAdapter.
     */
    public boolean checkBlueTooth() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null)
        {
            if (mBtAdapter.isEnabled() == true)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    private void checkPermission()
    {
            if (checkBlueTooth() == false && mAskedEnable == false)
            {
                mAskedEnable = true;
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1; no result handler is shown, and a declined request is not made
                // again while this screen stays open.
                startActivityForResult(intent,1);
            }
    }

    /**
     * Returns RESULT_OK without recording agreement, unlike doDone.
     */
    public void mOnClose(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void doDone(View v) {
        // Stores the agreement flag as 1 and sets the local guide version equal to the server's
        // before the screen closes.
        GeneralHelper.getInstance(this).setAgreeLocalPermissionGuide(1);
        String strServerVersion = GeneralHelper.getInstance(this).getServerPermissionGuideVersion();
        GeneralHelper.getInstance(this).setLocalPermissionGuideVersion(strServerVersion);

        setResult(RESULT_OK);
        finish();
    }

    // Back is ignored on this screen
    @Override
    public void onBackPressed() {
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes every touch event that reaches the activity except ACTION_OUTSIDE.
        return (event.getAction() == MotionEvent.ACTION_OUTSIDE) ? false : true;
    }

    public void callToJavaScript(String str)
    {
    }

    /**
     * Messages the bridge passes up from the page are dropped.
     */
    @Override
    public void onCallFromJavaScript(String message)
    {
    }

    /**
     * Finishes without calling setResult, so the caller sees the default RESULT_CANCELED.
     */
    public void doBack(View v)
    {
        finish();
    }

}
