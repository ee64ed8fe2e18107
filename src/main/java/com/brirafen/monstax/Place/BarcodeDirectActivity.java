/*
 * Lets the user type a ticket code by hand instead of scanning it, and forwards the typed text to
 * PlaceResultActivity as the "barcode" extra. A text watcher shows the clear button only while the
 * field holds text. Done is accepted only when isValid passes: the text must have at least 13
 * characters and be accepted by GeneralHelper.checkPlaceInfoDate. refreshUI only sets typefaces,
 * but it must run after setContentView because it looks up views in that layout.
 */
package com.brirafen.monstax.Place;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brirafen.monstax.Base.BaseActivity;
import com.brirafen.monstax.Common.CustomViews.DoneButton;
import com.brirafen.monstax.Helper.GeneralHelper;
import com.brirafen.monstax.R;

import me.grantland.widget.AutofitTextView;

public class BarcodeDirectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actList.add(this);

        // The opening animation uses the start_enter/start_exit pair, and finish plays the
        // matching end_enter/end_exit pair.
        overridePendingTransition(R.anim.start_enter,R.anim.start_exit);
        setContentView(R.layout.activity_barcode_direct);
        // Must follow setContentView: before the layout is set, findViewById returns null and
        // setting the typefaces would fail.
        refreshUI();

        //상단 지우기버튼을 invisible 하게 설정
        ImageButton textDeleteButton = findViewById(R.id.barcode_direct_clear_button);
        // Alpha 0 only hides the button from view. It stays laid out and still receives clicks, so
        // tapping its spot while the field is empty still calls doDeleteText.
        textDeleteButton.setAlpha(0.0f);

        EditText barcodeField = (EditText) this.findViewById(R.id.place_direct_textfield);
        barcodeField.setHint(getString(R.string.kSTRING_DIRECT_INVALID));
        barcodeField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged (Editable s){
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //상단 지우기버튼을 visible 하게 설정
                ImageButton textDeleteButton = (ImageButton)findViewById(R.id.barcode_direct_clear_button);
                // Typing one character gives a length of 1 and shows the button at full alpha.
                // Deleting back to an empty field hides it again.
                if(s.toString().length() > 0){
                    textDeleteButton.setAlpha(1.0f);
                }else{
                    textDeleteButton.setAlpha(0.0f);
                }
            }
        });
    }
    public void refreshUI() {

        Typeface face_light = Typeface.createFromAsset(getAssets(), "fonts/light_font.otf");
        Typeface face_regular = Typeface.createFromAsset(getAssets(), "fonts/regular_font.otf");
        Typeface face_bold = Typeface.createFromAsset(getAssets(), "fonts/bold_font.otf");

        AutofitTextView title = findViewById(R.id.place_direct_navititleview);
        AutofitTextView smallTitle = findViewById(R.id.stadium_titleview);

        EditText text = findViewById(R.id.place_direct_textfield) ;

        DoneButton doneButton = findViewById(R.id.place_direct_donebutton);

        title.setTypeface(face_bold);
        smallTitle.setTypeface(face_light);
        text.setTypeface(face_regular);
        doneButton.setTypeface(face_bold);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public void doBack(View view) {
        back();
    }

    public void back() {
        finish();
    }

    public void doDone(View view) {
        if(isValid()){
            EditText direct_text = (EditText)findViewById(R.id.place_direct_textfield) ;
            String strTextConfirm = direct_text.getText().toString() ;
            Intent intent = new Intent(this, PlaceResultActivity.class);
            intent.putExtra("barcode",strTextConfirm);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    public void doDeleteText(View view) {
        EditText direct_text = (EditText)findViewById(R.id.place_direct_textfield) ;
        // Emptying the field fires onTextChanged with an empty sequence, so the clear button hides
        // itself again with no extra code here.
        direct_text.setText(null);
    }
    /**
     * Runs two checks in order and shows the same alert for either failure. For example,
     * "123456789012" has 12 characters and is rejected before the helper runs. A 13-character
     * string goes on to checkPlaceInfoDate, and the method returns true only when that check also
     * passes.
     */
    public boolean isValid() {
        EditText et = (EditText)findViewById(R.id.place_direct_textfield) ;
        String strConfirm = et.getText().toString() ;
        Log.d("입력된 바코드 번호", "" + strConfirm);

        GeneralHelper aGeneralHelper = GeneralHelper.from(this);

        // Only the length is checked here, not the characters, so 13 letters pass this step.
        if(strConfirm.length() < 13) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), this);
            return false;
        }
        if(!aGeneralHelper.checkPlaceInfoDate(strConfirm)) {
            showAlertView(getString(R.string.kSTRING_ALERT_TITLE), getString(R.string.kSTRING_DIRECT_FAILED), this);
            return false;
        }
        return true;
    }

}
