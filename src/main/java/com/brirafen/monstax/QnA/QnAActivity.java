/*
 * Shows the FAQ and guide screen with custom fonts, the app version and a tinted skin background.
 * onCreate adds this activity to the inherited actList, plays the enter animation, inflates the
 * layout and calls refreshUI once to style its views. onResume calls initSkinImage each time, so
 * the background follows whatever skin index is current when the screen comes back. The background
 * image comes from the current entry in a local skin_version.json, with a bundled drawable used
 * when that file cannot be loaded. finish pairs the exit animation with the enter animation used
 * in onCreate.
 */
package com.brirafen.monstax.QnA;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class QnAActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts this instance into the actList field inherited from BaseActivity; none of the other
        // activities in this document add themselves to it.
        actList.add(this);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_qna);
        // Must follow setContentView, because refreshUI looks up every view by id and those
        // lookups only succeed once the layout is inflated.
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on each resume, not only on creation, lets a skin chosen on another screen
        // appear when the user returns here.
        initSkinImage();
    }

    public void initSkinImage() {
        // The skin index selects an element of the "images" array, so an index past the end of
        // that array throws, and the catch below handles it.
        int skinIdx = GeneralHelper.from(QnAActivity.this).getCurrentSkinIdx();
        ImageView skinImg = (ImageView) findViewById(R.id.qna_bg_imageview);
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
            skinImg.setImageResource(R.drawable.bg_skin_image);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the end_enter/end_exit pair replaces the default
        // closing animation.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void refreshUI() {
        // The three fonts are loaded from assets on every call; the navigation title gets bold and
        // the other styled views get light.
        Typeface light = Typeface.createFromAsset(this.getAssets(), "fonts/light_font.otf");
        Typeface regular = Typeface.createFromAsset(this.getAssets(), "fonts/regular_font.otf");
        Typeface bold = Typeface.createFromAsset(this.getAssets(), "fonts/bold_font.otf");
        AutofitTextView naviTitle, title, subtitle1, subtitle2, subtitle3, version, guideTitle, guideSubTitle1, guideSubTitle2, guideSubTitle3, guideSubTitle4, guideSubTitle5, guideSubTitle6;


        ImageView bgImg = (ImageView) findViewById(R.id.qna_bg_imageview);
        // MULTIPLY with #BDBDBD scales every colour channel by 189/255, about 0.74, so white
        // pixels become #BDBDBD. The filter stays on this ImageView when initSkinImage later swaps
        // its image.
        bgImg.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);

        naviTitle = (AutofitTextView) findViewById(R.id.qna_navititleview);
        title = (AutofitTextView) findViewById(R.id.qna_titleview);
        subtitle1 = (AutofitTextView) findViewById(R.id.qna_subtitleview1);
        subtitle2 = (AutofitTextView) findViewById(R.id.qna_subtitleview2);
        subtitle3 = (AutofitTextView) findViewById(R.id.qna_subtitleview3);
        version = (AutofitTextView) findViewById(R.id.qna_version);
        guideTitle = (AutofitTextView) findViewById(R.id.qna_guide_titleview);
        guideSubTitle1 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview1);
        guideSubTitle2 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview2);
        guideSubTitle3 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview3);
        guideSubTitle4 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview4);
        guideSubTitle5 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview5);
        guideSubTitle6 = (AutofitTextView) findViewById(R.id.qna_guide_subtitleview6);

        // The navigation title is the only view whose text is set here; the other titles keep
        // their layout text and only change typeface.
        naviTitle.setText(getString(R.string.kSTRING_LEFT_FAQ));
        naviTitle.setTypeface(bold);
        title.setTypeface(light);
        subtitle1.setTypeface(light);
        subtitle2.setTypeface(light);
        subtitle3.setTypeface(light);

        guideTitle.setTypeface(light);
        guideSubTitle1.setTypeface(light);
        guideSubTitle2.setTypeface(light);
        guideSubTitle3.setTypeface(light);
        guideSubTitle4.setTypeface(light);
        guideSubTitle5.setTypeface(light);
        guideSubTitle6.setTypeface(light);
        // Stays empty if the package lookup fails, so the label then reads "app version : " with
        // nothing after it.
        String versionName = "";

        try {
            PackageInfo pi = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version.setText("app version : " + versionName);


    }

    /**
     * The View parameter matches the signature Android requires for an android:onClick handler;
     * the view is ignored and the call goes to back().
     */
    public void doBack(View v) {
        back();
    }

    public void back() {
        finish();
    }


}
