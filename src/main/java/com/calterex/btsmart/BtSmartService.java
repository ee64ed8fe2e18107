/*
 * Wraps one BluetoothGatt link in a FIFO of Request objects, with at most one request in flight.
 * enqueue adds to mQueue, and next() starts the head and holds it in mCurrent. The matching GATT
 * callback ends it through complete(), which messages the request's Handler and schedules the next
 * start. Each callback reposts its work onto mMainHandler, so mQueue, mCurrent and mGatt change on
 * the main looper, not on the thread the callback arrives on. Requests belong after
 * MESSAGE_CONNECTED: before discovery getService finds nothing, so they fail.
 */
package com.calterex.btsmart;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * The GATT link an update runs on: connects to a device, discovers its services, runs reads, writes
 * and notification requests one at a time, and hands each result, and each notification, to the
 * Handler registered for its service and characteristic.
 */
public class BtSmartService {
    /**
     * Values of Message.what. For request results arg1 is the caller's id, and for notifications
     * it is 0.
     */
    public static final int MESSAGE_CONNECTED = 1;
    public static final int MESSAGE_DISCONNECTED = 2;
    public static final int MESSAGE_CHARACTERISTIC_VALUE = 3;
    public static final int MESSAGE_WRITE_COMPLETE = 4;
    public static final int MESSAGE_REQUEST_FAILED = 5;

    /**
     * Keys that send() fills. The value is null except for read results, including failed reads.
     */
    public static final String EXTRA_VALUE = "VALUE";
    public static final String EXTRA_SERVICE_UUID = "SERVICE_UUID";
    public static final String EXTRA_CHARACTERISTIC_UUID = "CHARACTERISTIC_UUID";

    /**
     * Each string is parsed once, when the enum is initialised. CCC is the descriptor next()
     * writes to turn on notifications or indications.
     */
    public enum BtSmartUuid {
        CCC("00002902-0000-1000-8000-00805f9b34fb"),
        GATT_SERVICE("00001801-0000-1000-8000-00805f9b34fb"),
        SERVICE_CHANGED("00002a05-0000-1000-8000-00805f9b34fb"),
        DEVICE_INFORMATION_SERVICE("0000180a-0000-1000-8000-00805f9b34fb"),
        SOFTWARE_REVISION("00002a28-0000-1000-8000-00805f9b34fb"),
        OTAU_APPLICATION_SERVICE("5a1e0100-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_CSR_OTA_VERSION("5a1e0101-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_CURRENT_APPLICATION("5a1e0102-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_APPLICATION_READCSKEY("5a1e0103-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_APPLICATION_READCSBLOCK("5a1e0104-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_DATA_TRANSFER("5a1e0105-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_BOOTLOADER_SERVICE("5a1e0200-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_BOOTLOADER_SOFTWARE_VERSION("5a1e0201-7c3b-4d2e-9f10-6b8a4c2d1e00"),
        OTAU_TRANSFER_CONTROL("5a1e0202-7c3b-4d2e-9f10-6b8a4c2d1e00");

        private final UUID uuid;

        BtSmartUuid(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    private enum Kind { READ, WRITE, NOTIFY }

    /**
     * value is used only by WRITE. A null handler drops the result, but the queue still moves on.
     */
    private static class Request {
        Kind kind;
        int id;
        UUID service;
        UUID characteristic;
        byte[] value;
        Handler handler;
    }

    private final Context mContext;
    private final Handler mStateHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CharacteristicHandlersContainer mNotificationHandlers = new CharacteristicHandlersContainer();
    private final ArrayDeque<Request> mQueue = new ArrayDeque<>();
    /**
     * Non-null while a request awaits its callback. This blocks next() and keeps operations one at
     * a time.
     */
    private Request mCurrent;
    private BluetoothGatt mGatt;

    /** Link events go to stateHandler: MESSAGE_CONNECTED once services are discovered, MESSAGE_DISCONNECTED. */
    public BtSmartService(Context context, Handler stateHandler) {
        mContext = context;
        mStateHandler = stateHandler;
    }

    public void connect(BluetoothDevice device) {
        // mGatt is set at once, so callbacks can compare their gatt with it and ignore links this
        // object no longer holds.
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        // Queued and in-flight requests are dropped without any message to their handlers.
        mQueue.clear();
        mCurrent = null;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            // With mGatt null, connection callbacks from the closed gatt fail the gatt != mGatt
            // check, so a local disconnect sends no MESSAGE_DISCONNECTED.
            mGatt = null;
        }
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public void requestCharacteristicValue(int id, UUID service, UUID characteristic, Handler handler) {
        enqueue(Kind.READ, id, service, characteristic, null, handler);
    }

    public void writeCharacteristicValue(int id, UUID service, UUID characteristic, byte[] value, Handler handler) {
        enqueue(Kind.WRITE, id, service, characteristic, value, handler);
    }

    /** Later notifications of the characteristic go to handler too. */
    public void requestCharacteristicNotification(int id, UUID service, UUID characteristic, Handler handler) {
        // The handler is registered before the request runs, so notifications that follow the
        // descriptor write are routed. It stays registered even if the request fails.
        mNotificationHandlers.addHandler(service, characteristic, handler);
        enqueue(Kind.NOTIFY, id, service, characteristic, null, handler);
    }

    private void enqueue(Kind kind, int id, UUID service, UUID characteristic, byte[] value, Handler handler) {
        Request request = new Request();
        request.kind = kind;
        request.id = id;
        request.service = service;
        request.characteristic = characteristic;
        request.value = value;
        request.handler = handler;
        mQueue.add(request);
        next();
    }

    private void next() {
        // Requests enqueued while mGatt is null wait in the queue. next() is tried again only on
        // the next enqueue or completion.
        if (mCurrent != null || mQueue.isEmpty() || mGatt == null) return;
        mCurrent = mQueue.poll();
        BluetoothGattService service = mGatt.getService(mCurrent.service);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(mCurrent.characteristic);
        boolean started = false;
        if (characteristic != null) {
            if (mCurrent.kind == Kind.READ) {
                started = mGatt.readCharacteristic(characteristic);
            } else if (mCurrent.kind == Kind.WRITE) {
                characteristic.setValue(mCurrent.value);
                started = mGatt.writeCharacteristic(characteristic);
            } else {
                // Enabling takes two steps: setCharacteristicNotification turns on local delivery
                // to onCharacteristicChanged, and the CCC write asks the device to send. Its
                // result returns through onDescriptorWrite.
                BluetoothGattDescriptor ccc = characteristic.getDescriptor(BtSmartUuid.CCC.getUuid());
                if (mGatt.setCharacteristicNotification(characteristic, true) && ccc != null) {
                    // Indication wins whenever the characteristic supports it, even alongside
                    // notification. Properties with PROPERTY_NOTIFY alone get
                    // ENABLE_NOTIFICATION_VALUE.
                    boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                    ccc.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = mGatt.writeDescriptor(ccc);
                }
            }
        }
        // A step that never started, whether a lookup or a GATT call returning false, fails now,
        // since no callback would come to end it.
        if (!started) complete(MESSAGE_REQUEST_FAILED, null);
    }

    private void complete(int what, byte[] value) {
        Request request = mCurrent;
        // mCurrent is cleared before the handler is messaged. next() is posted rather than called,
        // so a run of immediate failures unwinds through the looper instead of recursing.
        mCurrent = null;
        if (request != null && request.handler != null) send(request.handler, what, request.id, request.service, request.characteristic, value);
        mMainHandler.post(this::next);
    }

    private static void send(Handler handler, int what, int id, UUID service, UUID characteristic, byte[] value) {
        Message message = handler.obtainMessage(what, id, 0);
        Bundle data = new Bundle();
        data.putByteArray(EXTRA_VALUE, value);
        data.putSerializable(EXTRA_SERVICE_UUID, service);
        data.putSerializable(EXTRA_CHARACTERISTIC_UUID, characteristic);
        message.setData(data);
        message.sendToTarget();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mMainHandler.post(() -> {
                if (gatt != mGatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // MESSAGE_CONNECTED waits for onServicesDiscovered. status is not checked
                    // here.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A remote drop clears the queue like disconnect(), but keeps mGatt open, and
                    // pending handlers get no reply.
                    mQueue.clear();
                    mCurrent = null;
                    mStateHandler.sendEmptyMessage(MESSAGE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mMainHandler.post(() -> {
                // A failed discovery is reported as MESSAGE_DISCONNECTED, though the link is not
                // closed here.
                if (gatt == mGatt) mStateHandler.sendEmptyMessage(status == BluetoothGatt.GATT_SUCCESS ? MESSAGE_CONNECTED : MESSAGE_DISCONNECTED);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            // The value is copied before posting, as the characteristic object is shared. The
            // result goes to whichever request is current, which holds only because one runs at a
            // time.
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mMainHandler.post(() -> complete(status == BluetoothGatt.GATT_SUCCESS ? MESSAGE_CHARACTERISTIC_VALUE : MESSAGE_REQUEST_FAILED, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mMainHandler.post(() -> complete(status == BluetoothGatt.GATT_SUCCESS ? MESSAGE_WRITE_COMPLETE : MESSAGE_REQUEST_FAILED, null));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            // Ends NOTIFY requests. Success reports MESSAGE_WRITE_COMPLETE, not a value.
            mMainHandler.post(() -> complete(status == BluetoothGatt.GATT_SUCCESS ? MESSAGE_WRITE_COMPLETE : MESSAGE_REQUEST_FAILED, null));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID service = characteristic.getService().getUuid();
            final UUID uuid = characteristic.getUuid();
            // Notifications bypass the queue and mCurrent. They are sent with id 0 and dropped
            // when no handler is registered for the UUID pair.
            final byte[] value = characteristic.getValue().clone();
            mMainHandler.post(() -> {
                Handler handler = mNotificationHandlers.getHandler(service, uuid);
                if (handler != null) send(handler, MESSAGE_CHARACTERISTIC_VALUE, 0, service, uuid, value);
            });
        }
    };
}
