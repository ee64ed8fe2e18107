/*
 * Gives every screen a shared image loader, process-wide initialised on first use, and a set of
 * alert and confirm dialogs in the app's dialog style. actList is a static list shared by all
 * screens. onFileDownloaded is an empty hook that subclasses override to react when a download
 * ends.
 */
package com.brirafen.monstax.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Base of every screen: the shared screen list, the image loader and the alert dialogs.
 */
public class BaseActivity extends Activity {
    // Screens of one flow add themselves here so that the flow can close them together.
    public static ArrayList<Activity> actList = new ArrayList<>();

    protected ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImageLoader is a process-wide singleton. The isInited check makes only the first screen
        // created supply the default configuration, built from the application context.
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public void showAlertView(String title, String message, Activity activity) {
        // Only this variant goes through GeneralHelper; the overloads below build their dialogs
        // here.
        GeneralHelper.from(activity).showAlertView(title, message, activity);
    }

    public void showAlertView(String title, String message, Activity activity, DialogInterface.OnClickListener okListener) {
        // Because the dialog is not cancelable, back and outside taps do nothing, so it closes
        // only through its button.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.kSTRING_ALERT_OK), okListener)
                .create().show();
    }

    public void showAlertViewNoTitle(String message, Activity activity, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.kSTRING_ALERT_OK), okListener)
                .create().show();
    }

    /**
     * Both buttons get caller-supplied text and listeners. A null listener on either button still
     * closes the dialog when tapped.
     */
    public void showAlertViewNoTitle(String message, Activity activity, String positiveText, DialogInterface.OnClickListener positiveListener,
                                     String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create().show();
    }

    /**
     * The cancel button has no listener, so it only dismisses the dialog; okListener runs only on
     * OK.
     */
    public void showConfirmView(String title, String message, Activity activity, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.kSTRING_ALERT_OK), okListener)
                .setNegativeButton(activity.getString(R.string.kSTRING_ALERT_CANCEL), null)
                .create().show();
    }

    // Called by DownloadFileTask when its download has ended.
    public void onFileDownloaded() {
    }
}
