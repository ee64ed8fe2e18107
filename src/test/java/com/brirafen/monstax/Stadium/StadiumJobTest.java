/*
 * Registers a seat through the stadium picker instead of a ticket, then checks what reaches the
 * stick. The picker uses one wheel for date, zone, row and seat in turn. Each level is picked and
 * confirmed before the next button is tapped. Done opens the confirm screen, and confirming writes
 * to the stick and stores the concert date.
 */
package com.brirafen.monstax.Stadium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Place.PlaceConfirmActivity;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StadiumJobTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /** Turns the wheel that shows to the item and confirms it, as the hand does. */
    static void pick(StadiumActivity stadium, String item) {
        WheelPicker wheel = stadium.findViewById(R.id.stadium_type_wheel);
        // The wheel's items are read from its private mItems field, and the wheel is turned to the
        // item's position; an item not in the list gives -1.
        List<?> items = ReflectionHelpers.getField(wheel, "mItems");
        wheel.setSelectedItemPosition(items.indexOf(item));
        stadium.doDoneType(null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedDateZoneRowAndSeatAreWrittenToTheStick() {
        run.start();
        run.connect();
        run.phone.runUntil(() -> run.stick.controlStored && GeneralHelper.getInstance(run.phone.app).getSeatFileVersion().equals("1.0"), 10000);
        run.phone.run(2000);
        // With appUseQRcode at 0, menu row 2 opens the stadium picker instead of the QR screen.
        GeneralHelper.getInstance(run.phone.app).setAppUseQRcode(0);
        run.clickMenu(2);
        StadiumActivity stadium = (StadiumActivity) run.phone.top();
        assertEquals(View.VISIBLE, stadium.findViewById(R.id.stadium_typepicker_layout).getVisibility());
        // The picker starts at the date level.
        assertEquals(stadium.getString(R.string.kSTRING_STADIUM_SELECT_DATE), text(stadium, R.id.stadium_seattitleview_picker));

        pick(stadium, "2030-06-15");
        // Each level's button is tapped after the level above is confirmed, in the order date,
        // zone, row, seat.
        stadium.doZoneBtn(null);
        pick(stadium, "B");
        stadium.doRowBtn(null);
        pick(stadium, "2");
        stadium.doSeatBtn(null);
        pick(stadium, "105");
        stadium.doDone(null);
        run.phone.run(100);
        PlaceConfirmActivity confirm = (PlaceConfirmActivity) run.phone.top();
        assertEquals("B 2 105", text(confirm, R.id.place_ticket_info_view));

        confirm.doDone(null);
        run.phone.runUntil(() -> Phone.dialog() != null, 15000);
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertSame(run.main, run.phone.top());
        assertEquals(2, run.stick.sector);
        assertEquals(2, run.stick.row);
        // The stick holds the seat in two parts; 1 * 100 + 5 gives back 105.
        assertEquals(105, run.stick.seatHigh * 100 + run.stick.seatLow);
        // Only the first control value, 31, is checked here.
        assertEquals(31, run.stick.control[0]);
        // The picked date is stored as the concert date.
        assertEquals("2030-06-15", GeneralHelper.getInstance(run.phone.app).getConcertDate());
    }
}
