/*
 * Shows a new-version prompt whose text and forced flag can be set before or after the dialog is
 * created. Each setter stores its value and calls updateViews, which does nothing until onCreate
 * has found the views. onCreate then calls updateViews once more, so values set earlier still
 * appear. With flag 1 the cancel button is hidden and back is disabled. The submit button only
 * calls the listener and never dismisses the dialog by itself.
 */
package com.gartador.doctor.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * New-version prompt. A forced update (enforce flag 1) has no "以后再说" button and cannot be
 * closed with back; "立即升级" only tells the listener, which closes the dialog when the download
 * starts.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private int forceUpdate;
    private String updateInfo;
    private UpdateListener listener;
    private TextView contentText, cancelButton;

    public UpdateDialog(Activity activity) {
        super(activity, R.style.custom_dialog);
    }

    public void setForceUpdate(int enforceFlag) {
        this.forceUpdate = enforceFlag;
        // Any value other than 1, including the default 0, leaves the dialog closable with back.
        setCancelable(enforceFlag != 1);
        updateViews();
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        updateViews();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        // Touching outside never closes the dialog, even when back is allowed.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.title)).setText("发现新版本");
        contentText = (TextView) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.cancel);
        TextView submitButton = (TextView) findViewById(R.id.submit);
        cancelButton.setText("以后再说");
        submitButton.setText("立即升级");
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        updateViews();
    }

    private void updateViews() {
        // contentText is null until onCreate has run, so setters called before show() only store
        // their values.
        if (contentText == null) {
            return;
        }
        contentText.setText(updateInfo);
        cancelButton.setVisibility(forceUpdate == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (listener != null) {
                listener.onUpdate();
            }
        } else {
            // Any other clicked view, which here can only be the cancel button, dismisses the
            // dialog.
            dismiss();
        }
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
