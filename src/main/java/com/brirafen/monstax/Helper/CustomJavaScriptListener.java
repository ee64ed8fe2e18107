/*
 * String message callbacks for a WebView page; AndroidBridge delivers page messages to
 * onCallFromJavaScript.
 */
package com.brirafen.monstax.Helper;

/**
 * WebView Javascript 인터페이스
 */

public interface CustomJavaScriptListener {
    public void callToJavaScript( String message );

    public void onCallFromJavaScript( String message );
}
