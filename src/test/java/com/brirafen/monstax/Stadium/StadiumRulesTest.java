/*
 * Drives StadiumActivity through its seat choice on a Robolectric phone set up as its owner would,
 * reading the seat data from current.json in the app's files directory. One test walks the
 * validation levels from date to success and checks the alert that each premature action shows.
 * Another writes a file with one zone and one row, expects the zone level to be skipped, and
 * expects the chosen seat to be handed to PlaceConfirmActivity. The last opens the concert picker
 * dialog through reflection and checks its title, the listed name and the index it stores on
 * confirm.
 */
package com.brirafen.monstax.Stadium;

import static com.brirafen.monstax.Stadium.StadiumJobTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Place.PlaceConfirmActivity;
import com.brirafen.monstax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StadiumRulesTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a new Phone, whose constructor
     * clears the app's singletons, with permissions, Bluetooth and location already granted.
     */
    private final Phone phone = new Phone().ownerSetup();
    /**
     * open() copies the bundled seats.json here only when the file is missing, so a test that
     * writes its own seat data before calling open() keeps that data.
     */
    private final File seatFile = new File(phone.app.getFilesDir(), "current.json");

    private StadiumActivity open() throws Exception {
        if (!seatFile.exists()) Files.copy(new File("stubs/backend-data/seats.json").toPath(), seatFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return phone.launch(StadiumActivity.class);
    }

    /**
     * Reads the message of the most recent alert dialog and dismisses that dialog before
     * returning, so the following steps run without it in front.
     */
    private static String alert() {
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    @Test
    public void eachUnchosenLevelIsReportedInOrderAndDoneShowsItsAlert() throws Exception {
        StadiumActivity stadium = open();
        // Nothing is chosen yet, so isValid reports the first unmet level, the date.
        assertEquals("VALID_DATE", String.valueOf(stadium.isValid()));
        stadium.doDone(null);
        assertEquals(stadium.getString(R.string.kSTRING_TICKET_DATE_FAILED), alert());

        // A past date is rejected at once with the late-date alert, and the level becomes
        // VALID_DATE_LATE rather than moving on to the zone.
        pick(stadium, "2020-01-01");
        assertEquals(stadium.getString(R.string.kSTRING_TICKET_DATE_LATE_FAILED), alert());
        assertEquals("VALID_DATE_LATE", String.valueOf(stadium.isValid()));

        pick(stadium, "2030-06-15");
        assertEquals("VALID_ZONE", String.valueOf(stadium.isValid()));
        // Asking for rows before a zone is chosen is refused with the order alert, and the level
        // stays at the zone.
        stadium.doRowBtn(null);
        assertEquals(stadium.getString(R.string.kSTRING_SELECT_ORDER_FAILED), alert());
        stadium.doZoneBtn(null);
        pick(stadium, "A");
        assertEquals("VALID_ROW", String.valueOf(stadium.isValid()));
        // Done at the row level gives a different alert (DIRECT_FAILED) from Done at the date
        // level.
        stadium.doDone(null);
        assertEquals(stadium.getString(R.string.kSTRING_DIRECT_FAILED), alert());
        stadium.doRowBtn(null);
        pick(stadium, "1");
        assertEquals("VALID_SEAT", String.valueOf(stadium.isValid()));
        stadium.doSeatBtn(null);
        pick(stadium, "2");
        assertEquals("VALID_SUCCESS", String.valueOf(stadium.isValid()));
        // Done was only pressed while the choice was incomplete, so no activity has been started
        // even though the level is now VALID_SUCCESS.
        assertNull(shadowOf(stadium).getNextStartedActivity());
    }

    @Test
    public void aLevelWithKeyZeroIsTakenWithoutAChoice() throws Exception {
        // The single section and its single row both have index 0, which, as the test name says,
        // lets the activity take them without a choice; the seat's own data '0' differs from the
        // section's default 'D'.
        Files.write(seatFile.toPath(), ("{deployed:true,version:'3.0',name:'Hall',seatJson:{date:[{label:'2030-06-15',index:1}],sections:["
                + "{label:'Floor',index:0,default:'D',rows:[{label:'-',index:0,seats:[{label:'7',index:7,data:'0'}]}]}]}}").getBytes("UTF-8"));
        StadiumActivity stadium = open();
        assertEquals(View.INVISIBLE, stadium.findViewById(R.id.stadium_zone_linear).getVisibility());
        pick(stadium, "2030-06-15");
        assertEquals("VALID_SEAT", String.valueOf(stadium.isValid()));
        stadium.doSeatBtn(null);
        pick(stadium, "7");
        assertEquals("VALID_SUCCESS", String.valueOf(stadium.isValid()));
        stadium.doDone(null);
        assertEquals(PlaceConfirmActivity.class.getName(), shadowOf(stadium).getNextStartedActivity().getComponent().getClassName());
        StadiumActivity.ConcertAllData seat = GeneralHelper.getInstance(phone.app).getConcertAllDataExtra();
        // Expected values: name Hall, zone index 0, row index 0, seat index 7, and control data
        // 'D', which is the section default rather than the seat's data.
        assertEquals("Hall 0 0 7 D", seat.getName() + " " + seat.getZoneIndex() + " " + seat.getRowIndex() + " " + seat.getSeatIndex() + " " + seat.getControlData());
    }

    @Test
    public void theStadiumPickerDialogShowsTheConcertNameAndReturnsTheChosenRow() throws Exception {
        StadiumActivity stadium = open();
        // showStadiumPickerDialog is not public, so the test calls it through reflection.
        ReflectionHelpers.callInstanceMethod(stadium, "showStadiumPickerDialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(stadium.getString(R.string.kSTRING_STADIUM_TITLE), ((TextView) dialog.findViewById(R.id.stadium_title)).getText().toString());
        WheelPicker wheel = dialog.findViewById(R.id.stadium_select_wheel);
        // The wheel lists exactly one entry, the concert name from the copied seats.json.
        assertEquals("[Test Concert]", String.valueOf(ReflectionHelpers.<List<?>>getField(wheel, "mItems")));
        // Setting -1 first proves that the 0 read afterwards was written by the confirm click,
        // which stores the wheel's first position.
        ReflectionHelpers.setField(stadium, "mSeletedStadium", -1);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, (int) ReflectionHelpers.getField(stadium, "mSeletedStadium"));
        assertFalse(dialog.isShowing());
    }
}
