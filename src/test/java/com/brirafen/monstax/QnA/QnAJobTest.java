/*
 * Opens the help screen from menu row 4 and checks its title text, its fonts and the app version.
 * Each view's font is read from the Robolectric shadow of its typeface, whose family name is the
 * asset path the font was loaded from.
 */
package com.brirafen.monstax.QnA;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class QnAJobTest {
    private final AppRun run = new AppRun();

    @After
    public void tearDown() {
        run.stop();
    }

    private String font(int id) {
        TextView view = run.phone.top().findViewById(id);
        // The shadow records the asset path used to create the typeface, so a different font asset
        // shows up here.
        return ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void helpOpensFromTheMenuWithItsFontsAndTheAppVersion() {
        run.start();
        run.clickMenu(4);
        QnAActivity qna = (QnAActivity) run.phone.top();
        assertEquals(qna.getString(R.string.kSTRING_LEFT_FAQ), ((TextView) qna.findViewById(R.id.qna_navititleview)).getText().toString());
        assertEquals("fonts/bold_font.otf", font(R.id.qna_navititleview));
        // These eleven views all use the light font; only the title above uses the bold one.
        int[] light = {R.id.qna_titleview, R.id.qna_subtitleview1, R.id.qna_subtitleview2, R.id.qna_subtitleview3, R.id.qna_guide_titleview,
                R.id.qna_guide_subtitleview1, R.id.qna_guide_subtitleview2, R.id.qna_guide_subtitleview3, R.id.qna_guide_subtitleview4,
                R.id.qna_guide_subtitleview5, R.id.qna_guide_subtitleview6};
        for (int id : light) assertEquals("fonts/light_font.otf", font(id));
        // The version line shows the app's version number after the "app version : " prefix.
        assertEquals("app version : 1.0.0", ((TextView) qna.findViewById(R.id.qna_version)).getText().toString());
    }
}
