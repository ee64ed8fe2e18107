/*
 * Tests BlueToothHelper in four ways: search names must stay unique, and parseUUIDs and
 * uuidsFromAdvert must read the same advertisement bytes into the same UUIDs in the same order.
 * removeBonding must unbond only bonded devices whose name matches a search name. Each test builds
 * its own helper.
 */
package com.brirafen.monstax.Helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlueToothHelperTest {
    /**
     * Expected UUIDs, listed in the order they appear in the advertisement.
     */
    private static final UUID HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HIGH_16 = UUID.fromString("0000fe95-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE = UUID.fromString("87011111-ffcc-2222-0000-000000008888");

    /** Flags, a complete list of two 16-bit UUIDs, a name, and a 128-bit UUID, as sent on air (little-endian). */
    private static byte[] advert() {
        // Written as ints so values above 0x7F need no casts. The loop narrows each to a byte, so
        // those wrap to negative values.
        int[] a = {0x02, 0x01, 0x06,
                0x05, 0x03, 0x0D, 0x18, 0x95, 0xFE,
                0x03, 0x09, 'L', 'S',
                0x11, 0x07, 0x88, 0x88, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x22, 0x22, 0xCC, 0xFF, 0x11, 0x11, 0x01, 0x87};
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) out[i] = (byte) a[i];
        return out;
    }

    @Test
    public void addSearchNameKeepsNamesUnique() {
        BlueToothHelper helper = new BlueToothHelper();
        helper.addSearchName("Stick A");
        helper.addSearchName("Stick B");
        helper.addSearchName("Stick A");
        // The repeated name is not added again, and first-insertion order is kept.
        assertEquals(Arrays.asList("Stick A", "Stick B"), helper.searchNames);
    }

    @Test
    public void parseUUIDsReads16And128BitUuids() {
        assertEquals(Arrays.asList(HEART_RATE, HIGH_16, SERVICE), new BlueToothHelper().parseUUIDs(advert()));
    }

    @Test
    public void uuidsFromAdvertReads16And128BitUuids() {
        // The same expected list as parseUUIDs, so the two parsers must agree.
        assertEquals(Arrays.asList(HEART_RATE, HIGH_16, SERVICE), new BlueToothHelper().uuidsFromAdvert(advert()));
    }

    @Test
    public void removeBondingUnbondsOnlyBondedDevicesWhoseNameIsSearched() {
        // BLUETOOTH_CONNECT is granted first, so device names and bond states can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice stick = bonded(adapter, "00:11:22:33:44:01", "stick one");
        BluetoothDevice headset = bonded(adapter, "00:11:22:33:44:02", "Headset");
        shadowOf(adapter).setBondedDevices(Set.of(stick, headset));
        BlueToothHelper helper = new BlueToothHelper();
        // "Stick One" differs from the device name "stick one" only in case, so the stick being
        // unbonded requires a case-insensitive match.
        helper.addSearchName("Stick One");

        helper.removeBonding();

        assertEquals(BluetoothDevice.BOND_NONE, stick.getBondState());
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
    }

    private static BluetoothDevice bonded(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // bonded() marks the device bonded through its Robolectric shadow.
        shadowOf(device).setCreatedBond(true);
        return device;
    }
}
