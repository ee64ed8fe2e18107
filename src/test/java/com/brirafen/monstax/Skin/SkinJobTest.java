/*
 * Checks the skin picker and how the chosen skin is spread to other screens. Native graphics mode
 * gives real pixels, so an image on screen is matched to a downloaded file by its top-left pixel.
 * The pager animates only while the decor view is redrawn, which slide does frame by frame. One
 * test taps Done in mid-slide; the other waits for all nine skins to download, picks the last
 * member by wrapping left, and sees its background on four screens.
 */
package com.brirafen.monstax.Skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Connect.ConnectActivity;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.QnA.QnAActivity;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinJobTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /** Waits until the view shows the downloaded image of that name. */
    public static void waitShows(AppRun run, View view, String file) throws IOException {
        // Decodes the stored PNG and keeps only its top-left pixel as the value to wait for.
        byte[] png = Files.readAllBytes(new File(run.phone.app.getFilesDir(), file).toPath());
        int colour = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
        // Waits until the view shows a bitmap with that same pixel, for up to five seconds.
        run.phone.runUntil(() -> ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0) == colour, 5000);
    }

    /** Lets the pager slide while the screen redraws, for the given frames. */
    private void slide(Activity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        // An off-screen canvas the size of the window, drawn into so the pager's scroll can move
        // on.
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            run.phone.run(50);
            // Each frame runs 50 ms of app time and then draws, so 20 frames give about one second
            // of sliding.
            decor.draw(screen);
        }
    }

    /**
     * Opens a menu row, checks the screen type, waits for the member 8 background and closes the
     * screen.
     */
    private void waitBackground(int row, Class<? extends Activity> screen, int id) throws IOException {
        run.clickMenu(row);
        assertTrue(screen.isInstance(run.phone.top()));
        waitShows(run, run.phone.top().findViewById(id), "member8_background.png");
        run.phone.top().finish();
        run.phone.run(100);
    }

    @Test
    public void doneWhileSlidingOntoTheLeftEdgePageStoresTheLastMember() {
        // The skin screen is opened alone, without the app started.
        SkinActivity skin = run.phone.launch(new Intent(run.phone.app, SkinActivity.class), -1);
        skin.doSkinLeft(null);
        // A single frame leaves the pager still sliding when Done is tapped.
        slide(skin, 1);
        skin.doDone(null);
        // Index 8 is stored even though the slide onto the edge page had not ended.
        assertEquals(8, GeneralHelper.getInstance(run.phone.app).getCurrentSkinIdx());
    }

    @Test
    public void downloadedSkinsArePickedInThePagerAndBecomeTheScreensBackground() throws IOException {
        run.start();
        GeneralHelper settings = GeneralHelper.getInstance(run.phone.app);
        // Waits for the download flag to turn on; the version file must exist by then.
        run.phone.runUntil(settings::getSkinDownload, 10000);
        assertTrue(new File(run.phone.app.getFilesDir(), "skin_version.json").exists());

        SkinActivity skin = run.phone.launch(new Intent(run.phone.app, SkinActivity.class), -1);
        TextView progress = skin.findViewById(R.id.skin_progresstitleview);
        // The progress text reads "9 / 9" and the flag is off once all skins are in.
        run.phone.runUntil(() -> "9 / 9".equals(progress.getText().toString()) && !settings.getSkinDownload(), 10000);
        run.phone.run(500);
        ViewGroup pager = skin.findViewById(R.id.viewpager);
        View group = null;
        // Pager children are not in member order, so member 0's page is found by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.skin_cell_titleview);
            if (title.getText().toString().equals(skin.getString(R.string.kSTRING_MEMBER_0))) group = pager.getChildAt(i);
        }
        waitShows(run, group.findViewById(R.id.skin_imageView), "member0_profile.png");

        // Right, then left back to member 0, then left again onto the edge page.
        skin.doSkinRight(null);
        slide(skin, 20);
        skin.doSkinLeft(null);
        slide(skin, 20);
        skin.doSkinLeft(null); // onto the edge page, which wraps to the last member
        slide(skin, 20);
        skin.doDone(null);
        run.phone.run(100);
        assertEquals(8, settings.getCurrentSkinIdx());
        // The main screen's background switches to member 8's image.
        waitShows(run, run.main.findViewById(R.id.main_bg_imageview), "member8_background.png");
        waitBackground(4, QnAActivity.class, R.id.qna_bg_imageview);
        waitBackground(5, SettingsActivity.class, R.id.settings_bg_imageview);
        // Row 0 opens the connect screen, which shows the same background.
        waitBackground(0, ConnectActivity.class, R.id.connect_bg_imageview);
    }
}
