/*
 * Robolectric tests of the permission guide screens for location, Bluetooth and camera, each
 * launched on a started AppRun. open launches a screen and checks that its web view loaded the
 * backend's permission guide page with the phone's language. It then returns the screen. Each test
 * then checks that the screen asks only for what is missing and, for the camera, that finishing
 * returns RESULT_OK.
 */
package com.brirafen.monstax.Permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void setUp() {
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private <T extends Activity> T open(Class<T> screen, int webId) {
        T activity = run.phone.launch(new Intent(run.phone.app, screen), -1);
        GeneralHelper settings = GeneralHelper.getInstance(run.phone.app);
        assertEquals(run.backend.url() + "/downloads/pages/permission_guide.html?lang=" + settings.getLanguage(),
                shadowOf((WebView) activity.findViewById(webId)).getLastLoadedUrl());
        return activity;
    }

    @Test
    public void locationScreenAsksForLocationWhileItIsMissing() {
        // Location is denied before the screen opens, so its guide dialog appears; confirming
        // requests fine, coarse and background location, in that order.
        shadowOf(run.phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionLocationActivity location = open(PermissionLocationActivity.class, R.id.location_webview);
        assertEquals(location.getString(R.string.kSTRING_LOCATIONALLOW_GUIDE), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION}, shadowOf(location).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bluetoothScreenAsksToTurnBluetoothOnWhileItIsOff() {
        // With Bluetooth off, the screen asks to enable it by starting ACTION_REQUEST_ENABLE for a
        // result with request code 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PermissionBluetoothActivity bluetooth = open(PermissionBluetoothActivity.class, R.id.bluetooth_webview);
        ShadowActivity.IntentForResult ask = shadowOf(bluetooth).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
    }

    @Test
    public void bluetoothScreenAsksOnceAndNotAgainAfterADecline() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PermissionBluetoothActivity bluetooth = open(PermissionBluetoothActivity.class, R.id.bluetooth_webview);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bluetooth).getNextStartedActivityForResult().intent.getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bluetooth); // the request shows, the user declines
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bluetooth);
        // The first request was already taken from the queue above, so null here means resuming
        // did not ask a second time.
        assertNull(shadowOf(bluetooth).getNextStartedActivityForResult());
    }

    @Test
    public void cameraScreenAsksForTheCameraAndEndsWithOk() {
        // Only the camera is denied, so only it is requested; doDone then sets RESULT_OK and
        // finishes the screen.
        shadowOf(run.phone.app).denyPermissions(Manifest.permission.CAMERA);
        PermissionCameraActivity camera = open(PermissionCameraActivity.class, R.id.camera_webview);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(camera).getLastRequestedPermission().requestedPermissions);
        camera.doDone(null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }
}
