/*
 * Tests the connect, reconnect, battery and disconnect flows through AppRun. setUp builds a fresh
 * run for each test, and tearDown stops its backend. Tests drive screens with menu clicks and
 * doStart, doNext and doDone, then advance phone time. They assert on LightStick state,
 * GeneralHelper settings, menu row text and broadcasts. Some reach into BLEService by reflection
 * to reach its callback.
 */
package com.brirafen.monstax.Connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Common.Service.BLEService;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.UUID;

import stubs.LightStick;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {
    private AppRun run;

    @Before
    public void setUp() {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Connects as the user does and returns the app's Bluetooth service. */
    private BLEService connected() {
        run.start();
        run.connect();
        // Reads MainActivity's private leService field by reflection, so renaming that field
        // breaks these tests.
        return ReflectionHelpers.getField(run.main, "leService");
    }

    private BluetoothGattCharacteristic tx() {
        return run.stick.gatt.getService(LightStick.SERVICE).getCharacteristic(LightStick.TX);
    }

    @Test
    public void connectRegistersPinsThenSyncsTheNewSeatFileAndZeroesControlData() {
        run.start();
        // Non-zero entries are set before connecting, so the all-zero check at the end shows the
        // flow overwrote them; control is expected to hold 31 ints.
        run.stick.control[0] = 5;
        run.stick.control[30] = 7;
        run.connect();
        assertSame(run.main, run.phone.top());
        GeneralHelper settings = GeneralHelper.getInstance(run.phone.app);
        // A non-zero pin1 shows the stick got pins, and the settings must hold the same pair.
        assertNotEquals(0, run.stick.pin1);
        assertEquals(run.stick.pin1, settings.getPin1());
        assertEquals(run.stick.pin2, settings.getPin2());
        assertEquals(run.main.getString(R.string.kSTRING_LEFT_DISCONNECT), run.menuRow(0));

        // Waits for both the stored control data and the end of the seat-file download.
        run.phone.runUntil(() -> run.stick.controlStored && run.main.findViewById(R.id.downloadView).getVisibility() == View.GONE, 10000);
        assertTrue(new File(run.phone.app.getFilesDir(), "current.json").exists());
        assertEquals("1.0", settings.getSeatFileVersion());
        assertArrayEquals(new int[31], run.stick.control);
    }

    @Test
    public void aWrongColourShowsTheAlertAndDropsTheLink() {
        run.start();
        run.stick.advertise(-50);
        run.clickMenu(0);
        ConnectActivity connect = (ConnectActivity) run.phone.top();
        connect.doStart(null);
        run.phone.run(10500);
        run.phone.runUntil(() -> connect.findViewById(R.id.color_choise_view).getVisibility() == View.VISIBLE, 10000);
        // No colour is picked before doNext, which takes the wrong-colour path; the alert is then
        // confirmed.
        connect.doNext(null);
        run.phone.run(100);
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, run.stick.pin1);
        assertEquals(connect.getString(R.string.kSTRING_CONNECT_START), ((android.widget.TextView) connect.findViewById(R.id.connect_start_button)).getText().toString());
        assertEquals(run.main.getString(R.string.kSTRING_LEFT_CONNECT), run.menuRow(0));
    }

    @Test
    public void batteryShowsTheStickLevelAndDisconnectForgetsTheDevice() {
        run.start();
        run.clickMenu(1);
        assertEquals(run.main.getString(R.string.kSTRING_ALERT_FIRST_CONNECT), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Whatever activity opened from the battery row is finished, returning to MainActivity
        // before the real connect.
        run.phone.top().finish();
        run.phone.run(100);

        run.connect();
        run.phone.run(3000);
        run.clickMenu(1);
        run.phone.run(500);
        assertTrue(run.dialogMessage(), ((android.app.AlertDialog) Phone.dialog()).isShowing());
        assertEquals(run.main.getString(R.string.kSTRING_ALERT_BATTERY_INFO), run.dialogMessage());
        // The title must read prefix, 87, suffix, the level this run expects from the stick.
        assertEquals(run.main.getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + 87 + run.main.getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX),
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) Phone.dialog()).getTitle().toString());

        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        run.clickMenu(0);
        assertEquals(run.main.getString(R.string.kSTRING_QUESTION_DISCONNECT), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        run.phone.run(500);
        // Confirming disconnect must also clear the stored device address.
        assertNull(GeneralHelper.getInstance(run.phone.app).getLastDevice());
        assertEquals(run.main.getString(R.string.kSTRING_LEFT_CONNECT), run.menuRow(0));
    }

    @Test
    public void reconnectLinksStraightToTheStoredStickAndReadsBackItsControlData() {
        // Settings are seeded before start() so it finds a stored device. The stick's pins are set
        // after, because start() creates the stick.
        GeneralHelper settings = GeneralHelper.getInstance(run.phone.app);
        settings.setLastDevice("00:11:22:33:44:55");
        settings.setPin1(7);
        settings.setPin2(9);
        settings.setSeatFileVersion("1.0");
        run.start();
        run.stick.pin1 = 7;
        run.stick.pin2 = 9;
        assertEquals(run.main.getString(R.string.kSTRING_ALERT_RECONNECT), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ConnectActivity connect = (ConnectActivity) run.phone.top();
        assertEquals("00:11:22:33:44:55", connect.getIntent().getStringExtra("REQUEST_DEVICE_ADDRESS"));
        run.phone.runUntil(() -> connect.findViewById(R.id.connect_done_button).getVisibility() == View.VISIBLE, 10000);
        connect.doDone(null);
        // Masking with 0xFF compares byte 1 of each received frame as 0 to 255. The test waits for
        // a 0xCA frame and requires that no 0xC5 frame was sent.
        run.phone.runUntil(() -> run.stick.received.stream().anyMatch(f -> (f[1] & 0xFF) == 0xCA), 10000);
        assertEquals(0, run.stick.received.stream().filter(f -> (f[1] & 0xFF) == 0xC5).count());
    }

    @Test
    public void declinedReconnectForgetsTheStoredStick() {
        GeneralHelper.getInstance(run.phone.app).setLastDevice("00:11:22:33:44:55");
        run.start();
        run.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(GeneralHelper.getInstance(run.phone.app).getLastDevice());
        assertSame(run.main, run.phone.top());
    }

    @Test
    public void startWithoutTheScanPermissionGoesBackToReady() {
        run.start();
        // The scan permission is revoked after MainActivity starts but before doStart, so only the
        // connect step sees it missing.
        shadowOf(run.phone.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        run.clickMenu(0);
        ConnectActivity connect = (ConnectActivity) run.phone.top();
        connect.doStart(null);
        run.phone.run(100);
        assertEquals(ConnectActivity.Connect_State.Ready, connect.connect_state);
    }

    @Test
    public void disablingNotificationWritesTheDisableValue() {
        connected().setCharacteristicNotification(tx(), false);
        // The stick's CCCD descriptor must now hold DISABLE_NOTIFICATION_VALUE.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, tx().getDescriptor(LightStick.CCCD).getValue());
    }

    @Test
    public void aOneByteNotificationIsPassedOnAsData() {
        // The callback is invoked directly with a one-byte value. The newest broadcast must be
        // ACTION_DATA_AVAILABLE.
        BluetoothGattCallback callback = ReflectionHelpers.getField(connected(), "mGattCallback");
        tx().setValue(new byte[]{(byte) 0xFF});
        callback.onCharacteristicChanged(run.stick.gatt, tx());
        List<Intent> sent = shadowOf(run.phone.app).getBroadcastIntents();
        assertEquals(BLEService.ACTION_DATA_AVAILABLE, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aFailedReadWithNoValueIsTakenQuietly() {
        connected();
        // The characteristic has a random UUID and no value. Passing means the failed read leaves
        // MainActivity on top without a crash.
        BluetoothGattCharacteristic unread = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        shadowOf(run.stick.gatt).getGattCallback().onCharacteristicRead(run.stick.gatt, unread, BluetoothGatt.GATT_READ_NOT_PERMITTED);
        run.phone.run(100);
        assertSame(run.main, run.phone.top());
    }
}
