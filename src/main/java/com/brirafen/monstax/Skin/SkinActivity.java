/*
 * Lets the user pick an app skin from a pager. The screen background comes from the image named in
 * the local main_version.json, or from a bundled drawable. When the stored download flag is set,
 * the profile and background images of each skin are first downloaded on a worker thread. Progress
 * is shown on a dim overlay, and the pager is built only after the download ends. Otherwise the
 * pager is built at once. mSkinPosition follows the selected page, the pager wraps from edge pages
 * 0 and 10 to pages 9 and 1, and doDone turns the page into a stored skin index before finishing.
 */
package com.brirafen.monstax.Skin;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Base.Constants;
import com.brirafen.monstax.Common.CustomViews.DoneButton;
import com.brirafen.monstax.Common.CustomViews.RoundImageView;
import com.brirafen.monstax.Common.CustomViews.Skin_ViewPager_Adapter;
import com.brirafen.monstax.Helper.AnimationHelper;
import com.brirafen.monstax.Helper.DownloadHelper;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import java.io.File;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class SkinActivity extends BaseActivity {
    /**
     * A new adapter is assigned each time initPagerView runs.
     */
    private Skin_ViewPager_Adapter adapter; //얘가 바로 설정을 해주는 친구 뷰페이져 어뎁터
    /**
     * Stays null until initPagerView has run, which may be after a background download.
     */
    public RoundImageView skinImageView;

    /**
     * downloadIdx counts the skin entries processed so far and feeds the progress label.
     * mSkinPosition is the last selected pager page.
     */
    int mJsonArraySize,downloadIdx,mSkinPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_skin);

        setSkinBackground();
        // Starts at 1 to match the page initPagerView selects, so doDone without any swipe stores
        // skin index 0.
        mSkinPosition = 1;
        downloadIdx = 0;
        initSkinInfoLabel();
        // Must run before setSkinImage: it sets the overlay alpha to 0, and setSkinImage then
        // raises it to 1 when a download starts. In the reverse order the overlay would be hidden
        // during the download.
        initDownloadView();
        setSkinImage();
        refreshUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Reads backgroundName from main_version.json and loads the file of that name from the app
     * files directory. A null version or any exception, such as a missing key, falls back to
     * bg_skin_image.
     */
    private void setSkinBackground() { //스킨 백그라운드 셋
        try {
            JSONObject mainVersion = DownloadHelper.getInstance(this).loadLocalVersion("main_version.json");
            ImageView backImageView = (ImageView)findViewById(R.id.imageView2);
            if (mainVersion != null) {
                String BackJsonName = mainVersion.getString("backgroundName");
                File file = new File(this.getFilesDir(),"main_version.json");
                if(file.exists()) {
                    mImageLoader.displayImage("file://"+getFilesDir().getPath()+"/"+BackJsonName,backImageView);
                }
                else{
                    file.delete();
                    backImageView.setImageResource(R.drawable.bg_skin_image);
                }
            }
            else{
                backImageView.setImageResource(R.drawable.bg_skin_image);
            }
        } catch (Exception e) {
            ImageView backImageView = (ImageView)findViewById(R.id.imageView2);
            backImageView.setImageResource(R.drawable.bg_skin_image);
            e.printStackTrace();
        }
    }

    /**
     * Without the download flag the pager is built synchronously. With it, the pager is built only
     * after the download runnable's finally block has run on the UI thread.
     */
    private void setSkinImage() {
        Log.d("다운로드 확인", "응응");
        if (!GeneralHelper.getInstance(SkinActivity.this).getSkinDownload()) {
            initPagerView();
            Log.d("다운로드 확인", "다운로드 안함");
        } else {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.skin_dim_layout);
            // Shows the overlay immediately, without animation, for the length of the download.
            layout.setAlpha(1);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject skinVersion = DownloadHelper.getInstance(SkinActivity.this).loadLocalVersion("skin_version.json");

                        // Each entry in images gives two downloads, a profile and a background. A
                        // null skinVersion or a missing key throws, and the catch below handles
                        // it.
                        for (int i = 0; i < skinVersion.getJSONArray("images").length(); i++) {
                            // Incremented before the downloads, so after the first entry the label
                            // reads "1 / 9".
                            downloadIdx++;
                            Log.d("다운로드 확인", "응응" + i);

                            String profileJsonName = skinVersion.getJSONArray("images").getJSONObject(i).getString("profilePath");
                            String profileName = skinVersion.getJSONArray("images").getJSONObject(i).getString("profileName");
                            String backgroundJsonName = skinVersion.getJSONArray("images").getJSONObject(i).getString("backgroundPath");
                            String backgroundName = skinVersion.getJSONArray("images").getJSONObject(i).getString("backgroundName");

                            // The path key is appended to the matching base URL, and the name key
                            // is used as the saved file name.
                            DownloadHelper.getInstance(SkinActivity.this).doDownload(Constants.MEMBERIMAGE_PROFILE_URL+profileJsonName,profileName);
                            DownloadHelper.getInstance(SkinActivity.this).doDownload(Constants.MEMBERIMAGE_BACKGROUND_URL+backgroundJsonName,backgroundName);

                            // View changes must happen on the UI thread because this loop runs on
                            // the AsyncTask executor.
                            SkinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AutofitTextView skin_progresstitleview = (AutofitTextView) findViewById(R.id.skin_progresstitleview);
                                    skin_progresstitleview.setText(downloadIdx+" / 9");
                                }
                            });
                        }
                        // The flag is cleared only when every entry finished without an exception.
                        // Any failure sets it to true, so the download runs again the next time
                        // this screen opens.
                        GeneralHelper.getInstance(SkinActivity.this).setSkinDownload(false);
                    } catch (Exception e) {
                        GeneralHelper.getInstance(SkinActivity.this).setSkinDownload(true);
                    } finally {
                        // Runs on success and on failure alike, so the pager is always built and
                        // the overlay hidden.
                        SkinActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initPagerView();
                                hideDimView();
                            }
                        });
                    }
                }


            };
            AsyncTask.execute(r);
        }

    }

    //초기화 함수들

    public void refreshUI() {
        // Loads the three fonts from assets on every call and applies them to the title, button
        // and progress views.
        Typeface lightFont = Typeface.createFromAsset(this.getAssets(), "fonts/light_font.otf");
        Typeface regularFont = Typeface.createFromAsset(this.getAssets(), "fonts/regular_font.otf");
        Typeface boldFont = Typeface.createFromAsset(this.getAssets(), "fonts/bold_font.otf");

        AutofitTextView skin_navititleview = (AutofitTextView) findViewById(R.id.skin_navititleview);
        AutofitTextView skin_titleview = (AutofitTextView) findViewById(R.id.skin_titleview);
        DoneButton skin_donebutton = (DoneButton) findViewById(R.id.skin_donebutton);
        AutofitTextView skin_downloadititleview = (AutofitTextView)findViewById(R.id.skin_downloadititleview);
        AutofitTextView skin_progresstitleview = (AutofitTextView)findViewById(R.id.skin_progresstitleview);
        skin_navititleview.setTypeface(boldFont); // 어따 할지 정해줌
        skin_titleview.setTypeface(lightFont);
        skin_donebutton.setTypeface(boldFont);
        skin_downloadititleview.setTypeface(regularFont);
        skin_progresstitleview.setTypeface(lightFont);
    }

    public void showDimView() {
        RelativeLayout dim = (RelativeLayout)findViewById(R.id.skin_dim_layout);
        AnimationHelper.getInstance().alphaAnimation(dim,true,1);
    }

    /**
     * Called from the download's finally block once the pager exists.
     */
    public void hideDimView() {
        RelativeLayout dim = (RelativeLayout)findViewById(R.id.skin_dim_layout);
        AnimationHelper.getInstance().alphaAnimation(dim,false,1);
    }

    //super override zone

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing animation matches the entry animation set in
        // onCreate.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    //여기가 pagerview dynamic zone

    public void initPagerView() {
        ViewPager viewPager;
        // A fresh adapter on each build, so images downloaded in the meantime get loaded.
        adapter = new Skin_ViewPager_Adapter(this); //새로 이미지 로드하기 위해
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Page 1 is the first skin. Wrapping shows that page 0 stands for the same skin as page 9,
        // and page 10 for the same skin as page 1.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Set as soon as a page is chosen, so it holds that page even while still scrolling.
                mSkinPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrapping waits until scrolling is idle so the jump does not cut into a running
                // scroll. For example, swiping from page 1 to page 0 then jumps without animation
                // to page 9, which doDone also maps to skin 8.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.d("test","position "+mSkinPosition);
                    // 양 끝 페이지에 멈추면 반대편 페이지로 바로 이동 (무한 스크롤)
                    if (mSkinPosition == 0) {
                        viewPager.setCurrentItem(9,false);
                    } else if (mSkinPosition == 10) {
                        viewPager.setCurrentItem(1,false);
                    }
                }
            }
        });
        skinImageView = (RoundImageView) findViewById(R.id.skin_imageView);
    }

    //여기서 부터 init zone

    public void initSkinInfoLabel() {
        TextView skinInfo = (TextView)findViewById(R.id.skin_titleview);
        skinInfo.setText(getString(R.string.kSTRING_SKIN_TITLE));
    }

    public void initDownloadView() {
        RelativeLayout download = (RelativeLayout)findViewById(R.id.skin_dim_layout);
        download.setAlpha(0);
        AutofitTextView progressTitle = (AutofitTextView)findViewById(R.id.skin_progresstitleview);
        // The total shown is fixed at 9 regardless of how many entries images holds.
        progressTitle.setText("0 / 9");
    }

    //여기서 부터 button zone

    public void doBack (View view) {
        back();
    }

    public void doSkinRight(View v) {
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Animated move to the next page. If it reaches edge page 10, the idle listener wraps to
        // page 1.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
    }

    public void doSkinLeft(View v) {
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Animated move to the previous page. If it reaches edge page 0, the idle listener wraps
        // to page 9.
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
    }

    public void doDone(View v) {
        GeneralHelper generalHelper = GeneralHelper.from(this);
        // Pager position is converted to a skin index: position 1 becomes 0 and 9 becomes 8. Edge
        // page 0 shows the last skin, 8, and edge page 10 the first, 0.
        if (mSkinPosition == 0) {
            generalHelper.setCurrentSkinIdx(8);
        } else if (mSkinPosition == 10) {
            generalHelper.setCurrentSkinIdx(0);
        } else {
            generalHelper.setCurrentSkinIdx(mSkinPosition-1);
        }
        // Finishing right after saving returns to the previous screen with the closing animation.
        back();
    }

    public void back() {
        // Both doBack and doDone close the screen through here, so the overridden finish animation
        // always applies.
        finish();
    }

}
