/*
 * Robolectric tests of the launch flow on a fresh phone: the concert list, the confirm dialog,
 * loading the chosen concert's settings and poster, the permission guide, then the location
 * prompt. Further tests cover confirming with no pick, a saved concert asking for confirmation,
 * and a stopped backend raising the network-failure alert. setUp gives each test its own backend,
 * points the phone's servers at it, and denies location so the location prompt appears.
 */
package com.brirafen.monstax.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Permission.PermissionGuideActivity;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.BackendServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private BackendServer backend;
    private Phone phone;

    @Before
    public void setUp() {
        backend = BackendServer.startOnCopy(new File("stubs/backend-data"));
        Phone.useServers(backend.url(), "tcp://localhost:1");
        phone = new Phone().ownerSetup();
        // Location is denied so that the flow ends at the location guide dialog.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the message the shadow recorded for an alert dialog.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void choosingTheConcertLoadsItsSettingsPosterAndGuideThenAsksForLocation() {
        MainActivity main = phone.launch(MainActivity.class);
        // Waits for a dialog that carries list items, which is the concert list, not just any
        // dialog.
        phone.runUntil(() -> Phone.dialog() != null && shadowOf((AlertDialog) Phone.dialog()).getItems() != null, 10000);
        AlertDialog list = (AlertDialog) Phone.dialog();
        assertEquals("Test Concert", shadowOf(list).getItems()[0].toString());
        shadowOf(list).clickOnItem(0);
        // The item is ticked first, and then the positive button confirms it.
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(100);
        AlertDialog confirm = (AlertDialog) Phone.dialog();
        assertEquals("Test Concert", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(100);

        // Settings and the poster are checked only once the guide is on top, after loading has
        // finished.
        phone.runUntil(() -> phone.top() instanceof PermissionGuideActivity, 10000);
        GeneralHelper settings = GeneralHelper.getInstance(main);
        assertEquals(1, settings.getAppUsePoster());
        assertEquals(backend.url() + "/downloads/pages/privacy.html", settings.getPrivacyUrl());
        WebView web = main.findViewById(R.id.webview);
        assertEquals(backend.url() + "/poster?lang=" + settings.getLanguage(), shadowOf(web).getLastLoadedUrl());

        // Finishing the guide returns to the main activity, which then shows the location guide
        // message.
        phone.top().findViewById(R.id.guide_done).performClick();
        phone.run(500);
        assertSame(main, phone.top());
        assertEquals(main.getString(R.string.kSTRING_LOCATIONALLOW_GUIDE), message((AlertDialog) Phone.dialog()));
    }

    @Test
    public void confirmingTheConcertListWithoutAPickShowsTheListAgain() {
        phone.launch(MainActivity.class);
        phone.runUntil(() -> Phone.dialog() != null && shadowOf((AlertDialog) Phone.dialog()).getItems() != null, 10000);
        AlertDialog list = (AlertDialog) Phone.dialog();
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with nothing picked leads to a new dialog, not the same list, titled with the
        // stadium-select text.
        phone.runUntil(() -> Phone.dialog() != null && Phone.dialog() != list, 10000);
        assertEquals(phone.app.getString(R.string.kSTRING_STADIUM_SELECT), String.valueOf(shadowOf((AlertDialog) Phone.dialog()).getTitle()));
    }

    @Test
    public void aSecondStartAsksToConfirmTheSavedConcert() {
        // With a saved name and server address, launch skips the list and asks to confirm the
        // saved concert.
        GeneralHelper.getInstance(phone.app).setSelectConcertStadiumName("Test Concert");
        GeneralHelper.getInstance(phone.app).setSelectConcertStadiumServerAddr(backend.url());
        phone.launch(MainActivity.class);
        phone.run(3500);
        AlertDialog confirm = (AlertDialog) Phone.dialog();
        assertEquals("Test Concert", shadowOf(confirm).getTitle().toString());
        assertEquals(phone.app.getString(R.string.kSTRING_SELECT_CONCERT_CONFIRM), message(confirm));
    }

    @Test
    public void withTheBackendStoppedTheNetworkFailureAlertShows() {
        // The backend is stopped before launch, so the first request fails.
        backend.stop();
        phone.launch(MainActivity.class);
        // Also requires a message, because a dialog can exist before its message is set.
        phone.runUntil(() -> Phone.dialog() != null && ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null, 10000);
        assertEquals(phone.app.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), message((AlertDialog) Phone.dialog()));
    }
}
