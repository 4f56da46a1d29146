/*
 * A dialog-style activity that picks an output width and height by aspect ratio. It starts from
 * the "_Width" and "_Height" intent extras, shows them, and each ratio button rewrites one of the
 * two values from the current height value. The mode toggle swaps the two values and changes which
 * text view the ratio buttons write. OK returns "Resolution" as width "x" height plus the chosen
 * "ratio", and cancel returns RESULT_CANCELED.
 */
package com.lanlevio.audio.converter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.audio.converter.R;

public class ResolutionSelectorDialogActivity extends Activity implements View.OnClickListener {

    public final String TAG = ResolutionSelectorDialogActivity.class.getName();
    /**
     * Null until a ratio button is pressed; OK returns it as the "ratio" extra.
     */
    public String ratio;
    public String widthValue, heightValue;
    public Button btn_16_9, btn_16_10, btn_1_1, btn_3_1, btn_3_2, btn_4_3, btn_5_4, btn_9_8, btn_11_9, btn_12_5;
    public Button okButton, cancelButton;
    /**
     * Either "width" or "height"; it decides whether ratio buttons write the width or the height
     * text view.
     */
    public String sizeMode = "width";
    public TextView widthText, heightText;
    public LinearLayout ChangeMode;

    /**
     * Writes ratioWidth × value / ratioHeight with integer division into tv, then reads both
     * fields back from the finalWidth and finalHeight views, so widthValue and heightValue always
     * match what is shown.
     */
    public final void setScaledDimension(final int width, final int height, final int newHeight, final TextView tv) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The division truncates. For example, 16:9 with 720 gives 11520 / 9 = 1280, and
                // 11:9 with 500 gives 5500 / 9 = 611.
                tv.setText(((width * newHeight) / height) + "");
                    widthValue = ((TextView) findViewById(R.id.finalWidth)).getText().toString();
                    heightValue = ((TextView) findViewById(R.id.finalHeight)).getText().toString();

            }
        });
    }

    /**
     * All ten ratio buttons share this activity's onClick, which tells them apart by view id.
     */
    public void initAllButtons() {
        btn_16_9 = findViewById(R.id._16_9_btn);
        btn_16_10 = findViewById(R.id._16_10_btn);
        btn_1_1 = findViewById(R.id._1_1_btn);
        btn_3_1 = findViewById(R.id._3_1_btn);
        btn_3_2 = findViewById(R.id._3_2_btn);
        btn_4_3 = findViewById(R.id._4_3_btn);
        btn_5_4 = findViewById(R.id._5_4_btn);
        btn_9_8 = findViewById(R.id._9_8_btn);
        btn_11_9 = findViewById(R.id._11_9_btn);
        btn_12_5 = findViewById(R.id._12_5_btn);
        btn_1_1.setOnClickListener(this);
        btn_3_1.setOnClickListener(this);
        btn_3_2.setOnClickListener(this);
        btn_4_3.setOnClickListener(this);
        btn_5_4.setOnClickListener(this);
        btn_9_8.setOnClickListener(this);
        btn_11_9.setOnClickListener(this);
        btn_12_5.setOnClickListener(this);
        btn_16_9.setOnClickListener(this);
        btn_16_10.setOnClickListener(this);
    }

    /**
     * Must run after onCreate has read the extras, since it shows heightValue and widthValue
     * straight away.
     */
    public void initView() {
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancle);
        heightText = findViewById(R.id.finalHeight);
        widthText = findViewById(R.id.finalWidth);
        ChangeMode = findViewById(R.id.change_mod);
        heightText.setText(heightValue);
        widthText.setText(widthValue);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnintent = new Intent();
                // Uses string concatenation, so an absent extra appears as "null"; for example
                // width 1280 and height 720 give "1280x720".
                returnintent.putExtra("Resolution", widthValue + "x" + heightValue);
                returnintent.putExtra("ratio", ratio);
                setResult(Activity.RESULT_OK, returnintent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnintent2 = new Intent();
                setResult(Activity.RESULT_CANCELED, returnintent2);
                finish();
            }
        });
        // Flips the mode and swaps the two values on screen. For example, width 1280 and height
        // 720 become width 720 and height 1280.
        ChangeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sizeMode.equals("height")) {
                    sizeMode = "width";
                } else {
                    sizeMode = "height";
                }
                    String temp = widthValue;
                    widthValue = heightValue;
                    heightValue = temp;
                    heightText.setText(temp);
                    widthText.setText(widthValue);

            }
        });
    }

    /**
     * Each case records the ratio, then scales using the parsed heightValue. Integer.parseInt
     * throws when heightValue is null or not numeric.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id._11_9_btn:
                ratio = "11:9";
                if (sizeMode.equals("height")) {
                    // In height mode the result goes to the height text view, so the height
                    // becomes 11 × the current height / 9.
                    setScaledDimension(11, 9, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        // In width mode the width becomes 11 × height / 9, and the height is
                        // unchanged.
                        setScaledDimension(11, 9, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._12_5_btn:
                ratio = "12:5";
                if (sizeMode.equals("height")) {
                    setScaledDimension(12, 5, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                    setScaledDimension(12, 5, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._16_10_btn:
                ratio = "16:10";
                if (sizeMode.equals("height")) {
                    setScaledDimension(16, 10, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                    setScaledDimension(16, 10, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._16_9_btn:
                ratio = "16:9";
                if (sizeMode.equals("height")) {
                    setScaledDimension(16, 9, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(16, 9, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._1_1_btn:
                ratio = "1:1";
                if (sizeMode.equals("height")) {
                    setScaledDimension(1, 1, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(1, 1, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._3_1_btn:
                ratio = "3:1";
                if (sizeMode.equals("height")) {
                    setScaledDimension(3, 1, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(3, 1, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._3_2_btn:
                ratio = "3:2";
                if (sizeMode.equals("height")) {
                    setScaledDimension(3, 2, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(3, 2, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._4_3_btn:
                ratio = "4:3";
                if (sizeMode.equals("height")) {
                    setScaledDimension(4, 3, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(4, 3, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._5_4_btn:
                ratio = "5:4";
                if (sizeMode.equals("height")) {
                    setScaledDimension(5, 4, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(5, 4, Integer.parseInt(heightValue), widthText);
                    break;
                }
            case R.id._9_8_btn:
                ratio = "9:8";
                if (sizeMode.equals("height")) {
                    setScaledDimension(9, 8, Integer.parseInt(heightValue), heightText);
                    break;
                } else {
                        setScaledDimension(9, 8, Integer.parseInt(heightValue), widthText);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_resolution_selector_dialog);

        // Taps outside the dialog do not close it, so the result comes from OK or cancel.
        this.setFinishOnTouchOutside(false);

// here we will get height and width from the calling intent
        heightValue = getIntent().getStringExtra("_Height");
        widthValue = getIntent().getStringExtra("_Width");

        // Both fields are read from the intent before initView shows them.
        initView();
        initAllButtons();
    }
}
