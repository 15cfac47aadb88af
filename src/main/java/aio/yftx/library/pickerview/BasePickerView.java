/*
 * Bottom-anchored dialog with a bar of cancel, title and confirm above a row of NumberPicker
 * wheels, shared by the option and time pickers. wheels() builds the dialog and wheel row lazily
 * on the first call to wheel, showWheels or showFor, reading the configuration fields at that
 * moment. Subclasses get wheels through wheel(i), fill them with fill and hide unused ones with
 * showWheels. Confirm dismisses the dialog and calls submit with the view last passed to showFor.
 */
package aio.yftx.library.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 底部弹出的滚轮选择框：上面一行 取消 / 标题 / 确定，下面一排滚轮，按确定时回报所选。
 */
abstract class BasePickerView {

    final Context context;
    /**
     * Read when the dialog is first built; changing them later does not update the bar.
     */
    String submitText = "确定", cancelText = "取消", titleText = "";
    int submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF, titleColor = Color.BLACK;
    /**
     * contentSize only reaches the wheels on API 29 and above, and only for wheels created after
     * it is set.
     */
    int titleSize = 18, contentSize = 18; // sp
    int dividerColor = 0xFFD5D5D5, textColor = 0xFF2A2A2A, bgColor = Color.WHITE;
    /**
     * cyclic is applied on every fill; outSideCancelable only when the dialog is built.
     */
    boolean cyclic, outSideCancelable = true;

    private Dialog dialog;
    private LinearLayout wheels;
    /**
     * The view passed to the latest showFor and handed back to submit; null when the picker is
     * shown without one.
     */
    private View target;

    BasePickerView(Context context) {
        this.context = context;
    }

    /** 按下确定后回报所选，v 是 show 时传入的视图 */
    abstract void submit(View v);

    void showFor(View v) {
        target = v;
        // Builds the dialog on first show if no wheel has been requested yet.
        wheels();
        dialog.show();
    }

    /** 第 i 个滚轮，没有就新建 */
    NumberPicker wheel(int i) {
        LinearLayout row = wheels();
        // Creates pickers until index i exists, so asking for wheel 2 first also creates wheels 0
        // and 1; weight 1 gives each an equal share of the width.
        while (row.getChildCount() <= i) {
            NumberPicker p = new NumberPicker(context);
            // Keeps focus from reaching the picker's child views.
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The text size, text colour and divider height setters exist only from API 29; older
            // devices keep the default look.
            if (Build.VERSION.SDK_INT >= 29) {
                p.setTextSize(sp(contentSize));
                p.setTextColor(textColor);
                p.setSelectionDividerHeight(0);
            }
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return (NumberPicker) row.getChildAt(i);
    }

    /** 只显示前 n 个滚轮 */
    void showWheels(int n) {
        LinearLayout row = wheels();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Extra wheels are made GONE rather than removed, so the width is shared among the
            // visible ones only.
            row.getChildAt(i).setVisibility(i < n ? View.VISIBLE : View.GONE);
        }
    }

    /** 把 labels 放进滚轮并选中第 index 项 */
    void fill(NumberPicker p, String[] labels, int index) {
        // An empty list becomes one blank entry, since NumberPicker rejects a negative max value.
        if (labels.length == 0) {
            labels = new String[]{""};
        }
        // Clears the old labels before the range changes, so a range longer than the old labels
        // array never indexes past its end.
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(labels.length - 1);
        p.setDisplayedValues(labels);
        // Clamps the index into range: index 7 with 5 labels selects 4, and a negative index
        // selects 0.
        p.setValue(Math.max(0, Math.min(index, labels.length - 1)));
        p.setWrapSelectorWheel(cyclic);
    }

    private LinearLayout wheels() {
        if (wheels != null) {
            return wheels;
        }
        final Paint paint = new Paint();
        wheels = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // 选中的一行在中间三分之一
                paint.setColor(dividerColor);
                // Each line is 2 px thick and centred on a third of the height: a 540 px row gets
                // lines from 179 to 181 and from 359 to 361.
                float h = getHeight() / 3f;
                canvas.drawRect(0, h - 1, getWidth(), h + 1, paint);
                canvas.drawRect(0, 2 * h - 1, getWidth(), 2 * h + 1, paint);
            }
        };
        wheels.setWillNotDraw(false);
        wheels.setBackgroundColor(bgColor);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button(cancelText, cancelColor);
        TextView title = button(titleText, titleColor);
        title.setTextSize(titleSize);
        title.setGravity(Gravity.CENTER);
        TextView submit = button(submitText, submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bar is 44 dp tall and the wheel row 180 dp, both full width.
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, (int) dp(44));
        root.addView(wheels, ViewGroup.LayoutParams.MATCH_PARENT, (int) dp(180));

        // Created here, so the texts, colours and cancel-on-outside setting read above are fixed
        // into this dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with the dialog already closing.
                dialog.dismiss();
                submit(target);
            }
        });
        return wheels;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        int pad = (int) dp(12);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                context.getResources().getDisplayMetrics());
    }
}
