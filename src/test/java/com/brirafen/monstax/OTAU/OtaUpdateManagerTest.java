/*
 * Robolectric tests of the over-the-air update manager singleton against a stub light stick. They
 * cover reading version data and keys, the switch into the boot loader, rejecting an empty image,
 * sending an image in blocks with progress, and a device that lacks the update services. The
 * listener is a dynamic proxy that records every callback in call order into heard. Each test can
 * therefore compare the exact sequence of callbacks.
 */
package com.brirafen.monstax.OTAU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stubs.LightStick;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class OtaUpdateManagerTest {
    private final Phone phone = new Phone().ownerSetup();
    private final List<String> heard = new ArrayList<>();
    private final IOtaMessageListener listener = (IOtaMessageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IOtaMessageListener.class}, (proxy, method, args) -> {
                // Arrays.toString supplies the bracketed form, so a call onOtaProgressUpdate(1, 3,
                // 33) is recorded as onOtaProgressUpdate[1, 3, 33]; calls with no arguments record
                // just the name.
                heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });

    @Test
    public void readsVersionAndKeysThenSwitchesToTheBootLoaderAndReadsItsState() {
        LightStick stick = new LightStick("00:11:22:33:44:55", "stick");
        OtaUpdateManager.getInstance().start(phone.app, stick.device, listener);
        phone.runUntil(() -> heard.stream().anyMatch(h -> h.startsWith("onOtaTransferControlStatus")), 10000);
        assertTrue(stick.bootLoader);
        // The crystal trim is two bytes joined with the high byte shifted: 2 | 3 << 8 = 2 + 768 =
        // 770. Disconnecting and connecting again mark the restart into the boot loader, whose
        // version is read next.
        assertEquals(Arrays.asList(
                "onConnectionStateUpdate[" + BluetoothProfile.STATE_CONNECTED + "]",
                "onSoftwareVersionUpdate[1.1]",
                "onCsrOtaVersionUpdate[6]",
                "onBtAddressUpdate[00:11:22:33:44:55]",
                "onCrystalTrimUpdate[" + (2 | 3 << 8) + "]",
                "onIdentityRootUpdate[1112131415161718191A1B1C1D1E1F20]",
                "onEncryptionRootUpdate[12131415161718191A1B1C1D1E1F2021]",
                "onOtauEnabled[true]",
                "onConnectionStateUpdate[" + BluetoothProfile.STATE_DISCONNECTING + "]",
                "onConnectionStateUpdate[" + BluetoothProfile.STATE_CONNECTED + "]",
                "onBootloaderVersionUpdate[1.0]",
                "onOtaTransferControlStatus[0]"), heard);
    }

    @Test
    public void anEmptyImageIsRejectedAndAnImageGoesInBlocksWithItsProgress() throws Exception {
        File empty = File.createTempFile("image", ".img");
        try {
            // An empty file is refused with IncorrectImageException before any device is involved.
            OtaUpdateManager.getInstance().startOta(empty);
            fail();
        } catch (IncorrectImageException expected) {
        }
        // The image is "VERSION 1.2\n" padded with zeros to 41 bytes.
        Files.write(empty.toPath(), Arrays.copyOf("VERSION 1.2\n".getBytes(), 41));
        LightStick stick = new LightStick("00:11:22:33:44:66", "stick");
        // The stick starts in the boot loader, so start() reaches the transfer status without
        // switching.
        stick.bootLoader = true;
        OtaUpdateManager.getInstance().start(phone.app, stick.device, listener);
        phone.runUntil(() -> heard.stream().anyMatch(h -> h.startsWith("onOtaTransferControlStatus")), 10000);
        OtaUpdateManager.getInstance().startOta(empty);
        phone.run(1000);
        // The image goes in three blocks; the percent is done/total as integers, so 1 of 3 gives
        // 33 and 3 of 3 gives 100. The stub then reports minor version 2, from "1.2".
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("onOtaProgressUpdate[1, 3, 33]", "onOtaProgressUpdate[3, 3, 100]")));
        assertEquals(2, stick.firmwareMinor);
    }

    @Test
    public void aDeviceWithoutTheUpdateServicesIsInvalid() {
        android.bluetooth.BluetoothDevice plain = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        // The device offers only one service with a random UUID, and the connection is reported
        // from a post on the main looper.
        org.robolectric.Shadows.shadowOf(plain).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection("00:11:22:33:44:77"));
        });
        OtaUpdateManager.getInstance().start(phone.app, plain, listener);
        phone.run(1000);
        // The only callback is state -1, and the shared State becomes invalid.
        assertEquals(Arrays.asList("onConnectionStateUpdate[-1]"), heard);
        assertEquals(State.ConnectionState.STATE_INVALID, State.getState());
    }
}
