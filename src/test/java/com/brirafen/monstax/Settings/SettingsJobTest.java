/*
 * Checks the settings screen from menu row 5. It shows the app version and opens the privacy page,
 * the open source list and the permission guide. The web pages take their address from the backend
 * with the current language added as a query. The privacy page loads a URL given in the intent
 * exactly as given.
 */
package com.brirafen.monstax.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirafen.monstax.AppRun;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Permission.PermissionGuideActivity;
import com.brirafen.monstax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private final AppRun run = new AppRun();
    private String lang;

    @Before
    public void setUp() {
        run.start();
        // The language is read once here and must match the lang parameter on the page URLs.
        lang = GeneralHelper.getInstance(run.phone.app).getLanguage();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Checks the page's last loaded URL and title, then closes it and runs 100 ms so the settings
     * screen is on top again.
     */
    private void assertPage(int webId, int titleId, String url, int title) {
        Activity page = run.phone.top();
        assertEquals(url, shadowOf((WebView) page.findViewById(webId)).getLastLoadedUrl());
        assertEquals(page.getString(title), ((TextView) page.findViewById(titleId)).getText().toString());
        page.finish();
        run.phone.run(100);
    }

    @Test
    public void settingsShowTheVersionAndOpenThePagesAndThePermissionGuide() {
        run.clickMenu(5);
        SettingsActivity settings = (SettingsActivity) run.phone.top();
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());
        String pages = run.backend.url() + "/downloads/pages/";

        settings.showPrivacyGuide(null);
        run.phone.run(100);
        assertTrue(run.phone.top() instanceof OpensourceWebViewActivity);
        // For example, the privacy page loads <backend>/downloads/pages/privacy.html?lang=
        // followed by the stored language.
        assertPage(R.id.opensource_webview, R.id.opensource_navititleview, pages + "privacy.html?lang=" + lang, R.string.kSTRING_SETTING_PRIVACY);
        // Called on the settings screen directly, since the page opened before has been closed by
        // assertPage.
        settings.showOpenSourceList(null);
        run.phone.run(100);
        assertPage(R.id.opensource_webview, R.id.opensource_navititleview, pages + "opensource.html?lang=" + lang, R.string.kSTRING_SETTING_OPENSOURCE_LIST);
        settings.showPermissionGuide(null);
        run.phone.run(100);
        assertTrue(run.phone.top() instanceof PermissionGuideActivity);
    }

    @Test
    public void privacyPageLoadsItsUrlAsGiven() {
        String url = GeneralHelper.getInstance(run.phone.app).getPrivacyUrl();
        run.phone.launch(new Intent(run.phone.app, PrivacyWebViewActivity.class).putExtra("url", url), -1);
        // A URL passed in the "url" extra is loaded with no lang parameter added.
        assertPage(R.id.privacy_webview, R.id.privacy_navititleview, url, R.string.kSTRING_SETTING_PRIVACY);
    }
}
