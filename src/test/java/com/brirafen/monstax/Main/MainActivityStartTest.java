/*
 * A single test builds MainActivity directly with Robolectric and without the stub servers. It
 * checks the first layout: a six-item left menu with connect first, the disconnected control
 * title, the control panel placed so only its top bar shows, and the web view. It then checks that
 * the SplashActivity the main activity started finishes after about two seconds.
 */
package com.brirafen.monstax.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void startShowsMenuControlBarAndWebViewThenTheSplashCloses() {
        GeneralHelper.getInstance(RuntimeEnvironment.getApplication()).setUseLightControl(1); // as the backend's settings give it
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        MainActivity main = controller.get();

        ListView menu = main.findViewById(R.id.left_listview);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals(main.getString(R.string.kSTRING_LEFT_CONNECT), ((com.brirafen.monstax.Common.CustomViews.Left_ListView_Adapter) menu.getAdapter()).getItem(0).getTitle());
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), ((TextView) main.findViewById(R.id.main_controltitleview)).getText().toString());
        View controlView = main.findViewById(R.id.control_layout);
        int topBarHeight = main.findViewById(R.id.control_top_layout).getHeight();
        assertEquals(View.VISIBLE, controlView.getVisibility());
        assertTrue(topBarHeight > 0);
        // The panel's Y is the base height minus the top bar height, within 0.5. For example, a
        // base of 1000 with a bar of 120 puts the panel at 880, leaving only the bar inside the
        // base.
        assertEquals(main.findViewById(R.id.base_layout).getHeight() - topBarHeight, controlView.getY(), 0.5f);
        assertNotNull(main.findViewById(R.id.webview));

        // Robolectric records the splash start but does not launch it, so the test builds the
        // splash itself from the same intent.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        assertNotNull(((TextView) splash.get().findViewById(R.id.splash_titleview)).getTypeface());
        assertTrue(!splash.get().isFinishing());
        // Before this the splash is not finishing; 2100 ms on the main looper is enough for it to
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.get().isFinishing());
    }
}
