/*
 * Asks for a number of days in a dialog built entirely in code in the constructor, not in
 * onCreate. A number-only EditText sits between a title and a right-aligned row with cancel and
 * confirm buttons. onClick passes the trimmed text to the listener only for the confirm button,
 * then dismisses for either button.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;

/**
 * Asks for a number of days. "确定" hands the typed text (possibly empty) to the listener.
 */
public class DaysInputDialog extends Dialog implements View.OnClickListener {

    private DaysInputListener listener;
    private EditText daysEdit;
    private TextView submitButton;

    public DaysInputDialog(Context context) {
        super(context, R.style.custom_dialog);
        // One padding value sizes the layout and the buttons, which use half of it vertically.
        int padding = ViewUtil.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setMinimumWidth(ViewUtil.dpToPx(context, 280));
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("自定义提醒天数");
        title.setTextSize(17);
        title.setTextColor(Color.parseColor("#333333"));
        layout.addView(title);
        daysEdit = new EditText(context);
        daysEdit.setId(R.id.days_input_edit);
        // Number input only shapes the keyboard; the listener still gets a string that may be
        // empty and must parse it.
        daysEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        daysEdit.setHint("请输入天数");
        layout.addView(daysEdit);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancelButton = new TextView(context);
        cancelButton.setText("取消");
        submitButton = new TextView(context);
        submitButton.setText("确定");
        submitButton.setTextColor(Color.parseColor("#00CE97"));
        // Both buttons share text size, padding and this dialog as click listener; onClick tells
        // them apart by reference.
        for (TextView button : new TextView[]{cancelButton, submitButton}) {
            button.setTextSize(16);
            button.setPadding(padding, padding / 2, padding, padding / 2);
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        layout.addView(buttons);
        setContentView(layout);
    }

    public DaysInputDialog setListener(DaysInputListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or a missing listener, only dismisses.
        if (v == submitButton && listener != null) {
            listener.onInput(daysEdit.getText().toString().trim());
        }
        dismiss();
    }

    public interface DaysInputListener {
        void onInput(String days);
    }
}
