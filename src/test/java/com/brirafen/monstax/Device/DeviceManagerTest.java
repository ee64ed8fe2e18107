/*
 * Tests DeviceManager by feeding RSSI samples through insertDevice. It checks per-device averages,
 * the mean across devices, the best-device pick and the removal of weak devices with few samples.
 * deleteAll must empty the manager.
 */
package com.brirafen.monstax.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final DeviceManager manager = new DeviceManager();

    private void scan(String address, int rssi, int times) {
        // The same address resolves to the same device, so repeated calls add samples to one
        // entry.
        for (int i = 0; i < times; i++) manager.insertDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), rssi);
    }

    @Test
    public void averagesArePerDeviceThenAcrossDevices() {
        scan("00:00:00:00:00:0A", -61, 1);
        scan("00:00:00:00:00:0A", -62, 1);
        scan("00:00:00:00:00:0B", -90, 2);
        assertEquals(Integer.valueOf(-61), manager.findDeviceWithDeviceId("00:00:00:00:00:0A").getAvgRssi()); // -123 / 2, toward zero
        assertEquals(-75, manager.calculateAvgRssiOfAllDevices()); // (-61 + -90) / 2
        manager.deleteAll();
        // With no devices the mean is 0 rather than a division by zero.
        assertEquals(0, manager.calculateAvgRssiOfAllDevices());
    }

    @Test
    public void theBestDeviceIsTheStrongestAndWeakDevicesWithFewSamplesAreDropped() {
        scan("00:00:00:00:00:01", -60, 2);  // strongest
        // The mean of -77 is the four averages, -310 / 4, truncated toward zero.
        scan("00:00:00:00:00:02", -90, 9);  // below the mean of -77 with 9 samples: dropped
        scan("00:00:00:00:00:03", -90, 10); // below the mean but with 10 samples: kept
        scan("00:00:00:00:00:04", -70, 3);  // above the mean: kept
        assertSame(manager.findDeviceWithDeviceId("00:00:00:00:00:01"), manager.getBestDevice());
        assertNull(manager.findDeviceWithDeviceId("00:00:00:00:00:02"));
        assertNotNull(manager.findDeviceWithDeviceId("00:00:00:00:00:03"));
        assertNotNull(manager.findDeviceWithDeviceId("00:00:00:00:00:04"));
        manager.deleteAll();
        // An empty manager has no best device.
        assertNull(manager.getBestDevice());
    }
}
