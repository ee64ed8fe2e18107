/*
 * Dialog letting the user pick one string from a list on a wheel picker. The four-argument
 * constructor stores title, list and listener, then initLayout dims the window, sets the layout,
 * fills the wheel and title and wires the confirm button; the one-argument constructor skips
 * initLayout, leaving no content view. Confirm reports the wheel's current position to the
 * listener, then dismisses.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.brirafen.monstax.R;

import java.util.ArrayList;

public class Stadium_Picker_Dialog   extends Dialog {
    private ArrayList<String> mStadiumArray;
    private DialogInterface.OnClickListener mConfirmListener;

    private String mTitle, mContent;
    private TextView mTitleView, mContentView;
    private Button mConfirmButton;
    private Context mContext;

    public Stadium_Picker_Dialog(Context context) {
        super(context);
        mStadiumArray = new ArrayList<>();
        mContext = context;
    }

    public Stadium_Picker_Dialog(Context context, String title, ArrayList<String> stadiumArray, DialogInterface.OnClickListener confirmListener) {
        // The translucent no-title theme leaves the area around the layout see-through, so the
        // dimmed screen behind shows.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mStadiumArray = new ArrayList<>();
        mContext = context;
        mTitle = title;
        mStadiumArray = stadiumArray;
        mConfirmListener = confirmListener;

        initLayout();
    }

    private void initLayout() {
        // Dialog Dim Value
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        // With FLAG_DIM_BEHIND, dimAmount 0.8 darkens what lies behind strongly; 0 would leave it
        // undimmed and 1 fully black.
        getWindow().setAttributes(lpWindow);

        /* Custom Font */
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/regular_font.otf");

        // Must precede the findViewById calls below, which search this layout.
        setContentView(R.layout.dialog_stadium_picker);

        //경기장 Wheel picker -----------------
        WheelPicker typeWheel = (WheelPicker)findViewById(R.id.stadium_select_wheel);
        typeWheel.setTypeface(myTypeface);
        typeWheel.setItemTextSize(60);
        typeWheel.setData(mStadiumArray);
        typeWheel.setSelectedItemTextColor(Color.parseColor("#FFFFFFFF"));
        typeWheel.setItemTextColor(Color.parseColor("#FFFF4081"));
        typeWheel.setItemSpace(20);
        typeWheel.setVisibleItemCount(2);

        // 제목; ------------------
        mTitleView = (TextView)findViewById(R.id.stadium_title);
        mTitleView.setText(mTitle);


        // 확인 버튼 ----------------------
        mConfirmButton = (Button)findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConfirmListener != null)
                {
                    // The second argument is the wheel's current position, an index into the list,
                    // e.g. 2 for its third string, not a button constant.
                    mConfirmListener.onClick(Stadium_Picker_Dialog.this, typeWheel.getCurrentItemPosition());
                }
                dismiss();
            }
        });
    }
}
