/*
 * Answers the app's GATT traffic from public fields that tests set and read. The constructor
 * builds the main service and the update services and registers accept as the connection
 * interceptor, so each connection hands the new BluetoothGatt to accept. accept exposes the
 * services for the current mode and wraps the app's callback in Relay. Relay passes every callback
 * on and, after each characteristic write, posts to the main looper either answer, for RX writes,
 * or update, for the update characteristics, and sends any reply back as a change on TX or on the
 * application data characteristic. Both mode switches end with powerOff, so the app has to
 * reconnect to see the other set of services.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calterex.btsmart.BtSmartService.BtSmartUuid;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the light stick, a device these machines lack: it advertises on Robolectric's
 * Bluetooth shadows, takes the app's GATT link, keeps its own state and answers each frame the
 * app writes to RX with a notification on TX, built from that state.
 * For updates over the air it runs in application mode (version, keys, switch to the boot loader)
 * or in boot-loader mode, which takes an image's blocks and, when the transfer completes, restarts
 * in application mode running that image: an image starts with a line "VERSION major.minor".
 */
public class LightStick {
    public static final UUID SERVICE = UUID.fromString("87011111-ffcc-2222-0000-000000008888");
    public static final UUID RX = UUID.fromString("000092a4-0000-1000-8000-00805f9b34fb");
    public static final UUID TX = UUID.fromString("000092a5-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    // The stick's own state.
    public boolean ledOn;
    public int mode, colour, colourKind, brightness, red, green, blue;
    public boolean callAlert;
    public int smsCount;
    public int battery = 87;
    public int firmwareMajor = 1, firmwareMinor = 1;
    public int pin1, pin2;
    public int sector, row, seatHigh, seatLow;
    public final int[] control = new int[31];
    public int dateIndex;
    public boolean controlStored;
    public final List<byte[]> received = new ArrayList<>();
    public BluetoothGatt gatt;
    // Update over the air.
    public boolean bootLoader;
    public int blocksReceived;
    public int dropAfterBlocks;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final BluetoothGattService info = service(BtSmartUuid.DEVICE_INFORMATION_SERVICE);
    private final BluetoothGattService otaApplication = service(BtSmartUuid.OTAU_APPLICATION_SERVICE);
    private final BluetoothGattService otaBootLoader = service(BtSmartUuid.OTAU_BOOTLOADER_SERVICE);
    private final BluetoothGattCharacteristic softwareVersion = add(info, BtSmartUuid.SOFTWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattCharacteristic applicationData = add(otaApplication, BtSmartUuid.OTAU_DATA_TRANSFER, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic transferControl = add(otaBootLoader, BtSmartUuid.OTAU_TRANSFER_CONTROL,
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);

    public LightStick(String address, String name) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        add(otaApplication, BtSmartUuid.OTAU_CSR_OTA_VERSION, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{6});
        add(otaApplication, BtSmartUuid.OTAU_CURRENT_APPLICATION, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(otaApplication, BtSmartUuid.OTAU_APPLICATION_READCSKEY, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(otaBootLoader, BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION, BluetoothGattCharacteristic.PROPERTY_READ).setValue("1.0".getBytes());
        add(otaBootLoader, BtSmartUuid.OTAU_DATA_TRANSFER, BluetoothGattCharacteristic.PROPERTY_WRITE);
        transferControl.setValue(new byte[]{0});
    }

    private static BluetoothGattService service(BtSmartUuid uuid) {
        return new BluetoothGattService(uuid.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, BtSmartUuid uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.getUuid(), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Advertises under its name once, with the given signal strength, to the scans that start next. */
    public void advertise(int rssi) {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] advert = new byte[name.length + 2];
        advert[0] = (byte) (name.length + 1);
        advert[1] = 0x09;
        System.arraycopy(name, 0, advert, 2, name.length);
        ScanRecord record;
        try {
            Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
            record = (ScanRecord) parse.invoke(null, advert);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /** Drops the link from the stick's side. */
    public void powerOff() {
        if (gatt != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.notifyDisconnection(address);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        if (bootLoader) {
            shadowGatt.addDiscoverableService(otaBootLoader);
        } else {
            softwareVersion.setValue((firmwareMajor + "." + firmwareMinor).getBytes());
            shadowGatt.addDiscoverableService(service);
            shadowGatt.addDiscoverableService(info);
            shadowGatt.addDiscoverableService(otaApplication);
        }
        shadowGatt.allowCharacteristicNotification(tx);
        shadowGatt.allowCharacteristicNotification(applicationData);
        shadowGatt.setGattCallback(new Relay(shadowGatt.getGattCallback()));
        handler.post(() -> shadowGatt.notifyConnection(address));
    }

    /** Hands the app's callbacks on, and answers what the app writes to RX. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            final byte[] frame = characteristic.getValue().clone();
            final UUID uuid = characteristic.getUuid();
            handler.post(() -> {
                byte[] reply = RX.equals(uuid) ? answer(frame) : update(uuid, frame);
                BluetoothGattCharacteristic to = RX.equals(uuid) ? tx : applicationData;
                if (reply != null) {
                    to.setValue(reply);
                    app.onCharacteristicChanged(g, to);
                }
            });
        }
    }

    /** The update services: applies one write and returns the notification it answers with, if any. */
    byte[] update(UUID uuid, byte[] value) {
        if (BtSmartUuid.OTAU_CURRENT_APPLICATION.getUuid().equals(uuid) && value[0] == 0) {
            bootLoader = true;
            powerOff();
        } else if (BtSmartUuid.OTAU_APPLICATION_READCSKEY.getUuid().equals(uuid)) {
            byte[] key = new byte[value[0] == 1 ? 6 : value[0] == 2 ? 2 : 16];
            for (int i = 0; i < key.length; i++) {
                key[i] = value[0] == 1 ? (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16) : (byte) (value[0] + i);
            }
            return key;
        } else if (BtSmartUuid.OTAU_TRANSFER_CONTROL.getUuid().equals(uuid)) {
            transferControl.setValue(value);
            if (value[0] == 2) {
                image.reset();
                blocksReceived = 0;
            } else if (value[0] == 4) {
                String header = new String(image.toByteArray(), StandardCharsets.US_ASCII).split("\n")[0];
                String[] version = header.substring("VERSION ".length()).trim().split("\\.");
                firmwareMajor = Integer.parseInt(version[0]);
                firmwareMinor = Integer.parseInt(version[1]);
                bootLoader = false;
                powerOff();
            }
        } else if (BtSmartUuid.OTAU_DATA_TRANSFER.getUuid().equals(uuid)) {
            image.write(value, 0, value.length);
            if (++blocksReceived == dropAfterBlocks) powerOff();
        }
        return null;
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    private static byte[] frame(int op, int... payload) {
        byte[] out = new byte[payload.length + 4];
        out[0] = (byte) 0xFF;
        out[1] = (byte) op;
        out[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) out[3 + i] = (byte) payload[i];
        out[out.length - 1] = (byte) 0xFF;
        return out;
    }

    private int[] fields(int from, int to, int... tail) {
        int[] out = new int[1 + to - from + tail.length];
        out[0] = controlStored ? 1 : 0;
        for (int i = from; i < to; i++) out[1 + i - from] = control[i];
        System.arraycopy(tail, 0, out, 1 + to - from, tail.length);
        return out;
    }

    /** Applies one frame "FF op len payload FF" to the state; returns the reply, or null for none. */
    byte[] answer(byte[] f) {
        received.add(f);
        if (f.length < 3 || u(f[0]) != 0xFF) return null;
        int op = u(f[1]);
        switch (op) {
            case 0xA2: ledOn = false; return null;
            case 0xA3: brightness = u(f[3]); return null;
            case 0xA4: mode = u(f[3]); ledOn = true; return null;
            case 0xA5: colour = u(f[3]); colourKind = u(f[4]); ledOn = true; return null;
            case 0xA6: callAlert = u(f[3]) == 1; return null;
            case 0xA7: smsCount++; return null;
            case 0xA9: red = u(f[3]); green = u(f[4]); blue = u(f[5]); ledOn = true; return null;
            case 0xB2: return frame(0xB2, battery);
            case 0xB3: ledOn = false; mode = 0; colour = 0; brightness = 0; return null;
            case 0xB4: return frame(0xB4, firmwareMajor, firmwareMinor);
            case 0xB7: return frame(0xB7, 1, 1, 1, 0, firmwareMajor, firmwareMinor, 0, pin1, pin2);
            case 0xAD:
                if (u(f[3]) == 1) {
                    if (pin1 != 0 || pin2 != 0) return frame(0xAD, 0, 1, pin1, pin2);
                    pin1 = 1 + random.nextInt(255);
                    pin2 = 1 + random.nextInt(255);
                    return frame(0xAD, 1, 1, pin1, pin2);
                }
                if (pin1 == 0 && pin2 == 0) return frame(0xAD, 3, 2, 0, 0);
                return frame(0xAD, u(f[4]) == pin1 && u(f[5]) == pin2 ? 1 : 2, 2, pin1, pin2);
            case 0xC1: sector = u(f[3]); row = u(f[4]); seatHigh = u(f[5]); seatLow = u(f[6]); return null;
            case 0xC3: return frame(0xC3, sector, row, seatHigh, seatLow);
            case 0xC5:
                for (int i = 0; i < 11; i++) control[i] = u(f[3 + i]);
                dateIndex = u(f[14]);
                controlStored = true;
                return frame(0xC5, fields(0, 11, dateIndex));
            case 0xC6: return frame(0xC6, fields(0, 11, dateIndex));
            case 0xC7:
                for (int i = 0; i < 8; i++) control[11 + i] = u(f[3 + i]);
                return frame(0xC7, fields(11, 19, 0));
            case 0xC8: return frame(0xC8, fields(11, 19, 0));
            case 0xC9:
                for (int i = 0; i < 12; i++) control[19 + i] = u(f[3 + i]);
                return frame(0xC9, fields(19, 31));
            case 0xCA: return frame(0xCA, fields(19, 31));
            default: return null;
        }
    }
}
