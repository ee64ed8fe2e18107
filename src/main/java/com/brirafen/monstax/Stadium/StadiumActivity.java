/*
 * Walks the user through picking a concert date, zone, row and seat from a locally stored concert
 * JSON file, then hands the picks to a confirmation screen. onCreate loads and parses the file and
 * fills the date and zone lists. The first window focus opens a single shared wheel picker. Each
 * button sets mPickerState, which decides both the list the wheel shows and how doDoneType reads
 * the chosen position. Each pick is stored in a ConcertAllData and loads the next step's data from
 * the previous step's parse result. doDone checks the picks through isValid before starting
 * PlaceConfirmActivity, whose OK result closes this screen too.
 */
package com.brirafen.monstax.Stadium;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Common.Animation.ControlView_Animation;
import com.brirafen.monstax.Common.CustomViews.Stadium_Picker_Dialog;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Place.ConcertJsonParser;
import com.brirafen.monstax.Place.ConcertJsonParser.ConcertDateData;
import com.brirafen.monstax.Place.ConcertJsonParser.ConcertInfoData;
import com.brirafen.monstax.Place.ConcertJsonParser.RowData;
import com.brirafen.monstax.Place.ConcertJsonParser.SeatData;
import com.brirafen.monstax.Place.ConcertJsonParser.SectionRowData;
import com.brirafen.monstax.Place.ConcertJsonParser.SectionSeatData;
import com.brirafen.monstax.Place.ConcertJsonParser.SectionZoneData;
import com.brirafen.monstax.Place.ConcertJsonParser.ZoneData;
import com.brirafen.monstax.Place.PlaceConfirmActivity;
import com.brirafen.monstax.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Pattern;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공연장 정보 입력 엑티비티
 */
public class StadiumActivity extends BaseActivity {

    private static final String TAG = "StadiumActivity";

    /**
     * Request code passed to startActivityForResult in doDone and matched in onActivityResult, so
     * only the confirmation screen's result closes this activity.
     */
    private final int RESULT_PLACE  = 1;
    private ImageView baseView;
    private AutofitTextView seattitleView;
    private RelativeLayout typePickerView;
    private LinearLayout sectorBaseView;

    /**
     * Concert names taken from the parsed info, one per successful parse, offered by
     * showStadiumPickerDialog.
     */
    private ArrayList<String> mStadiumArray = new ArrayList<>();
    private ArrayList<Integer> mStadiumResIdArray = new ArrayList<>();
    /**
     * The four wheel lists. Each is cleared and refilled from a parser map's key set, so a list
     * position from the wheel maps back to its key in that same map.
     */
    private ArrayList<String> mDateList = new ArrayList<>();
    private ArrayList<String> mSectorList = new ArrayList<>();
    private ArrayList<String> mRowList = new ArrayList<>();
    private ArrayList<String> mSeatList = new ArrayList<>();

    /**
     * Parsed content of the local concert file. It is null when loading failed, and every date and
     * zone parse reads from it.
     */
    JSONObject mDownloadJson = null;
    ConcertJsonParser mConcertJsonParser = new ConcertJsonParser();
    /**
     * Parse results for the current step. Row data is parsed from mZoneData's array and seat data
     * from mRowData's array, so each of these must be set before the next step loads.
     */
    ConcertDateData mConcertDateData = null;
    SectionZoneData mSectionZoneData = null;
    SectionRowData mSectionRowData = null;
    SectionSeatData mSectionSeatData = null;
    ZoneData mZoneData;
    RowData mRowData;
    SeatData mSeatData;

    /**
     * Stays false until the first window focus, which opens the date picker only once.
     */
    boolean isFirstLaunched;

    /**
     * Collects every pick. doDoneType and typePickerDataSet reset the fields that depend on a
     * changed pick to "" and 0.
     */
    ConcertAllData mConcertAllData = null;

    /**
     * Selects which list the wheel holds and how doDoneType reads its current position;
     * showTypePickerView sets it.
     */
    private PickerState mPickerState = PickerState.DATE;
    WheelPicker mTypeWheel;
    /**
     * Position tapped in the stadium dialog; only that dialog's listener writes it.
     */
    private int mSeletedStadium = 0;

    /**
     * Date from the date dialog as year, month and day digits (yyyyMMdd).
     */
    private String mDateString;

    /**
     * Rejects an inserted chunk unless every character is an ASCII letter or digit. Returning ""
     * drops the whole chunk, and null keeps it as typed.
     */
    private InputFilter filterAlphaNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The pattern needs at least one character, so an empty source (a deletion) does not
            // match. Returning "" in that case still replaces nothing with nothing, so deleting
            // keeps working.
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry transition; finish plays the matching exit pair.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_stadium);

        seattitleView = findViewById(R.id.stadium_seattitleview_picker);
        baseView = findViewById(R.id.stadium_baseview);
        // Multiplies the base image by a grey tint so the picker and sector views stand out over
        // it.
        baseView.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
        typePickerView = findViewById(R.id.stadium_typepicker_layout);
        sectorBaseView = findViewById(R.id.stadium_sector_layout);

        Intent intent = getIntent();

        // Must exist before concertInfoDataParse, which writes the concert name into it and whose
        // ZONE step may write zone and row fields.
        mConcertAllData = new ConcertAllData();

        refreshUI();

        mStadiumResIdArray.add(R.string.kSTRING_STADIUM_KR);

        // Loads the local file. On failure it shows an alert whose only button finishes the
        // activity.
        concertInfoDataParse();

        // Keeps the picker hidden until onWindowFocusChanged slides it in.
        typePickerView.setVisibility(View.GONE);
        typePickerView.setY(baseView.getHeight());
    }

    /**
     * Fills fixed lists: character codes 65 to 76 give the letters A to L (12 sectors), then rows
     * 1 to 9 and seats 1 to 28, as decimal strings.
     */
    private void loadSeatKr() {

        for (int i=65; i <= 76; i++) {
            mSectorList.add(Character.toString((char)i));
        }

        for (int i=1; i <= 9; i++) {
            mRowList.add(String.format("%d", i));
        }

        for (int i=1; i <= 28; i++) {
            mSeatList.add(String.format("%d", i));
        }
    }

    private void loadSeatInfo() {

    }

    /**
     * UI 갱신
     */
    public void refreshUI() {

        // Loads the three font files from assets each time refreshUI runs.
        Typeface faceLight = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface faceRegular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface faceBold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        TextView navititleView = findViewById(R.id.stadium_navititleview);
        AutofitTextView titleView = findViewById(R.id.stadium_titleview);
        Button dateinputView = findViewById(R.id.stadium_dateinputview);

        navititleView.setTypeface(faceBold);
        titleView.setTypeface(faceLight);
        dateinputView.setTypeface(faceRegular);
        dateinputView.setText(getString(R.string.kSTRING_STADIUM_SELECT_DATE));

        mTypeWheel = findViewById(R.id.stadium_type_wheel);
        mTypeWheel.setTypeface(faceRegular);

        // Wheel item text size and black color for the selected item, applied once before any data
        // is set.
        mTypeWheel.setItemTextSize(60);
        mTypeWheel.setSelectedItemTextColor(Color.parseColor("#000000"));

        // Initial layout shows only the zone row; row and seat rows appear as picks are made.
        drawSectorBaseView(true);
        sectorBaseView.setAlpha(1.0f);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus, when the views have been laid out, so the heights that
        // showTypePickerView uses for positions are measured values.
        if (!isFirstLaunched) {

            isFirstLaunched = true;
            showTypePickerView(PickerState.DATE);
        }
    }

    /**
     * Reads "current.json" through DownloadHelper. If it parses, the method stores the concert ID
     * and name and preloads the date list, then the zone list. The zone load runs second, so the
     * wheel ends up holding zone entries until showTypePickerView loads the data for its own
     * state.
     */
    private void concertInfoDataParse() {

        Log.d(TAG, "loadLocalVersion() 11");
        mDownloadJson = DownloadHelper.getInstance(StadiumActivity.this).loadLocalVersion("current.json");
        Log.d(TAG, "loadLocalVersion() 22");
        long delay = 0;

        // ================================================= Local File Check & Parse & Display
        if (mDownloadJson == null) {

            // -1 only marks that the local file is missing or unreadable. No delay value is used
            // anywhere else.
            delay = -1;
        } else {

            try {

                ConcertInfoData mConcertInfoData = mConcertJsonParser.concertInfoParser(mDownloadJson);
                Log.d("MainActivity", "id = " + mConcertInfoData.id);
                Log.d("MainActivity", "name = " + mConcertInfoData.name);
                Log.d("MainActivity", "deployed = " + mConcertInfoData.deployed);

                // Stores the concert ID in GeneralHelper for other screens to read.
                GeneralHelper.getInstance(this).setConcertID(mConcertInfoData.id);

                mConcertAllData.setName(mConcertInfoData.name);

                mStadiumArray.add(mConcertInfoData.name);

                TextView nameView = findViewById(R.id.stadium_nameview);
                nameView.setText(mConcertAllData.getName());

                // Order matters: the ZONE step may auto-select a zone and cascade into the row and
                // seat loads, which need mDownloadJson already parsed.
                typePickerDataSet(PickerState.DATE);
                typePickerDataSet(PickerState.ZONE);

            } catch (JSONException e) {
                e.printStackTrace();
                delay = -1;
            }
        }


        if (delay == -1) {
            httpFailAlert();
        }
    }

    /**
     * Not cancelable, so the dialog can only be closed by its OK button, which finishes the
     * activity; the user cannot stay on a screen without data.
     */
    private void httpFailAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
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

    /**
     * Hides the sector view by setting its alpha to zero, parks the picker at the bottom edge and
     * opens the stadium dialog.
     */
    private void getRelativeLayoutInfo() {

        sectorBaseView.setAlpha(0.0f);
        typePickerView.setVisibility(View.VISIBLE);
        typePickerView.setY(baseView.getHeight());
        showStadiumPickerDialog();
    }

    /**
     * Lists mStadiumArray. A tap only records the position in mSeletedStadium; it does not reload
     * any data.
     */
    private void showStadiumPickerDialog() {
        Stadium_Picker_Dialog mStadium_Picker_Dialog = new Stadium_Picker_Dialog(this,
                                                    getString(R.string.kSTRING_STADIUM_TITLE),
                                                    mStadiumArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mSeletedStadium = which;
                        Log.d(TAG, "mSeletedStadium = " + mSeletedStadium);
                    }
                });
        mStadium_Picker_Dialog.show();
    }

    public void doBack(View v) {

        back();
    }

    public void back() {

        finish();
    }

    /**
     * super.finish runs before overridePendingTransition so the exit animation applies to this
     * closing. back, the failure alert and a successful confirmation all pass through here.
     */
    @Override
    public void finish() {

        super.finish();

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doDate(View v) {

        showTypePickerView(PickerState.DATE);
    }

    public void doZoneBtn(View v) {

        showTypePickerView(PickerState.ZONE);
    }

    /**
     * Row picking needs a zone first. The check passes if the zone button shows text other than
     * kSTRING_EMPTY, or if the zone map has a key-0 entry, in which case typePickerDataSet chose
     * the zone itself. Relies on mSectionZoneData from the ZONE parse.
     */
    public void doRowBtn(View v) {

        final Button zoneBtn = findViewById(R.id.stadium_zonebtnview);
        if (zoneBtn == null || TextUtils.equals(zoneBtn.getText(), getString(R.string.kSTRING_EMPTY))) {

            // A key-0 entry means the zone step was filled in automatically, so an empty zone
            // button is expected and allowed.
            if (mSectionZoneData.zoneKeyMap.get(0) == null) {

                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                return;
            }
        }

        showTypePickerView(PickerState.ROW);
    }



    /**
     * Same rule one step down: seats need a row. The row button must show a pick, or the row map
     * must have a key-0 entry, which means the row was chosen automatically.
     */
    public void doSeatBtn(View v) {

        final Button rowBtn = findViewById(R.id.stadium_rowbtnview);
        if (rowBtn == null || TextUtils.equals(rowBtn.getText(), getString(R.string.kSTRING_EMPTY))) {

            if (mSectionRowData.rowKeyMap.get(0) == null) {

                showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_SELECT_ORDER_FAILED), this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                return;
            }
        }

        showTypePickerView(PickerState.SEAT);
    }

    /**
     * Applies the wheel's current position to the list for mPickerState. Changing a zone clears
     * the row, seat and control data, and changing a row clears the seat and control data, so
     * stale lower picks never survive a new upper pick. It then preloads the next step's list.
     */
    public void doDoneType(View v) {

        hideTypePickerView();

        WheelPicker picker = findViewById(R.id.stadium_type_wheel);
        final Button dateBtnView = findViewById(R.id.stadium_dateinputview);
        final Button zoneBtn = findViewById(R.id.stadium_zonebtnview);
        final Button rowBtn = findViewById(R.id.stadium_rowbtnview);
        final Button seatBtn = findViewById(R.id.stadium_seatbtnview);

        if (PickerState.DATE == mPickerState) {

            dateBtnView.setText(mDateList.get(picker.getCurrentItemPosition()));

            mConcertAllData.setDate(mDateList.get(picker.getCurrentItemPosition()));
            // The date index is the value stored under the chosen date key in the parsed date map,
            // converted to an int.
            mConcertAllData.setDateIndex(Integer.valueOf(mConcertDateData.date.get(mDateList.get(picker.getCurrentItemPosition()))));

            GeneralHelper mGeneralHelper = GeneralHelper.getInstance(this);

            if (dateBtnView != null && dateBtnView.getText() != null && !TextUtils.isEmpty(dateBtnView.getText().toString())) {

                // A true result from isTicketDateExpired means the date is too late. The
                // date is still kept, and doDone rejects it through isValid.
                if (mGeneralHelper.isTicketDateExpired(dateBtnView.getText().toString())) {

                    showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                            getString(R.string.kSTRING_TICKET_DATE_LATE_FAILED),
                            this,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                }
            }

        } else if (PickerState.ZONE == mPickerState) {

            // The sector label doubles as the key into zoneIndex, which yields the zone's index,
            // default data and the row array used next.
            zoneBtn.setText(mSectorList.get(picker.getCurrentItemPosition()));

            mConcertAllData.setZone(mSectorList.get(picker.getCurrentItemPosition()));
            mZoneData = mSectionZoneData.zoneIndex.get(mSectorList.get(picker.getCurrentItemPosition()));
            mConcertAllData.setZoneIndex(mZoneData.index);
            Log.d("StadiumActivity", "mZoneData.index = " + mZoneData.index);

            // A new zone makes any earlier row and seat meaningless, so both buttons and their
            // stored fields go back to empty.
            rowBtn.setText(getString(R.string.kSTRING_EMPTY));
            seatBtn.setText(getString(R.string.kSTRING_EMPTY));

            mConcertAllData.setRow("");
            mConcertAllData.setRowIndex(0);
            mConcertAllData.setSeat("");
            mConcertAllData.setSeatIndex(0);
            mConcertAllData.setControlData("");

            LinearLayout zone_linear = findViewById(R.id.stadium_zone_linear);
            zone_linear.setVisibility(View.VISIBLE);

            LinearLayout row_linear = findViewById(R.id.stadium_row_linear);
            row_linear.setVisibility(View.VISIBLE);

            LinearLayout seat_linear = findViewById(R.id.stadium_seat_linear);
            seat_linear.setVisibility(View.INVISIBLE);

            // Parses the rows of the chosen zone. If that zone has a key-0 row, this also picks
            // the row itself and cascades into the seat load.
            typePickerDataSet(PickerState.ROW);

        } else if (PickerState.ROW == mPickerState) {

            rowBtn.setText(mRowList.get(picker.getCurrentItemPosition()));

            mConcertAllData.setRow(mRowList.get(picker.getCurrentItemPosition()));
            // Row label is the key into rowIndex; the RowData found supplies the seat array for
            // the next load.
            mRowData = mSectionRowData.rowIndex.get(mRowList.get(picker.getCurrentItemPosition()));
            mConcertAllData.setRowIndex(mRowData.index);
            Log.d("StadiumActivity", "mRowData.index = " + mRowData.index);

            seatBtn.setText(getString(R.string.kSTRING_EMPTY));
            mConcertAllData.setSeat("");
            mConcertAllData.setSeatIndex(0);
            mConcertAllData.setControlData("");

            LinearLayout seat_linear = findViewById(R.id.stadium_seat_linear);
            seat_linear.setVisibility(View.VISIBLE);

            // Loads seats for this row; when it has none, the SEAT step fills control data from
            // the zone default.
            typePickerDataSet(PickerState.SEAT);

        } else if (PickerState.SEAT == mPickerState) {

            seatBtn.setText(mSeatList.get(picker.getCurrentItemPosition()));

            mConcertAllData.setSeat(mSeatList.get(picker.getCurrentItemPosition()));
            // Seat label is the key into seatData; its data string becomes the control data unless
            // it equals "0".
            mSeatData = mSectionSeatData.seatData.get(mSeatList.get(picker.getCurrentItemPosition()));
            mConcertAllData.setSeatIndex(mSeatData.index);

            // "0" 이면 구역 기본 데이터 사용
            if (TextUtils.equals(mSeatData.data, "0")) {

                mConcertAllData.setControlData(mZoneData.defaultData);
            } else {

                mConcertAllData.setControlData(mSeatData.data);
            }

            Log.d("StadiumActivity", "mSeatData.index = " + mSeatData.index);
            Log.d("StadiumActivity", "mConcertAllData.getControlData = " + mConcertAllData.getControlData());
            Log.d("StadiumActivity", "mConcertAllData.toString = " + mConcertAllData.toString());
        }
    }

    /**
     * Both values of isFirst give the same state: sector layout and bottom image shown, zone row
     * visible, row and seat rows invisible.
     */
    private void drawSectorBaseView(boolean isFirst) {

        LinearLayout mSector_Layout = findViewById(R.id.linear_stadium_sector_layout);

        ImageView bottomImageView = findViewById(R.id.imageView11);
        LinearLayout zone_linear = findViewById(R.id.stadium_zone_linear);
        LinearLayout row_linear = findViewById(R.id.stadium_row_linear);
        LinearLayout seat_linear = findViewById(R.id.stadium_seat_linear);

        if (isFirst) {

            mSector_Layout.setVisibility(View.VISIBLE);
            bottomImageView.setVisibility(View.VISIBLE);

            zone_linear.setVisibility(View.VISIBLE);
            row_linear.setVisibility(View.INVISIBLE);
            seat_linear.setVisibility(View.INVISIBLE);

        } else {

            mSector_Layout.setVisibility(View.VISIBLE);
            bottomImageView.setVisibility(View.VISIBLE);
            zone_linear.setVisibility(View.VISIBLE);
            row_linear.setVisibility(View.INVISIBLE);
            seat_linear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs isValid and shows one alert per failure: separate messages for a missing and a late
     * date, and a shared message for a missing zone, row or seat. Only VALID_SUCCESS reaches the
     * hand-off.
     */
    public void doDone(View v){

        WheelPicker picker = findViewById(R.id.stadium_type_wheel);
        final Button zoneBtn = findViewById(R.id.stadium_zonebtnview);
        final Button rowBtn = findViewById(R.id.stadium_rowbtnview);
        final Button seatBtn = findViewById(R.id.stadium_seatbtnview);

        ValidErrorState err = isValid();

        if (err == ValidErrorState.VALID_DATE) {

            showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                    getString(R.string.kSTRING_TICKET_DATE_FAILED),
                    StadiumActivity.this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return;
        } else if (err == ValidErrorState.VALID_DATE_LATE) {

            showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                    getString(R.string.kSTRING_TICKET_DATE_LATE_FAILED),
                    StadiumActivity.this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return;
        } else if (err == ValidErrorState.VALID_ZONE ||
                    err == ValidErrorState.VALID_ROW ||
                        err == ValidErrorState.VALID_SEAT) {

            showAlertView(getString(R.string.kSTRING_ALERT_TITLE),
                    getString(R.string.kSTRING_DIRECT_FAILED),
                    StadiumActivity.this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return;
        }

        // The picks go through GeneralHelper instead of Intent extras; PlaceConfirmActivity reads
        // them from there.
        GeneralHelper.getInstance(this).putExtraConcertAllData(mConcertAllData);

        Intent intent = new Intent(this, PlaceConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent, RESULT_PLACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK from the confirmation screen closes this one too and passes OK up. Any other
        // result leaves the picks in place for changes.
        if (requestCode == RESULT_PLACE
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Maps a sector letter to its position from 1 by subtracting 64 from the first character's
     * code: "A" is 65, giving 1, and "C" gives 3. An empty string throws, because charAt(0) has
     * nothing to read.
     */
    private int getChangedSectorString(String sector) {

        char charactor = sector.charAt(0);     //첫번째 문자를 추출
        int number = charactor - 64;   //문자를 정수 변환

        return number;
    }

    /**
     * Parks the picker at the bottom edge, resets the wheel to its first item, switches state,
     * loads that state's list and slides it up over 250 ms until its bottom meets the base view's
     * bottom.
     */
    public void showTypePickerView(PickerState type) {

        Log.d("showTypePickerView", "showTypePickerView");
        typePickerView.setVisibility(View.VISIBLE);
        typePickerView.setY(baseView.getHeight());

        // The position is reset before the new list is set, so a position from a longer earlier
        // list does not carry over.
        mTypeWheel.setSelectedItemPosition(0);

        mPickerState = type;

        typePickerDataSet(type);

        ControlView_Animation mControlView_Animation =
                new ControlView_Animation(typePickerView, typePickerView.getY(),
                        (baseView.getHeight() - typePickerView.getHeight()));
        mControlView_Animation.setDuration(250);

        typePickerView.startAnimation(mControlView_Animation);
        // Sets the final Y directly as well as animating, so the view's position matches where the
        // animation ends.
        typePickerView.setY(baseView.getHeight() - typePickerView.getHeight());
    }

    /**
     * Reverse of showTypePickerView: slides from the current Y down to the base view's height over
     * 250 ms, then fixes Y there.
     */
    public void hideTypePickerView() {

        Log.d("hideTypePickerView", "hideTypePickerView");
        ControlView_Animation mControlView_Animation =
                new ControlView_Animation(typePickerView, typePickerView.getY(),
                        baseView.getHeight());
        mControlView_Animation.setDuration(250);

        typePickerView.startAnimation(mControlView_Animation);
        typePickerView.setY(baseView.getHeight());
    }

    /**
     * Loads one step's list into the shared wheel and adjusts which of the zone, row and seat rows
     * are visible. A zone or row map with a key-0 entry makes that step automatic: the entry is
     * chosen, its row is hidden and the next step loads at once. Parse errors are only logged,
     * which leaves the previous list in place.
     */
    private void typePickerDataSet(PickerState type) {

        LinearLayout zone_linear = findViewById(R.id.stadium_zone_linear);
        LinearLayout row_linear = findViewById(R.id.stadium_row_linear);
        LinearLayout seat_linear = findViewById(R.id.stadium_seat_linear);

        if (PickerState.DATE == type) {

            if (seattitleView != null) {

                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_DATE));
            }

            // Without a loaded file there is nothing to parse, so the wheel keeps whatever it held
            // before.
            if (mDownloadJson != null && mDateList != null && mTypeWheel != null) {

                try {

                    mConcertDateData = mConcertJsonParser.concertDateParser(mDownloadJson);

                    mDateList.clear();

                    // Dates appear on the wheel in the parsed map's key order.
                    Iterator<String> keys = mConcertDateData.date.keySet().iterator();
                    while (keys.hasNext()) {

                        mDateList.add(keys.next());
                    }

                    mTypeWheel.setData(mDateList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (PickerState.ZONE == type) {

            if (seattitleView != null) {

                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_ZONE));
            }

            zone_linear.setVisibility(View.VISIBLE);
            row_linear.setVisibility(View.INVISIBLE);
            seat_linear.setVisibility(View.INVISIBLE);

            if (mSectorList != null && mTypeWheel != null) {

                try {
                    // Parses zones again from the full file each time the zone step opens.
                    mSectionZoneData = mConcertJsonParser.concertSectionZoneParser(mDownloadJson);

                    // Key 0 present means the zone is not picked by the user: its zone entry is
                    // looked up by that key's value and stored, and all lower picks are reset.
                    if (mSectionZoneData.zoneKeyMap.get(0) != null) {

                        zone_linear.setVisibility(View.INVISIBLE);

                        mConcertAllData.setZone("");
                        mZoneData = mSectionZoneData.zoneIndex.get(mSectionZoneData.zoneKeyMap.get(0));
                        mConcertAllData.setZoneIndex(mZoneData.index);
                        Log.d("StadiumActivity", "mZoneData.index = " + mZoneData.index);

                        mConcertAllData.setRow("");
                        mConcertAllData.setRowIndex(0);
                        mConcertAllData.setSeat("");
                        mConcertAllData.setSeatIndex(0);
                        mConcertAllData.setControlData("");

                        // The nested row load sets the wheel to rows, but the zone list set just
                        // below runs afterwards, so the wheel still shows zones after this call.
                        typePickerDataSet(PickerState.ROW);
                    }

                    mSectorList.clear();

                    Iterator<String> keys = mSectionZoneData.zoneIndex.keySet().iterator();
                    while (keys.hasNext()) {

                        mSectorList.add(keys.next());
                    }
                    // Wheel positions line up with mSectorList, which doDoneType later reads for
                    // the ZONE state.
                    mTypeWheel.setData(mSectorList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (PickerState.ROW == type) {

            if (seattitleView != null) {

                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_ROW));
            }

            row_linear.setVisibility(View.VISIBLE);
            seat_linear.setVisibility(View.INVISIBLE);

            if (mRowList != null && mZoneData != null && mTypeWheel != null) {

                try {
                    // Needs mZoneData; rows come from the chosen zone's array, not from the whole
                    // file.
                    mSectionRowData = mConcertJsonParser.concertSectionRowParser(mZoneData.jsonArray);

                    // Key 0 present means the row is chosen here instead of by the user; the seat
                    // fields are reset and the seat step loads right away.
                    if (mSectionRowData.rowKeyMap.get(0) != null) {

                        row_linear.setVisibility(View.INVISIBLE);

                        mConcertAllData.setRow("");
                        mRowData = mSectionRowData.rowIndex.get(mSectionRowData.rowKeyMap.get(0));
                        mConcertAllData.setRowIndex(mRowData.index);
                        Log.d("StadiumActivity", "mRowData.index = " + mRowData.index);

                        mConcertAllData.setSeat("");
                        mConcertAllData.setSeatIndex(0);
                        mConcertAllData.setControlData("");

                        // As in the zone case, the row list set below overwrites the wheel data
                        // the nested seat load set.
                        typePickerDataSet(PickerState.SEAT);
                    }

                    mRowList.clear();

                    Iterator<String> keys = mSectionRowData.rowIndex.keySet().iterator();
                    while (keys.hasNext()) {

                        mRowList.add(keys.next());
                    }
                    mTypeWheel.setData(mRowList);

                    // Guards against a negative current position after the data swap by moving the
                    // selection back to the first row.
                    if (mTypeWheel.getCurrentItemPosition() < 0) {

                        mTypeWheel.setSelectedItemPosition(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (PickerState.SEAT == type) {

            if (seattitleView != null) {

                seattitleView.setText(getString(R.string.kSTRING_STADIUM_SELECT_SEAT));
            }

            seat_linear.setVisibility(View.VISIBLE);
            if (mSeatList != null && mTypeWheel != null) {

                try {

                    // With no chosen row the previous mSectionSeatData is reused, so the seat list
                    // may still belong to an earlier row.
                    if (mRowData != null) {
                        mSectionSeatData = mConcertJsonParser.concertSectionSeatParser(mRowData.jsonArray);
                    }

                    // A row with no seats needs no seat pick: the seat row is hidden and the
                    // zone's default data becomes the control data.
                    if (mSectionSeatData.seatKeyMap.keySet().size() == 0) {

                        seat_linear.setVisibility(View.INVISIBLE);

                        mConcertAllData.setSeat("");
                        mConcertAllData.setSeatIndex(0);
                        mConcertAllData.setControlData(mZoneData.defaultData);

                        Log.d("StadiumActivity", "mConcertAllData.getControlData = " + mConcertAllData.getControlData());
                        Log.d("StadiumActivity", "mConcertAllData.toString = " + mConcertAllData.toString());
                    }

                    mSeatList.clear();

                    // Fills the seat list only when seatData exists; otherwise mSeatList stays
                    // cleared and the wheel keeps its old data.
                    if (mSectionSeatData.seatData != null) {

                        Iterator<String> keys = mSectionSeatData.seatData.keySet().iterator();
                        while (keys.hasNext()) {

                            mSeatList.add(keys.next());
                        }
                        mTypeWheel.setData(mSeatList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: date placeholder, late date, missing
     * zone, then seats when the row was automatic, missing row, and missing seat. For example,
     * with a zone and row picked, a seat map holding keys but no key 0, and the seat button still
     * showing kSTRING_EMPTY, the result is VALID_SEAT.
     */
    public ValidErrorState isValid() {

        final Button dateBtnView = findViewById(R.id.stadium_dateinputview);
        final Button zoneBtn = findViewById(R.id.stadium_zonebtnview);
        final Button rowBtn = findViewById(R.id.stadium_rowbtnview);
        final Button seatBtn = findViewById(R.id.stadium_seatbtnview);

        // 공연일자
        if (TextUtils.equals(dateBtnView.getText(), getString(R.string.kSTRING_STADIUM_SELECT_DATE))) {
            // The button still shows its placeholder text, so no date was ever picked.
            return ValidErrorState.VALID_DATE;
        }

        GeneralHelper mGeneralHelper = GeneralHelper.getInstance(this);
        // Same expiry check as in doDoneType, so a late date cannot pass even though it was kept.
        if (dateBtnView != null && dateBtnView.getText() != null && !TextUtils.isEmpty(dateBtnView.getText().toString())) {

            if (mGeneralHelper.isTicketDateExpired(dateBtnView.getText().toString())) {

                return ValidErrorState.VALID_DATE_LATE;
            }
        }

        // 구역
        if (mSectionZoneData != null && mSectionZoneData.zoneKeyMap.get(0) == null) {

            // A zone is required only when the zone map has no key-0 entry, since otherwise
            // typePickerDataSet already chose it.
            if (TextUtils.equals(zoneBtn.getText(), getString(R.string.kSTRING_EMPTY))) {

                return ValidErrorState.VALID_ZONE;
            }
        }

        // 번
        if (mSectionRowData != null && mSectionSeatData != null && mSectionRowData.rowKeyMap.get(0) != null) {

            // Reached only when the row was chosen automatically. A seat is then needed only if
            // seats exist and none is marked by key 0.
            if (mSectionSeatData.seatKeyMap.keySet().size() > 0) {

                if (TextUtils.equals(seatBtn.getText(), getString(R.string.kSTRING_EMPTY))) {
                    if (mSectionSeatData.seatKeyMap.get(0) == null) {

                        return ValidErrorState.VALID_SEAT;
                    }
                }
            }
        }

        // 열

        if (mSectionRowData != null && mSectionRowData.rowKeyMap.get(0) == null) {

            // A row is required only when the row map lacks a key-0 entry and the row button is
            // still empty.
            if (TextUtils.equals(rowBtn.getText(), getString(R.string.kSTRING_EMPTY))) {

                if (mSectionRowData.rowKeyMap.get(0) == null) {

                    return ValidErrorState.VALID_ROW;
                }
            }
        }

        // 번

        if (mSectionSeatData != null) {

            // Final seat check, whatever the row state: seats exist, the button is empty and no
            // key-0 seat is set.
            if (mSectionSeatData.seatKeyMap.keySet().size() > 0) {

                if (TextUtils.equals(seatBtn.getText(), getString(R.string.kSTRING_EMPTY))) {

                    if (mSectionSeatData.seatKeyMap.get(0) == null) {

                        return ValidErrorState.VALID_SEAT;
                    }
                }
            }
        }

        return ValidErrorState.VALID_SUCCESS;
    }

    /**
     * Shows the picked date in the device's long date format and keeps a digits-only copy in
     * mDateString.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            final Button dateBtnView = findViewById(R.id.stadium_dateinputview);

            Calendar cal = Calendar.getInstance();
            // The date picker's month counts from 0, which matches Calendar.set, so no adjustment
            // is needed here.
            cal.set(year, month, dayOfMonth);

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            dateFormat.setTimeZone(cal.getTimeZone());
            dateFormat.setCalendar(cal);
            String dateString = dateFormat.format(cal.getTime());
            dateBtnView.setText(dateString);

            // The month is shifted by one for the string and each part is zero-padded: month 0 and
            // day 5 become "01" and "05".
            mDateString = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);

        }
    };

    /**
     * doDone maps each value to an alert. VALID_ZONE, VALID_ROW and VALID_SEAT share one message,
     * and only VALID_SUCCESS proceeds.
     */
    private enum ValidErrorState {
         VALID_SUCCESS
        ,VALID_DATE
        ,VALID_DATE_LATE
        ,VALID_ZONE
        ,VALID_ROW
        ,VALID_SEAT
    }

    /**
     * The four steps in the order the screen opens them; row and seat data depend on the step
     * before.
     */
    private enum PickerState {
        DATE, ZONE, ROW, SEAT
    }

    /**
     * Holds the picks handed to the confirmation screen through GeneralHelper. Each name and label
     * pairs with the index taken from the parsed data, and controlData holds the seat's data or
     * the zone default.
     */
    public static class ConcertAllData {

        /**
         * Every field starts as "" or 0, the same values used when a higher pick changes and lower
         * picks are cleared.
         */
        private String name = "";
        private String date = "";
        private int dateIndex = 0;
        private String zone = "";
        private int zoneIndex = 0;
        private String row = "";
        private int rowIndex = 0;
        private String seat = "";
        private int seatIndex = 0;
        private String controlData = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getDateIndex() {
            return dateIndex;
        }

        public void setDateIndex(int dateIndex) {
            this.dateIndex = dateIndex;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public int getZoneIndex() {
            return zoneIndex;
        }

        public void setZoneIndex(int zoneIndex) {
            this.zoneIndex = zoneIndex;
        }

        public String getRow() {
            return row;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public int getSeatIndex() {
            return seatIndex;
        }

        public void setSeatIndex(int seatIndex) {
            this.seatIndex = seatIndex;
        }

        public String getControlData() {
            return controlData;
        }

        public void setControlData(String controlData) {
            this.controlData = controlData;
        }

        @Override
        public String toString() {
            // Used only in debug logs after a seat is resolved or a row turns out to have no
            // seats.
            return "ConcertAllData{" +
                    ", name='" + name + '\'' +
                    ", date='" + date + '\'' +
                    ", dateIndex=" + dateIndex +
                    ", zone='" + zone + '\'' +
                    ", zoneIndex=" + zoneIndex +
                    ", row='" + row + '\'' +
                    ", rowIndex=" + rowIndex +
                    ", seat='" + seat + '\'' +
                    ", seatIndex=" + seatIndex +
                    ", controlData='" + controlData + '\'' +
                    '}';
        }
    }
}
