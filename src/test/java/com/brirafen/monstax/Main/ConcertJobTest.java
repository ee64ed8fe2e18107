/*
 * Robolectric tests of the concert flow: the poster page loading with the phone's language, a new
 * poster version saved as playing.html, the poster layout emptied when the backend turns the
 * poster off, and show commands published to a broker driving both the light stick and the page.
 * Each test builds its own AppRun, which bundles the emulated phone, the stub backend, the main
 * activity and the stick. tearDown stops it, along with the broker if one was started. The page
 * and show helpers stand in for the page's script and the broker, and then run the phone so their
 * effects land before the asserts.
 */
package com.brirafen.monstax.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Connect.ConnectActivity;
import com.brirafen.monstax.Helper.AndroidBridge;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.ShowBroker;

@RunWith(RobolectricTestRunner.class)
public class ConcertJobTest {
    /**
     * Only the show-command test starts a broker; elsewhere it stays null, which is why tearDown
     * checks it.
     */
    private ShowBroker broker;
    /**
     * Assigned inside each test rather than in a setup method, because one test edits backend data
     * after construction but before start().
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
        if (broker != null) broker.stop();
    }

    private WebView web() {
        return run.main.findViewById(R.id.webview);
    }

    /** What the page's script does: calls the bridge the web view holds. */
    private void page(String command) {
        ((AndroidBridge) shadowOf(web()).getJavascriptInterface("Android")).callbackHandler(command);
        // Gives the phone time to carry out what the bridge call queued before the caller asserts.
        run.phone.run(200);
    }

    private void show(String command) throws Exception {
        broker.publish("concert/show", command);
        // The real sleep lets the broker's delivery arrive, since Thread.sleep does not advance
        // the phone; run(100) then lets the app act on it.
        Thread.sleep(300);
        run.phone.run(100);
    }

    /**
     * A plain text replace: if from does not occur in the file, the file is written back unchanged
     * and the test goes on against the old data.
     */
    private void editBackend(String file, String from, String to) throws Exception {
        Path path = run.backend.dataDir().resolve(file);
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    @Test
    public void posterLoadsWithLanguageAndANewVersionIsSavedAsThePlayingPage() throws Exception {
        run = new AppRun();
        run.start();
        GeneralHelper settings = GeneralHelper.getInstance(run.phone.app);
        assertEquals(run.backend.url() + "/poster?lang=" + settings.getLanguage(), shadowOf(web()).getLastLoadedUrl());
        // Polls for up to 10000 until the saved local version reads "1.1"; only then is
        // playing.html on disk, and it must equal poster.json's html field byte for byte as UTF-8.
        run.phone.runUntil(() -> "1.1".equals(settings.getPosterLocalVersion()), 10000);
        String html = new JSONObject(Files.readString(run.backend.dataDir().resolve("poster.json"))).getString("html");
        assertEquals(html, new String(Files.readAllBytes(new File(run.phone.app.getFilesDir(), "playing.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutThePosterTheLayoutIsEmptied() throws Exception {
        run = new AppRun();
        // Edited before start() so that the app reads appUsePoster 0 on its first load.
        editBackend("version.json", "\"appUsePoster\": 1", "\"appUsePoster\": 0");
        run.start();
        assertEquals(0, ((ViewGroup) run.main.findViewById(R.id.poster_layout)).getChildCount());
    }

    @Test
    public void showCommandsDriveTheStickAndThePageUntilTheConcertIsLeft() throws Exception {
        broker = ShowBroker.start(0);
        run = new AppRun(broker.url());
        run.start();
        // Before any stick is connected, entering the concert opens the connect screen instead; it
        // is closed here so the main activity is on top again.
        page("enter-concert");
        assertTrue(run.phone.top() instanceof ConnectActivity);
        run.phone.top().finish();
        run.phone.run(100);

        run.connect();
        run.phone.run(3000);
        page("enter-concert");
        assertTrue(shadowOf(web()).getLastLoadedUrl().endsWith("/playing.html"));
        // Publishes "party" again on every poll until the stick reports mode 1 or 10000 passes;
        // the checked exception from show is wrapped because the lambda cannot throw it.
        run.phone.runUntil(() -> {
            try {
                show("party");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return run.stick.mode == 1;
        }, 10000);
        // The page receives the raw command wrapped as changeState("...").
        assertEquals("changeState(\"party\")", shadowOf(web()).getLastEvaluatedJavascript());
        show("color:12");
        assertEquals(12, run.stick.colour);
        show("bright:30");
        assertEquals(30, run.stick.brightness);
        show("rgb:1:2:3");
        assertEquals(3, run.stick.blue);
        assertEquals("changeState(\"rgb:1:2:3\")", shadowOf(web()).getLastEvaluatedJavascript());
        // A colour command with no number leaves the colour at its earlier 12.
        show("color:");
        assertEquals(12, run.stick.colour);
        show("turn off");
        assertFalse(run.stick.ledOn);

        // With the stick powered off, "turn on" shows the disconnected toast and adds no frame to
        // received.
        run.stick.powerOff();
        run.phone.run(500);
        int written = run.stick.received.size();
        show("turn on");
        assertEquals(run.main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), ShadowToast.getTextOfLatestToast());
        assertEquals(written, run.stick.received.size());

        // Leaving the concert reloads the poster, and later commands no longer react: the toast
        // count stays at the one shown above.
        page("exit-concert");
        assertTrue(shadowOf(web()).getLastLoadedUrl().contains("/poster?lang="));
        show("turn on");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void testConcertFollowsThePostersTestMode() throws Exception {
        run = new AppRun();
        run.start();
        run.connect();
        run.phone.run(3000);
        page("enter-test-concert");
        // The test concert plays the bundled asset page rather than the backend's copy.
        run.phone.runUntil(() -> "file:///android_asset/playing.html".equals(shadowOf(web()).getLastLoadedUrl()), 10000);

        // With testMode turned off in the backend, entering again ends in a dialog carrying the
        // fixed test-end message.
        editBackend("poster.json", "\"testMode\": true", "\"testMode\": false");
        page("enter-test-concert");
        run.phone.runUntil(() -> stubs.Phone.dialog() != null, 10000);
        assertEquals("테스트 연동이 종료되었습니다.", run.dialogMessage());
    }
}
