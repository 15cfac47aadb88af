/*
 * Builds its whole layout in code, using the app's custom_dialog style. The layout is a vertical,
 * centered box with a translucent rounded dark background that holds a ProgressBar and a white
 * TextView. setLoadingText and showMessage do exactly what setMessage does: they only change the
 * text and never show the dialog themselves.
 */
package com.gartador.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;

/**
 * Progress dialog: a spinner above one line of text. The text can be changed at any time, also
 * while the dialog is showing.
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.custom_dialog);
        // A 20 dp padding converted by ViewUtil.dpToPx; half of it also separates the text from
        // the spinner.
        int padding = ViewUtil.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(ViewUtil.dpToPx(context, 8));
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setPadding(0, padding / 2, 0, 0);
        layout.addView(messageText);
        setContentView(layout);
        // A tap outside the box does not dismiss the dialog; the other ways of cancelling a Dialog
        // are left as they are.
        setCanceledOnTouchOutside(false);
        // Called last because it writes to messageText, which is created just above.
        setMessage(message);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setLoadingText(String message) {
        setMessage(message);
    }

    public void showMessage(String message) {
        setMessage(message);
    }
}
