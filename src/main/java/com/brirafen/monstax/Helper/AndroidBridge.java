/*
 * Carries messages from page JavaScript in a WebView to a listener on the thread that created the
 * bridge, since the exposed method is called on a background thread.
 */
package com.brirafen.monstax.Helper;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brirafen.monstax.Base.BaseActivity;

public class AndroidBridge {
    private String TAG = AndroidBridge.class.getSimpleName();

    private WebView mAppView;
    private BaseActivity mContext;


    private CustomJavaScriptListener listener;

    public final Handler   handler = new Handler();

    public AndroidBridge( WebView  _webview, BaseActivity activity)
    {
        mAppView  = _webview;
        mContext = activity;

    }



    public void setCustomJavascriptListener( CustomJavaScriptListener _listener ){
        listener = _listener;
    }

    @JavascriptInterface
    public void callbackHandler( final String _message ){
        Log.d( TAG, _message );
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs; a message arriving before one is set is
                // logged and dropped.
                if ( listener != null ){
                    listener.onCallFromJavaScript(_message);
                }
            }
        });
    }
}
