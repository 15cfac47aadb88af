/*
 * Confirm/cancel dialog with an optional title, content and button labels set through chained
 * setters. Title and labels are read only once, in initViews during onCreate, so they must be set
 * before the dialog is first shown. setContent also updates the live view afterwards. Each button
 * reports true (submit) or false (cancel) to the listener, then always dismisses.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private String           titleText;
    private ButtonClickListener listener;
    private CharSequence content;
    private TextView submitButton, cancelButton, contentText, titleView;
    private Context          context;
    private String cancelText, submitText;

    public CustomDialog(Context context, ButtonClickListener listener) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.listener = listener;
    }

    public CustomDialog(Context context, String content, ButtonClickListener listener) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.content = content;
        this.listener = listener;
    }

    /**
     * A String argument binds to this overload rather than Dialog.setTitle(CharSequence); the
     * value only takes effect at onCreate.
     */
    public CustomDialog setTitle(String title) {
        this.titleText = title;
        return this;
    }

    public CustomDialog setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public CustomDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * Before onCreate, contentText is null and the text is only stored; afterwards the view is
     * updated at once.
     */
    public CustomDialog setContent(CharSequence content) {
        this.content = content;
        if (contentText != null) {
            contentText.setText(content);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        contentText.setText(content);
        // Null or empty labels and title keep the layout's own text.
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    listener.onButtonClick(CustomDialog.this, true);
                }
                // Dismisses after notifying, with or without a listener.
                dismiss();
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onButtonClick(CustomDialog.this, false);
                }
                dismiss();
                break;
        }

    }

    public interface ButtonClickListener {
        void onButtonClick(Dialog dialog, boolean result);
    }
}
