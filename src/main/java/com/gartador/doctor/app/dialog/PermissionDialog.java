/*
 * Permission prompt on the dialog_custom layout, with its texts filled in onCreate. Either button
 * dismisses the dialog, and only the submit button then calls the callback with this dialog.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * Tells the user that storage and phone permissions are needed. "去设置" hands over to the callback
 * (which opens the app settings); "取消" just closes.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    private PermissionCallback callback;

    public PermissionDialog(Context context, PermissionCallback callback) {
        super(context, R.style.custom_dialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.title)).setText("权限申请");
        ((TextView) findViewById(R.id.content)).setText("登录需要存储和电话权限，请在设置中开启");
        TextView cancelButton = (TextView) findViewById(R.id.cancel);
        TextView submitButton = (TextView) findViewById(R.id.submit);
        cancelButton.setText("取消");
        submitButton.setText("去设置");
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Cancel, or a null callback, only closes the dialog.
        if (v.getId() == R.id.submit && callback != null) {
            callback.onComplete(this);
        }
    }

    public interface PermissionCallback {
        void onComplete(Dialog dialog);
    }
}
