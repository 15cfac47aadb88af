/*
 * Confirmation dialog on the shared dialog_custom layout, with the title hidden. Setters store a
 * value and call updateViews, which does nothing until onCreate has found the views; onCreate then
 * calls it once. Values set before show() are therefore applied when it is built, and later ones
 * take effect at once. onClick reports which button was pressed to the listener and then
 * dismisses.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * Message with cancel and submit buttons. Both buttons tell the listener, then close the dialog.
 * The setters also work on a dialog that is already built, so one instance can be reused.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String message, cancelText, submitText;
    /**
     * Zero means keep the layout's color, so a fully transparent color (0) cannot be chosen.
     */
    private int submitTextColor;
    private ConfirmResultListener listener;
    private TextView contentText, cancelButton, submitButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public ConfirmDialog(Context context, String message) {
        this(context);
        this.message = message;
    }

    public ConfirmDialog(Context context, String message, ConfirmResultListener listener) {
        this(context, message);
        this.listener = listener;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        updateViews();
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        updateViews();
        return this;
    }

    public ConfirmDialog setSubmitText(String submitText) {
        this.submitText = submitText;
        updateViews();
        return this;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
        updateViews();
    }

    public ConfirmDialog setListener(ConfirmResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        setCanceledOnTouchOutside(false);
        contentText = (TextView) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.cancel);
        submitButton = (TextView) findViewById(R.id.submit);
        findViewById(R.id.title).setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        updateViews();
    }

    private void updateViews() {
        // Views exist only after onCreate; until then the values are only stored.
        if (contentText == null) {
            return;
        }
        contentText.setText(message);
        // Empty or null cancel and submit texts keep the layout's default labels, while the
        // message is always set, even when it is null.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        if (submitTextColor != 0) {
            submitButton.setTextColor(submitTextColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than submit, that is cancel, reports false.
        boolean submit = v.getId() == R.id.submit;
        if (listener != null) {
            // The listener runs before dismiss and receives this dialog.
            listener.onResult(this, submit);
        }
        dismiss();
    }

    public interface ConfirmResultListener {
        void onResult(Dialog dialog, boolean submit);
    }
}
