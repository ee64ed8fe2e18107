/*
 * Checks the screen where a ticket number is typed by hand, using a Robolectric run of the app.
 * The clear button is hidden while the field is empty and shown once text is typed. Numbers the
 * screen rejects raise the failure dialog and open nothing. An accepted number is passed
 * unchanged, as the "barcode" extra, to the result screen.
 */
package com.brirafen.monstax.Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDirectJobTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void typedTicketNumberIsCheckedThenHandedToTheResultScreen() {
        BarcodeDirectActivity direct = run.phone.launch(new Intent(run.phone.app, BarcodeDirectActivity.class), -1);
        EditText field = direct.findViewById(R.id.place_direct_textfield);
        View clear = direct.findViewById(R.id.barcode_direct_clear_button);
        // An empty field keeps the clear button fully transparent.
        assertEquals(0f, clear.getAlpha(), 0f);

        // ISO date with the dashes removed, so 2030-06-15 becomes "20300615"; the accepted numbers
        // below start with it.
        String tomorrow = LocalDate.now().plusDays(1).toString().replace("-", "");
        // Tomorrow's date plus four digits, twelve characters in all, which the screen rejects.
        field.setText(tomorrow + "1234");
        assertEquals(1f, clear.getAlpha(), 0f);
        direct.doDone(null);
        assertEquals(direct.getString(R.string.kSTRING_DIRECT_FAILED), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Thirteen characters, the accepted length, but not starting with tomorrow's date, and
        // also rejected.
        field.setText("1234567890123");
        direct.doDone(null);
        assertEquals(direct.getString(R.string.kSTRING_DIRECT_FAILED), run.dialogMessage());
        run.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Neither rejected number may have started another screen.
        assertNull(shadowOf(direct).peekNextStartedActivity());
        direct.doDeleteText(null);
        assertEquals(0f, clear.getAlpha(), 0f);

        // Tomorrow's date plus five digits is the shape the screen accepts.
        field.setText(tomorrow + "12345");
        direct.doDone(null);
        Intent next = shadowOf(direct).getNextStartedActivity();
        assertEquals(PlaceResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tomorrow + "12345", next.getStringExtra("barcode"));
    }
}
