/*
 * Runs a bound Android service that keeps one GATT link to a single BLE peripheral and turns what
 * the link reports into broadcast intents. A client binds through LocalBinder, calls initialize()
 * to obtain the adapter, then connect(address), which opens btGatt with mGattCallback. The
 * callback reports connection, service discovery, reads and notifications; broadcastUpdate sends
 * each as an intent, and connection changes also go to the registered ICallback as text. After
 * ACTION_GATT_SERVICES_DISCOVERED, the UART helpers look up the RX service on btGatt to subscribe,
 * write and read. btGatt, deviceAddress and btDeviceConnectionState are shared between callers and
 * the callback, and close() on unbind releases the link.
 */
package com.brirafen.monstax.Common.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brirafen.monstax.Connect.GattAttributes;

import java.util.List;
import java.util.UUID;

/**
 * One instance serves every bound client and owns at most one BluetoothGatt at a time. The public
 * calls that check btAdapter do nothing until initialize() has succeeded.
 */
public class BLEService extends Service {

    // 상수
    public static final String ACTION_GATT_CONNECTED = "com.brirafen.monstax.ble.scan0000.ACTION_GATT_CONNECTED"; // 연결됨
    /**
     * These action strings are matched literally by receivers' intent filters, so renaming a value
     * stops delivery to any receiver still filtering on the old text.
     */
    public static final String ACTION_GATT_DISCONNECTED = "com.brirafen.monstax.ble.scan0000.ACTION_GATT_DISCONNECTED"; // 끊김
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.brirafen.monstax.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED"; // 서비스 발견
    public static final String ACTION_DATA_AVAILABLE = "com.brirafen.monstax.ble.scan0000.ACTION_DATA_AVAILABLE"; // 데이터 수신
    public static final String EXTRA_DATA = "com.brirafen.monstax.ble.scan0000.EXTRA_DATA"; // extra
    /**
     * Set by broadcastUpdate for frames whose second byte is B2. The extra BLE_BATTERY_RESIDUAL
     * holds the fourth byte as raw hex text, not as a decimal number.
     */
    public static final String ACTION_BATTERY_RESIDUAL = "com.brirafen.monstax.ble.scan0000.ACTION_BATTERY_RESIDUAL"; // BLE Battery residual
    /**
     * Set for opcode B4. The extra BLE_FIRMWARE_VERSION is built as "major.minor" from the low hex
     * digit of the fourth and fifth bytes.
     */
    public static final String ACTION_FIRMWARE_VERSION = "com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION"; // Firmware version
    /**
     * Set for opcode C3. The extra BLE_REQUEST_SEAT holds four space-separated decimal values
     * taken from bytes 3 to 6 of the frame.
     */
    public static final String ACTION_REQUEST_SEAT = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT"; // BLE Request Seat
    /**
     * C5, C7 and C9 all put their values under the same extra key, BLE_ADD_INTERACTIVE_DATA. C5
     * and C9 carry 13 values and C7 carries 10, so a receiver must check the action before it
     * reads the extra.
     */
    public static final String ACTION_ADD_INTERACTIVE_DATA_C5 = "com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C5";
    public static final String ACTION_ADD_INTERACTIVE_DATA_C7 = "com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C7";
    public static final String ACTION_ADD_INTERACTIVE_DATA_C9 = "com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C9";
    /**
     * C6, C8 and CA share the extra key BLE_REQUEST_INTERACTIVE_DATA. C6 and CA carry 13 decimal
     * values and C8 carries 10.
     */
    public static final String ACTION_REQUEST_INTERACTIVE_DATA_C6 = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C6";
    public static final String ACTION_REQUEST_INTERACTIVE_DATA_C8 = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C8";
    public static final String ACTION_REQUEST_INTERACTIVE_DATA_CA = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_CA";
    public static final String ACTION_ADD_INTERACTIVE_DATA = "com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA";
    public static final String ACTION_REQUEST_INTERACTIVE_DATA = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA";
    /**
     * Set for opcode B7, with nine decimal values taken from bytes 3 to 11 under
     * BLE_REQUEST_B7_FIRMWARE_VERSION.
     */
    public static final String ACTION_REQUEST_B7_FIRMWARE_VERSION = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_B7_FIRMWARE_VERSION";
    /**
     * Set for opcode AD, with four decimal values from bytes 3 to 6 under BLE_REQUEST_AD_PIN_REG,
     * laid out like the C3 seat frame.
     */
    public static final String ACTION_REQUEST_AD_PIN_REG = "com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_AD_PIN_REG";
    public static final String ACTION_CALL_STATE_IDLE = "com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_IDLE"; // 전화수신-ringing  전화종료-idle  전화수신-offhook
    public static final String ACTION_CALL_STATE_RINGING = "com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_RINGING"; // 전화수신-ringing  전화종료-idle  전화수신-offhook
    public static final String ACTION_CALL_STATE_OFFHOOK = "com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_OFFHOOK"; // 전화수신-ringing  전화종료-idle  전화수신-offhook
    public static final String ACTION_SMS_RECEIVED = "com.brirafen.monstax.ble.scan0000.ACTION_SMS_RECEIVED";
    public static final String ACTION_ADD_SEAT = "com.brirafen.monstax.ble.scan0000.ACTION_ADD_SEAT"; // 좌석등록

    // RX/TX 서비스를 지원하지 않는 기기일 때 보내는 broadcast
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "not support rxtx";

    /**
     * These are public and not final, so any code can reassign them, unlike the final UUID fields
     * below.
     */
    public static UUID TEST_UUID_S = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static UUID TEST_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * This is the same UUID value as CCCD. setCharacteristicNotification looks descriptors up with
     * this field, while enableTXNotification uses CCCD, so the two must stay equal.
     */
    protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * broadcastUpdate compares every incoming characteristic with this UUID to decide between
     * heart-rate parsing and the hex and opcode parsing.
     */
    public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT);

    /**
     * Both the RX and the TX characteristic are found under this one service. When discovery has
     * not listed it, every UART helper ends in DEVICE_DOES_NOT_SUPPORT_UART.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("87011111-ffcc-2222-0000-000000008888"); // UART RX service
    public final static UUID RX_CHAR_UUID = UUID.fromString("000092a4-0000-1000-8000-00805f9b34fb"); // RX : Central(Mobile) -> Peripheral(Bleachmon) 입력
    /**
     * enableTXNotification subscribes to this characteristic and readCharacteristic() reads it.
     * Its values arrive through onCharacteristicChanged or onCharacteristicRead and then go
     * through broadcastUpdate.
     */
    public final static UUID TX_CHAR_UUID = UUID.fromString("000092a5-0000-1000-8000-00805f9b34fb"); // TX : Peripheral(Bleachmon) -> Central(Mobile) 출력
    public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // Client Characteristic Configuration Descriptor

    // BLE device가 사용하는 BLE adapter와 GATT profile
    public BluetoothAdapter btAdapter;
    /**
     * Stays null until connect() creates it, and close() sets it back to null. Most operations
     * return early while it is null, and connect() closes it before replacing it for a new
     * address.
     */
    private BluetoothGatt btGatt;
    /**
     * Holds a single listener; registerCallback overwrites it. It receives fixed status strings on
     * connect, on disconnect and on close().
     */
    private ICallback iCallBack;
    /**
     * Holds one of the STATE_* values. connect() sets it to connecting, the callback sets it to
     * connected or disconnected, and close() forces disconnected.
     */
    private int btDeviceConnectionState = STATE_DISCONNECTED;

    // BLE
    private BluetoothManager btManager;
    /**
     * Holds the address from the last successful connect() call. A repeated connect() with the
     * same address reuses btGatt instead of opening a new gatt. close() does not clear it, so
     * after close the reuse branch is skipped only because btGatt is null.
     */
    private String deviceAddress;

    private Intent intent;

    // BLE 연결 관련 콜백
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // On connect, the state is set and ACTION_GATT_CONNECTED is broadcast before discovery is
        // started, so receivers always see it before ACTION_GATT_SERVICES_DISCOVERED for that
        // link.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                btDeviceConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.d("mymy", "Connected to GATT Server.");
                // Service discovery starts on the gatt that connected, which close() or a newer
                // connection may no longer hold in btGatt.
                Log.d("mymy", "Attempting to start service discovery:" + gatt.discoverServices());
                if (iCallBack != null) {
                    iCallBack.sendData("연결되었습니다.");
                }
            } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("mymy", "Disconnected from GATT Server.");

                // A disconnect with this status is not reported at all. The same gatt is asked to
                // connect again, the state field keeps its old value, and no
                // ACTION_GATT_DISCONNECTED or callback message goes out.
                if (status == 133) {
                    // 에러의 경우 재연결 요청
                    Log.d("mymy", "onConnectionStateChange 133 error reconnect");
                    gatt.connect();

                } else {
                    // Any other disconnect status resets the state and notifies both the broadcast
                    // receivers and the ICallback listener.
                    btDeviceConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);

                    if (iCallBack != null) {
                        iCallBack.sendData("연결이 끊겼습니다.");
                    }
                }
            }
        }

        // Only a successful discovery is broadcast. A failure is only logged, so a receiver
        // waiting for ACTION_GATT_SERVICES_DISCOVERED before it enables notifications gets no
        // signal.
        @Override
        //  gatt 서비스가 사용 가능해졌을 때 실행
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            if(status == BluetoothGatt.GATT_SUCCESS ) {
                Log.d("mymy", "gatt service discovered");
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.d("mymy", "gatt service discovered fail : " + status);
            }
        }

        @Override
        // TX(블리치몬 -> 폰) 관련해서 BLE device로 부터 callback을 받음.
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // The value is logged whatever the status, but it is handed to broadcastUpdate only
            // when the read succeeded.
            Log.d("mymy", "onCharacteristicRead");
            Log.d("mymy", "onCharacteristicRead, uuid : " + characteristic.getUuid().toString());

            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                Log.d("youyou", "Read string data : " + data.toString());
            } else {
                Log.d("youyou", "수신 데이터 없음");
            }

            // Masking with 0xFF keeps negative bytes as two hex digits. For example, (byte)0xB2
            // prints as "b2", not as a sign-extended value. A read with no value logs an empty string.
            final StringBuilder stringBuilder = new StringBuilder();
            if (data != null)
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02x", byteChar & 0xFF));

            // 문자열
            Log.d("youyou", "Read data : " + stringBuilder);

            // A failed read produces no ACTION_DATA_AVAILABLE, so a caller of readCharacteristic
            // sees nothing for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);   // to Activity...
            }
        }

        @Override
        // Tx
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status and are always broadcast. Because they pass through
            // the same broadcastUpdate, opcode frames sent by the peripheral as notifications
            // become their specific actions.
            Log.d("mymy", "onCharacteristicChanged");
            Log.d("mymy", "onCharacteristicChanged, uuid : " + characteristic.getUuid().toString());
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                Log.d("youyou", "string data : " + stringBuilder.append(data));
            } else {
                Log.d("youyou", "수신 데이터 없음");
            }

            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        // RX
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Neither outcome of a write is broadcast. A non-success status is thrown as an
            // AssertionError and caught at once, so it ends as a log line and a stack trace only.
            Log.d("youyou", "onCharacteristicWrite()");
            try {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    throw new AssertionError("Error on char write");
                } else {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }
            } catch (AssertionError e) {
                Log.d("youyou", "onCharacteristicWrite() error");
                e.printStackTrace();
            }
        }
    };

    // action을 broadcast로 보내기
    private void broadcastUpdate(final String action) {
        // Sends an intent with an action and no extras. It is used for connection changes,
        // discovery and the missing-UART signal.
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Builds one intent per characteristic value. When the value is empty, or no opcode matches,
     * the intent keeps the given action and carries no extras; the hex text is only logged and
     * never attached. EXTRA_DATA is set only on the heart-rate path.
     */
    @SuppressLint("NewApi")
    // characteristic 값을 context로 브로드 캐스팅함.
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // This is special handling for the Heart Rate Measurement profile. Data parsing is
        // carried out as per profile specifications.
        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            // Bit 0 of the value's flags byte chooses the width, and the value is read at offset 1
            // after the flags byte. With the bit set, two bytes are read as UINT16; otherwise one
            // byte is read as UINT8.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // The -1 is always replaced by one of the two branches before getIntValue reads with
            // it.
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d("mymy", "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d("mymy", "Heart rate format UINT8.");
            }
            // For example, the bytes 00 48 have flag bit 0 clear, so one UINT8 is read at offset
            // 1, which gives 72, and the extra is the string "72".
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d("mymy", String.format("Received heart rate: %d", heartRate));
            intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
        } else {
            // For all other profiles, writes the data formatted in HEX.
            Log.d("여긴 : ", "ㄴㄴㄴ");
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // No 0xFF mask is needed here, because Formatter prints a negative Byte as
                // unsigned, so (byte)0xB2 becomes "B2 ". Each byte takes three characters, and
                // split drops the trailing space.
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                // 공백으로 구분된 16진수 문자열로 변환
                for(byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                Log.d("문자열 : ", String.valueOf(stringBuilder));

                String stringArray[] = stringBuilder.toString().split(" ");
                // Each byte becomes two uppercase hex digits plus a space, so index 1 of the split
                // array is the second byte, used as the opcode, and payload fields start at index
                // 3. For example, bytes 01 B2 02 5A give ["01","B2","02","5A"], and the battery
                // extra is "5A". Index 2 is never read. A frame shorter than the indices a branch
                // reads is caught below and sent on with the plain action.
                try {
                    // equalsIgnoreCase is needed because the tokens are uppercase while these
                    // literals are lowercase. A one-byte frame throws on index 1 and is caught,
                    // and an opcode that matches no branch leaves the action and extras unchanged.
                    if (stringArray[1].equalsIgnoreCase("b4")) {
                        Log.d("test", "get a firmware version: " + stringArray);
                        intent.setAction(ACTION_FIRMWARE_VERSION);
                        // charAt(1) keeps only the low hex digit of each byte. For example, tokens
                        // "01" and "02" at indices 3 and 4 give "1.2". A byte 12 yields 2 with its
                        // high digit dropped, and 1A yields 10.
                        intent.putExtra("BLE_FIRMWARE_VERSION", Integer.parseInt(String.valueOf(stringArray[3].charAt(1)).trim(), 16) + "." + Integer.parseInt(String.valueOf(stringArray[4].charAt(1)), 16));
                    } else if (stringArray[1].equalsIgnoreCase("b2")) {
                        intent.setAction(ACTION_BATTERY_RESIDUAL);
                        // Unlike the other branches, this extra stays hex text, so a receiver must
                        // parse "5A" itself to get 90.
                        intent.putExtra("BLE_BATTERY_RESIDUAL", stringArray[3]);
                    } else if (stringArray[1].equalsIgnoreCase("c3")) {
                        Log.d("test", "get a seat: " + stringArray);
                        StringBuffer sb = new StringBuffer();
                        sb.append("get a seat: ");
                        for(String s:stringArray){
                            sb.append(" " + s);
                        }
                        Log.d("test", sb.toString());
                        intent.setAction(ACTION_REQUEST_SEAT);
                        // The tokens at indices 3 to 6 are parsed from hex and joined with spaces.
                        // For example, 0A 0B 01 FF become "10 11 1 255". The frame must be at
                        // least 7 bytes long.
                        intent.putExtra("BLE_REQUEST_SEAT", Integer.parseInt(stringArray[3], 16) + " " +
                                Integer.parseInt(stringArray[4], 16) + " " + Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16));

                    } else if (stringArray[1].equalsIgnoreCase("c5")) {
                        Log.d("test", "interactive data add result: " + stringArray);
                        intent.setAction(ACTION_ADD_INTERACTIVE_DATA_C5);
                        // This branch reads tokens 3 to 15, so it needs at least 16 bytes. A
                        // 12-byte frame throws on index 12 while the argument is still being
                        // built, so putExtra never runs and the catch sends the plain action
                        // without extras.
                        intent.putExtra("BLE_ADD_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16) + " " +
                                Integer.parseInt(stringArray[13], 16) + " " + Integer.parseInt(stringArray[14], 16) + " " +
                                Integer.parseInt(stringArray[15], 16));
                    } else if (stringArray[1].equalsIgnoreCase("c6")) {
                        Log.d("test", "interactive data request result : " + stringArray);
                        intent.setAction(ACTION_REQUEST_INTERACTIVE_DATA_C6);
                        intent.putExtra("BLE_REQUEST_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16) + " " +
                                Integer.parseInt(stringArray[13], 16) + " " + Integer.parseInt(stringArray[14], 16) + " " +
                                Integer.parseInt(stringArray[15], 16));
                    } else if (stringArray[1].equalsIgnoreCase("c7")) {
                        Log.d("test", "interactive data add result: " + stringArray);
                        intent.setAction(ACTION_ADD_INTERACTIVE_DATA_C7);
                        // This branch reads tokens 3 to 12, so the frame needs at least 13 bytes,
                        // and the 10 values go under the add key.
                        intent.putExtra("BLE_ADD_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16));
                    } else if (stringArray[1].equalsIgnoreCase("c8")) {
                        Log.d("test", "interactive data add result: " + stringArray);
                        intent.setAction(ACTION_REQUEST_INTERACTIVE_DATA_C8);
                        // This branch has the same 10-value layout as C7, but the values go under
                        // BLE_REQUEST_INTERACTIVE_DATA.
                        intent.putExtra("BLE_REQUEST_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16));
                    } else if (stringArray[1].equalsIgnoreCase("c9")) {
                        Log.d("test", "interactive data add result: " + stringArray);
                        intent.setAction(ACTION_ADD_INTERACTIVE_DATA_C9);
                        // This branch has the same 13-value layout and minimum length of 16 bytes
                        // as C5, under the add key.
                        intent.putExtra("BLE_ADD_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16) + " " +
                                Integer.parseInt(stringArray[13], 16) + " " + Integer.parseInt(stringArray[14], 16) + " " +
                                Integer.parseInt(stringArray[15], 16));
                    } else if (stringArray[1].equalsIgnoreCase("ca")) {
                        Log.d("test", "interactive data add result: " + stringArray);
                        intent.setAction(ACTION_REQUEST_INTERACTIVE_DATA_CA);
                        // This branch has the same 13-value layout as C6, under the request key,
                        // and needs at least 16 bytes.
                        intent.putExtra("BLE_REQUEST_INTERACTIVE_DATA", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16) + " " + Integer.parseInt(stringArray[12], 16) + " " +
                                Integer.parseInt(stringArray[13], 16) + " " + Integer.parseInt(stringArray[14], 16) + " " +
                                Integer.parseInt(stringArray[15], 16));
                    } else if (stringArray[1].equalsIgnoreCase("b7")) {
                        intent.setAction(ACTION_REQUEST_B7_FIRMWARE_VERSION);
                        // This branch reads tokens 3 to 11, so it needs at least 12 bytes for the
                        // nine values.
                        intent.putExtra("BLE_REQUEST_B7_FIRMWARE_VERSION", Integer.parseInt(stringArray[3], 16) + " " + Integer.parseInt(stringArray[4], 16) + " " +
                                Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16) + " " +
                                Integer.parseInt(stringArray[7], 16) + " " + Integer.parseInt(stringArray[8], 16) + " " +
                                Integer.parseInt(stringArray[9], 16) + " " + Integer.parseInt(stringArray[10], 16) + " " +
                                Integer.parseInt(stringArray[11], 16));
                    } else if (stringArray[1].equalsIgnoreCase("ad")) {
                        intent.setAction(ACTION_REQUEST_AD_PIN_REG);
                        // Like C3, this branch needs at least 7 bytes and yields four decimal
                        // values.
                        intent.putExtra("BLE_REQUEST_AD_PIN_REG", Integer.parseInt(stringArray[3], 16) + " " +
                                Integer.parseInt(stringArray[4], 16) + " " + Integer.parseInt(stringArray[5], 16) + " " + Integer.parseInt(stringArray[6], 16));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A frame shorter than its opcode's fields goes out as plain data, not half parsed.
                    intent.setAction(action);
                }

            }

        }
        // Every path reaches this line, so each call sends exactly one broadcast, whether the
        // parsing matched, failed or was skipped.
        sendBroadcast(intent);
    }

    // activitiy와 service의 상호 작용을 위한 코드
    public class LocalBinder extends Binder {
        /**
         * Returns the running service itself, so a client bound in the same process calls its
         * methods directly.
         */
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Every client receives the same binder instance, and with it the same service and gatt.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // unbindService()를 호출했을 때
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the gatt, which broadcasts a disconnect and messages the listener, but
        // only when a gatt is open.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Created once per service instance and shared by every onBind call.
     */
    private final IBinder mBinder = new LocalBinder();

    // 서비스 초기화
    public boolean initialize() {
        // Must run after binding and before connect(). The manager is cached after the first call,
        // but the adapter is fetched again on each call.
        if(btManager == null) {
            btManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);

            // BT manager를 초기화하지 못했다면 init 실패 반환
            if(btManager == null) {
                Log.d("mymy", "Unable to initialize BTManager");
                return false;
            }
        }

        btAdapter = btManager.getAdapter();

        // BT adapter를 얻지 못했다면 init 실패 반환
        if(btAdapter == null) {
            Log.d("mymy", "Unable to obtain a BTAdapter");
            return false;
        }

        return true;
    }

    /**
     * Lets a bound client receive the connection status text directly, besides the broadcasts.
     */
    public interface ICallback {
        public void sendData(String data);
    }

    /**
     * Passing null stops the messages, because every use checks iCallBack for null first.
     */
    public void registerCallback(ICallback icallback) {
        iCallBack = icallback;
        Log.d("mymy", "BLEService, registerCallback ~~");
    }

    // BT Address로부터 connection 함수.
    public boolean connect(final String btAddress) {

        // connect를 위해 connect 주소가 값이 있는지와 예전 주소가 있는지 확인해야 한다.
        if(btAdapter == null || btAddress == null)
        {
            // Also fails while initialize() has not yet set btAdapter.
            Log.d("mymy", "BLEService, connect, BTAdapter or BTAddress has a problem.");
            return false;
        }

        // 예전과 같은 주소로 연결하는 요청이 오면 기존 Gatt로 재연결.
        if(deviceAddress != null && btAddress.equals(deviceAddress) && btGatt != null)
        {
            // A true result only means the request started. The real outcome arrives later through
            // onConnectionStateChange.
            if(btGatt.connect()) {
                // connection 됐다면, state를 connecting으로 설정.
                btDeviceConnectionState = STATE_CONNECTING;

                Log.d("mymy", "BLEService, Gatt connection success");
                return true;
            } else {
                Log.d("mymy", "BLEService, Gatt connection fail");
                return false;
            }
        }

        // 새 Gatt 연결
        Log.d("mymy", "BLEService, connect, Other problem.");
        // getRemoteDevice throws IllegalArgumentException for a malformed address string, and that
        // exception is not caught here.
        final BluetoothDevice device = btAdapter.getRemoteDevice(btAddress);

        if(device == null) {
            Log.d("mymy", "Device not found. device == null");
            // device 객체가 없으면 연결 실패.
            return false;
        }

        // autoConnect is false, so this makes a single direct attempt. TRANSPORT_LE forces a
        // low-energy link, which matters for devices that are also dual-mode. A gatt still open
        // for another address is closed first, not left behind.
        if (btGatt != null) btGatt.close();
        // connectGatt returns at once, and the link stays in the connecting state until
        // mGattCallback reports the change.
        btGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        Log.d("mymy", "btGatt22 = " + btGatt);
        // Storing the address means the next connect() with the same address takes the reuse
        // branch above.
        deviceAddress = btAddress;
        btDeviceConnectionState = STATE_CONNECTING;

        return true;
    }

    // STATE
    private static final int STATE_DISCONNECTED = 0;
    /**
     * The values go from 0 for disconnected, through 1 for connecting, to 2 for connected.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    // 연결 끊기
    public void disconnect() {
        // Only requests the disconnect and keeps the gatt open, so a later connect() to the same
        // address can reuse it. The callback's disconnect branch then resets the state, and
        // close() is still needed to release the gatt.
        if(btAdapter == null || btGatt == null)
        {
            Log.d("mymy", "BLEService, disconnect, BTAdapter or Gatt has a problem.");

            return;
        } else {
            Log.d("mymy", "btGatt disconnect");
            btGatt.disconnect();
        }
    }

    // gatt 리소스 해제하기
    public void close() {
        // Returning early keeps a repeated close from sending a second disconnect broadcast.
        if(btGatt == null) {
            return;
        }

        Log.d("mymy", "btGatt close");
        btGatt.close();
        btGatt = null;
        // The state and broadcast are set here directly, without waiting for
        // onConnectionStateChange.
        btDeviceConnectionState = STATE_DISCONNECTED;
        broadcastUpdate(ACTION_GATT_DISCONNECTED);

        // 연결 끊김을 위해 Activity에 알림
        if (iCallBack != null) {
            iCallBack.sendData("연결이 끊겼습니다.");
        }
    }

    // read request / response
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // The result arrives in onCharacteristicRead. The boolean returned by the stack is not
        // passed on to the caller.
        if(btAdapter == null || btGatt == null)
        {
            Log.d("mymy", "BLEService, readCharacteristic, BTAdapter or Gatt has a problem.");
            return;
        }

        btGatt.readCharacteristic(characteristic);
    }

    //write request / response
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        Log.d("mymy", "LEService, writeCharacteristic");
        // The caller must set the characteristic's value beforehand. The outcome only reaches
        // onCharacteristicWrite, which logs it.
        if(btAdapter == null || btGatt == null)
        {
            Log.d("mymy", "BLEService, writeCharacteristic, BTAdapter or Gatt has a problem.");
            return;
        }

        btGatt.writeCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if(btAdapter == null || btGatt == null)
        {
            Log.d("mymy", "BLEService, setCharacteristicNotification, BTAdapter or Gatt has a problem.");
            return;
        }
        // The local call only routes notifications to the callback; the peripheral starts or stops
        // sending only once the CCCD descriptor is written below.
        btGatt.setCharacteristicNotification(characteristic, enabled);

        // 모든 characteristic에 descriptor가 존재하는 것은 아닐 수 있으므로 확인 후 값을 써줌.
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

        if(descriptor != null) {
            // This callback does not override onDescriptorWrite, so nothing reports when this
            // write completes.
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            btGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no gatt. Callers should wait for
        // ACTION_GATT_SERVICES_DISCOVERED, since the service list comes from discovery.
        if(btGatt == null) return null;
        return btGatt.getServices();
    }

    public void enableTXNotification() {
        // Runs the same two steps as setCharacteristicNotification, for the fixed TX
        // characteristic. It requires an open gatt with services already discovered.
        BluetoothGattService RxService = btGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            Log.d("mymy", "Rx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
        if (TxChar == null) {
            Log.d("mymy", "Tx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        btGatt.setCharacteristicNotification(TxChar,true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        btGatt.writeDescriptor(descriptor);
    }

    public void writeRXCharacteristic(byte[] value){
        // Does nothing when no gatt is open. The service and characteristic are looked up again on
        // each call.
        if (btGatt != null) {
            BluetoothGattService RxService = btGatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
                return;
            }
            BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
            if (RxChar == null) {
                broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
                return;
            }
            // This only routes any RX notifications to the callback locally, and no descriptor is
            // written for RX.
            btGatt.setCharacteristicNotification(RxChar, true);
            RxChar.setValue(value);
            boolean status = btGatt.writeCharacteristic(RxChar);
            // The status only says whether the stack accepted the request; completion comes later
            // in onCharacteristicWrite.
            Log.d("mymy", "write TXchar - status=" + status);
        }
    }


    public void readCharacteristic() {
        Log.d("mymy", "readCharacteristic()");
        // Reads the TX characteristic, and the value comes back through onCharacteristicRead and
        // broadcastUpdate.
        BluetoothGattService RxService = btGatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);

        if(TxChar != null) {
            btGatt.readCharacteristic(TxChar);
            Log.d("mymy", "readCharacteristic() = " + btGatt.readCharacteristic(TxChar));
        } else {
            Log.d("mymy", "readCharacteristic() null");
        }

        try {
            // Blocks the calling thread for 1.5 seconds after the read is issued, so the caller
            // returns only after that delay.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void reconnect() {
    }
}
