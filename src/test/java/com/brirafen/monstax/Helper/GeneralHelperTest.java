/*
 * Tests GeneralHelper's date checks, the all-zero test on control data, the percent mapping and
 * the permission check. It uses one helper from GeneralHelper.from on the test application. Dates
 * are built from LocalDate.now() as yyyy-MM-dd strings, so results do not depend on a fixed
 * calendar day.
 */
package com.brirafen.monstax.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeneralHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GeneralHelper helper = GeneralHelper.from(app);
    private final String yesterday = LocalDate.now().minusDays(1).toString(), today = LocalDate.now().toString(),
            tomorrow = LocalDate.now().plusDays(1).toString();

    @Test
    public void aPlaceDateStaysValidUntilTheEndOfItsDay() {
        assertFalse(helper.checkPlaceInfoDate(yesterday));
        // Checked only before 23:59, so a run near midnight cannot flip today's result.
        if (LocalTime.now().isBefore(LocalTime.of(23, 59))) assertTrue(helper.checkPlaceInfoDate(today));
        // The yyyy.MM.dd form with dots must be accepted too.
        assertTrue(helper.checkPlaceInfoDate(tomorrow.replace("-", ".")));
        // Empty, null and unparseable input all count as invalid.
        assertFalse(helper.checkPlaceInfoDate(""));
        assertFalse(helper.checkPlaceInfoDate(null));
        assertFalse(helper.checkPlaceInfoDate("no date"));
    }

    @Test
    public void ticketDateIsExpiredOnlyForAStoredOrGivenDateThatHasPassed() {
        assertTrue(helper.isTicketDateExpired(yesterday));
        assertFalse(helper.isTicketDateExpired(tomorrow));
        // An empty date, or no stored concert date for the no-argument form, is not expired.
        assertFalse(helper.isTicketDateExpired(""));
        assertFalse(helper.isTicketDateExpired());
        helper.setConcertDate(yesterday);
        assertTrue(helper.isTicketDateExpired());
        helper.setConcertDate(tomorrow);
        assertFalse(helper.isTicketDateExpired());
    }

    @Test
    public void controlDataIsZeroOnlyWhenAll31FieldsAre() {
        // Starts from 31 zero fields joined by commas. The loop makes one field 5, checks, then
        // restores it, so each position is tested alone.
        String[] fields = Collections.nCopies(31, "0").toArray(new String[0]);
        assertTrue(helper.isControlDataZero(String.join(",", fields)));
        for (int i = 0; i < 31; i++) {
            fields[i] = "5";
            assertFalse("field " + i, helper.isControlDataZero(String.join(",", fields)));
            fields[i] = "0";
        }
    }

    @Test
    public void percentValuesStepByTenAtTheirThresholds() {
        // Pairs of input and expected percent. Up to 6 gives 0, 7 and 8 give 10, 9 gives 20, 16
        // still gives 50, 17 gives 60, and 22 or more gives 100.
        int[][] cases = {{-3, 0}, {6, 0}, {7, 10}, {8, 10}, {9, 20}, {11, 30}, {13, 40}, {14, 50}, {16, 50},
                {17, 60}, {18, 70}, {19, 80}, {20, 90}, {21, 90}, {22, 100}, {255, 100}};
        for (int[] c : cases) assertEquals("value " + c[0], c[1], helper.getPercentValue(c[0]));
    }

    @Test
    public void locationPermissionsNeedBothLocationsAndBluetoothScanAndConnect() {
        String[] needed = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        shadowOf(app).grantPermissions(needed);
        // Returns 0 with all four granted and -1 when any single one is denied. Each denied
        // permission is granted back before the next.
        assertEquals(0, helper.hasLocationPermissions(app));
        for (String permission : needed) {
            shadowOf(app).denyPermissions(permission);
            assertEquals(permission, -1, helper.hasLocationPermissions(app));
            shadowOf(app).grantPermissions(permission);
        }
    }
}
