/*
 * Shows the chosen concert's date and seat from stored data, and on request reads the seat,
 * firmware and interactive data back from a connected Bluetooth LE device so they can be compared
 * with it. The activity binds to BLEService on creation and, if a last device address is stored,
 * asks it to connect. A broadcast receiver is registered only between onResume and onPause, and it
 * drives the read as a chain: each response stores its part and schedules the next write through
 * mHandler. All writes reuse one shared byte array, and the interactive string is built up across
 * three responses in a fixed order. When the last response arrives, the ticket, versions and data
 * are formatted into one message and shown in a dialog.
 */
package com.brirafen.monstax.Place;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import me.grantland.widget.AutofitTextView;

public class PlaceResultActivity extends BaseActivity {
	/**
	 * Decimal strings of the zone, row and seat indexes, filled by setTicketDate from the stored
	 * concert data.
	 */
	public String mSector = null;
	public String mRow = null;
	public String mSeat = null;
	boolean isConnected = false;
	private BLEService mLeService;

	/**
	 * Raw seat response text from the device, as space-separated decimal tokens; cleared before
	 * each new read so a stale value is not shown.
	 */
	private String mTicketInfo;
	private String mFirmwareVersion;
	private StadiumActivity.ConcertAllData mConcertAllData;
	boolean mIsBound = false;
	/**
	 * Accumulates the device's interactive values as comma-separated decimals: the C6 response
	 * overwrites it, and the C8 and CA responses append to it, so the three must arrive in that
	 * order.
	 */
	private String mInteractiveData = "";

	/**
	 * Guards doTicketInfo against repeated taps; set when a read starts and cleared only in
	 * onResume or by the OK button of the result dialog.
	 */
	private boolean mIsOneClickCheck = false;



	/**
	 * Delay in milliseconds before the firmware request is written after the seat response; the
	 * three control-data requests use a fixed 500 ms instead.
	 */
	private static final long WAIT_PERIOD = 300;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.activity_place_result);
		mHandler = new Handler();
		// refreshUI loads mConcertAllData, which makeDeviceMessage later reads when the device
		// data arrives.
		refreshUI();

		// Shared 20-byte command buffer; each request sets only the first four entries and passes
		// the whole array, so the remaining entries keep their zero value.
		value = new byte[20];
		Intent gattServiceIntent = new Intent(this, BLEService.class);
		mIsBound = bindService(gattServiceIntent, serviceConnection,
				BIND_AUTO_CREATE);
	}

	@Override
	public void finish() {
		// Unbinding here and clearing the flag keeps onDestroy from unbinding the same connection
		// a second time.
		if (mIsBound) {
			this.unbindService(serviceConnection);
			mIsBound = false;
		}

		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish, as on a configuration change: the binding is released here.
		if (mIsBound) {
			this.unbindService(serviceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsOneClickCheck = false;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; responses that arrive
		// while the activity is paused are not received.
		registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Lists the six actions that gattUpdateReceiver handles; any action added to the receiver must
	 * also be added here to be delivered.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT");
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION");
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA");
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C6");
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C8");
		intentFilter.addAction("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_CA");
		return intentFilter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is registered at most once at
		// a time.
		unregisterReceiver(gattUpdateReceiver);
	}

    private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is cast to BLEService.LocalBinder, so this only works for an in-process
			// service. Initialization failure is only logged; the callback is still registered and
			// the connect is still attempted.
			mLeService = ((BLEService.LocalBinder) service).getService();
			if (!mLeService.initialize()) {
				Log.d("Main Activity", "Unable to initialize Bluetooth");
			}
			mLeService.registerCallback(mCallback);

			// Automatically connects to the device upon successful start-up
			// initialization.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The address comes from GeneralHelper's stored last device; when none is
					// stored no connection is attempted and doTicketInfo will later find no GATT
					// services.
					String lastDeviceAddress = GeneralHelper.getInstance(PlaceResultActivity.this).getLastDevice();
					Log.d("lastDeviceAddress", "" + lastDeviceAddress);
					if (lastDeviceAddress != null) {
						mLeService.connect(lastDeviceAddress);
					}

				}
			});
			Log.d("Main Activity", "Service Connected, MainActivity");
		}

		// Only logs the status strings the service sends; results reach this activity through
		// broadcasts instead.
		private BLEService.ICallback mCallback = new BLEService.ICallback() {
			@Override
			public void sendData(String statusString) {
				Log.d("Main Activity", "MainActivity, Service Callback : " + statusString);

			}
		};

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// After this, calls such as doTicketInfo and the delayed writes dereference a null
			// service.
			mLeService = null;
			Log.d("Main Activity", "Service Disconnected, MainActivity");
		}
	};

	/**
	 * Holds the same seat text as mTicketInfo; it is only logged.
	 */
	private String mRequestSeatExtraData = "";

	// Handles the seat, firmware version and interactive data responses
	// broadcast by the Service.
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// First step of the chain: stores the seat text and schedules the firmware request
			// after WAIT_PERIOD.
			if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_SEAT".equals(action)) {
				mTicketInfo = intent.getStringExtra("BLE_REQUEST_SEAT");
				mRequestSeatExtraData = intent.getStringExtra("BLE_REQUEST_SEAT");
				Log.d("data", "" + mRequestSeatExtraData);
				requestFirmwareVersion();
			} else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA".equals(action)) {
			}else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C6".equals(action)) {
				String extraData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
				String[] strArray = extraData.split(" ");
				StringBuffer sb = new StringBuffer();
				sb.append(Integer.parseInt(strArray[1])).append(",").append(Integer.parseInt(strArray[2])).append(",")
						.append(Integer.parseInt(strArray[3])).append(",").append(Integer.parseInt(strArray[4])).append(",")
						.append(Integer.parseInt(strArray[5])).append(",").append(Integer.parseInt(strArray[6])).append(",")
						.append(Integer.parseInt(strArray[7])).append(",").append(Integer.parseInt(strArray[8])).append(",")
						.append(Integer.parseInt(strArray[9])).append(",").append(Integer.parseInt(strArray[10])).append(",")
						.append(Integer.parseInt(strArray[11]));
				mInteractiveData = sb.toString();
				Log.d("data_c6", "" + mInteractiveData);
				// Next step: request the C8 block after 500 ms.
				getControlDataC8();
			}else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_C8".equals(action)) {
				String extraData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
				String[] strArray = extraData.split(" ");
				StringBuffer sb = new StringBuffer();
				sb.append(Integer.parseInt(strArray[1])).append(",").append(Integer.parseInt(strArray[2])).append(",")
						.append(Integer.parseInt(strArray[3])).append(",").append(Integer.parseInt(strArray[4])).append(",")
						.append(Integer.parseInt(strArray[5])).append(",").append(Integer.parseInt(strArray[6])).append(",")
						.append(Integer.parseInt(strArray[7])).append(",").append(Integer.parseInt(strArray[8]));
				Log.d("data_c8", "" + extraData);
				mInteractiveData +=",";
				mInteractiveData += sb.toString();
				getControlDataCA();
			}
			else if ("com.brirafen.monstax.ble.scan0000.ACTION_REQUEST_INTERACTIVE_DATA_CA".equals(action)) {
				LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
				downloadView.setVisibility(View.GONE);
				Log.d("data", "ACTION_REQUEST_INTERACTIVE_DATA");
				String extraData = intent.getStringExtra("BLE_REQUEST_INTERACTIVE_DATA");
				String[] strArray = extraData.split(" ");
				StringBuffer sb = new StringBuffer();
				sb.append(Integer.parseInt(strArray[1])).append(",").append(Integer.parseInt(strArray[2])).append(",")
						.append(Integer.parseInt(strArray[3])).append(",").append(Integer.parseInt(strArray[4])).append(",")
						.append(Integer.parseInt(strArray[5])).append(",").append(Integer.parseInt(strArray[6])).append(",")
						.append(Integer.parseInt(strArray[7])).append(",").append(Integer.parseInt(strArray[8])).append(",")
						.append(Integer.parseInt(strArray[9])).append(",").append(Integer.parseInt(strArray[10])).append(",")
						.append(Integer.parseInt(strArray[11])).append(",").append(Integer.parseInt(strArray[12]));
				mInteractiveData +=",";
				mInteractiveData += sb.toString();

				showDeviceMessage();
			} else if ("com.brirafen.monstax.ble.scan0000.ACTION_FIRMWARE_VERSION".equals(action)) {
                mFirmwareVersion = intent.getStringExtra("BLE_FIRMWARE_VERSION");
				getControlData();
			}
		}
	};

    /**
     * Does nothing when no seat text has been received. The text is expected as four
     * space-separated tokens: sector, row, seat high part, seat low part.
     */
    private void showDeviceMessage() {
		if (!TextUtils.isEmpty(mTicketInfo)) {
			String requestSector = null;
			String requestRow = null;
			String requestSeat1 = null;
			String requestSeat2 = null;

            StringTokenizer tokens = new StringTokenizer(mTicketInfo, " ");
			// Each pass consumes four tokens, so with more than four the last group of four wins;
			// a trailing group shorter than four makes nextToken throw NoSuchElementException.
			while (tokens.hasMoreTokens()) {
				requestSector = tokens.nextToken();
				requestRow = tokens.nextToken();
				requestSeat1 = tokens.nextToken();
				requestSeat2 = tokens.nextToken();
			}
			String alertString = makeDeviceMessage(requestSector, requestRow, requestSeat1, requestSeat2);
			showAlertViewNoTitleOneClickCheck(alertString, this, null);
		}
	}

    /**
     * Builds the result text: title, concert name, date, then the app's zone, row and seat names
     * for each part that matches the device's values, followed by versions and raw data. Any
     * mismatch sets isCheckedData false, which appends the check-failure line.
     */
    private String makeDeviceMessage(String requestSector, String requestRow, String requestSeat1, String requestSeat2) {
		StringBuilder sb = new StringBuilder();



		sb.append(getString(R.string.kSTRING_STADIUM_RESULT));

        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
		sb.append(GeneralHelper.getInstance(PlaceResultActivity.this).getConcertName());

		sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));

		// The stored date is expected as year-month-day separated by "-"; getTicketDateString
		// formats it for the current locale.
		String[] splitDate = mConcertAllData.getDate().split("-");

		sb.append(getTicketDateString(splitDate[0], splitDate[1], splitDate[2]));
        sb.append(System.getProperty("line.separator"));

		boolean isCheckedData = true;

		// The zone is always compared; there is no zero case here, unlike row and seat.
		if (mConcertAllData.getZoneIndex() == Integer.parseInt(requestSector)) {
			sb.append(mConcertAllData.getZone());
		} else {
			isCheckedData = false;
		}
		// A device row of 0 skips the row check and adds no row text.
		if (Integer.parseInt(requestRow) == 0) {
		} else {
			if (mConcertAllData.getRowIndex() == Integer.parseInt(requestRow)) {
				String strRowValue = mConcertAllData.getRow();

				sb.append(" \\ ");
				sb.append(strRowValue);

			} else {
				isCheckedData = false;
			}
		}
		// Seat cases: both parts 0 skip the check, a zero high part compares the low part alone,
		// otherwise the parts combine as high*100+low. For example, tokens 1 and 5 give 105, which
		// must equal getSeatIndex().
		if (Integer.parseInt(requestSeat1) == 0) {
			if (Integer.parseInt(requestSeat2) == 0) {
			} else {
				if (mConcertAllData.getSeatIndex() == Integer.parseInt(requestSeat2)) {
					String strSeatValue = mConcertAllData.getSeat();

					sb.append(" \\ ");
					sb.append(strSeatValue);
				} else {
					isCheckedData = false;
				}
			}
		} else {
			int seatIndex = Integer.parseInt(requestSeat1) * 100 + Integer.parseInt(requestSeat2);
			if (mConcertAllData.getSeatIndex() == seatIndex) {
				String strSeatValue = mConcertAllData.getSeat();

				sb.append(" \\ ");
				sb.append(strSeatValue);
			} else {
				isCheckedData = false;
			}
		}

		if (!isCheckedData) {
            sb.append(System.getProperty("line.separator"));
			sb.append(getString(R.string.kSTRING_DATA_CHECK_FAIL));
		}
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
		// Get version number
		String version;
		// A missing package name falls back to an empty version string rather than aborting the
		// message.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		
		sb.append(getString(R.string.kSTRING_APPLICATION_VERSION) + ": " + version);
        sb.append(System.getProperty("line.separator"));
		sb.append(getString(R.string.kSTRING_FIRMWARE_VERSION) + ": " + mFirmwareVersion);
        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
		// The app's indexes are shown in hex, with the seat split the same way the device sends
		// it. For example, zone 12, row 3 and seat 105 give "c,3,1,5".
		sb.append(getString(R.string.kSTRING_APP_SEAT_ROW_DATA) + ": " + Integer.toHexString(mConcertAllData.getZoneIndex()) + ","
				+ Integer.toHexString(mConcertAllData.getRowIndex()) + "," + Integer.toHexString(mConcertAllData.getSeatIndex() / 100)
				+ "," + Integer.toHexString(mConcertAllData.getSeatIndex() % 100));

		// The device's four seat tokens are converted from decimal to hex the same way, so the two
		// lines can be compared directly.
		if (mTicketInfo != null) {
			String[] strArray = mTicketInfo.split(" ");
			StringBuffer sb2 = new StringBuffer();
			sb2.append(Integer.toHexString(Integer.parseInt(strArray[0]))).append(",")
					.append(Integer.toHexString(Integer.parseInt(strArray[1]))).append(",")
					.append(Integer.toHexString(Integer.parseInt(strArray[2]))).append(",")
					.append(Integer.toHexString(Integer.parseInt(strArray[3])));

			sb.append(System.getProperty("line.separator"));
			sb.append(getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA)+ ": " + sb2.toString());
            sb.append(System.getProperty("line.separator"));
		}
		sb.append(System.getProperty("line.separator"));
		sb.append(getString(R.string.kSTRING_APP_INTERACTIVIE_DATA)+ ": " + mConcertAllData.getControlData());
        sb.append(System.getProperty("line.separator"));
		// Spaces are turned into commas for display; the interactive string is already
		// comma-separated when built by the receiver.
		sb.append(getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": " + mInteractiveData.replaceAll(" ", ","));

		return sb.toString();
	}

	public void doDone(View view) {
		finish();
	}

	/**
	 * After confirmation, the stored concert data is replaced with a new empty ConcertAllData,
	 * then the user goes to PlaceActivity when getAppUseQRcode() is 1 and to StadiumActivity
	 * otherwise, and this screen finishes.
	 */
	public void doRetry(View view) {
		showAlertViewNoTitle(getString(R.string.kSTRING_PLACE_CHANGE_INFO_ALERT), this,
				getString(R.string.kSTRING_ALERT_CHANGE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GeneralHelper.from(PlaceResultActivity.this).setConcertAllData(new StadiumActivity.ConcertAllData());

						if (GeneralHelper.getInstance(PlaceResultActivity.this).getAppUseQRcode() == 1) {
							Intent start = new Intent(PlaceResultActivity.this, PlaceActivity.class);
							startActivity(start);
						} else {
							Intent start = new Intent(PlaceResultActivity.this, StadiumActivity.class);
							startActivity(start);
						}

						finish();
					}
				}, getString(R.string.kSTRING_ALERT_CANCEL), null);
	}

	/**
	 * Shows a non-cancelable message whose OK button clears mIsOneClickCheck so another read can
	 * start. The listener argument is not used; OK always has the same effect.
	 */
	public void showAlertViewNoTitleOneClickCheck(final String message, Activity act, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						mIsOneClickCheck = false;
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts a read only if none is in progress. With no GATT services, a connect-first alert is
	 * shown and the guard stays set until onResume; otherwise the wait panel is shown, old results
	 * are cleared and the seat request is written.
	 */
	public void doTicketInfo(View view) {
		if (!mIsOneClickCheck) {
			mIsOneClickCheck = true;
			if (mLeService.getSupportedGattServices() == null) {
				showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_ALERT_FIRST_CONNECT), this);
			} else {
				LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
				downloadView.setVisibility(View.VISIBLE);
				final TextView textView1 = (TextView) downloadView.findViewById(R.id.textView);
				textView1.setText(R.string.kSTRING_WAIT_PLEASE);
				mTicketInfo = null;
				mFirmwareVersion = null;
				requestTicketInfo();
			}
		}

	}

	byte[] value;

	/**
	 * Writes the command that begins the chain; the bytes are written into the shared array just
	 * before the call, so a write still pending in the service may see them change.
	 */
	private void requestTicketInfo() {
		value[0] = (byte) (0xFF);
		value[1] = (byte) (0xC3);
		value[2] = (byte) (0x00);
		value[3] = (byte) (0xFF);
		mLeService.writeRXCharacteristic(value);
	}

	private void sendRequestFirmwareVersion() {
		value[0] = (byte) (0xFF);
		value[1] = (byte) (0xB4);
		value[2] = (byte) (0x00);
		value[3] = (byte) (0xFF);
		mLeService.writeRXCharacteristic(value);
	}


	/**
	 * Each control-data request writes its command 500 ms after it is scheduled, so one response
	 * has been handled before the next request goes out.
	 */
	private void getControlDataC6() {
		if (mHandler != null)
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					value[0] = (byte) (0xFF);
					value[1] = (byte) (0xC6);
					value[2] = (byte) (0x00);
					value[3] = (byte) (0xFF);
					mLeService.writeRXCharacteristic(value);
				}
			}, 500);
	}

	private void getControlDataC8() {
		if (mHandler != null)
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					value[0] = (byte) (0xFF);
					value[1] = (byte) (0xC8);
					value[2] = (byte) (0x00);
					value[3] = (byte) (0xFF);
					mLeService.writeRXCharacteristic(value);
				}
			}, 500);
	}

	private void getControlDataCA() {
		if (mHandler != null)
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					value[0] = (byte) (0xFF);
					value[1] = (byte) (0xCA);
					value[2] = (byte) (0x00);
					value[3] = (byte) (0xFF);
					mLeService.writeRXCharacteristic(value);
				}
			}, 500);
	}

	private void requestFirmwareVersion() {
		if (mHandler != null)
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendRequestFirmwareVersion();
				}
			}, WAIT_PERIOD);
	}

	/**
	 * Shows the wait panel again before the interactive-data requests, since the panel stays
	 * visible until the CA response hides it.
	 */
	private void getControlData() {
		LinearLayout downloadView = (LinearLayout) findViewById(R.id.downloadView);
		downloadView.setVisibility(View.VISIBLE);
		final TextView textView1 = (TextView) downloadView.findViewById(R.id.textView);
		textView1.setText(R.string.kSTRING_WAIT_PLEASE);
		getControlDataC6();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("뒤로갈때", "" + resultCode);

	}
	public void doBack(View view) {
		back();
	}

	public void back() {

		finish();
	}

	/**
	 * Applies the asset fonts and colors, picks the title and done-button text from the
	 * "hasBarcode" intent extra (false when absent), then loads the stored concert data and fills
	 * the date and place views.
	 */
	public void refreshUI() {
		Intent intent = getIntent();
		Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
		Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
		Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");
		AutofitTextView navititleview = (AutofitTextView) findViewById(R.id.place_result_navititleview);
		AutofitTextView title = (AutofitTextView) findViewById(R.id.place_titleview);
		AutofitTextView dateview = (AutofitTextView) findViewById(R.id.place_result_dateview);
		AutofitTextView ticketview = (AutofitTextView) findViewById(R.id.place_result_ticketview);

		DoneButton donebutton = (DoneButton) findViewById(R.id.place_result_donebutton);
		DoneButton retrybutton = (DoneButton) findViewById(R.id.place_result_retrybutton);

		int color = getResources().getColor(R.color.progressColor);
		ProgressBar placeResultProgressBar = (ProgressBar) findViewById(R.id.placeResultProgressBar);
		placeResultProgressBar.setIndeterminate(true);
		Drawable drawable = placeResultProgressBar.getIndeterminateDrawable();
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		ImageView back = (ImageView) findViewById(R.id.back_image_placeresultview);
		back.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);

		navititleview.setTypeface(boldFont);
		title.setTypeface(lightFont);
		dateview.setTypeface(lightFont);
		ticketview.setTypeface(lightFont);
		donebutton.setTypeface(boldFont);
		retrybutton.setTypeface(boldFont);

		boolean hasBarcode = intent.getBooleanExtra("hasBarcode", false);

		if (hasBarcode) {
			title.setText(getString(R.string.kSTRING_TICKET_ALREADY));
			donebutton.setText(R.string.kSTRING_STADIUM_CHECK);
		} else {
			title.setText(getString(R.string.kSTRING_TICKET_SUCCESS));
			donebutton.setText(R.string.kSTRING_BARCODE_DONE);// 완료
		}

		this.mConcertAllData = GeneralHelper.getInstance(this).getConcertAllData();
		calculateBarcode(mConcertAllData);

	}

	/**
	 * Also stores the given data in mConcertAllData, which the device comparison in
	 * makeDeviceMessage reads.
	 */
	public void calculateBarcode(StadiumActivity.ConcertAllData concertAllData) {
		this.mConcertAllData = concertAllData;
		setTicketDate(concertAllData);
		setPlace(concertAllData);
	}

	/**
	 * Calendar months start at zero, so the month is decreased by one, for example "3" becomes 2.
	 * Non-numeric parts make Integer.valueOf throw.
	 */
	private String getTicketDateString(String strYear, String strMonth, String strDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.valueOf(strYear), Integer.valueOf(strMonth) - 1, Integer.valueOf(strDay));

		DateFormat format1 = DateFormat.getDateInstance(DateFormat.LONG);
		format1.setTimeZone(cal.getTimeZone());
		format1.setCalendar(cal);
		return format1.format(cal.getTime());
	}

	private void setTicketDate(StadiumActivity.ConcertAllData concertAllData) {

		this.mSector = concertAllData.getZoneIndex() + "";
		this.mRow = concertAllData.getRowIndex() + "";
		this.mSeat = concertAllData.getSeatIndex() + "";

		String strRowDate = concertAllData.getDate();

		String[] splitDate = strRowDate.split("-");
		String strYear = splitDate[0];
		String strMonth = splitDate[1];
		String strDay = splitDate[2];

		AutofitTextView dateview = (AutofitTextView) findViewById(R.id.place_result_dateview);
		SpannableString content = new SpannableString(getTicketDateString(strYear, strMonth, strDay));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		dateview.setText(content);
	}

	/**
	 * Maps 1 to 'A', 2 to 'B' and so on by adding 64 to the number.
	 */
	private String getChangedSectorString(String strSector) {
		return Character.toString((char) (64 + Integer.valueOf(strSector)));
	}

	/**
	 * Each part whose index is 0 is left out, so all three indexes at 0 show an empty, underlined
	 * line.
	 */
	private void setPlace(StadiumActivity.ConcertAllData concertAllData) {
		StringBuffer sb = new StringBuffer();
		if (concertAllData.getZoneIndex() == 0) {

		} else {
			sb.append(concertAllData.getZone());
		}

		if (concertAllData.getRowIndex() == 0) {

		} else {
			sb.append(" ").append(concertAllData.getRow());
		}
		if (concertAllData.getSeatIndex() == 0) {

		} else {
			sb.append(" ").append(concertAllData.getSeat());
		}
		String outPut = sb.toString();
		AutofitTextView ticketView = (AutofitTextView) findViewById(R.id.place_result_ticketview);
		SpannableString content = new SpannableString(outPut);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		ticketView.setText(content);
	}
}
