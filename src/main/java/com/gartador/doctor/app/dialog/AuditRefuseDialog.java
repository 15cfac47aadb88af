/*
 * Refusal dialog that requires a non-empty comment before reporting. The refuse button checks the
 * comment field, then calls the listener with false; the comment text is not passed along, so
 * callers read it through getLeaveMessage. Cancel dismisses the dialog, while the refuse path does
 * not dismiss.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ToastUtil;

/**
 * Description: 审核拒绝dialog
 */
public class AuditRefuseDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton, refuseButton;
    private AuditResultListener listener;
    private EditText leaveMsgInput;

    public AuditRefuseDialog(@NonNull Context context, AuditResultListener listener) {
        super(context, R.style.custom_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audit_refused);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Reads the live field; leaveMsgInput exists only after onCreate has run.
     */
    public String getLeaveMessage() {
        return leaveMsgInput.getText().toString();
    }

    private void initViews() {
        leaveMsgInput = (EditText) findViewById(R.id.audit_leave_msg);
        cancelButton = (TextView) findViewById(R.id.audit_cancel);
        refuseButton = (TextView) findViewById(R.id.audit_refused);
        cancelButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audit_cancel:
                dismiss();
                break;
            case R.id.audit_refused:
                // Empty comment shows a toast and returns early, so the listener is not called.
                if (TextUtils.isEmpty(leaveMsgInput.getText().toString())) {
                    ToastUtil.showToast(getContext(), "请输入审核意见");
                    return;
                }
                if (listener != null) {
                    // Always false; the comment itself is fetched separately through
                    // getLeaveMessage.
                    listener.onAuditResult(false);
                }
                break;
        }
    }


    public interface AuditResultListener {
        void onAuditResult(boolean result);
    }
}
