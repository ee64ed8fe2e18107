package com.brirafen.monstax.Update;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Base.Constants;
import com.brirafen.monstax.Main.MainActivity;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Settings.DownloadFileTask;
import com.github.guilhe.views.CircularProgressView;

import java.io.File;

/**
 * The firmware update screen: downloads the image MainActivity names, showing each stage and the
 * progress.
 */
public class UpdateActivity extends BaseActivity {
    private String mFileName;
    private String mOldVersion;
    private String mNewVersion;
    private TextView mTitleView;
    private TextView mProgressTitleView;
    private CircularProgressView mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_update);

        mFileName = getIntent().getStringExtra("FIRMWARE_FILE_NAME");
        String path = getIntent().getStringExtra("FIRMWARE_FILE_PATH");
        mOldVersion = getIntent().getStringExtra("FIRMWARE_OLD_VER");
        mNewVersion = getIntent().getStringExtra("FIRMWARE_NEW_VER");

        mTitleView = (TextView) findViewById(R.id.update_titleview);
        mProgressTitleView = (TextView) findViewById(R.id.update_progress_titleview);
        mProgressView = (CircularProgressView) findViewById(R.id.update_progressview);
        ((TextView) findViewById(R.id.update_navititleview)).setText(R.string.kSTRING_ALERT_FIRMWARE_UPDATE);
        ((TextView) findViewById(R.id.update_subtitleview)).setText(mOldVersion + " -> " + mNewVersion);

        showStage(R.string.kSTRING_INFO_DATA_DOWNLOAD, 0);
        new DownloadFileTask(this, Constants.FIRMWARE_SERVER_URL + path, mFileName).startTask();
    }

    private void showStage(int titleId, int percent) {
        mTitleView.setText(titleId);
        mProgressView.setProgress(percent);
        mProgressTitleView.setText(percent + "%");
    }

    @Override
    public void onFileDownloaded() {
        File image = new File(getFilesDir(), mFileName.replace("/", ""));
        if (image.length() == 0) {
            showStage(R.string.kSTRING_ALERT_FIRMWARE_FAILED, 0);
            return;
        }
        showStage(R.string.kSTRING_ALERT_FIRMWARE_UPDATING, 100);
    }

    public void doBack(View v) {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
