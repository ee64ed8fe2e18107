/*
 * Shows the permission guide page in a WebView, with a bridge exposed to its scripts as
 * "Location". On create and on each resume it checks whether location permission is granted. When
 * permission is missing and no prompt is on screen, one of two non-cancellable dialogs appears. If
 * the network location provider is off, the dialog can open the system location settings;
 * otherwise its OK button requests fine and coarse location, plus background location from API
 * level Q. Each later resume repeats the check while permission stays denied, and the page URL,
 * alert handling and the doDone, mOnClose and doBack exits work as on the Bluetooth guide screen.
 */
package com.brirafen.monstax.Permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.AndroidBridge;
import com.brirafen.monstax.Helper.CustomJavaScriptListener;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.WebViewClientImpl;
import com.brirafen.monstax.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionLocationActivity extends BaseActivity implements CustomJavaScriptListener {
    private Context mContext;
    private TextView txtText;
    private WebView mWebView;
    private AlertDialog mDialog; // the prompt on screen, so a second check does not stack another

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default transition animation used while this screen opens.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        mContext = this;
        setContentView(R.layout.activity_permission_location);
        setTitle(R.string.title_activity_permission_location);
        initWebView();

		String strLang = GeneralHelper.getInstance(mContext).getLanguage();
        String strUrl = GeneralHelper.getInstance(PermissionLocationActivity.this).getPermissionGuideUrl();
        // Example: a guide URL "guide" and language "ko" give "guide?lang=ko".
        mWebView.loadUrl(strUrl + "?lang=" + strLang);

        // Runs here and again in onResume; returning from the settings screen or permission prompt
        // triggers a fresh check, which shows no second dialog while one is still open.
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPermission();
    }

    public void initWebView()
    {
        mWebView = (WebView)this.findViewById(R.id.location_webview);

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
            // Page scripts reach the bridge under the name "Location", while the Bluetooth screen
            // exposes the same bridge type as "Bluetooth".
            mWebView.addJavascriptInterface(bridge, "Location");

        WebViewClientImpl webViewClient = new WebViewClientImpl(this);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            // Returning true replaces the WebView's own alert. The page's script stays blocked
            // until confirm() runs, and the non-cancellable dialog makes OK the only way to
            // release it.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(PermissionLocationActivity.this)
                        .setTitle(PermissionLocationActivity.this.getString(R.string.kSTRING_ALERT_TITLE))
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
     * Asks the helper on every call and caches nothing, so a grant made in the system prompt or in
     * settings is seen at the next check.
     */
    public boolean checkLocation() {
        // Any result other than PERMISSION_DENIED from hasLocationPermissions counts as granted.
        if (GeneralHelper.getInstance(PermissionLocationActivity.this).hasLocationPermissions(this) != PackageManager.PERMISSION_DENIED)
            return true;
        else
            return false;
    }

    private void checkPermission()
    {
            // mDialog is null before the first prompt. A dialog closed with Cancel reports
            // isShowing() false, so the next resume shows a new one.
            if (checkLocation() == false && (mDialog == null || mDialog.isShowing() == false))
            {
                // Only the network provider decides which dialog appears; the state of other
                // providers is not read here.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Check if Network provider is enabled
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Uses request code 2. Coming back from settings resumes this
                                    // screen and reruns the check, which then picks the dialog by
                                    // the provider's new state.
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),2);
                                }
                            })
                            .setNegativeButton(getString(R.string.kSTRING_ALERT_CANCEL), new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog. With setCancelable(false), back
                                // and outside touches cannot close it, so these two buttons are
                                // the only exits.
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    mDialog = builder.create();
                    // The title is set on the built dialog here, while the other branch sets it on
                    // the builder; both show the same alert title.
                    mDialog.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    mDialog.show();
                } else {
                    // This dialog has only an OK button and cannot be cancelled, so closing it
                    // always issues the permission request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_LOCATIONALLOW_GUIDE))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // ACCESS_BACKGROUND_LOCATION exists from API level Q (29), so
                                    // it is asked for only there; both branches use request code
                                    // 10.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        List<String> permissionsList = new ArrayList<String>();
                                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                        permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                                        ActivityCompat.requestPermissions(PermissionLocationActivity.this, permissionsList.toArray(new String[permissionsList.size()]), 10);
                                    } else {
                                        List<String> permissionsList = new ArrayList<String>();
                                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                                        ActivityCompat.requestPermissions(PermissionLocationActivity.this, permissionsList.toArray(new String[permissionsList.size()]), 10);
                                    }
                                }
                            });
                    mDialog = builder.create();
                    mDialog.show();
                }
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
        // Stores the agreement flag as 1 and copies the server guide version into the local one
        // before closing.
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
        // Consumes every touch that reaches the activity except ACTION_OUTSIDE.
        return (event.getAction() == MotionEvent.ACTION_OUTSIDE) ? false : true;
    }

    public void callToJavaScript(String str)
    {
    }

    /**
     * Messages passed up from the page through the bridge are dropped.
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
