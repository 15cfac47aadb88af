/*
 * Builds a text box with a live character counter: an EditText fills the frame, and a small
 * TextView pinned to its bottom-end corner shows "length/max". A TextWatcher updates the counter
 * on every change. setMaxLength both installs a LengthFilter on the field and resets the counter
 * to "0/max". Every constructor builds the views in code through init, and the attribute set is
 * only passed on to FrameLayout.
 */
package com.gartador.doctor.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartador.doctor.R;

public class CusNumEditText extends FrameLayout {

    public EditText editText;
    private TextView counterView;
    private Context context;
    private String hintText;
    /**
     * The default limit of 255 characters, applied in init through setMaxLength.
     */
    public int maxLength = 255;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the characters of the whole text after each change; for example, 12
            // characters typed with a limit of 255 shows 12/255.
            counterView.setText(s.length() + "/" + maxLength);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    public CusNumEditText(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CusNumEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusNumEditText(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters here. The EditText must exist before setHintText runs, and counterView must
     * exist before setMaxLength, because both methods write to those views.
     */
    private void init(Context context) {
        this.context = context;
        editText = new EditText(this.context);
        editText.setBackground(null);
        LayoutParams etParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both children get a 5 dp margin on every side, so the counter sits inside the frame's
        // corner instead of against its edge.
        setChildMargin(etParams);
        editText.setLayoutParams(etParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setTextColor(this.context.getResources().getColor(R.color.color_title));
        editText.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        editText.addTextChangedListener(textWatcher);
        editText.setGravity(Gravity.START);
        // hintText is still null at this point in construction, so the field starts with no hint
        // until setHintText is called again.
        setHintText(hintText);

        counterView = new TextView(this.context);
        // Installs the 255-character filter and shows 0/255 before any text exists.
        setMaxLength(maxLength);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Pins the counter to the bottom-end corner, drawn over the field because it is added
        // second.
        tvParams.gravity = Gravity.END | Gravity.BOTTOM;
        setChildMargin(tvParams);
        counterView.setGravity(Gravity.BOTTOM);
        counterView.setLayoutParams(tvParams);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        counterView.setTextColor(this.context.getResources().getColor(R.color.color_9));


        addView(editText);
        addView(counterView);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces any earlier filters on the field with a single LengthFilter, so text past
        // maxLength cannot be entered.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        counterView.setText("0/" + this.maxLength);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // Forwards the state to the inner field, because disabling the frame alone would still let
        // the EditText take input.
        editText.setEnabled(enable);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        editText.setHint(hintText);
    }

    public void setChildMargin(LayoutParams params) {
        params.leftMargin = dpToPx(5f);
        params.topMargin = dpToPx(5f);
        params.rightMargin = dpToPx(5f);
        params.bottomMargin = dpToPx(5f);
    }

    private int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 3.0, 5 dp gives 5 * 3 + 0.5 = 15.5, which
        // truncates to 15.
        int pixel = (int) (dp * scale + 0.5f);
        return pixel;
    }

}
