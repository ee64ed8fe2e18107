/*
 * Runs the main screen of a Bluetooth LE light stick: it binds BLEService, reacts to its
 * broadcasts in gattUpdateReceiver, and writes 0xff-framed commands through one shared byte
 * buffer. Startup goes from onCreate to a delayed StartUpServer that picks a concert server, then
 * downloadServerSetting, which stores remote settings, then prcessRegistBLEandRefreshUI, which
 * binds the service. After ConnectActivity succeeds, doBackgroundVersionCheck either offers a
 * firmware update, or fetches a new seat file and sends zero-filled C5, C7, C9 frames, or reads
 * device data through C6, C8, CA and compares it with the server copy. A WebView page and AWS IoT
 * messages drive concert mode.
 */
package com.brirafen.monstax.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.monstax.AWS.AWSIOTEventCallback;
import com.brirafen.monstax.AWS.AWSIOTHandler;
import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Base.Constants;
import com.brirafen.monstax.Common.Animation.ControlView_Animation;
import com.brirafen.monstax.Common.Animation.LeftView_Animation;
import com.brirafen.monstax.Common.CustomViews.Left_ListView_Adapter;
import com.brirafen.monstax.Common.Service.BLEService;
import com.brirafen.monstax.Connect.ConnectActivity;
import com.brirafen.monstax.Helper.APIClient;
import com.brirafen.monstax.Helper.AndroidBridge;
import com.brirafen.monstax.Helper.AnimationHelper;
import com.brirafen.monstax.Helper.BlueToothHelper;
import com.brirafen.monstax.Helper.CustomJavaScriptListener;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Helper.WebViewClientImpl;
import com.brirafen.monstax.Permission.PermissionCameraActivity;
import com.brirafen.monstax.Permission.PermissionGuideActivity;
import com.brirafen.monstax.Permission.PermissionLocationActivity;
import com.brirafen.monstax.Place.PlaceActivity;
import com.brirafen.monstax.Place.PlaceResultActivity;
import com.brirafen.monstax.QnA.QnAActivity;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Settings.SettingsActivity;
import com.brirafen.monstax.Skin.SkinActivity;
import com.brirafen.monstax.Splash.SplashActivity;
import com.brirafen.monstax.Stadium.StadiumActivity;
import com.brirafen.monstax.Update.UpdateActivity;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.utils.L;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements CustomJavaScriptListener {
    /**
     * Message codes handled by UpdateCheckHandler. RESULT_NEED_FIRMWARE_UPDATE is posted by
     * startFirmwareUpdate. FirmwareInitializeStart posts the bare value 3, which the handler sends
     * to the same firmware dialog.
     */
    final int RESULT_DO_NOT_NEED_APP_UPDATE = 0;
    final int RESULT_NEED_APP_UPDATE = 1;
    final int RESULT_NEED_FIRMWARE_UPDATE = 2;
    /**
     * Request code for ConnectActivity. checkPermission also passes it to requestPermissions, and
     * the answer to that request goes to onRequestPermissionsResult, not onActivityResult.
     */
    final int RESULT_ACTIVITY_CONNECT = 10;
    /**
     * Request code for the phone-state and SMS permission request made by the push switch.
     * onActivityResult also treats an activity result carrying this code as the cue to start
     * factory firmware initialization.
     */
    final int REQUEST_SMS_CALL_STATE = 11;

    /**
     * Values of mC5state. NONE means no reset chain is running, and the other two record why
     * setControlDataZero started one. The C5 and C7 broadcast branches queue the next frame only
     * while the state is one of those two.
     */
    final int C5_STATE_NONE = 0;
    final int C5_STATE_DATE_CHECK = 1;
    final int C5_STATE_NEW_JSON_SEAT = 2;

    /**
     * Used as the duration of the control panel slide and also as the delay before the firmware
     * version query that follows service discovery.
     */
    private static final long WAIT_PERIOD = 300; // ms

    private RelativeLayout baseView;
    private ListView leftListView;
    private Left_ListView_Adapter leftListAdapter;
    private RelativeLayout controlView;
    private RelativeLayout leftView;
    Context mContext;
    /**
     * Shared command buffer, allocated with 20 bytes in onCreate and reused by every direct
     * command write. Each command sets only its leading bytes, so later bytes keep whatever an
     * earlier, longer command left there, and the whole array is passed to writeRXCharacteristic.
     */
    byte value[];
    private BLEService leService;
    Toast mToast;
    /**
     * oldXvalue is the touch offset inside the dragged view. Subtracting it from the raw X keeps
     * the finger at the same spot on the view while the view moves.
     */
    float oldXvalue, oldYvalue;  //motion event의 Y축 이전값을 가짐
    float leftViewWidth;
    boolean isOpenLeftView = false;
    boolean isOpenControlView = false;
    /**
     * isConnected turns true only when GATT services are discovered, not on the bare connect
     * broadcast, and turns false on disconnect; most command methods return early while it is
     * false. isConnectedFully also needs a successful ConnectActivity result with a network
     * present, and it gates AWS IoT messages.
     */
    boolean isConnected = false;
    boolean isConnectedFully = false;
    boolean isFirstLaunched = false;
    /**
     * Set from the push switch. The SMS and call broadcast branches return at once while it is
     * false.
     */
    boolean isPush = false;
    /**
     * Set just before ConnectActivity is reopened on the factory-initialization path and passed in
     * that activity's extras. Both openConnectActivity overloads clear it after launching.
     */
    boolean mIsFactoryFirmwareInitializing = false;
    /**
     * Comma-separated decimal values built up over three broadcasts. The C5 or C6 branch starts a
     * new string, and each later branch appends a comma and its own values.
     */
    private String mInteractiveData = "";
    /**
     * Last version string reported by the device. It keeps this default until the firmware version
     * broadcast arrives, and it is trimmed before comparison.
     */
    private String mFirmwareVersion = "1.0.0";
    /**
     * Version string from the latest firmware or initialization query. It is passed to
     * UpdateActivity as the new version.
     */
    private String mServerVersion = "1.0.0";
    int brightnessValue;
    int colorValue;

    private AWSIOTHandler iot_handler;
    private BluetoothAdapter mBluetoothAdapter;
    private UpdateCheckHandler mUpdateHandler;

    private WebView mWebView;

    private BluetoothDevice mDevice;
    private Handler mHandler;

    /**
     * True between onResume and onPause. While it is false, the read chain does not move from C6
     * to C8 to CA, and neither the mismatch dialog nor the expiry reset can appear.
     */
    private boolean mIsResume = false;
    private boolean mIsDoingAppVersionCheck = false;
    /**
     * Set once registBLEService has bound the service and registered the receiver, so onDestroy
     * only undoes a registration that actually happened.
     */
    private boolean mIsRegistBLE = false;
    private int mC5state = C5_STATE_NONE;

    /**
     * Shared by downloadServerSetting, doBackgroundVersionCheck, the seat download task and
     * mDownloadCheckRunnable so the loading overlay stays up for at least two seconds. Whichever
     * of the timer and the work finishes last hides the overlay, and only then is a recorded
     * download failure reported.
     */
    private boolean isTwoSecond = false;
    private boolean isDownloadEnd = false;
    private boolean isDownloadFail = false;

    private DownloadConcertSeatsTask mDownloadConcertSeatsTask;

    /**
     * Seat file version taken from the server settings. doBackgroundVersionCheck compares it with
     * the stored version, and the download task saves it once the file has been fetched.
     */
    private String mNewSeatFileVersion = "";
    /**
     * Name and server address of the schedule entry last tapped in the selection dialog. They are
     * not reset between calls, so a later OK with no new tap reuses the earlier choice.
     */
    private String mConcertStadiumName;
    private String mConcertStadiumServerAddr;

    /**
     * Connection to BLEService. On connect it keeps the service, registers a callback that only
     * logs, and asks whether to reconnect when a device address is remembered.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String msg) {
                Log.d("Main Activity", "MainActivity, Service Callback : " + msg);
            }
        };

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            leService = ((BLEService.LocalBinder) service).getService();
            // A failed initialization is only logged. The callback is still registered and the
            // reconnect prompt can still appear.
            if (!leService.initialize()) {
                Log.d("Main Activity", "Unable to initialize Bluetooth");
            }
            leService.registerCallback(mCallback);
            final String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();
            Log.d("lastDeviceAddress", "" + lastDeviceAddress);
            // Yes opens ConnectActivity aimed at the remembered address. No forgets the address,
            // so the prompt is not offered on the next bind.
            if (lastDeviceAddress != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openConnectActivity(lastDeviceAddress);
                            }
                        })
                        .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GeneralHelper.from(MainActivity.this).setLastDevice(null);
                            }
                        });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            Log.d("Main Activity", "Service Connected, MainActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The command methods expect a bound service. From here until the next bind they have
            // none to use.
            leService = null;
            Log.d("Main Activity", "Service Disconnected, MainActivity");
        }
    };

    /**
     * Receives the actions listed in makeGattUpdateIntentFilter and handles each by its action
     * string. Every branch that does not return early ends in refreshBottomTitle, so the bottom
     * label follows isConnected.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A raw GATT connection changes no flags. Commands stay disabled until services are
            // discovered.
            if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_CONNECTED");
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Both connection flags are cleared and the menu is rebuilt for the disconnected
                // state. An open control panel slides down with its follow-up animation, and the
                // service's GATT resources are released.
                Log.d("Main Activity", "gattUpdateReceiver, GATT_DISCONNECTED");
                isConnected = false;
                isConnectedFully = false;
                checkBluetooth();
                if (isOpenControlView) {
                    closeControlView(true);
                }
                leService.close();
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, GATT_SERVICE_DISCOVERED");
                // This is the only place isConnected becomes true. The firmware version query is
                // posted WAIT_PERIOD later instead of being written at once.
                isConnected = true;
                checkBluetooth();
                addGetFirmwareVersion();
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d("Main Activity", "gattUpdateReceiver, DATA_AVAILABLE");
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_BATTERY_RESIDUAL".equals(action)) {
                // The residual arrives as a hexadecimal string, so "4B" parses to 75 and "64" to
                // 100. The number is placed between the prefix and suffix strings.
                int batteryLevel = Integer.parseInt(intent.getStringExtra("BLE_BATTERY_RESIDUAL"), 16);
                showAlertView(getString(R.string.kSTRING_ALERT_BATTERY_PREFIX) + batteryLevel + getString(R.string.kSTRING_ALERT_BATTERY_SUFFIX), getString(R.string.kSTRING_ALERT_BATTERY_INFO), MainActivity.this);
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action)) {
                // Stored for doBackgroundVersionCheck, checkVersion and the firmware update
                // dialogs.
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");
                Log.d("test", "m2Firmware version: "+intent.getStringExtra("BLE_FIRMWARE_VERSION"));
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
                Log.d("test", intent.getStringExtra("BLE_REQUEST_SEAT"));
                Log.d("test", intent.getStringExtra("SEAT_SECTOR")+""+intent.getStringExtra("SEAT_ROW")+"열"+intent.getStringExtra("SEAT_SEAT")+"");
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C5".equals(action)) {
                // Expects at least 13 space-separated decimal tokens. Token 0 is skipped and
                // tokens 1 to 12 become the new mInteractiveData, so "0 1 2 3 4 5 6 7 8 9 10 11
                // 12" gives "1,2,3,4,5,6,7,8,9,10,11,12". Fewer tokens, or a token that is not a
                // decimal number, throw inside the receiver.
                String data = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8])).append(",")
                        .append(Integer.parseInt(split_data[9])).append(",")
                        .append(Integer.parseInt(split_data[10])).append(",")
                        .append(Integer.parseInt(split_data[11])).append(",")
                        .append(Integer.parseInt(split_data[12]));
                mInteractiveData = sb.toString();

                // Only a reset started by setControlDataZero goes on to the C7 frame. Outside such
                // a reset the broadcast just records the values.
                if (mC5state == C5_STATE_NEW_JSON_SEAT || mC5state == C5_STATE_DATE_CHECK) {
                    setControlDataZeroC7();
                }
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C7".equals(action)) {
                // Needs at least 9 tokens. Tokens 1 to 8 are appended after a comma, so
                // mInteractiveData now holds 20 values.
                String data = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8]));
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sb.toString();

                Log.d("data_c8", "" + data);
                // Next step of the reset chain: the C9 frame.
                if (mC5state == C5_STATE_NEW_JSON_SEAT || mC5state == C5_STATE_DATE_CHECK) {
                    setControlDataZeroC9();
                }
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C9".equals(action)) {
                // Last step of the chain. Tokens 1 to 12 are appended, giving 32 values, and the
                // overlay is hidden. The cached concert data is replaced with an empty
                // ConcertAllData, and mC5state goes back to NONE whatever its value was.
                String data = intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8])).append(",")
                        .append(Integer.parseInt(split_data[9])).append(",")
                        .append(Integer.parseInt(split_data[10])).append(",")
                        .append(Integer.parseInt(split_data[11])).append(",")
                        .append(Integer.parseInt(split_data[12]));
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sb.toString();

                LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                downView.setVisibility(View.GONE);

                String update_version = split_data[0];
                GeneralHelper generalHelper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData concertAllData = new StadiumActivity.ConcertAllData();
                generalHelper.setConcertAllData(concertAllData);
                if (mC5state == C5_STATE_NEW_JSON_SEAT) {

                } else if (mC5state == C5_STATE_DATE_CHECK) {

                }

                // Resetting the state ends the chain, so later C5 and C7 broadcasts no longer
                // queue frames.
                mC5state = C5_STATE_NONE;
            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA".equals(action)) {

            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C6".equals(action)) {
                // First step of the read chain started by getControlData. Tokens 1 to 11 replace
                // mInteractiveData, and the C8 query follows only while the screen is resumed.
                String data = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8])).append(",")
                        .append(Integer.parseInt(split_data[9])).append(",")
                        .append(Integer.parseInt(split_data[10])).append(",")
                        .append(Integer.parseInt(split_data[11]));
                mInteractiveData = sb.toString();

                Log.d("data_c6", "" + mInteractiveData);;
                if (mIsResume) getControlDataC8();

            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C8".equals(action)) {
                // Second step of the read chain. Tokens 1 to 8 are appended, giving 19 values, and
                // the CA query follows if the screen is still resumed.
                String data = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8]));
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sb.toString();

                Log.d("data_c8", "" + data);;
                if (mIsResume) getControlDataCA();

            } else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_CA".equals(action)) {
                // Last step of the read chain. Token 0 is a status and tokens 1 to 12 are
                // appended, giving 31 values. The result is compared as one string with the cached
                // concert's control data; nothing is compared when no concert data or no control
                // data is cached.
                LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                downView.setVisibility(View.GONE);
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA");
                String data = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
                String[] split_data = data.split(" ");
                StringBuffer sb = new StringBuffer();
                sb.append(Integer.parseInt(split_data[1])).append(",")
                        .append(Integer.parseInt(split_data[2])).append(",")
                        .append(Integer.parseInt(split_data[3])).append(",")
                        .append(Integer.parseInt(split_data[4])).append(",")
                        .append(Integer.parseInt(split_data[5])).append(",")
                        .append(Integer.parseInt(split_data[6])).append(",")
                        .append(Integer.parseInt(split_data[7])).append(",")
                        .append(Integer.parseInt(split_data[8])).append(",")
                        .append(Integer.parseInt(split_data[9])).append(",")
                        .append(Integer.parseInt(split_data[10])).append(",")
                        .append(Integer.parseInt(split_data[11])).append(",")
                        .append(Integer.parseInt(split_data[12]));
                mInteractiveData = mInteractiveData + ",";
                mInteractiveData = mInteractiveData + sb.toString();

                GeneralHelper generalHelper = GeneralHelper.getInstance(MainActivity.this);
                StadiumActivity.ConcertAllData concertAllData = generalHelper.getConcertAllData();

                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mInteractiveData = " + mInteractiveData);
                Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA mConcertAllData.getControlData() = " + (concertAllData != null ? concertAllData.getControlData() : null));
                if (concertAllData != null && !TextUtils.isEmpty(concertAllData.getControlData())) {
                    String[] split_server_data = concertAllData.getControlData().split(",");
                    // Status 1 means the values are usable. Any other status shows the
                    // read-failure dialog.
                    int status = Integer.parseInt(split_data[0]);
                    if (status == 1) {
                        Log.e("data", "ACTION_REQUEST_INTERACTIVE_DATA");

                        boolean sameIsOK = false;
                        // If the device holds non-zero data, the ticket date has passed and the
                        // screen is in front, the device is reset with C5_STATE_DATE_CHECK instead
                        // of being compared.
                        if (!generalHelper.isControlDataZero(mInteractiveData) && generalHelper.isTicketDateExpired() && mIsResume == true) {
                            Log.d("test", "addInteractiveData C5_STATE_DATE_CHECK ");
                            setControlDataZero(C5_STATE_DATE_CHECK);
                        } else {

                            // This is an exact string comparison, so "1,2,3" and "1,2, 3" count as
                            // different. Both sides must be formatted the same way.
                            if (concertAllData.getControlData().compareTo(mInteractiveData) == 0) {
                                sameIsOK = true;
                                Log.e("data", "same ok");
                            } else {
                                sameIsOK = false;
                                Log.e("data", "wrong");
                            }

                            // The mismatch dialog only informs the user; its OK button does
                            // nothing more.
                            if (sameIsOK == false && mIsResume == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                                builder.setMessage(getString(R.string.kSTRING_ALERT_DIFFERENT_INTERACTIVIE_DATA))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }

                    } else {

                        AlertDialog.Builder builder_i = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                        builder_i.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        builder_i.setMessage(getString(R.string.kSTRING_ALERT_INTERACTIVIE_DATA_READ_FAIL))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        final AlertDialog alertDialog_i = builder_i.create();
                        alertDialog_i.show();
                    }
                }

            } else if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                Log.d("Main Activity", "** pairing request**");
                try {
                    // Only records the device and logs its name; no pairing reply is sent here. An
                    // exception while reading the extra or the name, including a null device, is
                    // caught and logged.
                    mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("mymy", "PIN received");
                    Log.d("mymy", "BONDED : " + mDevice.getName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (intent.getAction().equals("com.brirafen.monstax.ble.scan0000.ACTION_SMS_RECEIVED")) {
                // Relays stay off unless the push switch is on. Returning here also skips
                // refreshBottomTitle.
                if (isPush == false) return;

                value[0] = (byte) 0xff;
                value[1] = (byte) 0xa7;
                value[2] = 0;
                value[3] = (byte) 0xff;
                leService.writeRXCharacteristic(value);
                Log.d("test", "received sms");
            } else if (intent.getAction().equals("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_RINGING")) {
                if (isPush == false) return;
                // Five-byte frame. The offhook and idle branch below differs only in the fourth
                // byte: 0x1 here and 0x0 there.
                value[0] = (byte) 0xff;
                value[1] = (byte) 0xa6;
                value[2] = 0x1;
                value[3] = 0x1;
                value[4] = (byte) 0xff;
                leService.writeRXCharacteristic(value);
                Log.d("test", "received call");
            } else if (intent.getAction().equals("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_OFFHOOK") || intent.getAction().equals("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_IDLE")) {
                // Offhook and idle send the same frame, so the device gets it whenever ringing
                // stops for either reason.
                if (isPush == false) return;
                value[0] = (byte) 0xff;
                value[1] = (byte) 0xa6;
                value[2] = 0x1;
                value[3] = 0x0;
                value[4] = (byte) 0xff;
                leService.writeRXCharacteristic(value);
                Log.d("test", "offhook call");
            } else if (intent.getAction().equals("com.brirafen.monstax.ble.scan0000.ACTION_ADD_SEAT")) {
                // Seats are sent only while connected. Returning after the alert also skips
                // refreshBottomTitle.
                if (!isConnected) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
                    return;
                }
                // Missing extras default to 0. The seat is split into hundreds and remainder, so
                // 1234 gives hseat 12 and lseat 34, and 305 gives 3 and 5. Each value is narrowed
                // to a byte, so anything above 255 loses its high bits; a sector of 300, for
                // example, is sent as 44.
                int sector = intent.getIntExtra("sector", 0);
                int row = intent.getIntExtra("row", 0);
                int seat = intent.getIntExtra("seat", 0);
                int hseat = (seat) / 100;
                int lseat = (seat) % 100;
                value[0] = (byte) 0xff;
                value[1] = (byte) 0xc1;
                value[2] = 0x4;
                value[3] = (byte) sector;
                value[4] = (byte) row;
                value[5] = (byte) hseat;
                value[6] = (byte) lseat;
                value[7] = (byte) 0xff;
                leService.writeRXCharacteristic(value);
                Log.d("test", "add a seat" + sector + "-" + row + "-" + hseat + "-" + lseat);
            }
            refreshBottomTitle();
        }
    };

    /**
     * Drag handler for the bottom control panel. Returning false from a guard leaves the event
     * unconsumed, so other handlers can take it.
     */
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isOpenLeftView) return false;  //left뷰가 열려있으면 ontouch 적용 x
            if (!isConnected) return false; //연결되어 있지 않으면 컨트롤 패널 Open 적용x

            if (isConnected) {
                return false;
            }

            RelativeLayout controlTopLayout = (RelativeLayout)findViewById(R.id.control_top_layout);
            // The status bar height turns the raw screen Y into a position inside the base layout.
            // During a move the panel top is clamped between fully open (base height minus panel
            // height) and parked (base height minus the top strip height).
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            float topBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldYvalue = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getRawY() - oldYvalue - topBarHeight <= baseView.getHeight() - controlView.getHeight()) {
                    v.setY(baseView.getHeight() - controlView.getHeight());
                } else if (event.getRawY() - oldYvalue - topBarHeight > baseView.getHeight() - controlTopLayout.getHeight()) {
                    v.setY(baseView.getHeight() - controlTopLayout.getHeight());
                } else {
                    v.setY(event.getRawY() - oldYvalue - topBarHeight);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release snaps the panel. With a base of 1000, a panel of 600 and a strip of 100,
                // an open panel stays open when its top is at 500 or above and closes otherwise. A
                // closed panel opens once it is dragged to 800 or above.
                if (isOpenControlView) {
                    if (v.getY() <= baseView.getHeight() - controlView.getHeight() + controlTopLayout.getHeight()) {
                        openControlView(false);
                    } else {
                        closeControlView(true);
                    }
                } else {
                    if (v.getY() <= baseView.getHeight() - (controlTopLayout.getHeight() * 2.0f)) {
                        openControlView(true);
                    } else {
                        closeControlView(false);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Drag handler on the base layout that slides the whole screen right to reveal the left menu.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The menu layout is looked up again on every event and stored in the leftView field.
            leftView = (RelativeLayout) findViewById(R.id.left_layout);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                oldXvalue = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Raw X minus the grab offset is the new left edge, clamped between 0 and the menu
                // width.
                if ((event.getRawX() - oldXvalue) >= leftView.getWidth()) {
                    v.setX(leftView.getWidth());
                } else if (event.getRawX() - oldXvalue <= 0) {
                    v.setX(0);
                } else {
                    v.setX(event.getRawX() - oldXvalue);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release snaps at the halfway point. With a 600-pixel menu, letting go at x 300
                // or more opens it and anything less closes it, both over 250 ms.
                if (v.getX() >= leftView.getWidth() / 2.0f) {
                    openLeftView(250);
                } else {
                    closeLeftView(250);
                }
            }
            return true;
        }
    };

    /**
     * Attached by both openControlView and closeControlView when their flag is true. It reads
     * isOpenControlView, which those methods set before the slide starts, to choose the direction
     * of the follow-up animations.
     */
    private final class openControlViewAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
            ImageButton controlOpenButton = (ImageButton) findViewById(R.id.control_open_button);
            TextView controlTitleView = (TextView) findViewById(R.id.main_controltitleview);
            ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);
            if (isOpenControlView) {
                // Open state: the top strip moves down by the title's height and the arrow button
                // turns from 0 to 180 degrees. The title and mask are animated opposite to the dim
                // view, all over 250 ms. The closed branch below reverses every one of these.
                AnimationHelper.getInstance().moveAnimation(controlTopLayout, 0f, 0f, 0f, controlTitleView.getHeight(), 250);
                AnimationHelper.getInstance().rotateAnimation(controlOpenButton, 0f, 180f, 250);
                AnimationHelper.getInstance().alphaAnimation(controlTitleView, false, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), false, 250);
                AnimationHelper.getInstance().alphaAnimation(dimView, true, 250);
            } else {
                AnimationHelper.getInstance().moveAnimation(controlTopLayout, 0f, 0f, controlTitleView.getHeight(), 0f, 250);
                AnimationHelper.getInstance().rotateAnimation(controlOpenButton, 180f, 0f, 250);
                AnimationHelper.getInstance().alphaAnimation(controlTitleView, true, 250);
                AnimationHelper.getInstance().alphaAnimation(findViewById(R.id.control_mask_imageview), true, 250);
                AnimationHelper.getInstance().alphaAnimation(dimView, false, 250);
            }
        }
    }

    /**
     * Handles messages on the looper it was created on, and onCreate creates it on the main
     * thread. The firmware queries post their results here instead of showing the dialog
     * themselves.
     */
    public class UpdateCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_DO_NOT_NEED_APP_UPDATE:
                    // No app update needed: bind the BLE service and refresh the screen.
                    prcessRegistBLEandRefreshUI();
                    break;
                case RESULT_NEED_APP_UPDATE:
                    mIsDoingAppVersionCheck = false;
                    showAppUpdateDialog();
                    break;
                // Value 3 comes from FirmwareInitializeStart and shares the firmware dialog. In
                // both cases msg.obj must be a FirmwareInfo.
                case 3:
                case RESULT_NEED_FIRMWARE_UPDATE:
                    Log.d("test", "11111RESULT_NEED_FIRMWARE_UPDATE1111");
                    showFirmwareUpdateDialog(msg.obj);
                    break;
            }
        }
    }

    /**
     * Opens the splash activity on top and resets the connection state. It allocates the command
     * buffer before any write can happen, clears cached version files if the app version changed,
     * and builds the views and web page. StartUpServer is scheduled three seconds later, and the
     * BLE service is bound only once a server is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_main);

        mUpdateHandler = new UpdateCheckHandler();
        mHandler = new Handler();

        startActivity(new Intent(this, SplashActivity.class));

        mIsResume = false;
        mContext = this;
        value = new byte[20];
        isConnected = false;
        isConnectedFully = false;
        mC5state = C5_STATE_NONE;
        BlueToothHelper.getInstance().addSearchName("MONSTAX LightStick");
        // Runs before any download, so stale cached version files are gone by the time downloads
        // start.
        lastAppVersionCheck();
        initBaseView();
        initListView();
        initControlView();
        refreshUI();
        refreshBottomTitle();
        initWebView();
        initHtmlPage();
        // onCreate already runs on the UI thread, so this Runnable runs at once and the new
        // Handler uses the main looper. StartUpServer therefore shows its dialogs on the main
        // thread after 3000 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartUpServer();
                    }
                }, 3 * 1000);
            }
        });
    }

    /**
     * Downloads the current seat file in the background. doInBackground returns 0 unless
     * DownloadHelper throws, in which case it returns -1 and sets isDownloadFail. onPostExecute
     * runs on the UI thread and closes the overlay if the two-second timer has already fired. It
     * then either saves the new seat version and resets the device data, or falls back to reading
     * the data.
     */
    private class DownloadConcertSeatsTask extends AsyncTask<Object, Integer, Long> {

        @Override
        protected Long doInBackground(Object... params) {
            long result = 0;
            // Cleared at the start of each run so an earlier failure does not carry over.
            isDownloadFail = false;
            try {
                Log.d("test", "doDownload");
                DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.CONCERT_SEATS_URL, "current.json");
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
                isDownloadFail = true;
            } finally {
                if (result != 0) {
                    isDownloadFail = true;
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Marks the work done so that mDownloadCheckRunnable, if it fires later, hides the
            // overlay and reports any failure instead.
            isDownloadEnd = true;
            if (isTwoSecond) {
                LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                downView.setVisibility(View.GONE);
                if (isDownloadFail) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
                }
            }
            // The version is saved before the reset, so a later check will not download the same
            // file again even if the reset chain stops partway.
            if (isDownloadFail == false) {
                GeneralHelper.getInstance(MainActivity.this).setSeatFileVersion(mNewSeatFileVersion);
                Log.d("test", "setControlDataZero C5_STATE_NEW_JSON_SEAT ");
                setControlDataZero(C5_STATE_NEW_JSON_SEAT);
            } else {
                Log.d("test", "getControlData 11 ");
                getControlData();
            }
        }
    }

    /**
     * The OK button restarts server selection through StartUpServer.
     */
    public void showBatteryNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_BATTERY_GUIDE))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartUpServer();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds every server URL from one base address. MAIN_SERVER must be set first, and
     * DOWNLOAD_SERVER_URL before the skin and firmware paths, because each value is built from an
     * earlier one. For a base B, API calls go to B plus the API path and firmware files to
     * B/downloads/firmware/.
     */
    public void SetServerUrl(String serverUrl) {
        Constants.MAIN_SERVER = serverUrl;
        Constants.MAIN_SERVER_BASEAPI_URL = Constants.MAIN_SERVER + Constants.API;
        Constants.DOWNLOAD_SERVER_URL = Constants.MAIN_SERVER + "/downloads/";
        Constants.FIRMWARE_SERVER_URL = Constants.DOWNLOAD_SERVER_URL + "firmware/";
        Constants.MAINIMAGE_PROFILE_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/profile/";
        Constants.MAINIMAGE_BACKGROUND_URL = Constants.DOWNLOAD_SERVER_URL + "mainskin/background/";
        Constants.MEMBERIMAGE_PROFILE_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/profile/";
        Constants.MEMBERIMAGE_BACKGROUND_URL = Constants.DOWNLOAD_SERVER_URL + "memberskin/background/";

        Constants.CONCERT_SEATS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "seats/search/current";
        Constants.FIRMWARE_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/firmwareStatistics";
        Constants.SEAT_STATISTICS_URL = Constants.MAIN_SERVER_BASEAPI_URL + "user/update/seatStatistics";

    }

    /**
     * If a concert with a non-empty name was chosen earlier, it is offered for confirmation. OK
     * switches the URLs to its stored address, loads settings and binds BLE. No, or no stored
     * name, leads to the schedule list.
     */
    public void StartUpServer() {
        // 공연 실행 서버 연결 정보 있는지 확인
        final String ConcertStadiumServerAddr = GeneralHelper.getInstance(MainActivity.this).getSelectConcertStadiumServerAddr();
        final String ConcertStadiumName = GeneralHelper.getInstance(MainActivity.this).getSelectConcertStadiumName();
        //null이나 ""면 공연 선택으로 가야함.
        if(ConcertStadiumName != null  && ConcertStadiumName.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
            builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SetServerUrl(ConcertStadiumServerAddr);
                            downloadServerSetting();
                            prcessRegistBLEandRefreshUI();
                        }
                    })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showConcertScheduleList();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(ConcertStadiumName);
            alertDialog.show();
        }
        else
        {
            showConcertScheduleList();
        }
    }

    /**
     * Fetches the schedule list. An empty list falls back to FRONT_SERVER, clears the saved
     * concert name and continues startup. Otherwise a single-choice dialog lists entry names, a
     * tap stores that entry's name and url, and OK asks for confirmation before saving the choice
     * and continuing. A network failure only shows an alert, and no retry is scheduled here.
     */
    public void showConcertScheduleList() {
        APIClient.concertSchedules(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d("test", "ConcertSchedules: " + response.getString("schedules"));
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                    final JSONArray schedules = response.getJSONArray("schedules");
                    if (schedules.length() == 0) {
                        SetServerUrl(Constants.FRONT_SERVER);
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName("");
                        GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(Constants.FRONT_SERVER);
                        downloadServerSetting();
                        prcessRegistBLEandRefreshUI();
                        return;
                    }
                    ArrayList<String> entries = new ArrayList<String>();
                    for (int i = 0; i < schedules.length(); i++) {
                        entries.add(schedules.getJSONObject(i).getString("name"));
                    }

                    builder.setTitle(getString(R.string.kSTRING_STADIUM_SELECT));
                    builder.setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing tapped yet, so the list is reopened instead of
                                    // confirming an empty choice.
                                    if (mConcertStadiumServerAddr == null) {
                                        showConcertScheduleList();
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                                    builder.setMessage(getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SetServerUrl(mConcertStadiumServerAddr);
                                                    GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumName(mConcertStadiumName);
                                                    GeneralHelper.getInstance(MainActivity.this).setSelectConcertStadiumServerAddr(mConcertStadiumServerAddr);
                                                    downloadServerSetting();
                                                    prcessRegistBLEandRefreshUI();
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining the confirmation goes back to the list.
                                                    showConcertScheduleList();
                                                }
                                            });
                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.setTitle(mConcertStadiumName);
                                    alertDialog.show();
                                }
                            });

                    // -1 starts the dialog with no item checked. Each tap overwrites both fields,
                    // and a missing name or url key leaves that field null. A null address makes
                    // OK reopen the list.
                    builder.setSingleChoiceItems(entries.toArray(new String[entries.size()]), -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject object = null;
                            try {
                                object = schedules.getJSONObject(which);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String name = null;
                            try {
                                name = object.getString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String serveraddress = null;
                            try {
                                serveraddress = object.getString("url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mConcertStadiumName = name;
                            mConcertStadiumServerAddr = serveraddress;
                        }
                    });
                    builder.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * Checks location before Bluetooth work. If the network location provider is off, it offers
     * the system location settings with request code 2. Otherwise, if location permission is
     * denied, it explains and requests it, adding the Bluetooth scan and connect permissions on
     * Android 12 (VERSION_CODES.S) and later, where those are runtime permissions.
     */
    private void checkPermission() {
        LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kSTRING_ALERT_SETTING), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
                        }
                    })
                    .setNegativeButton(getString(R.string.kSTRING_ALERT_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
            alert.show();

        } else {
            if (GeneralHelper.getInstance(this).hasLocationPermissions(this) == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                builder.setMessage(getString(R.string.kSTRING_LOCATIONALLOW_GUIDE))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    List<String> permissionDescriptions = new ArrayList<>();
                                    permissionDescriptions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissionDescriptions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                    permissionDescriptions.add(Manifest.permission.BLUETOOTH_SCAN);
                                    permissionDescriptions.add(Manifest.permission.BLUETOOTH_CONNECT);
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            permissionDescriptions.toArray(new String[permissionDescriptions.size()]),
                                            RESULT_ACTIVITY_CONNECT);
                                } else {
                                    List<String> permissionDescriptions = new ArrayList<>();
                                    permissionDescriptions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                    permissionDescriptions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            permissionDescriptions.toArray(new String[permissionDescriptions.size()]),
                                            RESULT_ACTIVITY_CONNECT);
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Compares the installed version name with the one stored at the last check. On any
     * difference, including an empty name from a failed lookup, the cached main, skin and seat
     * version files are removed so they are fetched again, and the new name is stored.
     */
    private void lastAppVersionCheck() {
        GeneralHelper generalHelper = GeneralHelper.from(MainActivity.this);
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        if (!TextUtils.equals(generalHelper.getLastAppVersionCheck(), versionName)) {
            DownloadHelper.getInstance(mContext).removeLocalVersion("main_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("skin_version.json");
            DownloadHelper.getInstance(mContext).removeLocalVersion("current.json");
            generalHelper.setLastAppVersionCheck(versionName);
        }
    }

    /**
     * Value 1 shows the control strip and 0 hides it. Any other value leaves its visibility
     * unchanged.
     */
    private void checkHomeLightModeUI() {
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        if (GeneralHelper.getInstance(this).getUseLightControl() == 1) {
            controlTopLayout.setVisibility(View.VISIBLE);
        } else if (GeneralHelper.getInstance(this).getUseLightControl() == 0) {
            controlTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches skin metadata and rewrites skin_version.json on a background executor when there is
     * no local copy or its version differs. The skin-download flag is set true after a rewrite and
     * false if anything throws. It stays as it was when the versions match.
     */
    private void downloadSkinMeta() {
        Log.d("test", "응응 downloadSkinMeta");
        APIClient.skinVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject localObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion("skin_version.json");

                            String serverVersion = response.getString("version");
                            long updated = response.getLong("updated");
                            if (localObj == null || !TextUtils.equals(serverVersion, localObj.getString("version"))) {
                                DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), "skin_version.json");
                                GeneralHelper.getInstance(mContext).setSkinDownload(true);
                                Log.d("test", "downloadSkinMeta setSkinDownload(true);");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GeneralHelper.getInstance(mContext).setSkinDownload(false);
                            Log.d("test", "downloadSkinMeta setSkinDownload(false);");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, final JSONObject errorResponse) {
                Log.d("다운로드 실패", "인터넷연결 오류 또는 서버오류");
            }
        });
    }

    /**
     * Fetches main-image metadata. If the local main_version.json is missing or its version
     * differs, the metadata file is written and the profile and background images are downloaded
     * on a background executor. Either way, the profile image is then shown from local storage on
     * the UI thread.
     */
    private void setMainImage() {
        Log.d("test", "setMainImage");
        APIClient.mainImageVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                try {
                    final JSONObject fileObj = DownloadHelper.getInstance(MainActivity.this).loadLocalVersion("main_version.json");
                    final String remoteVersion = response.getString("version");
                    final long updated = response.getLong("updated");
                    final String profilePath = response.getString("profilePath");
                    final String profileName = response.getString("profileName");
                    final String backgroundPath = response.getString("backgroundPath");
                    final String backgroundName = response.getString("backgroundName");
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (fileObj == null || (!TextUtils.equals(remoteVersion, fileObj.getString("version")))) {
                                    // The metadata is written before the images. If a download
                                    // throws, the catch below deletes it, so the next run finds no
                                    // local version and downloads again.
                                    DownloadHelper.getInstance(MainActivity.this).writeFile(response.toString().getBytes(), "main_version.json");
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.MAINIMAGE_PROFILE_URL + profilePath, profileName);
                                    DownloadHelper.getInstance(MainActivity.this).doDownload(Constants.MAINIMAGE_BACKGROUND_URL + backgroundPath, backgroundName);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView profileImageView = (ImageView) findViewById(R.id.imageView);
                                        String filePath = "file://" + mContext.getFilesDir().getPath() + "/" + profileName;
                                        mImageLoader.displayImage(filePath, profileImageView);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                File file = new File(mContext.getFilesDir(), "main_version.json");
                                file.delete();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            }
        });
    }


    //연관 함수: onCreate(Bundle savedInstanceState)
    public void refreshUI() {
        Typeface lightType = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularType = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldType = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        int progressColor = getResources().getColor(R.color.progressColor);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        progressBar.setIndeterminate(true);
        // The indeterminate drawable is tinted by multiplying it with the progress color.
        progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);

        TextView controlTitleView = (TextView) findViewById(R.id.main_controltitleview);
        TextView leftTitleView = (TextView) findViewById(R.id.main_lefttitleview);
        TextView control_modeTitleView = (TextView) findViewById(R.id.main_control_modetitleview);
        TextView control_colorTitleView = (TextView) findViewById(R.id.main_control_colortitleview);
        TextView control_brightnessTitleView = (TextView) findViewById(R.id.main_control_brightnesstitleview);
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);

        controlTitleView.setTypeface(regularType);
        leftTitleView.setTypeface(regularType);
        control_modeTitleView.setTypeface(regularType);
        control_colorTitleView.setTypeface(regularType);
        control_brightnessTitleView.setTypeface(regularType);
        // The download overlay consumes every touch, so the screen underneath cannot be used while
        // the overlay is visible.
        downView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Unbinds and unregisters here for an explicit finish. onDestroy skips the same work when
     * isFinishing is true, so it is not done twice.
     */
    @Override
    public void finish() {
        unbindService(serviceConnection);
        unregisterReceiver(gattUpdateReceiver);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
        super.finish();
    }

    public void refreshBottomTitle() {
        TextView controlTitleView = (TextView) findViewById(R.id.main_controltitleview);
        controlTitleView.setText(isConnected ? getString(R.string.kSTRING_CONTROL_CONNECTED) : getString(R.string.kSTRING_CONTROL_DISCONNECTED));
    }

    /**
     * Lists the actions gattUpdateReceiver can receive. An action handled in the receiver but
     * missing here never reaches it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_BATTERY_RESIDUAL");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_SMS_RECEIVED");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_IDLE");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_RINGING");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_CALL_STATE_OFFHOOK");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_SEAT");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C5");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C7");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C9");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C6");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C8");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_CA");
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        return intentFilter;
    }

    private void checkInAppUpdate() {
    }

    private void checkInAppUpdateOnResume() {
    }

    private void unregisterInstallStateUpdListener() {
    }

    private void popupSnackbarForCompleteUpdateAndUnregister() {
        Snackbar snackbar =
                Snackbar.make(
                        getWindow().getDecorView().findViewById(android.R.id.content),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(
                "RESTART",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.show();
        unregisterInstallStateUpdListener();
    }

    /**
     * Each time the screen returns, it rebuilds the menu, reapplies the skin and refetches images,
     * unless an app version check is in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;

        if (!mIsDoingAppVersionCheck) {
            refreshMainUI();
        }

        checkInAppUpdateOnResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Clearing mIsResume stops the read chain from advancing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases BLE only if registration happened and finish has not already released it.
     */
    @Override
    protected void onDestroy() {
        unregisterInstallStateUpdListener();
        if (mIsRegistBLE && !isFinishing()) {
            unbindService(serviceConnection);
            unregisterReceiver(gattUpdateReceiver);
        }

        super.onDestroy();
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the activity and its BLE
     * binding stay alive.
     */
    @Override
    public void onBackPressed() {
        Log.d("", "onBackPressed Called");
        Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
        HomeIntent.addCategory( Intent.CATEGORY_HOME );
        HomeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(HomeIntent);
    }

    /**
     * Indexes below 100 pick an entry of the images array in skin_version.json by position and
     * show its background from local files. An out-of-range index throws and leaves the background
     * unchanged. Indexes of 100 or more use the main skin from main_version.json.
     */
    public void refreshSkin() {
        int skinIdx = GeneralHelper.from(MainActivity.this).getCurrentSkinIdx();
        ImageView backgroundImageView = (ImageView) findViewById(R.id.main_bg_imageview);
        ImageButton leftButton = (ImageButton) findViewById(R.id.main_navi_left_button);
        Log.d("skinIdx", "" + skinIdx);
        if (skinIdx < 100) {
            JSONObject mainImageObj = DownloadHelper.getInstance(mContext).loadLocalVersion("skin_version.json");
            if (mainImageObj != null) {
                try {
                    final String backgroundName = mainImageObj.getJSONArray("images").getJSONObject(skinIdx).getString("backgroundName");
                    String filePath = "file://" + getFilesDir() + "/" + backgroundName;
                    mImageLoader.displayImage(filePath, backgroundImageView);
                    Log.d("MainActivity", "load from local disk");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Log.d("MainActivity", "load from resource");
            }
            leftButton.setImageResource(R.drawable.actionbar_menu);
        } else {
            setSkinBackground();
            leftButton.setImageResource(R.drawable.actionbar_menu);
        }
    }

    /**
     * Shows the downloaded main background when the metadata and its file exist, and the built-in
     * skin image otherwise. Any exception also falls back to the built-in image.
     */
    private void setSkinBackground() {
        try {
            JSONObject mainImageObj = DownloadHelper.getInstance(this).loadLocalVersion("main_version.json");
            ImageView backgroundImageView = (ImageView) findViewById(R.id.main_bg_imageview);
            if (mainImageObj != null) {
                final String backgroundName = mainImageObj.getString("backgroundName");
                File file = new File(getFilesDir(), "main_version.json");
                if (file.exists()) {
                    String filePath = "file://" + getFilesDir().getPath() + "/" + backgroundName;
                    mImageLoader.displayImage(filePath, backgroundImageView);
                } else {
                    file.delete();
                    backgroundImageView.setImageResource(R.drawable.bg_skin_image);
                }
            } else {
                backgroundImageView.setImageResource(R.drawable.bg_skin_image);
            }
        } catch (Exception e) {
            ImageView backgroundImageView = (ImageView) findViewById(R.id.main_bg_imageview);
            backgroundImageView.setImageResource(R.drawable.bg_skin_image);
            e.printStackTrace();
        }
    }

    public void init() {

    }

    /**
     * Rebuilds the menu adapter with the current isConnected value so the menu matches the
     * connection state. Running on the UI thread lets it be called from any thread.
     */
    public void checkBluetooth() {
        runOnUiThread(new Runnable() {
            public void run() {
                leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
                leftListView = (ListView) findViewById(R.id.left_listview);
                leftListView.setAdapter(leftListAdapter);
            }
        });
    }

    /**
     * View sizes are known only after layout, so the first focus gain is used, once, to place the
     * control panel and read the menu width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstLaunched == false) {
            isFirstLaunched = true;
            getRelativeLayoutInfo();
            checkHomeLightModeUI();
        }
    }

    private void getRelativeLayoutInfo() {
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        // Parks the control panel at the bottom edge with only its top strip showing, then makes
        // it visible.
        controlView.setY(baseView.getHeight() - controlTopLayout.getHeight());
        controlView.setVisibility(View.VISIBLE);
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftViewWidth = leftLayout.getWidth();
        Log.d("leftviewWidth", "" + leftViewWidth);
    }

    /**
     * Menu positions: 0 opens the connect screen, or asks to disconnect when connected; 1
     * doBattery; 2 doPlace; 3 doFirmware; 4 the Q&A screen; 5 the settings screen.
     */
    public void initListView() {
        leftListAdapter = new Left_ListView_Adapter(getApplicationContext(), isConnected);
        leftListView = (ListView) findViewById(R.id.left_listview);
        leftListView.setAdapter(leftListAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    if (isConnected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                        builder.setMessage(getString(R.string.kSTRING_QUESTION_DISCONNECT));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.kSTRING_ALERT_YES),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Disconnecting removes the bond, closes GATT and forgets the
                                // address, so no reconnect prompt follows on the next bind.
                                BlueToothHelper.getInstance().removeBonding();
                                leService.disconnect();
                                leService.close();
                                GeneralHelper.from(MainActivity.this).setLastDevice(null);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        openConnectActivity();
                    }
                } else if (position == 1) {
                    doBattery(null);
                } else if (position == 2) {
                    doPlace();
                } else if (position == 3) {
                    doFirmware(null);
                } else if (position == 4) {
                    openQnaActivity();
                } else if (position == 5) {
                    openSettingsActivity();
                }
            }
        });
        leftListAdapter.notifyDataSetChanged();
    }

    public void initWebView() {
        mWebView = findViewById(R.id.webview);
        // Forward web view touches to the control panel without consuming them
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controlView.onTouchEvent(event);
                return false;
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is needed for the bridge registered under the name Android; that bridge's
        // listener is this activity.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        AndroidBridge ab = new AndroidBridge(mWebView, this);
        ab.setCustomJavascriptListener(this);
        mWebView.setInitialScale(1);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        mWebView.addJavascriptInterface(ab, "Android");
        mWebView.setWebViewClient(new WebViewClientImpl(this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.kSTRING_ALERT_TITLE))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });
    }

    /**
     * Sets the bundled open-source page and a bundled permission guide page. downloadServerSetting
     * later overwrites both with server addresses.
     */
    public void initHtmlPage() {
        GeneralHelper.getInstance(this).setOpenSourceListUrl("file:///android_asset/html/aos_open_source.html");
        String permissionGuideUrlString = "";
        String currentLang = GeneralHelper.getInstance(mContext).getLanguage();
        if (currentLang.equalsIgnoreCase("")) {
            permissionGuideUrlString = "file:///android_asset/html/aos_access_right_kor.html";
        } else if (currentLang.equalsIgnoreCase("")) {
            permissionGuideUrlString = "file:///android_asset/html/aos_access_right_jpn.html";
        } else if (currentLang.equalsIgnoreCase("")) {
            permissionGuideUrlString = "file:///android_asset/html/aos_access_right_chn.html";
        } else if (currentLang.equalsIgnoreCase("")) {
            permissionGuideUrlString = "file:///android_asset/html/aos_access_right_eng.html";
        } else {
            permissionGuideUrlString = "file:///android_asset/html/aos_access_right_eng.html";
        }

        GeneralHelper.getInstance(this).setPermissionGuideUrl(permissionGuideUrlString);
    }

    /**
     * The base layout gets the left-menu drag listener. The dim view is put into its closed-panel
     * state with zero duration.
     */
    public void initBaseView() {
        baseView = (RelativeLayout) findViewById(R.id.base_layout);
        baseView.setOnTouchListener(touchListener);
        ImageView dimView = (ImageView) findViewById(R.id.main_dim_view);
        AnimationHelper.getInstance().alphaAnimation(dimView, false, 0);
    }

    /**
     * The panel stays invisible until getRelativeLayoutInfo positions it.
     */
    public void initControlView() {
        controlView = (RelativeLayout) findViewById(R.id.control_layout);
        controlView.setOnTouchListener(controlTouchListener);
        controlView.setVisibility(View.INVISIBLE);

        SeekBar colorSlider = (SeekBar) findViewById(R.id.control_color_slider);
        colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends only when the value changes, so repeated callbacks for the same position
                // do not send again. fromUser is ignored, so changes made in code also send.
                if (colorValue != progress) {
                    colorValue = progress;
                    doColor(progress);
                    Log.d("colorSlider", "onProgressChanged : " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar brightnessSlider = (SeekBar) findViewById(R.id.control_brightness_slider);
        brightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brightnessValue != progress) {
                    brightnessValue = progress;
                    doBrightness(progress);
                    Log.d("colorSlider", "onProgressChanged : " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Switch pushSwitch = (Switch) findViewById(R.id.main_push_switch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on asks for phone-state and SMS permissions only when they
                // are missing. A result for this request arrives in onRequestPermissionsResult.
                isPush = isChecked;
                Log.d("", "" + isChecked);
                if (isPush == true) {
                    int permissionState1 = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE);
                    int permissionState2 = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECEIVE_SMS);
                    if (permissionState1 == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED) {
                        init();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.RECEIVE_SMS)
                        ) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECEIVE_SMS}, REQUEST_SMS_CALL_STATE);
                        } else {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECEIVE_SMS}, REQUEST_SMS_CALL_STATE);
                        }
                    }
                }
            }
        });
    }

    private void openControlView(boolean animationFlag) {
        isOpenControlView = true;
        // Sets the flag before animating so the end listener sees the new state. The panel slides
        // over WAIT_PERIOD from its current Y to fully open; with a base of 1000 and a panel of
        // 600, the target Y is 400.
        final ControlView_Animation controlViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlView.getHeight());
        controlViewAnimation.setDuration(WAIT_PERIOD);
        if (animationFlag == true) {
            controlViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }
        controlView.startAnimation(controlViewAnimation);
    }

    private void closeControlView(boolean animationFlag) {
        isOpenControlView = false;
        RelativeLayout controlTopLayout = (RelativeLayout) findViewById(R.id.control_top_layout);
        // The closed position is base height minus the top strip height, which leaves the strip
        // visible. With animationFlag false no follow-up animations run, so the strip and arrow
        // keep their current look.
        final ControlView_Animation controlViewAnimation = new ControlView_Animation(controlView, controlView.getY(), baseView.getHeight() - controlTopLayout.getHeight());
        controlViewAnimation.setDuration(WAIT_PERIOD);
        if (animationFlag == true) {
            controlViewAnimation.setAnimationListener(new openControlViewAnimationListener());
        }
        controlView.startAnimation(controlViewAnimation);

    }

    private void openLeftView(int duration) {
        isOpenLeftView = true;
        // Slides the whole base layout right by the menu width measured in getRelativeLayoutInfo.
        // A duration of 0 moves it at once.
        final LeftView_Animation leftViewAnimation = new LeftView_Animation(baseView, baseView.getX(), leftViewWidth);
        leftViewAnimation.setDuration(duration);
        baseView.startAnimation(leftViewAnimation);
    }

    private void closeLeftView(int duration) {
        isOpenLeftView = false;
        final LeftView_Animation leftViewAnimation = new LeftView_Animation(baseView, baseView.getX(), 0);
        leftViewAnimation.setDuration(duration);
        baseView.startAnimation(leftViewAnimation);
    }

    /**
     * Opens the store page for this package, then binds BLE just as the No answer would.
     */
    private void goMarket() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        startActivity(i);

        registBLEService();
    }

    /**
     * Dispatches results by request code. ConnectActivity results start the post-connect check or
     * firmware initialization. The phone permission code starts factory initialization, and codes
     * 112 to 114 chain the permission guide screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                L.d("Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.
                unregisterInstallStateUpdListener();
                checkInAppUpdate();
            }
        } else if (requestCode == RESULT_ACTIVITY_CONNECT) {
            Log.d("test", "[MainActivity]onActivityResult OK");
            if (resultCode == RESULT_OK) {
                Log.d("test", "onActivityResult RESULT_OK");
                // A connection with no network cannot fetch versions, so the full-connection flag
                // stays false and nothing else starts.
                if (!getWhatKindOfNetwork(MainActivity.this)) {
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
                    return;
                }
                // Marks the link usable for AWS IoT messages and starts the firmware and seat
                // checks.
                isConnectedFully = true;
                doBackgroundVersionCheck();
            }
            else if (resultCode == 3) {
                // Result code 3 from ConnectActivity starts firmware initialization.
                FirmwareInitializeStart();
            }
            else {
                Log.d("test", "onActivityResult FAIL");
            }
        } else if (requestCode == REQUEST_SMS_CALL_STATE) {
            Log.d("test", "RESULT_ACTIVITY_QNA");
            if (resultCode == RESULT_OK) {
                // If connected, initialization starts now. Otherwise the factory flag is set so
                // the connect screen receives it, and the user reconnects first, with the
                // remembered device offered first.
                if(isConnected == true)
                {
                    FirmwareInitializeStart();
                }
                else
                {
                    // 알림
                    mIsFactoryFirmwareInitializing = true;
                    final String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();
                    if (lastDeviceAddress != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                        builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openConnectActivity(lastDeviceAddress);
                                    }
                                })
                                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openConnectActivity();
                                    }
                                });
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        openConnectActivity();
                    }
                }
            }
        } else if (requestCode == 112) {
            if(resultCode == RESULT_OK)
            {
                // Records agreement to the current server guide version, so downloadServerSetting
                // does not show the guide again until that version changes. Then location
                // permission is checked.
                GeneralHelper.getInstance(this).setAgreeLocalPermissionGuide(1);
                String strServerPermissionGuideVersion = GeneralHelper.getInstance(this).getServerPermissionGuideVersion();
                GeneralHelper.getInstance(this).setLocalPermissionGuideVersion(strServerPermissionGuideVersion);

                checkPermission();
            }
        } else if (requestCode == 113) {
            if(resultCode == RESULT_OK)
            {
                // Each accepted guide screen opens the next: 113 leads to the location screen with
                // 114, and 114 to the camera screen with 115.
                Intent permissionLocationIntent = new Intent(MainActivity.this, PermissionLocationActivity.class);
                startActivityForResult(permissionLocationIntent, 114);
            }
        } else if (requestCode == 114) {
            if(resultCode == RESULT_OK)
            {
                Intent permissionCameraIntent = new Intent(MainActivity.this, PermissionCameraActivity.class);
                startActivityForResult(permissionCameraIntent, 115);
            }
        }
    }

    public void openConnectActivity() {
        // Passes the factory flag in the extras, then clears it so only this launch carries it.
        Intent connectActivity = new Intent(this, ConnectActivity.class);
        connectActivity.putExtra("", mIsFactoryFirmwareInitializing);
        startActivityForResult(connectActivity, RESULT_ACTIVITY_CONNECT);
        mIsFactoryFirmwareInitializing = false;
    }

    public void openConnectActivity(String address) {
        // A null address opens nothing, but the factory flag is still cleared.
        if (address != null) {
            Intent connectActivity = new Intent(this, ConnectActivity.class);
            connectActivity.putExtra("REQUEST_DEVICE_ADDRESS", address);
            connectActivity.putExtra("", mIsFactoryFirmwareInitializing);
            startActivityForResult(connectActivity, RESULT_ACTIVITY_CONNECT);
        }
        mIsFactoryFirmwareInitializing = false;
    }

    public void openSkinActivity() {
        Intent skinActivity = new Intent(this, SkinActivity.class);
        startActivity(skinActivity);
    }

    public void openQnaActivity() {
        Intent qnaActivity = new Intent(this, QnAActivity.class);
        startActivity(qnaActivity);
    }

    public void openSettingsActivity() {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        startActivity(settingsActivity);
    }

    public void openPlaceActivity(String concertDate) {
        // With no concert date, the server's QR flag picks PlaceActivity when it is 1 and
        // StadiumActivity otherwise. With a date, PlaceResultActivity opens with hasBarcode set to
        // true.
        if(TextUtils.isEmpty(concertDate))  //날짜를 받아오지 못했을때
        {
            if(GeneralHelper.getInstance(this).getAppUseQRcode() == 1) {
                Intent placeActivity = new Intent(this, PlaceActivity.class);
                startActivity(placeActivity);
            }
            else {
                Intent placeActivity = new Intent(this, StadiumActivity.class);
                startActivity(placeActivity);
            }
        }
        else {
            Intent placeResultActivity = new Intent(this, PlaceResultActivity.class);
            placeResultActivity.putExtra("hasBarcode", true);
            startActivity(placeResultActivity);
        }

    }

    //<editor-fold desc="Click Event">
    //연관 함수: none
    public void doBack(View v) {
        onBackPressed();
    }
    //연관 함수: none
    public void doControlView(View v) {
        // Without a connection, the panel button opens the connect screen instead.
        if (!isConnected) {
            openConnectActivity();
            return;
        }
        if (isOpenControlView) {
            closeControlView(true);
        } else {
            openControlView(true);
        }
    }

    public void doLeftView(View v) {
        if (isOpenLeftView) {
            closeLeftView(250);
        } else {
            // From this button, the control panel slides closed before the menu opens, so the two
            // are not open together.
            if (isOpenControlView) {
                closeControlView(true);
            }
            openLeftView(250);
        }
    }
    //연관 함수: none
    public void doYoutube(View v) {
        // Prefers the YouTube app. If no activity in that package handles the URL, the same URL
        // goes to any viewer.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GeneralHelper.getInstance(this).getYoutubeUrl()));
            startActivity(intent);
        }
    }
    //연관 함수: initListView
    public void doBattery(View v) {
        // Without a connection, the alert's button leads to the connect screen.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xb2;
        value[2] = 0;
        value[3] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }
    //연관 함수: none
    public void doCheerbongReset() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        // Same guard and frame length as doBattery; only the second byte differs.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xb3;
        value[2] = 0;
        value[3] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    private void addGetFirmwareVersion() {
        // Delays the version query by WAIT_PERIOD. A null handler skips the query without any
        // message.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFirmwareVersion();
                }
            }, WAIT_PERIOD);
        }
    }

    public void getFirmwareVersion() {
        Log.d("Main Activity", "getFirmwareVersion()");
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xb4;
        value[2] = 0;
        value[3] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    private void getControlData() {
        // Shows the overlay and starts the read chain C6, C8, CA. The CA broadcast hides the
        // overlay again.
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        getControlDataC6();
    }

    private void getControlDataC6() {
        // The connection is checked when the write is queued, not when it runs 500 ms later on the
        // main handler.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    value[0] = (byte) 0xff;
                    value[1] = (byte) 0xc6;
                    value[2] = 0;
                    value[3] = (byte) 0xff;
                    leService.writeRXCharacteristic(value);

                }
            }, 500);
        }
    }

    private void getControlDataC8() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    value[0] = (byte) 0xff;
                    value[1] = (byte) 0xc8;
                    value[2] = 0;
                    value[3] = (byte) 0xff;
                    leService.writeRXCharacteristic(value);

                }
            }, 500);
        }
    }

    private void getControlDataCA() {
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    value[0] = (byte) 0xff;
                    value[1] = (byte) 0xca;
                    value[2] = 0;
                    value[3] = (byte) 0xff;
                    leService.writeRXCharacteristic(value);

                }
            }, 500);
        }
    }

    /**
     * Starts a reset chain. It shows the waiting overlay and records the reason in mC5state so the
     * broadcast branches continue the chain, then sends the C5 frame.
     */
    private void setControlDataZero(int todoState) {
        final LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        TextView downTextView = (TextView) downView.findViewById(R.id.mTextView);
        downTextView.setText(R.string.kSTRING_WAIT_PLEASE);
        mC5state = todoState;
        setControlDataZeroC5();
    }

    private void setControlDataZeroC5() {
        // Without a connection the overlay is hidden and the chain stops. mC5state is not reset
        // here.
        if (!isConnected) {
            LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
            downView.setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        TextView downTextView = (TextView) downView.findViewById(R.id.mTextView);
        downTextView.setText(R.string.kSTRING_WAIT_PLEASE);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new array sized for this frame, so none of the shared buffer's leftover
                    // bytes go with it.
                    byte[] value = new byte[]{(byte) 0xFF, (byte) 0xC5, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF};
                    leService.writeRXCharacteristic(value);
                    Log.d("data c5", "data send!");
                }
            }, 500);
        }
    }

    private void setControlDataZeroC7() {
        // Same guard and overlay as setControlDataZeroC5, for the second step of the chain.
        if (!isConnected) {
            LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
            downView.setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        TextView downTextView = (TextView) downView.findViewById(R.id.mTextView);
        downTextView.setText(R.string.kSTRING_WAIT_PLEASE);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] value = new byte[]{(byte) 0xFF, (byte) 0xC7, 8, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF};
                    leService.writeRXCharacteristic(value);
                    Log.d("data c7", "data send!");
                }
            }, 500);
        }
    }

    private void setControlDataZeroC9() {
        // Same guard and overlay for the final step. The C9 broadcast branch completes the chain.
        if (!isConnected) {
            LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
            downView.setVisibility(View.GONE);
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        TextView downTextView = (TextView) downView.findViewById(R.id.mTextView);
        downTextView.setText(R.string.kSTRING_WAIT_PLEASE);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] value = new byte[]{(byte) 0xFF, (byte) 0xC9, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF};
                    leService.writeRXCharacteristic(value);
                    Log.d("data c9", "data send!");
                }
            }, 500);
        }
    }

    public void doPlace() {
        // Seat placement needs a connection. Otherwise the alert's button opens the connect
        // screen.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openConnectActivity();
                }
            });
            return;
        }
        openPlaceActivity(GeneralHelper.from(this).getConcertDate());
    }
    //연관 함수: updateFirmware()
    public void doFirmware(View v) {
        updateFirmware();
    }

    /**
     * Compares versions as numbers: up to three dot-separated parts, each part weighted by 1000,
     * with missing parts counted as 0. For server "1.3" and device "1.2.10", 1003000 beats 1002010
     * and the update dialog appears. An equal or lower server version shows the up-to-date alert.
     * A part that is not a number throws NumberFormatException, which is not caught here.
     */
    public void checkVersion() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        String version = response.getString("version");
                        Log.d("test", "Server version: " + response.getString("version")+" device version: "+mFirmwareVersion);
                        String[] temp_server = version.split("\\.");
                        String[] temp_device = mFirmwareVersion.split("\\.");
                        int integer_version = 0;
                        int integer_device = 0;
                        for (int i = 0; i < 3; i++) {
                            integer_version = integer_version * 1000 + (i < temp_server.length ? Integer.parseInt(temp_server[i]) : 0);
                            integer_device = integer_device * 1000 + (i < temp_device.length ? Integer.parseInt(temp_device[i]) : 0);
                        }
                        if (integer_version > integer_device) {
                            final String name = response.getString("name");
                            final String path = response.getString("path");
                            showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The device link is closed before UpdateActivity starts. The
                                    // device and server versions go along as extras.
                                    leService.disconnect();
                                    leService.close();
                                    Intent updateActivity = new Intent(MainActivity.this, UpdateActivity.class);
                                    updateActivity.putExtra("FIRMWARE_FILE_NAME", name);
                                    updateActivity.putExtra("FIRMWARE_FILE_PATH", path);
                                    updateActivity.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                                    updateActivity.putExtra("FIRMWARE_NEW_VER", version);
                                    startActivity(updateActivity);
                                }
                            });
                        } else {
                            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT), MainActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * Asks for the server firmware and, when a version is present, passes its name and path to
     * UpdateCheckHandler without comparing versions. doBackgroundVersionCheck has already found
     * the two versions different.
     */
    public void startFirmwareUpdate() {
        APIClient.firmwareVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo firmwareInfo = new FirmwareInfo();
                        firmwareInfo.name = response.getString("name");
                        firmwareInfo.path = response.getString("path");
                        mServerVersion = response.getString("version");
                        Message message = mUpdateHandler.obtainMessage();
                        message.what = RESULT_NEED_FIRMWARE_UPDATE;
                        message.obj = firmwareInfo;
                        mUpdateHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * Works like startFirmwareUpdate but queries the initialization firmware and posts what 3.
     * Both end in the same confirmation dialog.
     */
    public void FirmwareInitializeStart() {
        APIClient.firmwareInitializeVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("version")) {
                        FirmwareInfo firmwareInfo = new FirmwareInfo();
                        firmwareInfo.name = response.getString("name");
                        firmwareInfo.path = response.getString("path");
                        mServerVersion = response.getString("version");
                        Message message = mUpdateHandler.obtainMessage();
                        message.what = 3;
                        message.obj = firmwareInfo;
                        mUpdateHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            }
        });
    }

    /**
     * True whenever an active network entry exists, of any type. It does not check that the
     * network is actually connected.
     */
    public static Boolean getWhatKindOfNetwork(Context context) {

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Shows the overlay, starts the two-second timer and fetches remote app settings. On success
     * it stores every setting and loads the poster page, caching new poster HTML when the version
     * changed. It then shows the permission guide if not yet agreed for its current version, or
     * checks location permission. On failure it tries reading device data.
     */
    public void downloadServerSetting() {
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        APIClient.appSettingVersion(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (!response.isNull("firmwareVersion")) {
                        String version = response.getString("firmwareVersion");
                        Log.d("test", "Server version 2: " + response.getString("firmwareVersion")+" device version: "+mFirmwareVersion);
                        // Dots are removed and the rest is parsed as one number, so "1.2.10"
                        // becomes 1210. A non-numeric version throws here before any setting is
                        // stored, and the outer catch only hides the overlay.
                        String temp_server = version.replace(".", "");
                        String temp_device = mFirmwareVersion.replace(".", "");
                        int integer_version = Integer.parseInt(temp_server);
                        int integer_device = Integer.parseInt(temp_device);
                        // Every key read below must be present. A missing key throws JSONException
                        // and skips all the storing that follows.
                        mNewSeatFileVersion = response.getString("seatFileVersion");

                        int appUseQRcode = response.getInt("appUseQRcode");
                        int appUseLightControl = response.getInt("appUseLightControl");
                        String mainSkinVersion = response.getString("mainSkinVersion");
                        String memberSkinVersion = response.getString("memberSkinVersion");
                        String firmwareServerVersion = response.getString("firmwareVersion");
                        String youtubeUrl = response.getString("youtubeUrl");
                        String androidAppstoreUrl = response.getString("androidAppStoreUrl");
                        String privacyUrl = response.getString("privacyUrl");

                        String permissionGuideUrl = response.getString("aosPermissionGuideUrl");
                        String openSourceListUrl = response.getString("aosOpensourceUrl");

                        int appUseFirmwareInit = response.getInt("appUseFirmwareInit");

                        int appUseInAppUpdate = response.getInt("minimumUpdate");

                        int appUsePoster = response.getInt("appUsePoster");
                        String posterServerVersion = response.getString("posterVersion");

                        String aosPermissionGuideVersion = response.getString("aosPermissionGuideVersion");

                        GeneralHelper.getInstance(MainActivity.this).setAppUseQRcode(appUseQRcode);
                        GeneralHelper.getInstance(MainActivity.this).setUseLightControl(appUseLightControl);
                        GeneralHelper.getInstance(MainActivity.this).setMainSkinVersion(mainSkinVersion);
                        GeneralHelper.getInstance(MainActivity.this).setMemberSkinVersion(memberSkinVersion);
                        GeneralHelper.getInstance(MainActivity.this).setFirmwareServerVersion(firmwareServerVersion);
                        GeneralHelper.getInstance(MainActivity.this).setYoutubeUrl(youtubeUrl);
                        GeneralHelper.getInstance(MainActivity.this).setGoogleStoreUrl(androidAppstoreUrl);
                        GeneralHelper.getInstance(MainActivity.this).setUseLightControl(appUseLightControl);
                        GeneralHelper.getInstance(MainActivity.this).setAppUseFirmwareInit(appUseFirmwareInit);
                        GeneralHelper.getInstance(MainActivity.this).setAppUseInAppUpdate(appUseInAppUpdate);
                        GeneralHelper.getInstance(MainActivity.this).setPrivacyUrl(privacyUrl);
                        GeneralHelper.getInstance(MainActivity.this).setAppUsePoster(appUsePoster);
                        GeneralHelper.getInstance(MainActivity.this).setPosterServerVersion(posterServerVersion);
                        GeneralHelper.getInstance(MainActivity.this).setPermissionGuideUrl(permissionGuideUrl);
                        GeneralHelper.getInstance(MainActivity.this).setOpenSourceListUrl(openSourceListUrl);
                        GeneralHelper.getInstance(MainActivity.this).setServerPermissionGuideVersion(aosPermissionGuideVersion);

                        // Poster mode 1 loads the live poster page in the user's language. It
                        // refreshes the cached concert HTML only when the server poster version
                        // differs from the stored local one, ignoring case.
                        if (GeneralHelper.getInstance(MainActivity.this).getAppUsePoster() == 1) {
                            String currentLang = GeneralHelper.getInstance(mContext).getLanguage();
                            mWebView.loadUrl(Constants.POSTER_CURRENT_URL+"?lang="+currentLang);

                            String serverver = GeneralHelper.getInstance(MainActivity.this).getPosterServerVersion();
                            String localver = GeneralHelper.getInstance(MainActivity.this).getPosterLocalVersion();
                            if (serverver.equalsIgnoreCase(localver) == true) {
                            }
                            else
                            {
                                APIClient.posterVersion(new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            String id = response.getString("");
                                            String updated = response.getString("updated");
                                            String imagePath = response.getString("imagePath");
                                            String imageName = response.getString("name");
                                            String html = response.getString("html");
                                            String url = response.getString("url");
                                            boolean showType = response.getBoolean("showType");
                                            String version = response.getString("version");
                                            String title = response.getString("title");
                                            String subTitle = response.getString("subtitle");
                                            String startDate = response.getString("startdate");
                                            String endDate = response.getString("enddate");
                                            boolean testMode = response.getBoolean("testMode");
                                            String testStartDate = response.getString("testStartDate");
                                            String testEndDate = response.getString("testEndDate");
                                            try {
                                                final String dataDir = mContext.getFilesDir().getPath();
                                                final String originalFilePath = dataDir + "/" + "playing.html";
                                                final File file = new File(originalFilePath);
                                                // The old playing.html is removed first, so an empty
                                                // html field leaves no cached page and enter-concert
                                                // falls back to the bundled asset.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                if (html.length() > 0) {
                                                    DownloadHelper.getInstance(MainActivity.this).writeFile(html.getBytes(), "playing.html");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The local version is stored only after every field
                                            // has parsed. A missing field leaves it unchanged, so
                                            // the fetch happens again next time.
                                            String serverver = GeneralHelper.getInstance(MainActivity.this).getPosterServerVersion();
                                            GeneralHelper.getInstance(MainActivity.this).setPosterLocalVersion(serverver);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                                    }
                                });
                            }
                        }
                        else
                        {
                            // With poster mode off, the poster container is emptied.
                            RelativeLayout posterLayout = findViewById(R.id.poster_layout);
                            posterLayout.removeAllViews();
                        }
                        checkHomeLightModeUI();
                        mFirmwareVersion = mFirmwareVersion.trim();
                        isDownloadEnd = true;
                        // Hides the overlay only if the two-second timer has already fired;
                        // otherwise the timer hides it.
                        if (isTwoSecond) {
                            LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                            downView.setVisibility(View.GONE);
                        }

                        if (appUseInAppUpdate == 1) {
                            checkInAppUpdate();
                        }
                        else {
                            int agreeFlag = GeneralHelper.getInstance(MainActivity.this).getAgreeLocalPermissionGuide();
                            String serverPermissionGuideVersion = GeneralHelper.getInstance(MainActivity.this).getServerPermissionGuideVersion();
                            String localPermissionGuideVersion = GeneralHelper.getInstance(MainActivity.this).getLocalPermissionGuideVersion();

                            // The guide opens when the user never agreed or the server guide
                            // version differs from the one agreed to, ignoring case. Its result
                            // arrives as request 112.
                            if (agreeFlag == 0 || !serverPermissionGuideVersion.equalsIgnoreCase(localPermissionGuideVersion)) {
                                Intent permissionGuideIntent = new Intent(MainActivity.this, PermissionGuideActivity.class);
                                startActivityForResult(permissionGuideIntent, 112);
                            } else {
                                checkPermission();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                    downView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // Marks the work done and starts the device read, which shows the overlay again.
                // If the timer has already fired, the overlay is hidden and the network failure
                // reported now; otherwise isDownloadFail is left for the timer to report.
                isDownloadEnd = true;
                Log.d("test", "getControlData 33 ");
                getControlData();
                if (isTwoSecond) {
                    LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                    downView.setVisibility(View.GONE);
                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
                } else {
                    isDownloadFail = true;
                }
            }
        });
    }

    /**
     * Runs two seconds after the overlay appears and sets isTwoSecond. If the work has already
     * finished, it hides the overlay and reports a recorded download failure. If not, the work
     * hides the overlay when it finishes.
     */
    Runnable mDownloadCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.this != null) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isTwoSecond = true;
                        if (isDownloadEnd) {
                            LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
                            downView.setVisibility(View.GONE);
                            if (isDownloadFail) {
                                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_INFO_DATA_DOWNLOAD_FAILED), MainActivity.this);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Called after a successful connection. A stored server firmware version that differs in any
     * way from the device's, ignoring surrounding spaces, goes straight to the update prompt;
     * there is no ordering, so an older server version also prompts. With matching firmware, a
     * changed seat file version starts a new download task and an unchanged one reads device data.
     */
    public void doBackgroundVersionCheck() {
        LinearLayout downView = (LinearLayout) findViewById(R.id.downloadView);
        downView.setVisibility(View.VISIBLE);
        isTwoSecond = false;
        isDownloadEnd = false;
        if (mHandler != null) {
            mHandler.postDelayed(mDownloadCheckRunnable, 2000);
        }

        checkHomeLightModeUI();
        String firmwareServer = GeneralHelper.getInstance(MainActivity.this).getFirmwareServerVersion();

        firmwareServer = firmwareServer.trim();
        mFirmwareVersion = mFirmwareVersion.trim();
        if (firmwareServer.equals(mFirmwareVersion) == false) {
            isDownloadEnd = true;
            if (isTwoSecond) {
                downView.setVisibility(View.GONE);
            }
            startFirmwareUpdate();
        } else {
            Log.d("test", "old json ver = " + GeneralHelper.getInstance(this).getSeatFileVersion());
            Log.d("test", "new json ver = " + mNewSeatFileVersion);
            if (!TextUtils.equals(GeneralHelper.getInstance(this).getSeatFileVersion(), mNewSeatFileVersion)) {

                Log.d("test", "mDownloadConcertSeatsTask.execute(); 1");
                // Only a RUNNING task is cancelled; a PENDING one stays queued.
                if (mDownloadConcertSeatsTask != null && mDownloadConcertSeatsTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mDownloadConcertSeatsTask.cancel(true);
                }
                // A new task is created each time because an AsyncTask instance can execute only
                // once.
                mDownloadConcertSeatsTask = new DownloadConcertSeatsTask();
                mDownloadConcertSeatsTask.execute();
                Log.d("test", "mDownloadConcertSeatsTask.execute(); 2");
            } else {
                isDownloadEnd = true;
                Log.d("test", "getControlData 22 ");
                getControlData();
                if (isTwoSecond) {
                    downView.setVisibility(View.GONE);
                }
            }
        }
    }


    public void updateFirmware() {
        // Needs a connection and an active network before the server is queried.
        if (!isConnected) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), MainActivity.this);
            return;
        }
        if (!getWhatKindOfNetwork(MainActivity.this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            return;
        }
        checkVersion();
    }

    /**
     * Carries the firmware file name and path from a network callback to UpdateCheckHandler in
     * Message.obj.
     */
    private class FirmwareInfo {
        private String name;
        private String path;
    }

    public void doLedOff(View v) {
        if (!isConnected) {
            return;
        }
        // Three-byte frame. Its closing 0xff sits at index 2.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa2;
        value[2] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doLedOn(View v) {
        if (!isConnected) {
            return;
        }
        // Two frames go out back to back through the same buffer. The first has the layout doColor
        // sends with color 0, and the second the layout doBrightness sends with level 10.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa5;
        value[2] = 2;
        value[3] = 0;
        value[4] = 1;
        value[5] = (byte) 0xff;
        leService.writeRXCharacteristic(value);

        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa3;
        value[2] = 1;
        value[3] = 10;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doParty(View v) {
        if (!isConnected) {
            return;
        }
        // doParty, doTherapy, doTwoColor, doCandle and doRainbow send the same five-byte frame and
        // differ only in its fourth byte: 1, 2, 5, 4 and 6.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa4;
        value[2] = 1;
        value[3] = 1;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doTherapy(View v) {
        if (!isConnected) {
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa4;
        value[2] = 1;
        value[3] = 2;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doTwoColor(View v) {
        if (!isConnected) {
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa4;
        value[2] = 1;
        value[3] = 5;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doCandle(View v) {
        if (!isConnected) {
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa4;
        value[2] = 1;
        value[3] = 4;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doRainbow(View v) {
        if (!isConnected) {
            return;
        }
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa4;
        value[2] = 1;
        value[3] = 6;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doColor(int color) {
        if (!isConnected) {
            return;
        }
        // The slider or IoT value is narrowed to a byte, so 256 goes out as 0 and 200 as 0xC8.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa5;
        value[2] = 2;
        value[3] = (byte) color;
        value[4] = 1;
        value[5] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doBrightness(int brightness) {
        if (!isConnected) return;
        // The level is narrowed the same way, so a slider value of 300 goes out as 44.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa3;
        value[2] = 1;
        value[3] = (byte) brightness;
        value[4] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }

    public void doRGB(int r, int g, int b) {
        if (!isConnected) return;
        // Each channel is narrowed to one byte, so the IoT message "rgb:255:0:128" puts 0xff, 0x00
        // and 0x80 at indexes 3 to 5.
        value[0] = (byte) 0xff;
        value[1] = (byte) 0xa9;
        value[2] = 3;
        value[3] = (byte) r;
        value[4] = (byte) g;
        value[5] = (byte) b;
        value[6] = (byte) 0xff;
        leService.writeRXCharacteristic(value);
    }
    //</editor-fold>

    private void prcessRegistBLEandRefreshUI() {
        // Clears the version-check flag so onResume refreshes again, then binds BLE and refreshes
        // the screen. Each call binds and registers again.
        mIsDoingAppVersionCheck = false;
        registBLEService();
        refreshMainUI();
    }

    /**
     * Binds BLEService, creating it if needed, and registers the receiver as not exported, so
     * other apps cannot send to it.
     */
    private void registBLEService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), RECEIVER_NOT_EXPORTED);
        mIsRegistBLE = true;
    }

    /**
     * Rebuilds the menu, reapplies the skin, snaps the left menu shut and fetches the main-image
     * and skin metadata again.
     */
    private void refreshMainUI() {
        checkBluetooth();
        refreshSkin();
        closeLeftView(0);
        setMainImage();
        downloadSkinMeta();
    }

    /**
     * Update opens the store. No continues startup by binding BLE.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.kSTRING_ALERT_APP_UPDATE))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_APP_UPDATE_CONFIRM), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goMarket();
                    }
                })
                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prcessRegistBLEandRefreshUI();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * msg.obj must be a FirmwareInfo. The service link is closed before UpdateActivity opens with
     * the device version and the mServerVersion from the latest query.
     */
    private void showFirmwareUpdateDialog(final Object obj) {
        FirmwareInfo firmwareInfo = (FirmwareInfo) obj;
        final String name = firmwareInfo.name;
        final String path = firmwareInfo.path;
        Log.d("test", "call showFirmwareUpdateDialog1");

        showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRMWARE_NEED), MainActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leService.disconnect();
                leService.close();
                Log.d("test", "call showFirmwareUpdateDialog2");
                Intent updateActivity = new Intent(MainActivity.this, UpdateActivity.class);
                updateActivity.putExtra("FIRMWARE_FILE_NAME", name);
                updateActivity.putExtra("FIRMWARE_FILE_PATH", path);
                updateActivity.putExtra("FIRMWARE_OLD_VER", mFirmwareVersion);
                updateActivity.putExtra("FIRMWARE_NEW_VER", mServerVersion);
                startActivity(updateActivity);
            }
        });
    }

    /**
     * JSONObject.quote wraps the command in double quotes and escapes quotes, backslashes and
     * control characters, so a message containing quotes still arrives as one JavaScript string
     * argument to changeState.
     */
    @Override
    public void callToJavaScript(String command) {
        // Pass the command as a properly quoted JS string literal
        mWebView.evaluateJavascript("changeState(" + JSONObject.quote(command) + ")", null);
    }

    /**
     * Handles commands from the web page: enter-concert, enter-test-concert, and three exit
     * commands that all end IoT and reload the poster. Matching ignores case, and other strings do
     * nothing.
     */
    @Override
    public void onCallFromJavaScript(String data) {
        Log.d("webcall", data);
        if (data.equalsIgnoreCase("enter-concert"))
        {
            // Concert mode needs a connection. The user reconnects, with the remembered device
            // offered first, and the page must send the command again.
            if (!isConnected) {
                String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();
                if (lastDeviceAddress != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                    builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openConnectActivity(lastDeviceAddress);
                                }
                            })
                            .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openConnectActivity();
                                }
                            });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    openConnectActivity();
                }
                return;
            }
            // startAwsIot loads the poster page itself through disconnectAwsIot, so the concert
            // page has to be loaded after it to end up on screen.
            startAwsIot();
            final String dataDir = mContext.getFilesDir().getPath();
            File file = new File(dataDir, "playing.html");
            // A cached playing.html from the poster download takes precedence over the bundled
            // copy.
            if(file.exists()){
                mWebView.loadUrl("file:///"+dataDir+"/playing.html");
            }
            else {
                mWebView.loadUrl("file:///android_asset/playing.html");
            }
        }
        else if (data.equalsIgnoreCase("exit-concert"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (data.equalsIgnoreCase("enter-test-concert"))
        {
            // Test mode is checked on the server each time. If it has ended, a notice is shown and
            // the poster reloads. If it is on, the same connect-or-start steps as enter-concert
            // run, but always with the bundled page.
            APIClient.posterVersion(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String id = response.getString("");
                        String updated = response.getString("updated");
                        String imagePath = response.getString("imagePath");
                        String imageName = response.getString("name");
                        String html = response.getString("html");
                        String url = response.getString("url");
                        boolean showType = response.getBoolean("showType");
                        String version = response.getString("version");
                        String title = response.getString("title");
                        String subTitle = response.getString("subtitle");
                        String startDate = response.getString("startdate");
                        String endDate = response.getString("enddate");
                        boolean testMode = response.getBoolean("testMode");
                        String testStartDate = response.getString("testStartDate");
                        String testEndDate = response.getString("testEndDate");
                        try {
                            if (testMode == false) {
                                showConfirmView(getString(R.string.kSTRING_ALERT_TITLE), "테스트 연동이 종료되었습니다.", MainActivity.this, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.d("test", "confirm  test mode ended");
                                                String currentLang = GeneralHelper.getInstance(mContext).getLanguage();
                                                mWebView.loadUrl(Constants.POSTER_CURRENT_URL+"?lang="+currentLang);
                                            }
                                        });
                            }
                            else {
                                if (isConnected == false) {
                                    String lastDeviceAddress = GeneralHelper.from(MainActivity.this).getLastDevice();
                                    if (lastDeviceAddress != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
                                        builder.setMessage(getString(R.string.kSTRING_ALERT_RECONNECT))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.kSTRING_ALERT_YES), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        openConnectActivity(lastDeviceAddress);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.kSTRING_ALERT_NO), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        openConnectActivity();
                                                    }
                                                });
                                        final AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    } else {
                                        openConnectActivity();
                                    }
                                } else {
                                    startAwsIot();
                                    mWebView.loadUrl("file:///android_asset/playing.html");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                }
            });
        }
        else if (data.equalsIgnoreCase("exit-test-concert"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
        else if (data.equalsIgnoreCase("goto-firstpage"))
        {
            disconnectAwsIotAndGoFirstPage();
        }
    }

    private String getHtmlFromAsset() {
        String html = null;
        try {
            InputStream input;
            input = getAssets().open("playing.html");
            if (input != null) {
                StringBuilder buf = new StringBuilder();
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(input));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                html = buf.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    private void loadHtmlPage() {
        String data = getHtmlFromAsset();
        if (data != null)
            mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
        else
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
    }

    /**
     * Starts a fresh IoT session after a network check, ending any previous one first. Messages
     * are ignored with a disconnected toast unless isConnectedFully is true. A valid message is
     * split on colons, any empty part rejects it, and one, two or four parts map to presets, a
     * color or brightness value, or RGB.
     */
    private void startAwsIot() {
        if (!getWhatKindOfNetwork(MainActivity.this)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FAILED_NETWORK), MainActivity.this);
            return;
        }
        disconnectAwsIot();
        iot_handler = new AWSIOTHandler(new AWSIOTEventCallback() {
            @Override
            public void onEvent(String message) {
                Log.d("", message);
                if (isConnectedFully == true)
                {
                }
                else {
                    // Cancelling the previous toast keeps rapid messages from stacking notices.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(MainActivity.this, getString(R.string.kSTRING_CONTROL_DISCONNECTED), Toast.LENGTH_SHORT);
                    mToast.show();
                    return;
                }

                String[] messages = message.split(":");
                // String.split drops trailing empty parts, so "color:" becomes just "color", while
                // "color::5" keeps an empty middle part and is rejected here.
                for(int i = 0; messages.length > i; i++) {
                    if (messages[i].length() == 0) {
                        Log.d("", "잘못된 메시지가 수신되었습니다.");
                        return;
                    }
                }

                if(messages.length == 1)
                {
                    // Named presets set the page to on (off for turn off) and send the matching
                    // light command. The raw message is then forwarded to the page as well,
                    // unknown words included.
                    if (message.equalsIgnoreCase("turn on")) {
                        callToJavaScript("turn on");
                        doLedOn(null);
                    } else if (message.equalsIgnoreCase("turn off")) {
                        callToJavaScript("turn off");
                        doLedOff(null);
                    } else if (message.equalsIgnoreCase("party")) {
                        callToJavaScript("turn on");
                        doParty(null);
                    } else if (message.equalsIgnoreCase("twocolor")) {
                        callToJavaScript("turn on");
                        doTwoColor(null);
                    } else if (message.equalsIgnoreCase("candle")) {
                        callToJavaScript("turn on");
                        doCandle(null);
                    } else if (message.equalsIgnoreCase("colory")) {
                        callToJavaScript("turn on");
                        doTherapy(null);
                    } else if (message.equalsIgnoreCase("rainbow")) {
                        callToJavaScript("turn on");
                        doRainbow(null);
                    }

                    callToJavaScript(message);
                }
                else if(messages.length == 2)
                {
                    // Two parts: "color:40" calls doColor(40) and "bright:200" calls
                    // doBrightness(200). Other keywords only update the page, and a non-numeric
                    // value throws out of onEvent.
                    callToJavaScript("turn on");

                    if (messages[0].equalsIgnoreCase("color")) {
                        int color = Integer.parseInt(messages[1]);
                        doColor(color);
                    } else if (messages[0].equalsIgnoreCase("bright")) {
                        int bright = Integer.parseInt(messages[1]);
                        doBrightness(bright);
                    }
                    callToJavaScript(messages[0] + ":" + messages[1]);
                }
                else if(messages.length == 4)
                {
                    // Four parts act only for rgb. Three parts, or more than four, are ignored.
                    callToJavaScript("turn on");

                    if (messages[0].equalsIgnoreCase("rgb")) {
                        int r = Integer.parseInt(messages[1]);
                        int g = Integer.parseInt(messages[2]);
                        int b = Integer.parseInt(messages[3]);
                        doRGB(r, g, b);
                        callToJavaScript(messages[0] + ":" + messages[1] + ":" + messages[2] + ":" + messages[3]);
                    }
                }
            }
        });
        iot_handler.startIoT(this);
    }


    /**
     * Ends the MQTT session if there is one and returns the page to the poster in the current
     * language.
     */
    public void disconnectAwsIot() {
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if (mWebView != null) {
            String currentLang = GeneralHelper.getInstance(mContext).getLanguage();
            mWebView.loadUrl(Constants.POSTER_CURRENT_URL+"?lang="+currentLang);
        }
    }

    /**
     * Used by the exit and first-page commands. It ends the session the same way and reloads the
     * poster page.
     */
    public void disconnectAwsIotAndGoFirstPage() {
        if (iot_handler != null) {
            iot_handler.disconnectMqtt();
            iot_handler = null;
        }

        if (mWebView != null) {
            String currentLang = GeneralHelper.getInstance(mContext).getLanguage();
            mWebView.loadUrl(Constants.POSTER_CURRENT_URL+"?lang="+currentLang);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_SMS_CALL_STATE) {
            if (0 < grantResults.length) {
                int grantResult = grantResults[0];
            }
        }
    }
}
