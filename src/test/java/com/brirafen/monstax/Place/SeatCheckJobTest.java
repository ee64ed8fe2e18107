/*
 * Checks the result screen that opens when a seat is already registered. The seat is set up both
 * in the app settings and on the stub stick. A check then shows the firmware version, the seat
 * held by the app beside the seat read from the stick, and the control data. When the two seats
 * differ a failure line is added. Retry clears the stored concert and goes back to the QR screen.
 */
package com.brirafen.monstax.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SeatCheckJobTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Taps ticket info, waits for the check dialog, closes it and returns its text.
     */
    private String check(PlaceResultActivity result) {
        result.doTicketInfo(null);
        run.phone.runUntil(() -> Phone.dialog() != null, 15000);
        String message = run.dialogMessage();
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    @Test
    public void seatCheckShowsTheStickBesideTheStoredSeatAndRetryClearsIt() {
        run.start();
        run.connect();
        // Waits for control data and the seat file, so that the check reads real values.
        run.phone.runUntil(() -> run.stick.controlStored && GeneralHelper.getInstance(run.phone.app).getSeatFileVersion().equals("1.0"), 10000);
        run.phone.run(2000);
        // A seat registered earlier: stored in the app and in the stick.
        StadiumActivity.ConcertAllData seat = new StadiumActivity.ConcertAllData();
        seat.setDate("2030-06-15");
        seat.setZone("B");
        seat.setZoneIndex(2);
        seat.setRow("2");
        seat.setRowIndex(2);
        seat.setSeat("105");
        seat.setSeatIndex(105);
        StringBuilder control = new StringBuilder();
        for (int i = 0; i < 31; i++) {
            run.stick.control[i] = 31 - i;
            // Builds "31,30,...,1", with no comma before the first value, the same values placed
            // on the stick.
            control.append(i == 0 ? "" : ",").append(31 - i);
        }
        seat.setControlData(control.toString());
        GeneralHelper.getInstance(run.phone.app).setConcertAllData(seat);
        run.stick.sector = 2;
        run.stick.row = 2;
        // Seat 105 as the stick holds it: 1 and 5.
        run.stick.seatHigh = 1;
        run.stick.seatLow = 5;

        // With a concert stored, menu row 2 opens the result screen instead of the QR screen.
        run.clickMenu(2);
        PlaceResultActivity result = (PlaceResultActivity) run.phone.top();
        run.phone.run(1000);
        assertEquals(result.getString(R.string.kSTRING_TICKET_ALREADY), ((TextView) result.findViewById(R.id.place_titleview)).getText().toString());
        assertEquals("B 2 105", ((TextView) result.findViewById(R.id.place_result_ticketview)).getText().toString());

        String same = check(result);
        assertTrue(same, same.startsWith(result.getString(R.string.kSTRING_STADIUM_RESULT)));
        assertTrue(same, same.contains(result.getString(R.string.kSTRING_FIRMWARE_VERSION) + ": 1.1"));
        // The app's seat is shown as zone index, row index, seat high and seat low: 2,2,1,5.
        assertTrue(same, same.contains(result.getString(R.string.kSTRING_APP_SEAT_ROW_DATA) + ": 2,2,1,5"));
        assertTrue(same, same.contains(result.getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": 2,2,1,5"));
        assertTrue(same, same.endsWith(result.getString(R.string.kSTRING_CHEERBONG_INTERACTIVIE_DATA) + ": " + control));
        assertFalse(same, same.contains(result.getString(R.string.kSTRING_DATA_CHECK_FAIL)));

        // Changing only the stick's row makes the two seats differ, 2,2,1,5 against 2,1,1,5.
        run.stick.row = 1;
        String differs = check(result);
        assertTrue(differs, differs.contains(result.getString(R.string.kSTRING_CHEERBONG_SEAT_ROW_DATA) + ": 2,1,1,5"));
        assertTrue(differs, differs.contains(result.getString(R.string.kSTRING_DATA_CHECK_FAIL)));

        // Retry asks for confirmation, and the positive button clears the stored date.
        result.doRetry(null);
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", GeneralHelper.getInstance(run.phone.app).getConcertDate());
        assertTrue(run.phone.top() instanceof PlaceActivity);
    }
}
