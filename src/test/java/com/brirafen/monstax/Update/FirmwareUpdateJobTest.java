/*
 * Exercises firmware updates end to end on an AppRun holding a phone, the app's main screen, a
 * simulated light stick and a backend that records posted statistics. Each test gets a fresh run
 * that is stopped afterwards. acceptOfferedUpdate connects a stick that reports version 1.0, waits
 * for the update offer and accepts it; the tests then wait for the closing alert and inspect the
 * stick's version and the first statistics line. All waits go through runUntil with real-time
 * limits, so a slow machine can make a test time out.
 */
package com.brirafen.monstax.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {
    private AppRun run;

    @Before
    public void setUp() {
        run = new AppRun();
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Connects a stick running firmware 1.0, which the settings' 1.1 makes the app offer to update. */
    private UpdateActivity acceptOfferedUpdate() {
        // Version 1.0 is what the stick then reports when the app asks for its version.
        run.stick.firmwareMinor = 0;
        run.connect();
        String need = run.main.getString(R.string.kSTRING_ALERT_FIRMWARE_NEED);
        // Waits up to 10 s of real time until the dialog in front carries the update-offer text.
        run.phone.runUntil(() -> Phone.dialog() != null && need.equals(run.dialogMessage()), 10000);
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer must put UpdateActivity on top of the phone's screen stack.
        assertTrue(run.phone.top() instanceof UpdateActivity);
        return (UpdateActivity) run.phone.top();
    }

    @Test
    public void anOfferedUpdateChangesTheSticksVersionAndPostsTheStatistics() {
        UpdateActivity update = acceptOfferedUpdate();
        String complete = update.getString(R.string.kSTRING_ALERT_FIRMWARE_COMPLETE);
        // The transfer of the image takes longer, hence the 20 s limit.
        run.phone.runUntil(() -> Phone.dialog() != null && complete.equals(run.dialogMessage()), 20000);
        // The stick sets its version only from the "VERSION" header of the image it received, so
        // minor 1 shows that the image from the backend was transferred completely.
        assertEquals(1, run.stick.firmwareMinor);
        assertEquals("100%", ((TextView) update.findViewById(R.id.update_progress_titleview)).getText().toString());
        run.phone.runUntil(() -> !run.backend.statistics().isEmpty(), 10000);
        String line = run.backend.statistics().get(0);
        // The line itself is the assertion message, so a failure prints the posted statistics;
        // result=1 marks success.
        assertTrue(line, line.startsWith("firmwareStatistics ") && line.contains("firmware_newversion=1.1&firmware_oldversion=1.0&result=1&"));
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the completion alert has to close UpdateActivity and bring back the main
        // screen.
        assertSame(run.main, run.phone.top());
    }

    @Test
    public void aLinkLostMidTransferIsReportedAsFailure() {
        // The stick drops the link when the fifth data block arrives, so its version, which only a
        // completed transfer changes, stays at 1.0.
        run.stick.dropAfterBlocks = 5;
        UpdateActivity update = acceptOfferedUpdate();
        String failed = update.getString(R.string.kSTRING_ALERT_FAIL_OTA_UPDATE);
        run.phone.runUntil(() -> Phone.dialog() != null && failed.equals(run.dialogMessage()), 20000);
        assertEquals(0, run.stick.firmwareMinor);
        run.phone.runUntil(() -> !run.backend.statistics().isEmpty(), 10000);
        assertTrue(run.backend.statistics().get(0).contains("firmware_newversion=1.1&firmware_oldversion=1.0&result=0&"));
    }

    @Test
    public void anImageMissingOnTheServerEndsInTheDownloadFailedMessage() throws Exception {
        // Overwrites the backend's firmware.json so that it still announces 1.1 but names an image
        // file the server does not have.
        Files.write(run.backend.dataDir().resolve("firmware.json"),
                "{\"version\": \"1.1\", \"name\": \"none.img\", \"path\": \"none.img\"}".getBytes());
        UpdateActivity update = acceptOfferedUpdate();
        String failed = update.getString(R.string.kSTRING_ALERT_FIRMWARE_FAILED);
        run.phone.runUntil(() -> Phone.dialog() != null && failed.equals(run.dialogMessage()), 20000);
        run.phone.runUntil(() -> !run.backend.statistics().isEmpty(), 10000);
        assertTrue(run.backend.statistics().get(0).contains("firmware_newversion=1.1&firmware_oldversion=1.0&result=0&"));
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertSame(run.main, run.phone.top());
    }

    @Test
    public void theFirmwareMenuSaysARecentVersionIsRecentAndTheInitializeImageIsOffered() {
        run.connect();
        // Lets 3 s of looper time pass after connecting, before the menu is used.
        run.phone.run(3000);
        // The stick keeps its default version 1.1, so the firmware check from this menu entry
        // answers with the "recent" message.
        run.clickMenu(3);
        String recent = run.main.getString(R.string.kSTRING_ALERT_FIRMWARE_RECENT);
        run.phone.runUntil(() -> Phone.dialog() != null && recent.equals(run.dialogMessage()), 10000);
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Starting the initialize flow directly offers an update even though the version is
        // recent.
        run.main.FirmwareInitializeStart();
        String need = run.main.getString(R.string.kSTRING_ALERT_FIRMWARE_NEED);
        run.phone.runUntil(() -> Phone.dialog() != null && need.equals(run.dialogMessage()), 10000);
    }
}
