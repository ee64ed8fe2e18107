/*
 * Drives the seat registration that starts from a ticket QR code, from scanning through to what
 * ends up on the stick and in the app. Each test starts connected, with the stub seat file synced,
 * and on the QR screen. A scanned code is handed to handleResult, and the code then either opens
 * the confirm screen or raises an alert. Confirming writes sector, row, seat and control data to
 * the stick, stores the concert, and reports a seat statistic to the backend. Other tests check
 * the alerts, the release of the service, that no seat request goes out after leaving, and the
 * help and direct buttons.
 */
package com.brirafen.monstax.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Stadium.StadiumActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SeatByQrJobTest {
    private AppRun run;
    private PlaceActivity place;

    /** Connected, the seat file synced; the left menu's seat row opens the QR screen (appUseQRcode 1, no stored concert). */
    @Before
    public void setUp() {
        run = new AppRun();
        run.start();
        run.connect();
        // Waits for both the stick's control data and the seat file at version "1.0", since the QR
        // path reads the file that was synced.
        run.phone.runUntil(() -> run.stick.controlStored && GeneralHelper.getInstance(run.phone.app).getSeatFileVersion().equals("1.0"), 10000);
        // Gives the app two more simulated seconds to settle before the menu is used.
        run.phone.run(2000);
        run.clickMenu(2);
        place = (PlaceActivity) run.phone.top();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The camera's part: the ticket's QR image, decoded as the scanner decodes a frame. */
    static Result scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are stored row by row, so on a 200-wide image the pixel at (3,1) lands at index
        // 203; set modules become opaque black and the rest opaque white.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scans a valid ticket; the confirm screen opens. */
    private PlaceConfirmActivity confirmValidTicket() throws Exception {
        // The ticket fields are date, an unused second field, zone, row and seat.
        place.handleResult(scan("2030-06-15,x,B,2,105"));
        run.phone.run(100);
        return (PlaceConfirmActivity) run.phone.top();
    }

    @Test
    public void ticketQrWritesSeatAndControlDataToTheStickThenStoresTheConcert() throws Exception {
        PlaceConfirmActivity confirm = confirmValidTicket();
        assertEquals("June 15, 2030", text(confirm, R.id.place_ticket_date_view));
        assertEquals("B 2 105", text(confirm, R.id.place_ticket_info_view));

        confirm.doDone(null);
        run.phone.runUntil(() -> Phone.dialog() != null, 15000);
        // Seat 105 is sent in two parts: seatHigh 1 and seatLow 5, that is 105 / 100 and 105 %
        // 100.
        assertEquals(2, run.stick.sector);
        assertEquals(2, run.stick.row);
        assertEquals(1, run.stick.seatHigh);
        assertEquals(5, run.stick.seatLow);
        // The stick must hold the 31 control values 31, 30, down to 1, in order.
        for (int i = 0; i < 31; i++) assertEquals(31 - i, run.stick.control[i]);
        // 2 is the index the seat file gives to 2030-06-15.
        assertEquals(2, run.stick.dateIndex);
        String message = run.dialogMessage();
        assertTrue(message, message.startsWith(confirm.getString(R.string.kSTRING_ALERT_COMPLETE)));
        assertTrue(message, message.contains("June 15, 2030"));

        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The confirm screen returns RESULT_OK, which also closes the QR screen beneath it and
        // leaves the main screen on top.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(place.isFinishing());
        assertSame(run.main, run.phone.top());
        StadiumActivity.ConcertAllData stored = GeneralHelper.getInstance(run.phone.app).getConcertAllData();
        assertEquals("2030-06-15 B 2 105", stored.getDate() + " " + stored.getZone() + " " + stored.getRow() + " " + stored.getSeat());
        // The statistic reaches the backend after the dialog closes, so the test polls for up to
        // five seconds.
        run.phone.runUntil(() -> !run.backend.statistics().isEmpty(), 5000);
        String stat = run.backend.statistics().get(0);
        // seat_data carries the zone index, the row and the seat (2,2,105), not the zone label.
        assertTrue(stat, stat.startsWith("seatStatistics ") && stat.contains("seat_data=2,2,105") && stat.contains("concert_date=2030-06-15"));
    }

    @Test
    public void aPastDateShowsTheDateAlertAndAZoneTheSeatFileLacksTheSeatFileAlert() throws Exception {
        place.handleResult(scan("2020-01-01,x,A,1,1"));
        // A date already past is refused before the seat file is looked at.
        assertEquals(place.getString(R.string.kSTRING_TICKET_DATE_FAILED), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the date alert the QR screen stays open for another scan.
        assertSame(place, run.phone.top());

        place.handleResult(scan("2030-06-15,x,Z,1,1"));
        // Zone Z is not in the seat file, which raises the seat file alert.
        assertEquals(place.getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Unlike the date alert, this one returns to the main screen and stores no concert date.
        assertSame(run.main, run.phone.top());
        assertEquals("", GeneralHelper.getInstance(run.phone.app).getConcertDate());
    }

    @Test
    public void aSeatFileWhoseZonesLackTheirDefaultShowsTheSeatFileAlert() throws Exception {
        File seats = new File(run.phone.app.getFilesDir(), "current.json");
        // Renaming every "default" key in the stored seat file leaves each zone without its
        // default value.
        Files.write(seats.toPath(), new String(Files.readAllBytes(seats.toPath())).replace("\"default\"", "\"fallback\"").getBytes());
        place.handleResult(scan("2030-06-15,x,B,2,105"));
        assertEquals(place.getString(R.string.kSTRING_DOWN_CONCERT_SEATS_FAIL), run.dialogMessage());
        // Unlike the unknown zone case, the QR screen is still on top once the alert is up.
        run.phone.run(100);
        assertSame(place, run.phone.top());
    }

    @Test
    public void changeTappedTwiceReleasesTheServiceOnce() throws Exception {
        PlaceConfirmActivity confirm = confirmValidTicket();
        confirm.doChange(null);
        confirm.doChange(null);
        run.phone.run(100);
        // The connection is read from the private field, so each unbind can be counted; a second
        // tap must not unbind it again.
        assertEquals(1, Collections.frequency(shadowOf(run.phone.app).getUnboundServiceConnections(), ReflectionHelpers.getField(confirm, "serviceConnection")));
    }

    @Test
    public void backRightAfterDoneSendsNoSeatRequestFromTheClosedScreen() throws Exception {
        PlaceConfirmActivity confirm = confirmValidTicket();
        confirm.doDone(null);
        // Only frames sent after Done are checked.
        int sent = run.stick.received.size();
        confirm.doBack(null);
        run.phone.run(4000);
        // Byte 1 is taken as the command code; it is masked because 0xC3 as a signed byte is -61
        // and would never equal 0xC3 without the mask.
        for (byte[] frame : run.stick.received.subList(sent, run.stick.received.size())) assertNotEquals(0xC3, frame[1] & 0xFF);
    }

    @Test
    public void helpOpensTheTicketInfoAndDirectOpensTheStadiumPicker() {
        place.doInfo(null);
        run.phone.run(100);
        BarcodeInfoActivity info = (BarcodeInfoActivity) run.phone.top();
        info.doBack(null);
        run.phone.run(100);
        assertSame(place, run.phone.top());

        place.doDirect(null);
        run.phone.run(100);
        StadiumActivity stadium = (StadiumActivity) run.phone.top();
        // The stadium picker shows the name from the synced seat file.
        assertEquals("Test Concert", text(stadium, R.id.stadium_nameview));
    }
}
