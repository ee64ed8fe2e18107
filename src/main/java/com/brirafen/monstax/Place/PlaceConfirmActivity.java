/*
 * Confirms a chosen concert seat and sends its control data to a Bluetooth device through a bound
 * BLEService. onCreate loads the ConcertAllData from GeneralHelper, fills the date and place views
 * and binds the service, which on connect reconnects to the last saved device. doDone broadcasts
 * the seat, waits WAIT_PERIOD and writes a C3 request. The receiver then answers
 * ACTION_REQUEST_SEAT with a C5 frame, the C5 broadcast with C7 and the C7 broadcast with C9, each
 * written 500 ms later. The C9 broadcast ends the chain: the echo is checked against the control
 * data, statistics are posted, and a dialog closes the screen with RESULT_OK.
 */
package com.brirafen.monstax.Place;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Common.CustomViews.DoneButton;
import com.brirafen.monstax.Common.Service.BLEService;
import com.brirafen.monstax.Helper.APIClient;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

/**
 * The receiver is registered only between onResume and onPause, so a device reply that arrives
 * while the screen is paused is not seen, and the frame chain stops at that step.
 */
public class PlaceConfirmActivity extends BaseActivity {
    private static final String TAG = "PlaceConfirmActivity";

    /**
     * Set when the binding connects and cleared on disconnect; the delayed writes and
     * sendRequestTicketSeatInfo use it directly, so they assume the service has connected by the
     * time they run.
     */
    private BLEService mBleService;

    /**
     * Milliseconds: the full 3000 is the pause before the C3 request in requestTicketSeatInfo, and
     * WAIT_PERIOD/6, that is 500, is the pause before each C5, C7 and C9 write.
     */
    private static final long WAIT_PERIOD = 3000;
    /**
     * Zone, row and seat indices kept as decimal strings by setTicketDate and parsed back to ints
     * in doDone; for example, zone index 3 is stored as "3".
     */
    private String mSector=null;
    private String mRow=null;
    private String mSeat=null;
    /**
     * The ticket being confirmed, set in onCreate via calculateBarcode; its comma-separated
     * control data feeds every C5, C7 and C9 frame.
     */
    private StadiumActivity.ConcertAllData mConcertAllData;

    /**
     * Created in onCreate on the main thread, so every posted write runs on the UI thread.
     */
    private Handler mHandler;
    /**
     * True only while bound; finish and onDestroy both check and clear it, so unbindService runs
     * at most once.
     */
    boolean mIsBound = false;

    /**
     * Holds the ACTION_REQUEST_SEAT extra until the C9 step reads it back as space-separated seat
     * tokens; it stays empty if no such broadcast arrived.
     */
    private String mRequestSeatExtraData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place_confirm);
        mHandler = new Handler();

        // calculateBarcode runs before the bind and before any click handler can fire, so mSector,
        // mRow and mSeat are already set when doDone parses them.
        mConcertAllData = GeneralHelper.getInstance(this).getConcertAllDataExtra();
        calculateBarcode(mConcertAllData);
        refreshUI();

        //bind service
        Intent intent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE starts the service if needed; the boolean result tells finish and
        // onDestroy whether there is a binding to release.
        mIsBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        ImageView back = findViewById(R.id.back_image_placeconfirmview);
        // Multiplying by a light grey tints the back arrow image.
        back.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
    }

    //service
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to BLEService.LocalBinder to reach the service object directly.
            mBleService = ((BLEService.LocalBinder) service).getService();
            // A failed initialize is only logged: the callback is still registered and a connect
            // is still attempted.
            if (!mBleService.initialize()) {
                Log.d("Main Activity", "Unable to initialize Bluetooth");
            }

            mBleService.registerCallback(mCallback);

            // Reconnection is posted to the UI thread; when GeneralHelper returns no saved device
            // address, no connect is attempted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String lastDeviceAddress = GeneralHelper.getInstance(PlaceConfirmActivity.this).getLastDevice();
                    Log.d("lastDeviceAddress", ""+lastDeviceAddress);
                    if(lastDeviceAddress != null) {
                        // Automatically connects to the device upon successful start-up initialization.
                        mBleService.connect(lastDeviceAddress);
                    }
                    Log.d("Main Activity", "Service Connected, MainActivity");
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost unexpectedly, not after
            // unbindService.
            mBleService = null;
        }
        // This callback only logs the value; the seat flow is driven by the broadcasts handled
        // below.
        private BLEService.ICallback mCallback = new BLEService.ICallback() {
            @Override
            public void sendData(String value)
            {
                Log.d("Main Activity", "MainActivity, Service Callback : " + value);
            }
        };
    };
    /**
     * Each handled action moves the frame chain one step forward, because each reply triggers the
     * next write, so the frames go out in the order C5, C7, C9.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The seat reply: its extra is kept for the final message and the first control frame
            // is scheduled.
            if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
                mRequestSeatExtraData = intent.getStringExtra("BLE_REQUEST_SEAT");
                Log.d("data", ""+mRequestSeatExtraData);
                Log.d("data", "setControlData");
                setControlData();
            }
            else if("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C5".equals(action)) {
                Log.d("data5",""+intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA"));
                setControlDataC7();

            }else if("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C7".equals(action)) {
                Log.d("data7",""+intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA"));
                setControlDataC9();
            }else if("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C9".equals(action)) {
                Log.d("data9", "ACTION_ADD_INTERACTIVE_DATA");
                String interactiveData =intent.getStringExtra("BLE_ADD_INTERACTIVE_DATA");
                Log.d("data9",""+interactiveData);
                // Saves the ticket back into GeneralHelper's shared state at the end of the chain.
                GeneralHelper.getInstance(PlaceConfirmActivity.this).setConcertAllData(mConcertAllData);

                // The extra must hold at least 13 space-separated tokens; fewer throw
                // ArrayIndexOutOfBoundsException on the reads below, and a missing extra throws on
                // split.
                String[] received = interactiveData.split(" ");
                String data1 = received[0];
                String data2 = received[1];
                String data3 = received[2];
                String data4 = received[3];
                String data5 = received[4];
                String data6 = received[5];
                String data7 = received[6];
                String data8 = received[7];
                String data9 = received[8];
                String data10 = received[9];
                String data11 = received[10];
                String data12 = received[11];
                String data13 = received[12];

                // The echo is compared field by field: token 1 must be "1", and tokens 2 to 13
                // must match control fields 0 to 11, so the control data needs at least 12 fields
                // here. A mismatch is only logged, and the flow continues either way.
                if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
                    String controlldata[] = mConcertAllData.getControlData().split(",");

                    if(!TextUtils.equals("1", data1)) Log.e(TAG, " data1 = " + data1);
                    if(!TextUtils.equals(controlldata[0], data2)) Log.e(TAG, "controlldata[0] = " + controlldata[0] + " data2 = " + data2);
                    if(!TextUtils.equals(controlldata[1], data3)) Log.e(TAG, "controlldata[1] = " + controlldata[1] + " data3 = " + data3);
                    if(!TextUtils.equals(controlldata[2], data4)) Log.e(TAG, "controlldata[2] = " + controlldata[2] + " data4 = " + data4);
                    if(!TextUtils.equals(controlldata[3], data5)) Log.e(TAG, "controlldata[3] = " + controlldata[3] + " data5 = " + data5);
                    if(!TextUtils.equals(controlldata[4], data6)) Log.e(TAG, "controlldata[4] = " + controlldata[4] + " data6 = " + data6);
                    if(!TextUtils.equals(controlldata[5], data7)) Log.e(TAG, "controlldata[5] = " + controlldata[5] + " data7 = " + data7);
                    if(!TextUtils.equals(controlldata[6], data8)) Log.e(TAG, "controlldata[6] = " + controlldata[6] + " data8 = " + data8);
                    if(!TextUtils.equals(controlldata[7], data9)) Log.e(TAG, "controlldata[7] = " + controlldata[7] + " data9 = " + data9);
                    if(!TextUtils.equals(controlldata[8], data10)) Log.e(TAG, "controlldata[8] = " + controlldata[8] + " data10 = " + data10);
                    if(!TextUtils.equals(controlldata[9], data11)) Log.e(TAG, "controlldata[9] = " + controlldata[9] + " data11 = " + data11);
                    if(!TextUtils.equals(controlldata[10], data12)) Log.e(TAG, "controlldata[10] = " + controlldata[10] + " data12 = " + data12);
                    if(!TextUtils.equals(controlldata[11], data13)) Log.e(TAG, "controlldata[11] = " + controlldata[11] + " data13 = " + data13);
                }

                // The version stays empty if the package lookup fails.
                String version = "";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                }catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The position is sent as the three indices joined by commas, for example
                // "3,12,105", while the name joins the zone, row and seat text with no separator.
                seatStatistics(mConcertAllData.getZoneIndex()+","+mConcertAllData.getRowIndex()+","+mConcertAllData.getSeatIndex(),
                        mConcertAllData.getZone()+mConcertAllData.getRow()+mConcertAllData.getSeat(),
                        mConcertAllData.getControlData(),
                        mConcertAllData.getDate(),
                        version);

                // Each pass takes four tokens (sector, row and two seat parts), so only the last
                // group of four is kept. A token count not divisible by four throws
                // NoSuchElementException, and an empty extra leaves all four null.
                StringTokenizer st = new StringTokenizer(mRequestSeatExtraData, " ");
                String sector = null;
                String row = null;
                String seat1 = null;
                String seat2 = null;
                while (st.hasMoreTokens()) {
                    sector = st.nextToken();
                    row = st.nextToken();
                    seat1 = st.nextToken();
                    seat2 = st.nextToken();
                }

                // makeDeviceMessage parses all four values as ints, so they must be decimal
                // strings here.
                String deviceMessage = makeDeviceMessage(sector, row, seat1, seat2);
                showAlertViewNoTitle(deviceMessage, PlaceConfirmActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // RESULT_OK reaches the caller; the overridden finish also unbinds and
                        // clears any pending writes.
                        PlaceConfirmActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * A new filter is built on each onResume and lists every action the receiver is registered
     * for.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C5");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C7");
        intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_INTERACTIVE_DATA_C9");
        return intentFilter;
    }

    @Override
    public void finish() {
        // Unbinding here rather than in onDestroy releases the service as soon as the screen is
        // closed; the delayed writes still queued are dropped with it.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
        mHandler.removeCallbacksAndMessages(null);
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);

        super.finish();
    }
    @Override
    protected void onDestroy() {
        // Destroyed without finish, as on a configuration change: the binding is released here.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app; this must pair
        // with the unregister in onPause.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must mirror onResume, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(gattUpdateReceiver);
    }

    /**
     * Loads three typefaces from assets on each call. Bold goes to the title and both buttons,
     * regular to the date and place views, and light to the info text.
     */
    public void refreshUI() {
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");
        AutofitTextView titleView = (AutofitTextView)findViewById(R.id.place_result_navititleview);
        AutofitTextView dateView = (AutofitTextView)findViewById(R.id.place_ticket_date_view);
        AutofitTextView infoView = (AutofitTextView)findViewById(R.id.place_ticket_info_view);
        AutofitTextView infoContentView = (AutofitTextView)findViewById(R.id.place_info_text_auto_remove);


        // Progress Bar Color 변경
        int progressColor = getResources().getColor(R.color.progressColor);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.placeConfirmProgressBar);
        // Indeterminate mode spins without a progress value; its drawable is then tinted with
        // progressColor.
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
        // Progress Bar Color 변경 END

        DoneButton doneButton = (DoneButton) findViewById(R.id.place_result_donebutton);
        DoneButton changeButton = (DoneButton) findViewById(R.id.place_info_changebutton);
        titleView.setTypeface(boldTypeface);
        dateView.setTypeface(regularTypeface);
        infoView.setTypeface(regularTypeface);
        infoContentView.setTypeface(lightTypeface);

        doneButton.setTypeface(boldTypeface);
        changeButton.setTypeface(boldTypeface);
    }

    /**
     * mSector, mRow and mSeat must be decimal strings, which holds because setTicketDate builds
     * them from int indices. The indices go out as int extras under ACTION_ADD_SEAT before the
     * delayed C3 request starts.
     */
    public void doDone(View view) {
        Intent passSeatIntent = new Intent();
        passSeatIntent.setAction("com.brirafen.monstax.ble.scan0000.ACTION_ADD_SEAT");

        int iSector = Integer.valueOf(mSector);
        int iRow = Integer.valueOf(mRow);
        int iSeat = Integer.valueOf(mSeat);

        if(iSector == 0 && iRow == 0 && iSeat == 0) {
            passSeatIntent.putExtra("sector", 0);
            passSeatIntent.putExtra("row", 0);
            passSeatIntent.putExtra("seat", 0);
        }else {
            passSeatIntent.putExtra("sector", iSector);
            passSeatIntent.putExtra("row", iRow);
            passSeatIntent.putExtra("seat", iSeat);
        }

        Log.d("test", passSeatIntent.getIntExtra("sector", 0)+", "+passSeatIntent.getIntExtra("row", 0)+", "+passSeatIntent.getIntExtra("seat", 0));

        sendBroadcast(passSeatIntent);

        requestTicketSeatInfo();
    }

    /**
     * A null service list is treated as not yet connected and shows the first-connect alert
     * instead of writing. Otherwise the four-byte C3 request is written, framed by 0xFF at both
     * ends.
     */
    private void sendRequestTicketSeatInfo() {
        if (mBleService.getSupportedGattServices() == null) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), PlaceConfirmActivity.this);
        } else {
            mBleService.writeRXCharacteristic(new byte[]{(byte) 0xFF, (byte) 0xC3, (byte) 0x00, (byte) 0xFF});
        }
    }

    /**
     * Shows the waiting overlay for the control-data writes, then starts the chain with the C5
     * frame.
     */
    private void setControlData() {
        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) downloadView.findViewById(R.id.textView);
        textView.setText(R.string.kSTRING_WAIT_PLEASE);
        setControlDataC5();
    }
    /**
     * Does nothing when there is no control data, and then no C7 or C9 write follows either,
     * because each is sent only after the previous reply.
     */
    private void setControlDataC5() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if(mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String[] controlFields = mConcertAllData.getControlData().split(",");
                        // The frame is 0xFF, 0xC5, a length byte of 12, control fields 0 to 10 (11
                        // bytes), the date index as the twelfth byte, then 0xFF. Each field is
                        // parsed as decimal and cast to byte, so 200 is sent as 0xC8 and only the
                        // low 8 bits survive; a non-numeric field throws NumberFormatException.
                        byte[] controldata = new byte[]{(byte) 0xFF, (byte) 0xC5, 12, (byte)Integer.parseInt(controlFields[0]), (byte)Integer.parseInt(controlFields[1]), (byte)Integer.parseInt(controlFields[2]), (byte)Integer.parseInt(controlFields[3]), (byte)Integer.parseInt(controlFields[4])
                                , (byte)Integer.parseInt(controlFields[5]), (byte)Integer.parseInt(controlFields[6]), (byte)Integer.parseInt(controlFields[7]), (byte)Integer.parseInt(controlFields[8]), (byte)Integer.parseInt(controlFields[9])
                                , (byte)Integer.parseInt(controlFields[10]), (byte)(mConcertAllData.getDateIndex()), (byte)0xFF};

                        mBleService.writeRXCharacteristic(controldata);
                        Log.d("data", "data send!");
                    }
                }, WAIT_PERIOD/6);
            }
        }
    }
    /**
     * Sends control fields 11 to 18; the length byte 8 counts exactly those eight bytes.
     */
    private void setControlDataC7() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if(mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String[] controlFields = mConcertAllData.getControlData().split(",");
                        // The frame is 0xFF, 0xC7, 8, eight field bytes, then 0xFF: 11 bytes in
                        // all.
                        byte[] controldata = new byte[]{(byte) 0xFF, (byte) 0xC7,8
                                , (byte)Integer.parseInt(controlFields[11]), (byte)Integer.parseInt(controlFields[12]), (byte)Integer.parseInt(controlFields[13]), (byte)Integer.parseInt(controlFields[14]), (byte)Integer.parseInt(controlFields[15])
                                , (byte)Integer.parseInt(controlFields[16]), (byte)Integer.parseInt(controlFields[17]), (byte)Integer.parseInt(controlFields[18]), (byte)0xFF};

                        mBleService.writeRXCharacteristic(controldata);
                        Log.d("data", "data send!");
                    }
                }, WAIT_PERIOD/6);
            }
        }
    }
    /**
     * Sends the last twelve control fields, 19 to 30, so the control data must hold at least 31
     * comma-separated fields in total for this step not to throw.
     */
    private void setControlDataC9() {
        if(mConcertAllData != null && !TextUtils.isEmpty(mConcertAllData.getControlData())) {
            if(mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String[] controlFields = mConcertAllData.getControlData().split(",");
                        // The frame is 0xFF, 0xC9, 12, twelve field bytes, then 0xFF: 15 bytes in
                        // all.
                        byte[] controldata = new byte[]{(byte) 0xFF, (byte) 0xC9,12
                                , (byte)Integer.parseInt(controlFields[19]), (byte)Integer.parseInt(controlFields[20]), (byte)Integer.parseInt(controlFields[21]), (byte)Integer.parseInt(controlFields[22]), (byte)Integer.parseInt(controlFields[23])
                                , (byte)Integer.parseInt(controlFields[24]), (byte)Integer.parseInt(controlFields[25]), (byte)Integer.parseInt(controlFields[26]), (byte)Integer.parseInt(controlFields[27]), (byte)Integer.parseInt(controlFields[28])
                                , (byte)Integer.parseInt(controlFields[29]), (byte)Integer.parseInt(controlFields[30]), (byte)0xFF};

                        mBleService.writeRXCharacteristic(controldata);
                        Log.d("data", "data send!");
                    }
                }, WAIT_PERIOD/6);
            }
        }
    }

    /**
     * Shows the same waiting overlay as setControlData and writes the C3 request 3000 ms after the
     * ACTION_ADD_SEAT broadcast.
     */
    private void requestTicketSeatInfo() {
        LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
        downloadView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) downloadView.findViewById(R.id.textView);
        textView.setText(R.string.kSTRING_WAIT_PLEASE);

        if(mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestTicketSeatInfo();
                }
            }, WAIT_PERIOD);
        }
    }

    public void doChange(View view) {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("\ub4a4\ub85c\uac08\ub54c",""+resultCode);

    }

    public void doBack(View view) {
        back();
    }

    /**
     * Both doChange and doBack end here, so they go through the overridden finish, which unbinds
     * the service and drops pending writes.
     */
    public void back() {
        finish();
    }

    /**
     * The month is turned into Calendar's zero-based index, so 3 becomes 2, and the date is
     * formatted in the default locale's long style. The time of day left from getInstance does not
     * affect the output, and a non-numeric part throws NumberFormatException.
     */
    private String getTicketDateString(String ticketYear, String ticketMonth, String ticketDay) {
        Calendar cal = Calendar.getInstance();
        int int_year = Integer.valueOf(ticketYear);
        int int_month = Integer.valueOf(ticketMonth);
        int int_day = Integer.valueOf(ticketDay);
        cal.set(int_year, int_month-1, int_day);

        DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
        formatter.setTimeZone(cal.getTimeZone());
        formatter.setCalendar(cal);
        return formatter.format(cal.getTime());
    }

    /**
     * Besides the date view, this also fills mSector, mRow and mSeat. The date must be
     * year-month-day joined by hyphens, because three parts are read.
     */
    private void setTicketDate(StadiumActivity.ConcertAllData concertAllData ) {
        mSector = concertAllData.getZoneIndex()+"";
        mRow = concertAllData.getRowIndex()+"";
        mSeat = concertAllData.getSeatIndex()+"";

        String ticketDateStr = concertAllData.getDate();

        String[] strArray = ticketDateStr.split("-");
        String ticketYear = strArray[0];
        String ticketMonth = strArray[1];
        String ticketDay = strArray[2];

        AutofitTextView dateView = (AutofitTextView)findViewById(R.id.place_ticket_date_view);
        SpannableString spanString = new SpannableString(getTicketDateString(ticketYear, ticketMonth, ticketDay));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        dateView.setText(spanString);

    }
    /**
     * Maps a sector number to a letter by adding 64 to it as a character code: 1 becomes 'A' and 2
     * becomes 'B'.
     */
    private String getChangedSectorString(String sector) {
        int int_sector = Integer.valueOf(sector);
        int_sector = int_sector + 64;
        return Character.toString ((char)int_sector);
    }

    /**
     * Each part is shown only when its index is non-zero. For example, indices 3, 0 and 105 give
     * the zone text, a space and the seat text, with the row left out; a zero zone with a row set
     * leaves a leading space.
     */
    private void setPlace(StadiumActivity.ConcertAllData concertAlldata) {
        StringBuffer placeStrBuf = new StringBuffer();
        if(concertAlldata.getZoneIndex() != 0) placeStrBuf.append(concertAlldata.getZone());
        if(concertAlldata.getRowIndex() != 0) {
            placeStrBuf.append(" ");
            placeStrBuf.append(concertAlldata.getRow());
        }
        if(concertAlldata.getSeatIndex() != 0) {
            placeStrBuf.append(" ");
            placeStrBuf.append(concertAlldata.getSeat());
        }
        String placeStr = placeStrBuf.toString();

        AutofitTextView placeView = (AutofitTextView)findViewById(R.id.place_ticket_info_view);
        SpannableString spanString = new SpannableString(placeStr);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        placeView.setText(spanString);
    }

    /**
     * Stores the ticket and fills the date and place views; setTicketDate also sets the seat
     * indices that doDone reads.
     */
    public void calculateBarcode(StadiumActivity.ConcertAllData concertAllData ) {
        mConcertAllData = concertAllData;
        setTicketDate(concertAllData);
        setPlace(concertAllData);
    }

    /**
     * Builds the dialog text: the complete message, a blank line, the long date, then on the next
     * line the zone, row and seat names. Each name is added only when the device's value equals
     * the ticket's index.
     */
    private String makeDeviceMessage(String sector, String row, String seat1, String seat2) {
        Log.d(TAG, "tostring : sector = " + sector);
        Log.d(TAG, "tostring : row = " + row);
        Log.d(TAG, "tostring : seat1 = " + seat1);
        Log.d(TAG, "tostring : seat2 = " + seat2);

        StringBuilder sb1 = new StringBuilder();
        sb1.append(getString(R.string.kSTRING_ALERT_COMPLETE));
        // Two separators leave an empty line under the heading.
        sb1.append(System.getProperty("line.separator"));
        sb1.append(System.getProperty("line.separator"));

        // 공연 날짜
        String ticketDateStr = mConcertAllData.getDate();
        String[] strArray = ticketDateStr.split("-");
        String ticketYear = strArray[0];
        String ticketMonth = strArray[1];
        String ticketDay = strArray[2];

        String dateString = getTicketDateString(ticketYear, ticketMonth, ticketDay);
        sb1.append(dateString);
        sb1.append(System.getProperty("line.separator"));

        // 좌석
        int int_sector = Integer.parseInt(sector);
        int int_row = Integer.parseInt(row);
        int int_seat1 = Integer.parseInt(seat1);
        int int_seat2 = Integer.parseInt(seat2);

        // The zone is appended without a separator; if it does not match, a matching row or seat
        // still starts the line with " \ ".
        if(mConcertAllData.getZoneIndex() == int_sector) {
            String zone = mConcertAllData.getZone();
            sb1.append(zone);
        }

        if(int_row != 0 && mConcertAllData.getRowIndex() == int_row) {
            String rowName = mConcertAllData.getRow();
            // The Java literal " \\ " puts a single backslash between two spaces.
            sb1.append(" \\ ");
            sb1.append(rowName);
        }

        // The seat arrives in two parts. A non-zero high part gives seat1*100+seat2, so 1 and 5
        // give 105; with a zero high part only seat2 counts, and 0 with 0 adds no seat.
        if(int_seat1 != 0) {
            int int_seat = int_seat1 * 100 + int_seat2;
            if(mConcertAllData.getSeatIndex() == int_seat) {
                String seatName = mConcertAllData.getSeat();
                sb1.append(" \\ ");
                sb1.append(seatName);
            }
        } else {
            if(int_seat2 != 0 && mConcertAllData.getSeatIndex() == int_seat2) {
                String seatName = mConcertAllData.getSeat();
                sb1.append(" \\ ");
                sb1.append(seatName);
            }
        }

        return sb1.toString();
    }

    /**
     * Posts the seat report through APIClient. Success is ignored and failure is only logged, so
     * the dialog and finish do not depend on its result.
     */
    private void seatStatistics(String seat_position, String seat_name, String interactive_data, String schedule_date, String app_version) {
        APIClient.seatStatistics(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("devlog", "onFailure");
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        }, seat_position, seat_name, interactive_data, schedule_date, app_version);
    }

}
