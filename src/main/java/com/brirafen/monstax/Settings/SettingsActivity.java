/*
 * Shows the settings screen with the app version label and entries that open web-based guides.
 * onCreate fills the version label once, and onResume reloads the skin background every time the
 * screen becomes visible. The privacy and open-source handlers both start
 * OpensourceWebViewActivity with a URL from GeneralHelper and a viewtype of 0 or 1, which selects
 * that screen's title. The permission handler starts PermissionGuideActivity with the
 * permission-guide URL instead. Each handler takes a View so it can serve as a layout click
 * handler.
 */
package com.brirafen.monstax.Settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.Permission.PermissionGuideActivity;
import com.brirafen.monstax.R;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        AutofitTextView version = (AutofitTextView) findViewById(R.id.app_version);
        // Stays empty if the lookup fails, so the label is then left blank.
        String versionName = "";

        try {
            PackageInfo pi = SettingsActivity.this.getPackageManager().
                    getPackageInfo(SettingsActivity.this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shows only the version name, with no prefix, unlike the label on the FAQ screen.
        version.setText(versionName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSkinImage();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Uses the same skin lookup as the other screens, with app_loading_img as the fallback image.
     */
    public void initSkinImage() {
        int skinIdx = GeneralHelper.from(SettingsActivity.this).getCurrentSkinIdx();
        ImageView skinImg = (ImageView) findViewById(R.id.settings_bg_imageview);
        JSONObject skinVersion = DownloadHelper.getInstance(this).loadLocalVersion("skin_version.json");
        if (skinVersion != null) {
            try {
                String name = skinVersion.getJSONArray("images").getJSONObject(skinIdx).getString("backgroundName");
                mImageLoader.displayImage("file://" + getFilesDir() + "/" + name, skinImg);
                Log.d("MainActivity", "load from local disk");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            skinImg.setImageResource(R.drawable.app_loading_img);
        }
    }

    public void showPrivacyGuide(View v) {
        String url = GeneralHelper.getInstance(SettingsActivity.this).getPrivacyUrl();
        // Opens OpensourceWebViewActivity, where viewtype 0 gives the privacy title and a "lang"
        // parameter is appended to this URL.
        Intent intent = new Intent(SettingsActivity.this, OpensourceWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("viewtype", 0);
        startActivity(intent);
    }

    public void showOpenSourceList(View v) {
        String url = GeneralHelper.getInstance(SettingsActivity.this).getOpenSourceListUrl();
        Intent intent = new Intent(SettingsActivity.this, OpensourceWebViewActivity.class);
        intent.putExtra("url", url);
        // Viewtype 1 makes the target show the open-source list title.
        intent.putExtra("viewtype", 1);
        startActivity(intent);
    }
    public void showPermissionGuide(View v) {
        String url = GeneralHelper.getInstance(SettingsActivity.this).getPermissionGuideUrl();
        // Passes the same "url" and "viewtype" extra keys as the other handlers, but to
        // PermissionGuideActivity.
        Intent intent = new Intent(SettingsActivity.this, PermissionGuideActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("viewtype", 0);
        startActivity(intent);
    }

    /**
     * Closes through the overridden finish, so the end animation plays.
     */
    public void doBack(View v) {
        finish();
    }

}
