/*
 * A static information screen that opens and closes with the app's slide animations.
 */
package com.brirafen.monstax.Place;

import android.os.Bundle;
import android.view.View;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.R;

/**
 * Shows where the ticket's QR code is found; back closes it.
 */
public class BarcodeInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_barcode_info);
    }

    public void doBack(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit animation applies on every way out, back button
        // included.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }
}
