/*
 * Confirmation dialog for deleting a resident, leaving a family or removing a family member, on
 * the shared dialog_custom layout. The mode picks the title and message in updateViews, and the
 * name is put into the message only for PATIENT and MEMBER. setMode and updateName refresh the
 * views at once when the dialog is built; otherwise onCreate applies them.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * Asks before deleting a resident, removing a family member or leaving the family. Mode and name
 * can be changed on a dialog that is reused.
 */
public class PatientDeleteDialog extends Dialog implements View.OnClickListener {

    public enum DeleteMode {
        PATIENT, EXIT, MEMBER
    }

    private DeleteMode mode;
    private String name;
    private ConfirmListener listener;
    private TextView titleText, contentText;

    public PatientDeleteDialog(Context context, DeleteMode mode, String name, ConfirmListener listener) {
        super(context, R.style.custom_dialog);
        this.mode = mode;
        this.name = name;
        this.listener = listener;
    }

    public PatientDeleteDialog(Context context, DeleteMode mode, ConfirmListener listener) {
        // The name defaults to an empty string, which fits EXIT because its message does not use a
        // name.
        this(context, mode, "", listener);
    }

    public void setMode(DeleteMode mode) {
        this.mode = mode;
        updateViews();
    }

    public void updateName(String name) {
        this.name = name;
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        setCanceledOnTouchOutside(false);
        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        updateViews();
    }

    private void updateViews() {
        // Before onCreate no views exist; the stored mode and name are applied there.
        if (contentText == null) {
            return;
        }
        switch (mode) {
            case PATIENT:
                titleText.setText("删除居民");
                contentText.setText("确定删除居民“" + name + "”吗？");
                break;
            case EXIT:
                titleText.setText("退出家庭");
                contentText.setText("确定退出该家庭吗？");
                break;
            case MEMBER:
                titleText.setText("移除家属");
                contentText.setText("确定将“" + name + "”移出家庭吗？");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Both buttons notify the listener, true only for submit, before the dialog closes.
            listener.onConfirm(v.getId() == R.id.submit);
        }
        dismiss();
    }

    public interface ConfirmListener {
        void onConfirm(boolean confirmed);
    }
}
