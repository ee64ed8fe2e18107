/*
 * Robolectric tests of the manual LED controls on the main screen: mode buttons, the control panel
 * toggle, the colour and brightness sliders, and the push switch that relays phone calls to the
 * stick. setUp starts a fresh AppRun for every test, and most tests connect and run 3000 before
 * acting. click locates a button by its label in the window's view tree and lets the phone run
 * afterward. frames counts the frames the stub stick received that carry a given op byte.
 */
package com.brirafen.monstax.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Connect.ConnectActivity;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LedControlJobTest {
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

    /**
     * The label must match some Button in the window; otherwise find returns null and performClick
     * throws.
     */
    private void click(String text) {
        View button = find(run.main.getWindow().getDecorView(), text);
        button.performClick();
        run.phone.run(100);
    }

    /**
     * Depth-first in child order, case-insensitive, and returning the first match; only Button
     * instances count, so a plain TextView with the same text is passed over.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int frames(int op) {
        // The op sits in each frame's second byte and is read unsigned: (byte) 0xA3 is -93 as a
        // Java byte, and & 0xFF turns it back into 163, or 0xA3, so ops above 0x7F still match.
        return (int) run.stick.received.stream().filter(f -> (f[1] & 0xFF) == op).count();
    }

    @Test
    public void modeButtonsLeaveTheStickInTheirModeAndWriteNothingWhenNotConnected() {
        // While nothing is connected, a mode button writes no frame at all.
        click("Party");
        assertTrue(run.stick.received.isEmpty());
        run.connect();
        run.phone.run(3000);

        click("On");
        assertTrue(run.stick.ledOn);
        // Turning the LED on leaves the brightness at 10.
        assertEquals(10, run.stick.brightness);
        click("Off");
        assertFalse(run.stick.ledOn);
        String[] buttons = {"Party", "Therapy", "Duo", "Candle", "Rainbow"};
        // Paired with buttons by index, so Duo expects mode 5 and Candle mode 4.
        int[] modes = {1, 2, 5, 4, 6};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            // The button label is the assert message, which names the mode that failed.
            assertEquals(buttons[i], modes[i], run.stick.mode);
            assertTrue(run.stick.ledOn);
        }
    }

    @Test
    public void controlPanelOpensConnectWhenNotConnectedAndTogglesWhenConnected() {
        // The view argument is unused here, so null works; while disconnected the call opens the
        // connect screen.
        run.main.doControlView(null);
        run.phone.run(100);
        assertTrue(run.phone.top() instanceof ConnectActivity);
        run.phone.top().finish();
        run.phone.run(100);

        run.connect();
        run.phone.run(3000);
        run.main.doControlView(null);
        run.phone.run(1000);
        assertTrue(run.main.isOpenControlView);
        // Opening the panel starts an AlphaAnimation on the title view.
        assertTrue(run.main.findViewById(R.id.main_controltitleview).getAnimation() instanceof AlphaAnimation);
        run.main.doControlView(null);
        run.phone.run(1000);
        assertFalse(run.main.isOpenControlView);
    }

    @Test
    public void slidersSetColourAndBrightnessOnceForTheSameValue() {
        run.connect();
        run.phone.run(3000);
        SeekBar colour = run.main.findViewById(R.id.control_color_slider);
        SeekBar brightness = run.main.findViewById(R.id.control_brightness_slider);
        colour.setProgress(12);
        // The same value is set twice, and exactly one 0xA3 frame across the three calls shows
        // that the repeat writes nothing more.
        colour.setProgress(12);
        brightness.setProgress(40);
        run.phone.run(200);
        assertEquals(12, run.stick.colour);
        assertEquals(40, run.stick.brightness);
        assertEquals(1, frames(0xA3));
    }

    @Test
    public void pushSwitchAsksForPermissionsAndRelaysCallsOnlyWhileOn() {
        // Both permissions are denied up front, so turning the switch on must ask for them; until
        // then a ringing call sends no 0xA6 frame.
        shadowOf(run.phone.app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        run.connect();
        run.phone.run(3000);
        TelephonyManager telephony = run.phone.app.getSystemService(TelephonyManager.class);
        run.phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        run.phone.run(100);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
        run.phone.run(100);
        assertEquals(0, frames(0xA6));

        Switch push = run.main.findViewById(R.id.main_push_switch);
        push.setChecked(true);
        // The request asks for both permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                shadowOf(run.main).getLastRequestedPermission().requestedPermissions);
        // While the switch is on, ringing sets the stick's call alert and going idle clears it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
        run.phone.run(100);
        assertTrue(run.stick.callAlert);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "0");
        run.phone.run(100);
        assertFalse(run.stick.callAlert);

        // Once the switch is off, a ringing call adds no 0xA6 frame.
        push.setChecked(false);
        int written = frames(0xA6);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
        run.phone.run(100);
        assertEquals(written, frames(0xA6));
    }

    @Test
    public void aCallIsRelayedOnceHoweverManyPhoneStateBroadcastsCame() {
        run.connect();
        run.phone.run(3000);
        ((Switch) run.main.findViewById(R.id.main_push_switch)).setChecked(true);
        // Three broadcasts come before the call, yet the count rises by exactly one, so repeated
        // broadcasts do not stack call relays.
        for (int i = 0; i < 3; i++) run.phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        run.phone.run(100);
        int written = frames(0xA6);
        shadowOf(run.phone.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0");
        run.phone.run(100);
        assertEquals(written + 1, frames(0xA6));
    }
}
