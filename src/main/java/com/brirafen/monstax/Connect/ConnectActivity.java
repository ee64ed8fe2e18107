package com.brirafen.monstax.Connect;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Common.CustomViews.DoneButton;
import com.brirafen.monstax.Common.Service.BLEService;
import com.brirafen.monstax.Device.Device;
import com.brirafen.monstax.Device.DeviceManager;
import com.brirafen.monstax.Helper.BlueToothHelper;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.github.guilhe.views.CircularProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every screen change goes through connect_state followed by refreshView(connect_state); assigning
 * the field without that call leaves the screen showing the old state and skips the requests that
 * refreshView sends for Lv2 and Lv4.
 */
public class ConnectActivity extends BaseActivity {

    private static final String TAG = "ConnectActivity";

    /**
     * Intent extra key read in onCreate into mLastDeviceAddress; when it is present,
     * onServiceConnected connects straight to that address and no scan is run.
     */
    public static final String REQUEST_DEVICE_ADDRESS = "REQUEST_DEVICE_ADDRESS";

    // 상태 Enum
    public enum Connect_State {
        Ready,
        Connecting,
        ConnectingSyncLv1,
        ConnectingSyncLv2,
        ConnectingSyncLv3,
        ConnectingSyncLv4,

        Connected,
        Failed
    }
    /**
     * Normal path is Ready, Connecting (scan and GATT connect), ConnectingSyncLv1 (services
     * found), then either ConnectingSyncLv2 (colour pick), ConnectingSyncLv3 (pin registration)
     * and ConnectingSyncLv4 (pin confirm), or straight from Lv1 to Lv4 when the stored pins
     * already match; it ends at Connected or Failed. doBack and onKeyDown refuse to leave while
     * the value is Connecting or any ConnectingSync level.
     */
    Connect_State connect_state = Connect_State.Ready;

    /**
     * Both collections are emptied by clearScanResults at the start of each scan; getScanAddress
     * reads mScanResults.
     */
    private ArrayList<ScanInfo> mScanResults = new ArrayList<>();
    private HashSet<String> mScanAddress = new HashSet<>();

    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;
    public static final int PERMISSION_REQUEST_LOCATION_SOURCE_SETTINGS = 2;
    /**
     * Used as a Message.what on mConnectionHandler, not as a permission request code, so sharing
     * the value 10 with REQUEST_ID_MULTIPLE_PERMISSIONS causes no clash: the two values travel
     * through different callbacks.
     */
    public static final int RESULT_BLE_CONNECTION_TIMEOVER = 10;

    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private boolean mScanning;
    private BLEService leService;
    private BleConnectionHandler mConnectionHandler;
    /**
     * Callback for the BluetoothLeScanner path started in startScan. A result is kept only when
     * the device has a name, its RSSI is above -80 dBm (-75 passes, -80 and -85 do not) and the
     * name equals one of the search names ignoring case; the break stops after the first matching
     * name so one result inserts the device once.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            int rssi = result.getRssi();
            if(deviceName == null) return;
            if (rssi > -80) {
                for (String searchName : BlueToothHelper.getInstance().searchNames) {
                    if (searchName.equalsIgnoreCase(deviceName)) {
                        DeviceManager.getInstance().insertDevice(device, rssi);
                        break;
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                String deviceName = device.getName();
                int rssi = result.getRssi();
                if(deviceName == null) continue;
                if (rssi > -80) {
                    for (String searchName : BlueToothHelper.getInstance().searchNames) {
                        if (searchName.equalsIgnoreCase(deviceName)) {
                            DeviceManager.getInstance().insertDevice(device, rssi);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    };
    /**
     * Static, so it is shared across instances of the screen; initScanAnimation rebinds it to the
     * current layout in each onCreate.
     */
    private static CircularProgressView progressView;

    public static UUID UART_UUID = UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5");
    /**
     * Holds 0, 1, 2 and 3 in shuffled order, rebuilt by making_lottonumber; element i names the
     * colorArray pair drawn in colour view i.
     */
    List<Integer> mRandomList;

    private TimerTaskForBLEService ttForBleServcie; // this screen's pending connection timeout, cancelled at destroy
    /**
     * A single static Timer thread serves every instance. Tasks run on that thread rather than the
     * UI thread, which is why TimerTaskForBLEService only sends a Message to mConnectionHandler
     * instead of touching views itself.
     */
    private static Timer timer = new Timer();
    private static final int BLE_CONNECTION_TIMEOUT = 15000; // ms
    /**
     * Callback for the older BluetoothAdapter.startLeScan path used by scanLeDevice. It moves to
     * the UI thread before filtering and applies the same named-device, RSSI above -80 and
     * case-insensitive name rule as mScanCallback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("mymy", "onLeScan run, name : " + device.getName() + ", " + device.getAddress() + ", " + rssi);
                    Log.d("mymy", "bond state : " + device.getBondState());
                    Log.d("mymy", "scan uuid : " + scanRecord.toString());

                    if(device.getName() != null) {
                        if (rssi > -80) {
                            String deviceName = device.getName();
                            for (String searchName : BlueToothHelper.getInstance().searchNames) {
                                if (searchName.equalsIgnoreCase(deviceName)) {
                                    DeviceManager.getInstance().insertDevice(device, rssi);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Set by startProgress and cleared by stopProgress; the animation callback restarts the 1500
     * ms fill only while it is true.
     */
    private boolean mRepeatProgress;

    /**
     * processBLEConnection compares mConnectionRetryCount against this before each connect. With
     * 3, the first connect and two reconnects after unforced disconnects are tried (counts 0, 1,
     * 2); the next disconnect finds the count at 3 and ends in Failed.
     */
    private final int MAX_RETRY_COUNT = 3;
    private int mConnectionRetryCount = 0;
    /**
     * Non-null means the service should connect to this address directly when it binds; every
     * forced disconnect and the timeout handler set it back to null.
     */
    private String mLastDeviceAddress = null;
    /**
     * Set to true before the app disconnects on purpose, so the GATT_DISCONNECTED broadcast that
     * follows does not start a reconnect; set back to false when a scan picks a new device.
     */
    private boolean mIsForceDisconnect = false;
    /**
     * Replaced by the BLE_FIRMWARE_VERSION extra when the firmware-version broadcast arrives.
     */
    private String mFirmwareVersion = "1.0.0";
    /**
     * Raw space-separated B7 reply text; gattUpdateReceiver splits it into nine fields.
     */
    private String mB7FirmwareVersion = "";
    /**
     * Raw space-separated AD reply text; gattUpdateReceiver splits it into four fields.
     */
    private String mADPinReg = "";

    /**
     * Delay in milliseconds before the disconnect in doEnd and before the request in addRequestB7.
     */
    private static final long WAIT_PERIOD = 3000;
    /**
     * Posted on mHandler by scanLeDevice to end the older-API scan after 10 seconds and pick a
     * device.
     */
    Runnable mCheckBLEConRunnable = new Runnable() {
        @Override
        public void run() {
            checkBLEConnection();
        }
    };
    /**
     * Filled by scanLeDevice with the device id GeneralHelper last stored.
     */
    String lastDeviceAddress = null;

    /**
     * Binds BLEService with BIND_AUTO_CREATE; leService stays null until onServiceConnected
     * arrives later on the main thread, so code that runs before then must not depend on it.
     * mHandler is created here on the main thread, so its posted runnables run on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LifeCycle","onCreate");

        colorViewBg1 = findViewById(R.id.color_view_bg1);
        colorViewBg2 = findViewById(R.id.color_view_bg2);
        colorViewBg3 = findViewById(R.id.color_view_bg3);
        colorViewBg4 = findViewById(R.id.color_view_bg4);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        // The layout must be set before initScanAnimation, refreshUI and checkPermission look up
        // their views.
        setContentView(R.layout.activity_connect);
        initScanAnimation();
        refreshUI();
        // May show a location dialog or start the enable-Bluetooth request; neither blocks the
        // rest of onCreate.
        checkPermission();
        // DeviceManager is set up before any scan can insert devices into it.
        DeviceManager.initialize(this);

        mHandler = new Handler();
        // Created on the main thread so timeout messages sent from the Timer thread are handled on
        // the UI thread.
        mConnectionHandler = new BleConnectionHandler();


        Intent serviceIntent = new Intent(this, BLEService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Both scan paths and stopScan use this adapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        Intent intent = getIntent();
        if(intent!=null) {
            // A missing extra leaves mLastDeviceAddress null, so the screen waits in Ready for the
            // user to start a scan.
            mLastDeviceAddress = intent.getStringExtra(REQUEST_DEVICE_ADDRESS);
        }
    }

//region permission
    private void checkPermission() {

        // With Bluetooth usable, the network location provider is checked first: when it is off, a
        // dialog offers the location settings; when it is on but location permission is denied, a
        // dialog asks for fine and coarse location with request code 10. When Bluetooth cannot be
        // used, the system enable request is started with code 1, and onActivityResult runs this
        // check again.
        if (BlueToothHelper.getInstance().canUseBluetooth()) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only the network provider is checked; the GPS provider's state does not matter here.
            boolean locationCheck = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!locationCheck) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
                builder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // onActivityResult acts only on request code 1, so
                                        // returning from the location settings does not rerun this
                                        // check; onResume refreshes the warning text instead.
                                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), PERMISSION_REQUEST_LOCATION_SOURCE_SETTINGS);
                                    }
                                })
                        .setNegativeButton(getString(R.string.kSTRING_ALERT_CANCEL),
                                new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog; the warning set by
                                    // checkPermissionUI stays on screen.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                AlertDialog alert = builder.create();
                alert.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                alert.show();
            } else if (GeneralHelper.getInstance(ConnectActivity.this).hasLocationPermissions(ConnectActivity.this) == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_LOCATIONALLOW_GUIDE)).setCancelable(false).
                        setPositiveButton(getString(R.string.kSTRING_ALERT_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Both branches request the same two permissions with the
                                        // same code, so the SDK level does not change what is
                                        // asked.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            List<String> permissions = new ArrayList<>();
                                            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                            ActivityCompat.requestPermissions(ConnectActivity.this, permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                                        } else
                                        {
                                            List<String> permissions = new ArrayList<>();
                                            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                            ActivityCompat.requestPermissions(ConnectActivity.this, permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                                        }
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // Runs right after a dialog is shown and before the user answers it, so the text
            // reflects the state at this moment; onResume and onRequestPermissionsResult refresh
            // it later.
            checkPermissionUI();
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Hides the warning and then shows it again for each failed check. When both the location
     * provider and coarse location fail, the Bluetooth-permission text wins because it is set
     * last.
     */
    private void checkPermissionUI(){
        TextView permissionTextView = (TextView) findViewById(R.id.connect_permission_fail);
        permissionTextView.setVisibility(View.GONE);
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean locationCheck = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!locationCheck) {
            permissionTextView.setVisibility(View.VISIBLE);
            permissionTextView.setText(getString(R.string.kSTRING_LOCATION_PERMISSION_FAIL));
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_DENIED){
            permissionTextView.setVisibility(View.VISIBLE);
            permissionTextView.setText(getString(R.string.kSTRING_BLUETOOTH_PERMISSION_FAIL));
        }
    }

    /**
     * Loads three fonts from the app's assets on each call and applies them to the titles and
     * buttons; it ends with the permission warning refresh.
     */
    public void refreshUI() {
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface tfr = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView connectNaviTitleView = (AutofitTextView) findViewById(R.id.connect_navititleview);
        AutofitTextView placeTitleView = (AutofitTextView) findViewById(R.id.place_titleview);
        AutofitTextView connectSubTitleView = (AutofitTextView) findViewById(R.id.connect_subtitleview);
        AutofitTextView connectInfoTitleView = (AutofitTextView) findViewById(R.id.connect_infotitleview);
        AutofitTextView connectPermissionView = (AutofitTextView) findViewById(R.id.connect_permission_fail);

        DoneButton connectDoneButton = (DoneButton) findViewById(R.id.connect_done_button);
        DoneButton connectRetryButton = (DoneButton) findViewById(R.id.connect_retry_button);
        DoneButton connectStartButton = (DoneButton) findViewById(R.id.connect_start_button);

        connectNaviTitleView.setTypeface(tfb);
        placeTitleView.setTypeface(tfl);
        connectSubTitleView.setTypeface(tfr);
        connectInfoTitleView.setTypeface(tfr);
        connectPermissionView.setTypeface(tfr);

        connectRetryButton.setTypeface(tfb);
        connectStartButton.setTypeface(tfb);

        checkPermissionUI();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * For every request code the location provider is checked again and the warning refreshed
     * before the code is looked at. Code 34, used by startScan, matches no case, so for it only
     * those first two steps run.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean locationCheck = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(!locationCheck){
            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
            builder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING),
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),PERMISSION_REQUEST_LOCATION_SOURCE_SETTINGS);
                                }
                            })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_CANCEL),
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){

                                }
                            });

            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
            alert.show();
        }
        checkPermissionUI();

        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // Only the first result is checked for this code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("퍼미션", "권한 획득");
                } else {
                    Log.d("퍼미션", "권한 실패");
                }
                return;
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Each requested permission starts as GRANTED and is then overwritten with the
                // actual result; when grantResults is empty the check below is skipped and nothing
                // is reported.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                for (String permisssion: permissions) {
                    perms.put(permisssion, PackageManager.PERMISSION_GRANTED);
                }
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // grantResults lines up index by index with permissions.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both permissions
                    boolean bAllGranted = true;
                    // The loop stops at the first denied entry. Example: fine GRANTED and coarse
                    // DENIED gives bAllGranted false on the second entry.
                    for (String permisssion: permissions) {
                        if(!bAllGranted)
                            break;
                        bAllGranted = (perms.get(permisssion) == PackageManager.PERMISSION_GRANTED);
                    }
                    if (bAllGranted) {
                        // process the normal flow
                        Log.d("퍼미션", "onRequestPermissionsResult: all permissions granted");
                        return;
                    } else {

                        // Collects the name of every permission whose result is not GRANTED into
                        // one multi-line message; the map's iteration order decides the order of
                        // names.
                        String permissionDetails = "The app has not been granted permissions:\n\n";
                        Set<Map.Entry<String, Integer>> entries = perms.entrySet();
                        for (Map.Entry<String, Integer> entry : entries) {
                            String key = entry.getKey();
                            Integer value = entry.getValue();
                            System.out.println("[key]:" + key + ", [value]:" + value);
                            if(value != PackageManager.PERMISSION_GRANTED)
                                permissionDetails += key + "\n";
                        }
                        permissionDetails += "\nHence, it cannot function properly.\nPlease consider granting it this permission in phone Settings.";
                    }
                }
            }
        }
    }

    protected void onStart() {
        super.onStart();
        Log.e("LifeCycle","onStart");
    }

    /**
     * The receiver lives only between onResume and onPause, so broadcasts sent while the screen is
     * paused are not delivered to it. RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from
     * reaching it.
     */
    protected void onResume() {
        super.onResume();
        Log.e("LifeCycle","onResume");
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);

        // Redrawn each resume so a skin chosen elsewhere appears when the screen returns.
        initSkinImage();

        checkPermissionUI();
    }

    protected void onStop() {
        super.onStop();
        Log.e("LifeCycle","onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the BluetoothLeScanner scan is stopped here; mScanning becomes false, so the
        // pending 10-second check in startScan then does nothing.
        stopScan();
        unregisterReceiver(gattUpdateReceiver);
        Log.e("LifeCycle","onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens when the screen is destroyed, not on pause, so the link can stay up
        // across pause and resume.
        unbindService(serviceConnection);
        // stop() removes a timeout message that may already be queued and cancel() prevents a
        // future run; both are needed because the task may have fired already.
        if(ttForBleServcie != null) {
            ttForBleServcie.stop();
            ttForBleServcie.cancel();
            ttForBleServcie = null;
        }
        Log.e("LifeCycle","onDestroy");
    }

    /**
     * Each action string must match what BLEService broadcasts and what gattUpdateReceiver
     * compares against; a change on one side alone means the broadcast is no longer delivered or
     * no longer handled.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction("not support rxtx");

        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_B7_FIRMWARE_VERSION");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_AD_PIN_REG");


        return intentFilter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if (resultCode == RESULT_OK) {
                Log.d("bluetoot", "OK");
            }
            else{
                Log.d("bluetoot", "Cancel");
            }
            checkPermission();
        }
    }

    /**
     * Drives the connection handshake: each broadcast from BLEService advances connect_state,
     * sends the next frame or tears the link down. It runs on the main thread, so it may update
     * views directly.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_CONNECTED".equals(action)) {
                // Clears every pending runnable on mHandler, including the 10-second
                // mCheckBLEConRunnable and any delayed B7, AD or doEnd posts. The 10-second check
                // in startScan sits on a separate Handler and is not removed here.
                mHandler.removeCallbacksAndMessages(null);
                Log.d("mymy", "gattUpdateReceiver, GATT_CONNECTED");
                invalidateOptionsMenu();
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("mymy", "gattUpdateReceiver, GATT_DISCONNECTED");

                // An unforced disconnect goes through processBLEConnection, which either
                // reconnects or reports Failed after MAX_RETRY_COUNT attempts.
                if (!mIsForceDisconnect) {
                    processBLEConnection();
                }
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d("mymy", "gattUpdateReceiver, GATT_SERVICE_DISCOVERED");
                // Notifications must be enabled before the device's replies can arrive as
                // broadcasts.
                leService.enableTXNotification();

                connect_state = Connect_State.ConnectingSyncLv1;
                refreshView(connect_state);

                // Services were found, so the 15-second connection timeout no longer applies and
                // is removed before it can show Failed.
                if(ttForBleServcie != null) {
                    ttForBleServcie.stop();
                    ttForBleServcie.cancel();
                    ttForBleServcie = null;
                }
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_DATA_AVAILABLE".equals(action)) {

                Log.d("mymy", "gattUpdateReceiver, DATA_AVAILABLE");
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Log.d("mymy", "** pairing request**");

                try {
                    // A missing device extra makes device.getName() throw; the catch logs it and
                    // the receiver carries on.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int pinCode = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                    Log.d("mymy", "PIN :  " + pinCode);
                    Log.d("mymy", "BONDED : " + device.getName());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action)){
                Log.d("test", "[connectactivity1]mFirmware version7: " + intent.getStringExtra("BLE_FIRMWARE_VERSION"));
                // The version text is stored as received.
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");

                // Dots are removed before parsing, so "1.0.0" becomes 100; a missing extra or
                // non-numeric text throws out of onReceive before requestB7 is reached.
                Integer intFirmWareVersion = Integer.parseInt(mFirmwareVersion.replace(".", ""));

                Log.d("ConnectActivity", "CALL B7");
                // The B7 request is sent at once, without the WAIT_PERIOD delay that addRequestB7
                // would add.
                requestB7();
            } else if("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_B7_FIRMWARE_VERSION".equals(action)){
                Log.d("ConnectActivity", "ACTION_REQUEST_B7_FIRMWARE_VERSION");
                mB7FirmwareVersion = intent.getStringExtra("BLE_REQUEST_B7_FIRMWARE_VERSION");
                Log.d("ConnectActivity", "mB7FirmwareVersion = " + mB7FirmwareVersion);
                // The reply must hold at least nine space-separated fields; fewer makes the
                // indexing below throw ArrayIndexOutOfBoundsException. Fields 7 and 8 are the
                // device's pins and are parsed as decimal integers.
                String[] resultStrings = mB7FirmwareVersion.split(" ");
                String deviceType = resultStrings[0];
                String currentState = resultStrings[1];
                String result = resultStrings[2];
                String errCode = resultStrings[3];
                String revNo1 = resultStrings[4];
                String revNo2 = resultStrings[5];
                String revNo3 = resultStrings[6];
                String usingPin1 = resultStrings[7];
                String usingPin2 = resultStrings[8];

                GeneralHelper helper = GeneralHelper.getInstance(ConnectActivity.this);
                // The pins saved in GeneralHelper from an earlier registration; 0 and 0 mean none
                // is stored.
                int myPin1 = helper.getPin1();
                int myPin2 = helper.getPin2();

                boolean isCase1 = false;
                boolean isCase2 = false;
                boolean isCase3 = false;

                // isCase1 means no stored pins, isCase2 means the device reports no pins, isCase3
                // means stored and device pins are equal.
                isCase1 = myPin1 == 0 && myPin2 == 0;
                isCase2 = Integer.parseInt(usingPin1) == 0 && Integer.parseInt(usingPin2) == 0;
                isCase3 = myPin1 == Integer.parseInt(usingPin1) && myPin2==Integer.parseInt(usingPin2);

                // Examples: stored 0/0 and device 0/0 set all three flags and go to Lv2 (colour
                // pick). Stored 12/34 and device 12/34 set only isCase3 and go to Lv4, which
                // confirms those pins. Stored 12/34 and device 0/0 ask the user. Stored 0/0 and
                // device 12/34 fail with the case-4 message. Stored 12/34 and device 56/78 fail
                // with the case-5 message.
                if(isCase3){
                    if(isCase1 && isCase2){
                        Log.d("ConnectActivity", "b7 case1");
                        connect_state = Connect_State.ConnectingSyncLv2;
                        refreshView(connect_state);
                    } else{
                        Log.d("ConnectActivity", "b7 case2");
                        connect_state = Connect_State.ConnectingSyncLv4;
                        refreshView(connect_state);
                    }
                } else{
                    if( isCase2 ){
                        Log.d("ConnectActivity", "b7 case3");
                        // The spinner stops before the question so it does not keep running while
                        // the user decides.
                        stopProgress();
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_B7_CASE3), ConnectActivity.this, getResources().getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GeneralHelper helper = GeneralHelper.getInstance(ConnectActivity.this);
                                // Yes forgets the stored pins and restarts pairing from the colour
                                // pick.
                                helper.setPin1(0);
                                helper.setPin2(0);

                                connect_state = Connect_State.ConnectingSyncLv2;
                                refreshView(connect_state);
                            }
                        }, getResources().getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Forced teardown order: the flag comes first so the resulting
                                // disconnect broadcast does not reconnect, the direct-connect
                                // address is cleared, then the link is disconnected and closed.
                                mIsForceDisconnect = true;
                                mLastDeviceAddress = null;
                                leService.disconnect();
                                leService.close();
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    } else if ( isCase1 ){
                        Log.d("ConnectActivity", "b7 case4");
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        // The screen shows Failed while the dialog is open and returns to Ready
                        // when it is dismissed with its button.
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_B7_CASE4), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    } else {
                        //비정상 상황 res pin reg
                        Log.d("ConnectActivity", "b7 case5");
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_B7_CASE5), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    }
                }

            } else if("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_AD_PIN_REG".equals(action)){
                Log.d("ConnectActivity", "ACTION_REQUEST_AD_PIN_REG");
                mADPinReg = intent.getStringExtra("BLE_REQUEST_AD_PIN_REG");
                Log.d("ConnectActivity", "mADPinReg = " + mADPinReg);
                // The reply must hold four space-separated fields: error code, result, then the
                // two pins; each is parsed as a decimal integer where it is used.
                String[] resultStrings = mADPinReg.split(" ");

                String errCode = resultStrings[0];
                String result = resultStrings[1];
                String myPin1 = resultStrings[2];
                String myPin2 = resultStrings[3];

                // Result 1 with error code 1 saves the reported pins and moves to Lv4; with error
                // code 0 the link is torn down. Any other error code leaves the state unchanged.
                if(Integer.parseInt(result)==1){
                    if(Integer.parseInt(errCode) ==1){
                        GeneralHelper helper = GeneralHelper.getInstance(ConnectActivity.this);
                        // The pins are saved before refreshView(Lv4), because that call reads them
                        // back from GeneralHelper to build the confirm frame.
                        helper.setPin1(Integer.parseInt(myPin1));
                        helper.setPin2(Integer.parseInt(myPin2));

                        connect_state = Connect_State.ConnectingSyncLv4;
                        refreshView(connect_state);
                    }
                    if(Integer.parseInt(errCode) == 0){
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV3_FAIL), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    }
                }
                Log.d("문자열", "data1 = " + errCode);

                // Result 2 with error code 1 completes the connection; codes 2, 3 and 4 tear the
                // link down, each with its own message. Other codes, and results other than 1 or
                // 2, leave the state unchanged.
                if(Integer.parseInt(result) == 2){
                    if(Integer.parseInt(errCode) == 1){
                        connect_state = Connect_State.Connected;
                        refreshView(connect_state);
                    }

                    if(Integer.parseInt(errCode) == 2){
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL2), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    }
                    if(Integer.parseInt(errCode) == 3){
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL3), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    }
                    if(Integer.parseInt(errCode) == 4){
                        mIsForceDisconnect = true;
                        mLastDeviceAddress = null;
                        leService.disconnect();
                        leService.close();
                        connect_state = Connect_State.Failed;
                        refreshView(connect_state);
                        showAlertViewNoTitle(getResources().getString(R.string.kSTRING_ALERT_CONNECT_LV4_FAIL4), ConnectActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connect_state = Connect_State.Ready;
                                refreshView(connect_state);
                            }
                        });
                    }
                }

            } else if ("not support rxtx".equals(action)) {
                // Shows Failed but does not disconnect or change mIsForceDisconnect.
                connect_state = Connect_State.Failed;
                Log.e(TAG, "Failed 00");
                refreshView(connect_state);
                Log.d("111111", "NONONONON");
            }
        }
    };

    //endregion

    //region view
    public void initScanAnimation() {
        // Starts the ring empty on a transparent background; startProgress animates it later.
        progressView = findViewById(R.id.circularProgressView);
        progressView.setProgress(0f);
        progressView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Picks entry skinIndex from the images array in skin_version.json and loads its
     * backgroundName from the app's files directory. A JSON error or an index past the end is
     * caught and logged, leaving the image as it was; with no saved JSON the bundled background is
     * used.
     */
    public void initSkinImage() {
        GeneralHelper helper = GeneralHelper.from(ConnectActivity.this);
        int skinIndex = helper.getCurrentSkinIdx();

        ImageView iv = (ImageView) findViewById(R.id.connect_bg_imageview);

        DownloadHelper downloadHelper = DownloadHelper.getInstance(this);
        JSONObject lastVersion = downloadHelper.loadLocalVersion("skin_version.json");

        if (lastVersion != null) {
            try {
                JSONArray list = lastVersion.getJSONArray("images");
                JSONObject image = list.getJSONObject(skinIndex);
                String fileName = image.getString("backgroundName");
                mImageLoader.displayImage("file://" + getFilesDir() + "/" + fileName, iv);

                Log.d("MainActivity", "load from local disk");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            iv.setImageResource(R.drawable.connect_bg_image);
        }
    }
    //endregion

    //region button action
    public void doBack(View view) {
        // Leaves only from Ready, Connected or Failed; during any connecting step the tap is
        // ignored.
        if(connect_state != Connect_State.Connecting && connect_state != Connect_State.ConnectingSyncLv1 && connect_state != Connect_State.ConnectingSyncLv2 && connect_state != Connect_State.ConnectingSyncLv3 && connect_state != Connect_State.ConnectingSyncLv4) {
            finish();
        }
    }

    /**
     * Consumes the back key during any connecting step so the handshake cannot be left half done;
     * other keys and states go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(connect_state == Connect_State.Connecting || connect_state == Connect_State.ConnectingSyncLv1 || connect_state == Connect_State.ConnectingSyncLv2 || connect_state == Connect_State.ConnectingSyncLv3 || connect_state == Connect_State.ConnectingSyncLv4) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void doDone(View view) {
        // The result is set first; in Connected, where the done button is shown, doBack then
        // finishes the screen.
        setResult(RESULT_OK);
        doBack(null);
    }

    /**
     * Sends LED-off at once and disconnects WAIT_PERIOD (3 s) later on mHandler.
     */
    public void doEnd(View view) {
        requestLedOff();
        addDoEndDelay();

    }
    private void addDoEndDelay() {
        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // A GATT_CONNECTED broadcast in the meantime clears mHandler and drops this
                    // runnable.
                    addDoEnd();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Forced disconnect back to Ready; unlike the other teardowns it calls disconnect but not
     * close.
     */
    private void addDoEnd() {
        mIsForceDisconnect = true;
        mLastDeviceAddress = null;
        leService.disconnect();

        connect_state = Connect_State.Ready;
        refreshView(connect_state);
    }

    /**
     * mChoiseColorNum stays -1 until a colour view is tapped, and -1 never equals the 0 to 3
     * target, so pressing next without a choice fails. A match moves to Lv3 and sends the
     * registration request 2 seconds later.
     */
    public void doNext(View view) {
        requestLedOff();
        if(mChoiseColorNum == mRandomColorNum) {
            Log.d("test", "mChoiseColorNum == mRandomColorNum true");
            connect_state = Connect_State.ConnectingSyncLv3;
            refreshView(connect_state);
            addRequestADReg();
        }
        else{
            Log.d("test", "mChoiseColorNum == mRandomColorNum false");
            requestLedOff();
            connect_state = Connect_State.Failed;
            refreshView(connect_state);
            // On a wrong colour the link stays up while the dialog shows; the forced teardown runs
            // only when its button is pressed.
            showAlertViewNoTitle("잘못된 색상을 선택하여 연결을 해지 합니다", ConnectActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsForceDisconnect = true;
                    mLastDeviceAddress = null;
                    leService.disconnect();
                    leService.close();
                    connect_state = Connect_State.Ready;
                    refreshView(connect_state);
                }
            });
        }
    }

    public void doReconnect(View view) {
        // Tears down any current link with the forced flag set, then starts a fresh scan exactly
        // like doStart.
        mIsForceDisconnect = true;
        mLastDeviceAddress = null;
        leService.disconnect();
        leService.close();
        connect_state = Connect_State.Connecting;
        refreshView(connect_state);
        // Bonds are removed before scanning again, as in doStart.
        BlueToothHelper.getInstance().removeBonding();
        // startScan returns false only when a permission is missing, in which case the screen goes
        // back to Ready instead of spinning.
        if (startScan()) {
            startProgress();
        } else {
            connect_state = Connect_State.Ready;
            refreshView(connect_state);
        }
    }

    public void doCreateBond(View view) {
    }

    public void doStart(View view) {
        // refreshView(Connecting) already starts the spinner; startProgress below starts it again
        // only when scanning began.
        connect_state = Connect_State.Connecting;
        refreshView(connect_state);
        BlueToothHelper.getInstance().removeBonding();
        if (startScan()) {
            startProgress();
        } else {
            connect_state = Connect_State.Ready;
            refreshView(connect_state);
        }
    }

    /**
     * Fills the ring from 0 to 100 over 1500 ms; each time a fill ends the ring is reset and,
     * while mRepeatProgress is true, filled again, giving an endless loop until stopProgress.
     */
    public void startProgress() {
        mRepeatProgress = true;
        progressView.setProgress(0f);
        progressView.setProgress(100f, true, 1500);
        progressView.setBackgroundAlphaEnabled(true);
        progressView.setProgressAnimationCallback(new CircularProgressView.OnProgressChangeAnimationCallback() {
            @Override
            public void onAnimationFinished(float progress) {
                progressView.resetProgress(false);
                if(mRepeatProgress) {
                    progressView.setProgress(100f, true, 1500);
                }
            }

            @Override
            public void onProgressChanged(float progress) {

            }
        });
    }

    /**
     * Clearing the flag stops the loop at the next animation end; resetProgress empties the ring
     * now.
     */
    public void stopProgress() {
        mRepeatProgress = false;
        progressView.resetProgress();
    }

    /**
     * Resets every view to a default (background visible, buttons and colour panel hidden, alpha
     * 1) and then shows what the state needs. Some branches act as well: Connecting starts the
     * spinner, Lv2 builds a new colour round and sends A5, Lv4 schedules the pin confirm, and
     * Connected resets the retry count, so calling it twice for Lv2 or Lv4 repeats those requests.
     */
    public void refreshView(Connect_State state) {
        DoneButton connectDoneButton = (DoneButton) findViewById(R.id.connect_done_button);
        DoneButton connectRetryButton = (DoneButton) findViewById(R.id.connect_retry_button);
        DoneButton connectStartButton = (DoneButton) findViewById(R.id.connect_start_button);

        TextView connectTitleView = (TextView) findViewById(R.id.place_titleview);
        TextView connectSubTitleView = (TextView) findViewById(R.id.connect_subtitleview);
        TextView connectInfoTitleView = (TextView) findViewById(R.id.connect_infotitleview);
        TextView connectPermissionView = (TextView) findViewById(R.id.connect_permission_fail);

        ImageView connectStateImageView = (ImageView) findViewById(R.id.connect_state_imageview);

        //color
        DoneButton colorBtn1 = findViewById(R.id.color_choise_btn);
        DoneButton colorNextBtn = findViewById(R.id.color_choise_end_btn);
        LinearLayout colorView = findViewById(R.id.color_choise_view);
        TextView colorTitleView = findViewById(R.id.color_choise_info);
        //

        connectSubTitleView.setVisibility(View.VISIBLE);

        ImageView imageView = findViewById(R.id.connect_bg_imageview);
        RelativeLayout connectInfoView = (RelativeLayout) findViewById(R.id.connect_info_view);
        // Undoes Lv2's hidden background and black backdrop before the next state is drawn.
        imageView.setAlpha(1f);
        connectInfoView.setBackgroundColor(Color.TRANSPARENT);
        connectDoneButton.setAlpha(1f);
        connectRetryButton.setAlpha(1f);
        connectStartButton.setAlpha(1f);

        connectInfoTitleView.setVisibility(View.GONE);
        connectPermissionView.setVisibility(View.GONE);
        connectDoneButton.setVisibility(View.GONE);
        connectRetryButton.setVisibility(View.GONE);
        connectStartButton.setVisibility(View.GONE);

        colorView.setVisibility(View.GONE);
        colorTitleView.setVisibility(View.GONE);
        colorBtn1.setVisibility(View.GONE);
        colorNextBtn.setVisibility(View.GONE);


        if(state == Connect_State.Ready) {
            connectStateImageView.setImageResource(R.drawable.icon_bluetooth_rd);

            connectStartButton.setVisibility(View.VISIBLE);

            connectStartButton.setText( getString(R.string.kSTRING_CONNECT_START));
            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_READY_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_READY_SUBTITLE));

            stopProgress();
        } else if(state == Connect_State.Connected) {
            connectStateImageView.setImageResource(R.drawable.icon_finish);

            connectDoneButton.setVisibility(View.VISIBLE);
            connectRetryButton.setVisibility(View.VISIBLE);

            connectDoneButton.setText(getString(R.string.kSTRING_CONNECT_CONNECTED));
            connectRetryButton.setText(getString(R.string.kSTRING_CONNECT_RETRY));
            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTED_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTED_SUBTITLE));

            stopProgress();

            mConnectionRetryCount = 0;
        } else if(state == Connect_State.Connecting) {
            connectStateImageView.setImageResource(R.drawable.icon_connect);

            connectStartButton.setVisibility(View.VISIBLE);
            // Alpha 0 keeps the button in the layout while it is not seen.
            connectStartButton.setAlpha(0f);

            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE));

            startProgress();
        } else if(state == Connect_State.ConnectingSyncLv1) {
            connectStateImageView.setImageResource(R.drawable.icon_connect);

            connectStartButton.setVisibility(View.VISIBLE);
            connectStartButton.setAlpha(0f);

            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_SUBTITLE));
        } else if(state == Connect_State.ConnectingSyncLv2) {
            connectStateImageView.setImageResource(R.drawable.icon_connect);

            connectStartButton.setVisibility(View.VISIBLE);
            connectStartButton.setAlpha(0f);
            // Lv2 hides the background image and darkens the panel behind the colour choices.
            imageView.setAlpha(0f);
            connectInfoView.setBackgroundColor(Color.BLACK);
            
            connectSubTitleView.setVisibility(View.GONE);
            colorBtn1.setVisibility(View.VISIBLE);
            colorNextBtn.setVisibility(View.VISIBLE);
            colorView.setVisibility(View.VISIBLE);
            colorTitleView.setVisibility(View.VISIBLE);
            // Sends A5 for the new target colour and resets the user's choice.
            randomColorMake();
            stopProgress();
        } else if(state == Connect_State.ConnectingSyncLv3) {
            connectStateImageView.setImageResource(R.drawable.icon_connect);

            connectStartButton.setVisibility(View.VISIBLE);
            connectStartButton.setAlpha(0f);

            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_CREATING_KEY));
        } else if(state == Connect_State.ConnectingSyncLv4) {
            connectStateImageView.setImageResource(R.drawable.icon_connect);

            connectStartButton.setVisibility(View.VISIBLE);
            connectStartButton.setAlpha(0f);

            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_CONNECTING_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_CHECKING_KEY));

            GeneralHelper helper = GeneralHelper.getInstance(ConnectActivity.this);
            // The confirm frame carries the pins stored at this moment; it is sent 2 seconds
            // later.
            addRequestADConfirm(helper.getPin1(), helper.getPin2());
        } else if(state == Connect_State.Failed) {
            Log.e(TAG, "Failed 11");
            connectStateImageView.setImageResource(R.drawable.icon_exclam);

            connectInfoTitleView.setVisibility(View.VISIBLE);
            connectRetryButton.setVisibility(View.VISIBLE);

            connectRetryButton.setText(getString(R.string.kSTRING_CONNECT_RETRY));

            connectTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_FAILED_TITLE));
            connectSubTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_FAILED_SUBTITLE));
            connectInfoTitleView.setText(getString(R.string.kSTRING_CONNECT_MODE_FAILED_INFO));

            stopProgress();
        }

        // The defaults above hid the permission warning; this shows it again if a check still
        // fails.
        checkPermissionUI();
    }


    private LinearLayout colorViewBg1, colorViewBg2, colorViewBg3, colorViewBg4;

    /**
     * Flat pairs of code and ARGB colour: pair k holds the code sent to the device at index 2k and
     * the drawn colour at 2k+1. Example k = 2 gives code 10 and colour 0xff00ff00. Its length of 8
     * gives the four choices used by making_lottonumber.
     */
    int[] colorArray = {1, 0xffff0000,        //빨강
                        3, 0xffffff00,        //노랑
                        10, 0xff00ff00,       //녹색
                        20, 0xff0000ff};       //파랑
    /**
     * Target slot 0 to 3 chosen per round; -1 before the first round.
     */
    int mRandomColorNum = -1;
    /**
     * Slot the user tapped, 0 to 3, or -1 while nothing is chosen.
     */
    int mChoiseColorNum = -1;
    /**
     * Builds a colour round. Example: mRandomList [2, 0, 3, 1] and mRandomColorNum 2 paint view c
     * with colorArray[3 * 2 + 1] = 0xff0000ff and send code colorArray[6] = 20 in A5; the user
     * must then tap c for doNext to pass.
     */
    private void randomColorMake(){

        View a = findViewById(R.id.color_view1);
        View b = findViewById(R.id.color_view2);
        View c = findViewById(R.id.color_view3);
        View d = findViewById(R.id.color_view4);

        LinearLayout aBg = (LinearLayout) findViewById(R.id.color_view_bg1);
        LinearLayout bBg = (LinearLayout) findViewById(R.id.color_view_bg2);
        LinearLayout cBg = (LinearLayout) findViewById(R.id.color_view_bg3);
        LinearLayout dBg = (LinearLayout) findViewById(R.id.color_view_bg4);

        // Must run before mRandomList is read below.
        making_lottonumber();

         //색깔  == a5명령어

        mRandomColorNum = new Random().nextInt(4);
        // Any choice from the previous round is forgotten, so doNext fails until a view is tapped
        // again.
        mChoiseColorNum = -1;

        a.setBackgroundColor(colorArray[mRandomList.get(0) * 2 + 1]);
        b.setBackgroundColor(colorArray[mRandomList.get(1) * 2 + 1]);
        c.setBackgroundColor(colorArray[mRandomList.get(2) * 2 + 1]);
        d.setBackgroundColor(colorArray[mRandomList.get(3) * 2 + 1]);

        // Clears the highlight rings left from a previous round.
        aBg.setBackgroundColor(Color.TRANSPARENT);
        bBg.setBackgroundColor(Color.TRANSPARENT);
        cBg.setBackgroundColor(Color.TRANSPARENT);
        dBg.setBackgroundColor(Color.TRANSPARENT);

        int value = colorArray[mRandomList.get(mRandomColorNum) * 2 ];
        Log.d("test", "a5Color = " + value);

        // The device receives the code of the target pair, not its colour.
        requestA5(value);


        // Each listener records its slot and rings only its own view in that view's colour,
        // clearing the other three, so exactly one choice is shown; the listeners are set again
        // each round.
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoiseColorNum = 0;
                LinearLayout aBg = (LinearLayout) findViewById(R.id.color_view_bg1);
                LinearLayout bBg = (LinearLayout) findViewById(R.id.color_view_bg2);
                LinearLayout cBg = (LinearLayout) findViewById(R.id.color_view_bg3);
                LinearLayout dBg = (LinearLayout) findViewById(R.id.color_view_bg4);

                aBg.setBackgroundColor(colorArray[mRandomList.get(0) * 2 + 1]);
                bBg.setBackgroundColor(Color.TRANSPARENT);
                cBg.setBackgroundColor(Color.TRANSPARENT);
                dBg.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoiseColorNum = 1;
                LinearLayout aBg = (LinearLayout) findViewById(R.id.color_view_bg1);
                LinearLayout bBg = (LinearLayout) findViewById(R.id.color_view_bg2);
                LinearLayout cBg = (LinearLayout) findViewById(R.id.color_view_bg3);
                LinearLayout dBg = (LinearLayout) findViewById(R.id.color_view_bg4);

                aBg.setBackgroundColor(Color.TRANSPARENT);
                bBg.setBackgroundColor(colorArray[mRandomList.get(1) * 2 + 1]);
                cBg.setBackgroundColor(Color.TRANSPARENT);
                dBg.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoiseColorNum = 2;
                LinearLayout aBg = (LinearLayout) findViewById(R.id.color_view_bg1);
                LinearLayout bBg = (LinearLayout) findViewById(R.id.color_view_bg2);
                LinearLayout cBg = (LinearLayout) findViewById(R.id.color_view_bg3);
                LinearLayout dBg = (LinearLayout) findViewById(R.id.color_view_bg4);

                aBg.setBackgroundColor(Color.TRANSPARENT);
                bBg.setBackgroundColor(Color.TRANSPARENT);
                cBg.setBackgroundColor(colorArray[mRandomList.get(2) * 2 + 1]);
                dBg.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoiseColorNum = 3;
                LinearLayout aBg = (LinearLayout) findViewById(R.id.color_view_bg1);
                LinearLayout bBg = (LinearLayout) findViewById(R.id.color_view_bg2);
                LinearLayout cBg = (LinearLayout) findViewById(R.id.color_view_bg3);
                LinearLayout dBg = (LinearLayout) findViewById(R.id.color_view_bg4);

                aBg.setBackgroundColor(Color.TRANSPARENT);
                bBg.setBackgroundColor(Color.TRANSPARENT);
                cBg.setBackgroundColor(Color.TRANSPARENT);
                dBg.setBackgroundColor(colorArray[mRandomList.get(3) * 2 + 1]);
            }
        });
    }

    /**
     * Draws integers from 0 to 3 (Math.random() * 8 / 2 truncated) into a set until it holds four,
     * so the result always contains each of 0, 1, 2 and 3 once; the shuffle then gives them a
     * random order.
     */
    private String making_lottonumber(){
        final int LOTTO_COUNT = 4; //로또 숫자 갯수
        Set<Integer> lottoset; // 로또는 번호이기때문에 같은 번호나오면 안되므로 셋형식으로 선언

        lottoset = new HashSet<>();
        while (lottoset.size() != LOTTO_COUNT) {
            lottoset.add((int)(Math.random()*colorArray.length/2)); //중복 없이 4개가 될 때까지 랜덤 색상 인덱스를 넣음.

            // Rebuilt on every pass; only the copy made after the fourth distinct value matters.
            mRandomList  = new ArrayList<>(lottoset); //여기는 Set형식에서 List로 변환한 부분. 담는 이유는 셋은 리스트처럼 불러올수없음.
        }
        Collections.shuffle(mRandomList); // the set gives its small integers in ascending order
        // Returns the order as text, for example "[2, 0, 3, 1]".
        return mRandomList.toString();
    }

    //endregion

    //region bluetooth

    private class ScanInfo {
        /**
         * Address and RSSI of one scan hit, as read by getScanAddress.
         */
        public String address;
        public int rssi;

        public ScanInfo(String address, int rssi) {
            this.address = address;
            this.rssi = rssi;
        }
    }

    /**
     * Empties the local lists and DeviceManager so the best-device choice after a scan sees only
     * that scan's hits.
     */
    private void clearScanResults() {
        mScanResults.clear();
        mScanAddress.clear();
        DeviceManager.getInstance().deleteAll();
    }
    /**
     * Runs when the older-API scan's 10 seconds end. It stops the BluetoothLeScanner scan and then
     * either reports Failed when DeviceManager has no best device, or stores that device as the
     * last device and starts a connect with a fresh retry count.
     */
    private void checkBLEConnection() {

        mScanning = false;
        stopScan();

        Device device = DeviceManager.getInstance().getBestDevice();
        if (device == null) {
            connect_state = Connect_State.Failed;
            Log.e(TAG, "Failed 22");
            refreshView(connect_state);
            invalidateOptionsMenu();
        } else {
            GeneralHelper helper = GeneralHelper.from(ConnectActivity.this);
            // processBLEConnection reads the device back from GeneralHelper rather than taking it
            // as a parameter.
            helper.setLastDevice(device.getDeviceId());
            mConnectionRetryCount = 0;
            mIsForceDisconnect = false;
            processBLEConnection();
        }

    }

    /**
     * Connects to the last device saved in GeneralHelper. A null or empty value, or
     * MAX_RETRY_COUNT attempts already used, ends in Failed; otherwise it starts the connect,
     * re-arms the 15-second timeout and counts the attempt. Both checkBLEConnection and the scan
     * check in startScan reset the count first, and unforced disconnects call this again.
     */
    private void processBLEConnection() {

        String lastDevice = GeneralHelper.from(ConnectActivity.this).getLastDevice();

        if (lastDevice == null || lastDevice.length() <= 0) {
            connect_state = Connect_State.Failed;
            Log.e(TAG, "Failed 33");
            refreshView(connect_state);
            invalidateOptionsMenu();
        }
        else {
            if (mConnectionRetryCount >= MAX_RETRY_COUNT) {
                // The pending timeout is removed so it cannot report Failed a second time.
                if(ttForBleServcie != null) {
                    ttForBleServcie.stop();
                    ttForBleServcie.cancel();
                    ttForBleServcie = null;
                }
                connect_state = Connect_State.Failed;
                Log.e(TAG, "Failed 33");
                refreshView(connect_state);
                invalidateOptionsMenu();
            }
            else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GeneralHelper helper = GeneralHelper.from(ConnectActivity.this);
                        leService.connect(helper.getLastDevice());
                    }
                });

                // Any earlier timeout is removed first, so only one is pending at a time.
                if(ttForBleServcie != null) {
                    ttForBleServcie.stop();
                    ttForBleServcie.cancel();
                    ttForBleServcie = null;
                }

                ttForBleServcie = new TimerTaskForBLEService();
                // If service discovery does not arrive within 15000 ms, the task fires and
                // BleConnectionHandler shows Failed.
                timer.schedule(ttForBleServcie, BLE_CONNECTION_TIMEOUT);
                mConnectionRetryCount += 1;

                Log.d("kschoi", "BLE Connection RetryCount : " + mConnectionRetryCount);
            }
        }
    }

    /**
     * Returns the address of the strongest entry. RSSI must beat -100 to count, so an empty list,
     * or one where every value is -100 or lower, gives "". Example: A at -70 and B at -60 gives B.
     */
    private String getScanAddress() {
        int maxRssi = -100;
        String maxAddress = "";
        for (ScanInfo info : mScanResults) {
            Log.d("kschoi", "Scan List address, rssi : " + info.address + ", " + info.rssi);
            if (info.rssi > maxRssi) {
                maxRssi = info.rssi;
                maxAddress = info.address;
            }
        }
        return maxAddress;
    }
    /**
     * Older-API scan. Starting clears earlier results, posts mCheckBLEConRunnable for 10 seconds
     * later (after removing any earlier one) and records the last stored device; a second start or
     * a stop while not scanning returns at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if(mScanning) {
                return;
            }
            clearScanResults();

            if(mHandler != null) {
                mHandler.removeCallbacks(mCheckBLEConRunnable);
                mHandler.postDelayed(mCheckBLEConRunnable, 10000);
            }
            lastDeviceAddress = GeneralHelper.from(ConnectActivity.this).getLastDevice();

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if(!mScanning) {
                return;
            }
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    /**
     * Returns true when a scan is running, either already or newly started, and false when a
     * permission is missing. On Android 12 and later it checks fine location, then scan, then
     * connect, and for the first one missing asks for all three with code 34 unless the platform
     * says a rationale should be shown, in which case nothing is asked. Below Android 12 only fine
     * location is checked.
     */
    private boolean startScan() {
        if (mScanning) {
            Toast.makeText(
                    getApplicationContext(),
                    "Now Scanning..",
                    Toast.LENGTH_SHORT
            ).show();
            // An already running scan counts as success, so callers keep the spinner going.
            return true;
        }

        // 권한이 없으면 요청만 하고 스캔하지 않음 (false: the caller goes back to Ready)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                            },
                            34
                    );
                }
                return false;
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)) {

                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                            },
                            34
                    );
                    stopScan();
                }
                return false;
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {

                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                            },
                            34
                    );
                    stopScan();
                }
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            34
                    );
                }
                return false;
            }
        }


        // Earlier hits are dropped so the 10-second choice uses only this scan.
        clearScanResults();
        ScanSettings settings = new ScanSettings.Builder().
                setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).
                setReportDelay(0).
                setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).
                build();

        // One filter per search name; the scanner reports a device that matches any of them, and
        // the callbacks recheck the name ignoring case.
        List<ScanFilter> filters = new ArrayList<>();
        for (String searchName : BlueToothHelper.getInstance().searchNames) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceName(searchName).build();
            filters.add(filter);
        }
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        // With no scanner available no scan starts, yet mScanning is still set and the 10-second
        // check below still runs.
        if (scanner != null) {
            scanner.startScan(filters, settings, mScanCallback);
        }

        mScanning = true;
        // Created on the calling thread's looper. After 10 seconds, if the scan was not stopped in
        // the meantime, it stops the scan and either shows Failed or saves the best device and
        // connects; if it was stopped, nothing happens and the state is left as it was.
        new Handler().postDelayed(() -> {
            if (mScanning) {
                stopScan();
                // Assigned to a final local because the same value is used in both branches below.
                final Device device = DeviceManager.getInstance().getBestDevice();
                if (device == null) {
                    connect_state = Connect_State.Failed;
                    Log.e(TAG, "Failed Connection");
                    refreshView(connect_state);
                    invalidateOptionsMenu();
                } else {
                    GeneralHelper helper = GeneralHelper.from(ConnectActivity.this);
                    helper.setLastDevice(device.getDeviceId());
                    mConnectionRetryCount = 0;
                    mIsForceDisconnect = false;
                    processBLEConnection();
                }
            }
        }, 10000);
        return true;
    }

    /**
     * mScanning is cleared even when no scanner is available, which cancels the pending 10-second
     * check in startScan.
     */
    private void stopScan() {
        mScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if(scanner != null)
            scanner.stopScan(mScanCallback);
    }

    /**
     * Called on the Timer thread; the message hands the timeout to mConnectionHandler on the main
     * thread, where views may be changed.
     */
    private void processConnectionTimeOver() {
        mConnectionHandler.sendEmptyMessage(RESULT_BLE_CONNECTION_TIMEOVER);

    }

    /**
     * Removes a timeout message already queued but not yet handled; the null check covers calls
     * before onCreate created the handler.
     */
    private void processConnectionTimeOverRemove() {
        if(mConnectionHandler != null) {
            mConnectionHandler.removeMessages(RESULT_BLE_CONNECTION_TIMEOVER);
        }
    }

    /**
     * On a timeout it shows Failed and clears the direct-connect address; it does not disconnect,
     * and the retry count is left as it was.
     */
    public class BleConnectionHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == RESULT_BLE_CONNECTION_TIMEOVER) {
                connect_state = Connect_State.Failed;
                Log.e(TAG, "Failed 55");
                refreshView(connect_state);
                invalidateOptionsMenu();
                mLastDeviceAddress = null;
            }
        }
    }

    /**
     * run() queues the timeout message and stop() removes a queued one; every caller pairs stop()
     * with cancel() so neither a future run nor a queued message survives.
     */
    private class TimerTaskForBLEService extends TimerTask {
        public TimerTaskForBLEService() {
            super();
        }

        public void run() {
            processConnectionTimeOver();
        }

        public void stop() {
            processConnectionTimeOverRemove();
        }
    }
    //endregion

    //region ble service
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // Callback handed to BLEService; it only logs the text it receives.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            public void sendData(String text) {
                Log.d("mymy", "MainActivity, Service Callback : " + text);

            }
        };

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            leService = ((BLEService.LocalBinder) service).getService();
            if (mLastDeviceAddress != null) {
                connect_state = Connect_State.Connecting;
                refreshView(connect_state);

                if(ttForBleServcie != null) {
                    ttForBleServcie.stop();
                    ttForBleServcie.cancel();
                    ttForBleServcie = null;
                }

                ttForBleServcie = new TimerTaskForBLEService();
                timer.schedule(ttForBleServcie, BLE_CONNECTION_TIMEOUT);

                // Runs on the main thread after this method returns.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        leService.connect(mLastDeviceAddress);
                    }
                });
            }
            else if (!leService.initialize()) {
                Log.d("mymy", "Unable to initialize Bluetooth");
                connect_state = Connect_State.Failed;
                Log.e(TAG, "Failed 44");
                refreshView(connect_state);
            }

            leService.registerCallback(mCallback);

            Log.d("mymy", "Service Connected, ConnectActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The request methods check for null and skip their write while the service is
            // unbound.
            leService = null;
            Log.d("mymy", "Service Disconnected, MainActivity");
        }
    };

    /**
     * Four-byte frame with 0xff at both ends; its reply comes back as the B7 firmware-version
     * broadcast that gattUpdateReceiver splits into nine fields.
     */
    private void requestB7(){
        byte[] argument1 = new byte[4];
        argument1[0] = (byte) 0xff;
        argument1[1] = (byte) 0xB7;
        argument1[2] = 0x00;
        argument1[3] = (byte) 0xff;

        if(leService != null) {
            leService.writeRXCharacteristic(argument1);
        }
    }

    /**
     * The value is cast to a byte, keeping its low 8 bits; the codes 1, 3, 10 and 20 in colorArray
     * fit unchanged.
     */
    private void requestA5(int value){
        byte[] argument1 = new byte[6];
        argument1[0] = (byte) 0xff;
        argument1[1] = (byte) 0xA5;
        argument1[2] = 0x02;
        argument1[3] = (byte)value;
        argument1[4] = 0x02;
        argument1[5] = (byte) 0xff;

        if(leService != null) {
            leService.writeRXCharacteristic(argument1);
        }
    }

    /**
     * Fixed four-byte frame sent before doNext checks the choice and before doEnd disconnects.
     */
    private void requestLedOff(){
        byte[] argument1 = new byte[4];
        argument1[0] = (byte) 0xff;
        argument1[1] = (byte) 0xA2;
        argument1[2] = 0x00;
        argument1[3] = (byte) 0xff;

        if(leService != null) {
            leService.writeRXCharacteristic(argument1);
        }
    }


    /**
     * Sends the B7 request after WAIT_PERIOD; a GATT_CONNECTED broadcast before then clears the
     * post.
     */
    private void addRequestB7() {
        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestB7();
                }
            }, WAIT_PERIOD);
        }
    }

    /**
     * Sends the registration frame 2 seconds after doNext has moved to Lv3.
     */
    private void addRequestADReg() {
        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestADReg();
                }
            }, 2000);
        }
    }

    /**
     * The pins are captured when the post is made, so a change in GeneralHelper during the
     * 2-second wait is not sent.
     */
    private void addRequestADConfirm(int myPin1, int myPin2) {
        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestADConfirm(myPin1, myPin2);

                }
            }, 2000);
        }
    }

    /**
     * Pins are cast to bytes, keeping the low 8 bits: 300 (0x12C) is sent as 0x2C, that is 44. The
     * hex log formats each byte unsigned, so (byte) 0xff appears as FF.
     */
    private void requestADConfirm(int myPin1, int myPin2){
        byte[] argument = new byte[7];
        argument[0] = (byte) 0xff;
        argument[1] = (byte) 0xAD;
        argument[2] = 0x03;
        argument[3] = 0x02;
        argument[4] = (byte) myPin1;
        argument[5] = (byte) myPin2;
        argument[6] = (byte) 0xff;

        StringBuilder sb1 = new StringBuilder(7);
        for (byte b : argument)
            sb1.append(String.format("%02X ", b));

        Log.d("문자열", "send requestADConfirm = " + sb1.toString());

        if(leService != null) {
            leService.writeRXCharacteristic(argument);
        }
    }

    /**
     * Same seven-byte layout as requestADConfirm, but byte 3 is 0x01 and both pin bytes are zero;
     * the reply is handled in the AD pin branch of gattUpdateReceiver.
     */
    private void requestADReg(){

        byte[] argument = new byte[7];
        argument[0] = (byte) 0xff;
        argument[1] = (byte) 0xAD;
        argument[2] = 0x03;
        argument[3] = 0x01;
        argument[4] = 0x00;
        argument[5] = 0x00;
        argument[6] = (byte) 0xff;

        if(leService != null) {
            leService.writeRXCharacteristic(argument);
        }
    }
    //endregion
}
