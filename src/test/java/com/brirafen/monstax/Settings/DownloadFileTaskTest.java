/*
 * Runs DownloadFileTask against a local stub backend, once for a file the backend lacks and once
 * for a firmware image. The task saves into the activity's files under its name with slashes
 * removed. It calls onFileDownloaded after each attempt, failed ones included. The failed attempt
 * leaves no file, and the other file matches the source byte for byte.
 */
package com.brirafen.monstax.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirafen.monstax.Base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTaskTest {
    /**
     * Counts the callbacks the task makes on the activity.
     */
    public static class Screen extends BaseActivity {
        int downloaded;

        @Override
        public void onFileDownloaded() {
            downloaded++;
        }
    }

    @Test
    public void downloadsTheUrlIntoTheActivityFilesUnderTheNameWithoutSlashesThenCallsBackAfterEachAttempt() throws Exception {
        // Port 0 lets the stub server take any free port; url() then gives the real address.
        BackendServer backend = BackendServer.start(0, new File("stubs/backend-data"));
        try {
            Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
            new DownloadFileTask(screen, backend.url() + "/downloads/firmware/none.img", "firmware/none.img").startTask();
            new DownloadFileTask(screen, backend.url() + "/downloads/firmware/stick_1_1.img", "firmware/stick_1_1.img").startTask();
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to ten seconds, idling the main looper so callbacks posted to it run.
            while (screen.downloaded < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, screen.downloaded);
            // "firmware/none.img" is stored as "firmwarenone.img"; the missing file still counts
            // as an attempt but leaves nothing behind.
            assertFalse(new File(screen.getFilesDir(), "firmwarenone.img").exists());
            assertArrayEquals(Files.readAllBytes(new File("stubs/backend-data/downloads/firmware/stick_1_1.img").toPath()),
                    Files.readAllBytes(new File(screen.getFilesDir(), "firmwarestick_1_1.img").toPath()));
        } finally {
            backend.stop();
        }
    }
}
