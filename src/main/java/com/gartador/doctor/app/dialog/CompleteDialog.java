/*
 * Single-button dialog whose button label can be replaced by a constructor argument. A tap calls
 * the listener with this dialog and true; the dialog itself does not dismiss on tap, and with no
 * listener the tap does nothing.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

public class CompleteDialog extends Dialog implements View.OnClickListener {

    /**
     * Null or empty keeps the label from the layout.
     */
    private String buttonText;
    private ConfirmListener listener;
    private TextView submitButton, contentText;
    private Context context;

    public CompleteDialog(Context context, String buttonText, ConfirmListener listener) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.listener = listener;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_complete);
        // A touch outside does not cancel the dialog.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);
        submitButton = (TextView) findViewById(R.id.submit);
        if (!TextUtils.isEmpty(buttonText)) {
            submitButton.setText(buttonText);
        }
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onConfirm(CompleteDialog.this, true);
                }
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean result);
    }
}
