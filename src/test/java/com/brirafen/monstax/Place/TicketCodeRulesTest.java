/*
 * Checks the rules that turn a ticket code into a seat, against a small seat file written straight
 * into app storage. A code must have five fields, and each field must match an entry at its level:
 * date, zone, row, seat. Any miss raises the seat file alert and opens nothing. A valid code
 * stores the seat, with labels, indexes and control data, and opens the confirm screen. The seat
 * file's version becomes the concert ID.
 */
package com.brirafen.monstax.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TicketCodeRulesTest {
    /** A seat file with a zone whose row and seat have index 0 (no row or seat number on the ticket). */
    static final String SEAT_FILE = "{deployed:true,version:'2.0',name:'Rules',seatJson:{date:[{label:'2030-06-15',index:2}],sections:["
            + "{label:'A',index:1,default:'D',rows:[{label:'1',index:1,seats:[{label:'1',index:1,data:'S'},{label:'2',index:2,data:'0'}]}]},"
            + "{label:'F',index:3,default:'E',rows:[{label:'-',index:0,seats:[{label:'-',index:0,data:'0'}]}]}]}}";

    /**
     * Builds a phone set up for its owner; the settings helper is shared with it.
     */
    private final Phone phone = new Phone().ownerSetup();
    private final GeneralHelper settings = GeneralHelper.getInstance(phone.app);

    @Test
    public void aTicketCodeNeedsFiveFieldsEachFoundAtItsLevel() throws Exception {
        // The seat file is written before PlaceActivity starts, so the screen reads this one.
        Files.write(new File(phone.app.getFilesDir(), "current.json").toPath(), SEAT_FILE.getBytes("UTF-8"));
        PlaceActivity place = phone.launch(PlaceActivity.class);
        // In order: four fields, an empty fifth, six fields, an empty zone, a date not in the
        // file, zone Z, row 9 and seat 9.
        String[] bad = {"2030-06-15,x,A,1", "2030-06-15,x,A,1,", "2030-06-15,x,A,1,1,1", "2030-06-15,x,,1,1",
                "2030-06-16,x,A,1,1", "2030-06-15,x,Z,1,1", "2030-06-15,x,A,9,1", "2030-06-15,x,A,1,9"};
        for (String code : bad) {
            place.doBarcode(code);
            // Even the unknown date gives the seat file alert, not the date alert, because
            // 2030-06-16 is not yet past.
            assertEquals(code, place.getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowDialog.getLatestDialog().dismiss();
            // A rejected code must not start any screen.
            assertNull(code, shadowOf(place).getNextStartedActivity());
        }

        // Trailing empty fields are dropped; a seat whose data is "0" takes its zone's default.
        place.doBarcode("2030-06-15,x,A,1,2,,");
        assertEquals(PlaceConfirmActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
        StadiumActivity.ConcertAllData seat = settings.getConcertAllDataExtra();
        // Seat 2 has data "0", so its control data becomes zone A's default "D", while its indexes
        // stay 2030-06-15=2, A=1, row 1=1, seat 2=2.
        assertEquals("2030-06-15 2 A 1 1 1 2 2 D", seat.getDate() + " " + seat.getDateIndex() + " " + seat.getZone() + " " + seat.getZoneIndex()
                + " " + seat.getRow() + " " + seat.getRowIndex() + " " + seat.getSeat() + " " + seat.getSeatIndex() + " " + seat.getControlData());
        place.doBarcode("2030-06-15,x,A,1,1");
        // Seat 1 has its own data "S", which is used as is.
        assertEquals("S", settings.getConcertAllDataExtra().getControlData());

        // A row or seat of index 0 is kept with an empty label.
        place.doBarcode("2030-06-15,x,F,-,-");
        assertNotNull(shadowOf(place).getNextStartedActivity());
        seat = settings.getConcertAllDataExtra();
        // The quotes show the empty row and seat labels kept for index 0, and zone F's default "E"
        // as control data.
        assertEquals("F 3 '' 0 '' 0 E", seat.getZone() + " " + seat.getZoneIndex() + " '" + seat.getRow() + "' " + seat.getRowIndex()
                + " '" + seat.getSeat() + "' " + seat.getSeatIndex() + " " + seat.getControlData());
        // The concert ID comes from the seat file's version field.
        assertEquals("2.0", settings.getConcertID());
    }
}
