/*
 * Application subclass whose only addition is a static flag, false at each process start.
 */
package com.brirafen.monstax.Helper;

import android.app.Application;

public class StartApplication extends Application {

    public static boolean mIsCheckFirmwareVersionOnce = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
