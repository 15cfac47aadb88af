/*
 * Information dialog with a single close button and an optional title, content and button label.
 * The setters only store values, which initViews applies once during onCreate, so they must be
 * called before the dialog is first shown. Close either hands the dialog to the listener or
 * dismisses it directly.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

public class CustomHintDialog extends Dialog implements View.OnClickListener {

    private CloseListener listener;
    private TextView      closeButton, contentText, titleText;
    private String        content, title, closeText;
    /**
     * -1 means no title background; any other value replaces the title text with this drawable.
     */
    private int backgroundRes = -1;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    public CustomHintDialog(Context context, CloseListener listener) {
        super(context, R.style.custom_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_hint);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        closeButton = (TextView) findViewById(R.id.custom_close);
        contentText = (TextView) findViewById(R.id.custom_content);
        titleText = (TextView) findViewById(R.id.custom_title);
        // The title row is hidden when no title was set.
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        // When a background is set, the title row shows it with empty text, overriding any title
        // text.
        if (this.backgroundRes != -1) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("");
            titleText.setBackgroundResource(backgroundRes);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        if (!TextUtils.isEmpty(closeText)) {
            closeButton.setText(closeText);
        }
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_close:
                // With a listener, closing is left to onClose; without one, the dialog dismisses
                // itself.
                if (listener != null) {
                    listener.onClose(CustomHintDialog.this);
                } else {
                    this.dismiss();
                }
                break;
        }
    }

    public interface CloseListener {
        void onClose(Dialog dialog);
    }
}
