/*
 * Downloads a firmware image, sends it to the last used device through OtaUpdateManager with this
 * screen as listener, and shows each stage and its percentage. DownloadFileTask calls
 * onFileDownloaded, which starts the manager. The first transfer-control status starts startOta,
 * and progress and state callbacks drive the display. finishUpdate ends the run once: it posts the
 * statistics and shows an alert whose OK closes the screen.
 */
package com.brirafen.monstax.Update;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Base.Constants;
import com.brirafen.monstax.Helper.APIClient;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.OTAU.IOtaMessageListener;
import com.brirafen.monstax.OTAU.OtaUpdateManager;
import com.brirafen.monstax.OTAU.State;
import com.brirafen.monstax.R;
import com.brirafen.monstax.Settings.DownloadFileTask;
import com.github.guilhe.views.CircularProgressView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

/**
 * The firmware update screen: downloads the image MainActivity names, sends it to the stored light
 * stick over the air, shows each stage and the progress, reports the result and posts the
 * statistics, then returns to MainActivity.
 */
public class UpdateActivity extends BaseActivity implements IOtaMessageListener {
    private String mFileName;
    private String mOldVersion;
    private String mNewVersion;
    private TextView mTitleView;
    private TextView mProgressTitleView;
    private CircularProgressView mProgressView;
    /**
     * A status can arrive from both the read and the notification, and this keeps startOta to a
     * single call.
     */
    private boolean mTransferStarted = false;
    /**
     * Failure can be reported more than once, by state and by connection. This guard posts the
     * statistics and shows the alert once.
     */
    private boolean mFinished = false;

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
        // The image is fetched from the firmware server plus the path extra; onFileDownloaded runs
        // when the task ends.
        new DownloadFileTask(this, Constants.FIRMWARE_SERVER_URL + path, mFileName).startTask();
    }

    private File image() {
        // The file name with every slash removed: "fw/v2.bin" becomes "fwv2.bin".
        return new File(getFilesDir(), mFileName.replace("/", ""));
    }

    private void showStage(int titleId, int percent) {
        mTitleView.setText(titleId);
        mProgressView.setProgress(percent);
        mProgressTitleView.setText(percent + "%");
    }

    @Override
    public void onFileDownloaded() {
        // File.length() is 0 for a missing file as well as an empty one, so either ends the update
        // as failed.
        if (image().length() == 0) {
            finishUpdate(false, R.string.kSTRING_ALERT_FIRMWARE_FAILED);
            return;
        }
        showStage(R.string.kSTRING_ALERT_FIRMWARE_UPDATING, 0);
        String address = GeneralHelper.getInstance(this).getLastDevice();
        // The stored address is turned into a device through the default adapter; this screen
        // receives every update callback.
        OtaUpdateManager.getInstance().start(this, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), this);
    }

    private void finishUpdate(boolean success, int messageId) {
        if (mFinished) return;
        mFinished = true;
        mTitleView.setText(messageId);
        // The statistics are posted before the alert, so they are sent whether or not the user
        // taps OK.
        APIClient.firmwareStatistics(new JsonHttpResponseHandler(), mOldVersion, mNewVersion, success);
        showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(messageId), this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public void doBack(View v) {
        finish();
    }

    // IOtaMessageListener
    @Override
    public void onOtauEnabled(boolean enabled) {
        showStage(R.string.kSTRING_OTA_STATUS_UPDATE_MODE, 0);
    }

    @Override
    public void onOtaTransferControlStatus(short errorcode) {
        // The status value itself is not examined; any first status starts the transfer.
        if (mTransferStarted) return;
        mTransferStarted = true;
        try {
            OtaUpdateManager.getInstance().startOta(image());
        } catch (Exception e) {
            finishUpdate(false, R.string.kSTRING_ALERT_FAIL_OTA_UPDATE);
        }
    }

    @Override
    public void onOtaProgressUpdate(int blocksSent, int totalBlocks, int percentageComplete) {
        showStage(R.string.kSTRING_ALERT_FIRMWARE_UPDATING, percentageComplete);
    }

    @Override
    public void onOtaStateUpdate(State.OtaState state) {
        // States other than complete and failed are not shown here.
        if (state == State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE) {
            finishUpdate(true, R.string.kSTRING_ALERT_FIRMWARE_COMPLETE);
        } else if (state == State.OtaState.STATE_OTA_FAILED) {
            finishUpdate(false, R.string.kSTRING_ALERT_FAIL_OTA_UPDATE);
        }
    }

    @Override
    public void onConnectionStateUpdate(int state) {
        // Only -1 ends the update; other connection states are ignored.
        if (state == -1) {
            finishUpdate(false, R.string.kSTRING_ALERT_FAIL_OTA_UPDATE);
        }
    }

    @Override
    public void onSoftwareVersionUpdate(String version) {
    }

    @Override
    public void onApplicationVersionUpdate(String version) {
    }

    @Override
    public void onCsrOtaVersionUpdate(String version) {
    }

    @Override
    public void onBondStateUpdate(int bondState) {
    }

    @Override
    public void onCrystalTrimUpdate(int trim) {
    }

    @Override
    public void onBtAddressUpdate(String address) {
    }

    @Override
    public void onIdentityRootUpdate(String identityResult) {
    }

    @Override
    public void onEncryptionRootUpdate(String encryptionResult) {
    }

    @Override
    public void onCsBlockData(byte[] data) {
    }

    @Override
    public void onOtauStarted() {
    }

    @Override
    public void onBootloaderVersionUpdate(String version) {
    }

    @Override
    public void onOtaMessageUpdate(int errorcode) {
    }
}
