// Stand-in for the area picker view (PickerView): a popup with three lists (province, city, district) and a confirm button.
package com.youth.picker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PickerView extends PopupWindow {

    private final Activity activity;
    private final com.youth.picker.entity.PickerData data;
    private final TextView selectionView;
    private final ListView[] lists = new ListView[3];
    private com.youth.picker.listener.OnPickerClickListener listener;

    public PickerView(Activity activity, com.youth.picker.entity.PickerData data) {
        super(activity);
        this.activity = activity;
        this.data = data;
        int padding = dp(12);

        LinearLayout bar = new LinearLayout(activity);
        selectionView = new TextView(activity);
        selectionView.setPadding(padding, padding, padding, padding);
        bar.addView(selectionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.OnPickerConfirmClick(PickerView.this.data);
                }
            }
        });
        bar.addView(confirm);

        LinearLayout columns = new LinearLayout(activity);
        for (int i = 0; i < lists.length; i++) {
            final int level = i;
            lists[i] = new ListView(activity);
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PickerView.this.data.select(level, (String) parent.getItemAtPosition(position));
                    refresh(level + 1);
                    if (listener != null) {
                        listener.OnPickerClick(PickerView.this.data);
                    }
                }
            });
            columns.addView(lists[i], new LinearLayout.LayoutParams(0, dp(260), 1));
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(columns);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnPickerClickListener(com.youth.picker.listener.OnPickerClickListener listener) {
        this.listener = listener;
    }

    /** Shows the picker at the bottom of the anchor's window. */
    public void show(View anchor) {
        refresh(0);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Fills the lists from the given level down and shows the choice. */
    private void refresh(int fromLevel) {
        for (int i = fromLevel; i < lists.length; i++) {
            lists[i].setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, data.levelItems(i)));
        }
        selectionView.setText(data.getSelectText());
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
