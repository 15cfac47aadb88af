/*
 * Full-width popup with a three-column grid of selectable check types. It always starts with an
 * "全部" entry whose key is empty, and setPatientMedical appends one KeyValue per record after it.
 * Tapping an item makes it the only selected one, redraws the grid, reports it to the listener and
 * dismisses. The items list is shared with the adapter, so its changes show after a data refresh.
 */
package com.gartador.doctor.app.dialog;

import aio.yftx.library.KeyValue;
import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.b.QuickViewHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.PatientMedicalInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckTypePopup extends PopupWindow implements BaseExpandableAdapter.OnItemClickListener {
    private View contentView;
    private Activity  activity;
    private TypeSelectListener listener;
    private RecyclerView recyclerView;
    private CheckTypeAdapter         adapter;
    /**
     * Same list the adapter renders; index 0 is always the entry added in initViews.
     */
    private List<KeyValue> items;

    public void setOnTypeSelectListener(TypeSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Appends on every call, so calling twice adds the records again. Keys become strings via "" +
     * getItemKey().
     */
    public void setPatientMedical(List<PatientMedicalInfo> data) {
        for (PatientMedicalInfo item : data) {
            KeyValue temp = new KeyValue("" + item.getItemKey(),item.getItemName());
            items.add(temp);
            // Index 0 is the leading entry from initViews, so that entry ends up selected whatever
            // the loop adds.
            items.get(0).setSelected(true);
        }
    }

    public CheckTypePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_check_type_pop, null);
        this.setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(android.R.style.Animation_Dialog);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        items = new ArrayList<>();
        // Empty key paired with the "全部" label, ahead of any records.
        items.add(new KeyValue("", "全部"));
        adapter = new CheckTypeAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Every item gets setSelected(false) before the tapped one gets setSelected(true). The whole
     * list is then rebound, so only the tapped item can show the selected style.
     */
    @Override
    public void onItemClick(BaseExpandableAdapter adapter, View view, int position) {
        for (KeyValue item : items) {
            item.setSelected(false);
        }
        // The only adapter registered is this.adapter over items, so this is the same KeyValue
        // object held in items.
        KeyValue selectItem = (KeyValue) adapter.getItem(position);
        selectItem.setSelected(true);
        this.adapter.notifyDataSetChanged();
        if(listener != null){
            listener.onTypeSelected(selectItem);
        }
        // Every tap dismisses, whether or not a listener is set.
        dismiss();
    }

    private class CheckTypeAdapter extends BaseExpandableAdapter<KeyValue, QuickViewHolder> {


        public CheckTypeAdapter(List<KeyValue> data) {
            super(R.layout.item_check_measure_type, data);
        }

        @Override
        protected void convert(QuickViewHolder helper, KeyValue item) {
            helper.setText(R.id.tvName, item.getValue());
            // isSelected() decides between the selected background with white text and the normal
            // background with title-colored text.
            if (item.isSelected()) {
                helper.setBackgroundRes(R.id.tvName, R.drawable.tag_normal_select);
                helper.setTextColor(R.id.tvName, activity.getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundRes(R.id.tvName, R.drawable.tag_normal);
                helper.setTextColor(R.id.tvName, activity.getResources().getColor(R.color.color_title));
            }
        }
    }

    public interface TypeSelectListener {

        void onTypeSelected(KeyValue type);
    }

}
