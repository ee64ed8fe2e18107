/*
 * Shows the splash layout with the regular font applied to its title and subtitle, then finishes
 * itself two seconds later. The delay uses a Handler bound to the thread that runs onCreate, and
 * any message it receives closes the activity.
 */
package com.brirafen.monstax.Splash;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.R;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        refreshUI();
        // Created on the main thread, so handleMessage runs there, and finish() is called on the
        // thread that owns the activity.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        };
        // The message's what value of 0 is ignored; only the 2000 ms delay matters.
        handler.sendEmptyMessageDelayed(0, 2000);

    }

    // Activity Override
    @Override
    protected void onStart() {
        super.onStart();

    }

    public void refreshUI() {
        Typeface regular = Typeface.createFromAsset(this.getAssets(), "fonts/regular_font.otf"); //폰트 얻어옴

        TextView titleView = (TextView)findViewById(R.id.splash_titleview); //뷰에 해당 폰트 적용
        titleView.setTypeface(regular);
        TextView subtitleView = (TextView)findViewById(R.id.splash_subtitleview); //뷰에 해당 폰트 적용
        subtitleView.setTypeface(regular);
    }

}
