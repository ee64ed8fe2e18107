/*
 * Scans a ticket code with the camera and resolves it against the locally saved concert JSON.
 * handleResult splits the scanned text on commas and checks the first field with
 * GeneralHelper.checkPlaceInfoDate. doBarcode then walks date, zone, row and seat through
 * ConcertJsonParser, fills a StadiumActivity.ConcertAllData, stores it in GeneralHelper and opens
 * PlaceConfirmActivity. A missing file, a wrong field count, an unknown label or a JSON error ends
 * in httpFailAlert, which closes this screen. The manual route opens StadiumActivity, and a
 * RESULT_OK from either child activity also finishes this one.
 */
package com.brirafen.monstax.Place;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Common.CustomViews.DoneButton;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceActivity extends BaseActivity   implements ZXingScannerView.ResultHandler {
    private static final String TAG = "PlaceActivity";

    private ZXingScannerView mScannerView;
    /**
     * Request code shared by the StadiumActivity and PlaceConfirmActivity launches, so
     * onActivityResult treats both alike.
     */
    private final int RESULT_PLACE = 1;

    private String mDateString;
    /**
     * Set from the "isRetry" intent extra, defaulting to false.
     */
    boolean isRetry;

    private ArrayList<String> mStadiumArray = new ArrayList<>();
    private ArrayList<Integer> mStadiumResIdArray = new ArrayList<>();

    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mSectorList = new ArrayList<>();
    private ArrayList<String> mRowList = new ArrayList<>();
    private ArrayList<String> mSeatList = new ArrayList<>();

    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();

    /**
     * Results of the latest doBarcode call. Each level is parsed from the entry selected at the
     * level above it.
     */
    ConcertJsonParser.ConcertDateData mConcertDateData = null;
    ConcertJsonParser.SectionZoneData mSectionZoneData = null;
    ConcertJsonParser.SectionRowData mSectionRowData = null;
    ConcertJsonParser.SectionSeatData mSectionSeatData = null;


    StadiumActivity.ConcertAllData mConcertAllData = null;

    ConcertJsonParser.ZoneData mZoneData =null;
    ConcertJsonParser.RowData mRowData =null;
    ConcertJsonParser.SeatData mSeatData =null;

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.end_enter,R.anim.end_exit);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actList.add(this);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_place);
        // Both branches make the same request with code 2. The scanner view below is built whether
        // or not permission has been granted yet.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request it in either case
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2 /*MY_PERMISSIONS_REQUEST_CAMERA*/);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2 /*MY_PERMISSIONS_REQUEST_CAMERA*/);
            }
        }
        refreshUI();

        ViewGroup contentFrame = (ViewGroup)findViewById(R.id.barcode_camera_base_layout);
        // An anonymous subclass whose override makes the overlay drawn over the camera preview a
        // CustomScannerView.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomScannerView(context);
            }
        };

        contentFrame.addView(mScannerView);

        isRetry = getIntent().getBooleanExtra("isRetry", false);
    }

    public void refreshUI() {

        Typeface face_light = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface face_regular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface face_bold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        /*Custom View*/
        AutofitTextView naviTitle = findViewById(R.id.place_navititleview);
        AutofitTextView title = findViewById(R.id.place_titleview);
        AutofitTextView subTitle = findViewById(R.id.place_subtitleview);
        AutofitTextView infoTitle = findViewById(R.id.place_infotitleview);

        DoneButton barcodeButton = findViewById(R.id.place_barcodebutton);
        DoneButton directButton = findViewById(R.id.place_directbutton);

        naviTitle.setTypeface(face_bold);
        title.setTypeface(face_light);
        title.setMaxLines(2);
        subTitle.setTypeface(face_regular);
        subTitle.setMaxLines(2);
        infoTitle.setTypeface(face_regular);
        barcodeButton.setTypeface(face_bold);
        directButton.setTypeface(face_bold);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so the first decoded code already
        // reaches handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(); // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground; onResume starts it
        // again.
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("handleResult", rawResult.getText()); // Prints scan results
        Log.v("handleResult", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        String QRCodeString = rawResult.getText();
        // For example, "A,B,C,D,E" gives five fields. data[0] is the date label checked here, and
        // data[2] to data[4] are the zone, row and seat labels used by doBarcode. data[1] is only
        // logged.
        String[] data = QRCodeString.split(",");

        GeneralHelper aGeneralHelper = GeneralHelper.from(this);

        // On failure only the alert is shown, and the scan is not passed on.
        if(!aGeneralHelper.checkPlaceInfoDate(data[0])){
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_TICKET_DATE_FAILED), this);
        }
        else{
            doBarcode(QRCodeString);
        }
    }

    public void doBack(View view) {

        back();

    }

    public void back() {

        finish();
    }

    public void doDirect(View view) {
        Intent intent = new Intent(this, StadiumActivity.class);
        startActivityForResult(intent, RESULT_PLACE);

    }

    public void doInfo(View view) {
        Intent intent = new Intent(this, BarcodeInfoActivity.class);
        startActivity(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case RESULT_PLACE:
            {
                // Only RESULT_OK closes this screen. Any other result leaves the scanner open.
                if(resultCode == RESULT_OK){
                    finish();
                }
                break;
            }
        }
    }


    public void doBarcode(String rawBarcode) {
        Log.d(TAG, "doBarcode barcode = " + rawBarcode);

        // Split again because doBarcode receives the raw, unsplit string.
        String[] data = rawBarcode.split(",");

        // Reads the previously saved "current.json" through DownloadHelper. A null result means
        // there is nothing to resolve against.
        mDownloadJson = DownloadHelper.getInstance(this).loadLocalVersion("current.json");
        if( mDownloadJson==null){
            httpFailAlert();
            return;
        }

        try {
            ConcertJsonParser.ConcertInfoData concertInfoData = mConcertJsonParser.concertInfoParser(mDownloadJson);
            Log.d("MainActivity", "id = "+ concertInfoData.id);
            Log.d("MainActivity", "name = "+ concertInfoData.name);
            Log.d("MainActivity", "deployed = "+ concertInfoData.deployed);
            // The concert id (taken from "version") is stored before the field-count check, so
            // even a code rejected later updates it.
            GeneralHelper.getInstance(this).setConcertID(concertInfoData.id);


            mConcertAllData = new StadiumActivity.ConcertAllData();
            mConcertAllData.setName(concertInfoData.name);

            mConcertDateData = mConcertJsonParser.concertDateParser(mDownloadJson);

            // Exactly five fields are required. String.split drops trailing empty strings, so
            // "a,b,c,d," yields four fields and fails here.
            if(data.length != 5){
                httpFailAlert();
                return;
            }

            Log.d("MainActivity", "mConcertDateData.date.get(data[0] = "+ String.valueOf(mConcertDateData.date.get(data[0])) );

            Log.d("MainActivity", "data[0] = "+ data[0]);
            Log.d("MainActivity", "data[1] = "+ data[1]);
            Log.d("MainActivity", "data[2] = "+ data[2]);
            Log.d("MainActivity", "data[3] = "+ data[3]);
            Log.d("MainActivity", "data[4] = "+ data[4]);

            // An empty label or a label missing from the date table both fail. A match stores both
            // the label and its index.
            if( TextUtils.isEmpty(data[0]) || mConcertDateData.date.get(data[0]) == null){
                Log.e(TAG, "data parser error = "+data[0]);
                httpFailAlert();
                return;
            }else {
                mConcertAllData.setDateIndex(mConcertDateData.date.get(data[0]));
                mConcertAllData.setDate(data[0]);
            }



            mSectionZoneData = mConcertJsonParser.concertSectionZoneParser(mDownloadJson);

            if( TextUtils.isEmpty(data[2]) || mSectionZoneData.zoneIndex.get(data[2]) == null ){
                Log.e(TAG, "zone parser error = "+data[2]);
                httpFailAlert();
                return;
            }else {
                // The zone's numeric index comes from the JSON entry, not from the label's
                // position.
                mConcertAllData.setZoneIndex( mSectionZoneData.zoneIndex.get(data[2]).index );
                mConcertAllData.setZone(data[2]);
            }

            mZoneData = mSectionZoneData.zoneIndex.get(data[2]);
            // The row table is built from the chosen zone's rows only, so data[3] is looked up
            // within that zone.
            mSectionRowData = mConcertJsonParser.concertSectionRowParser(mZoneData.jsonArray);

            if( TextUtils.isEmpty(data[3]) || mSectionRowData.rowIndex.get(data[3]) == null ){
                Log.e(TAG, "row parser error = "+data[3]);
                httpFailAlert();
                return;
            }else{
                mConcertAllData.setRowIndex( mSectionRowData.rowIndex.get(data[3]).index );
                // A row whose index is 0 is stored with an empty label; the seat below follows
                // the same rule.
                if( mSectionRowData.rowIndex.get(data[3]).index == 0){
                    mConcertAllData.setRow("");
                }else{
                    mConcertAllData.setRow(data[3]);
                }
            }

            mRowData = mSectionRowData.rowIndex.get(data[3]);
            // Likewise, the seat table holds only the chosen row's seats.
            mSectionSeatData = mConcertJsonParser.concertSectionSeatParser(mRowData.jsonArray);

            if( TextUtils.isEmpty(data[4]) || mSectionSeatData.seatData.get(data[4])==null ){
                Log.e(TAG, "seat parser error = "+data[4]);
                httpFailAlert();
                return;
            }else{
                mConcertAllData.setSeatIndex( mSectionSeatData.seatData.get(data[4]).index );
                if( mSectionSeatData.seatData.get(data[4]).index == 0){
                    mConcertAllData.setSeat("");
                }else {
                    mConcertAllData.setSeat(data[4]);
                }
            }

            mSeatData = mSectionSeatData.seatData.get(data[4]);
            // A seat whose data is exactly "0" takes the zone's default string. Any other value,
            // including an empty string, is used as it is.
            if (TextUtils.equals(mSeatData.data, "0") ){
                mConcertAllData.setControlData(mZoneData.defaultData);
            }else{
                mConcertAllData.setControlData(mSeatData.data);
            }

            Log.d(TAG, "mConcertAllData.tostring"+mConcertAllData.toString());


        } catch (JSONException e) {
            // A JSONException at any level shows the alert and returns, so nothing is stored and
            // no screen is opened.
            e.printStackTrace();
            httpFailAlert();
            return;
        }

        // Reached only when date, zone, row and seat all resolved.
        GeneralHelper.getInstance(this).putExtraConcertAllData(mConcertAllData);

        Intent intent = new Intent(this, PlaceConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Started with RESULT_PLACE, so a RESULT_OK from the confirm screen also finishes this
        // activity in onActivityResult.
        startActivityForResult(intent, RESULT_PLACE);

    }


    //좌석 데이터 오류 발생시
    private void httpFailAlert() {


        // setCancelable(false) blocks dismissal by back or an outside tap. The only way out is OK,
        // which finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.kSTRING_ALERT_TITLE));
        builder.setMessage(getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.kSTRING_ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
