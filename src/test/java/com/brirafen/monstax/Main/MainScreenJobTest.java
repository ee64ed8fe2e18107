/*
 * Robolectric tests of the started main screen: downloading the main profile image and showing it
 * with its background, opening the stored video link, and Back. One AppRun is started in setUp and
 * stopped in tearDown. lastStarted drains every intent the main activity has started so far and
 * returns the newest. Calling it once before an action therefore throws away earlier starts, so
 * the next call sees only what that action started.
 */
package com.brirafen.monstax.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Skin.SkinJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobTest {
    private final AppRun run = new AppRun();

    @Before
    public void setUp() {
        run.start();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private Intent lastStarted() {
        Intent last = null;
        // Pops started intents until none are left; returns null if nothing was started.
        for (Intent next; (next = shadowOf(run.main).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    @Test
    public void theNewMainImageIsDownloadedOnceAndShownWithItsBackgroundWhileNoSkinIsChosen() throws Exception {
        File profile = new File(run.phone.app.getFilesDir(), "main_profile.png");
        run.phone.runUntil(profile::exists, 10000);
        SkinJobTest.waitShows(run, run.main.findViewById(R.id.imageView), "main_profile.png");
        // After menu item 4's screen is opened and closed, the background image must show.
        run.clickMenu(4);
        run.phone.top().finish();
        run.phone.run(100);
        SkinJobTest.waitShows(run, run.main.findViewById(R.id.main_bg_imageview), "main_background.png");

        // With the file deleted, the same round trip leaves it absent even after 2000, so the
        // image is not fetched a second time.
        profile.delete();
        run.clickMenu(4);
        run.phone.top().finish();
        run.phone.run(2000);
        assertFalse(profile.exists());
    }

    @Test
    public void theVideoButtonOpensTheStoredLinkInTheVideoAppOrElseInAnyViewer() {
        String url = GeneralHelper.getInstance(run.phone.app).getYoutubeUrl();
        assertEquals(run.backend.url() + "/downloads/pages/video.html", url);
        // Drains starts made during launch so that lastStarted below returns the video intent.
        lastStarted();
        run.main.doYoutube(null);
        Intent video = lastStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(url, video.getDataString());
        assertEquals("com.google.android.youtube", video.getPackage());

        // With checkActivities on, Robolectric throws on an intent that no activity resolves. The
        // video-app intent now fails, and the test registers a viewer only for the plain VIEW
        // intent, so the fallback intent with no package is what gets started.
        shadowOf(run.phone.app).checkActivities(true);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.View";
        shadowOf(run.phone.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
        run.main.doYoutube(null);
        Intent any = lastStarted();
        assertEquals(url, any.getDataString());
        assertNull(any.getPackage());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        lastStarted();
        // Back launches the home screen while the main activity stays unfinished.
        run.main.onBackPressed();
        Intent home = lastStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(run.main.isFinishing());
    }
}
