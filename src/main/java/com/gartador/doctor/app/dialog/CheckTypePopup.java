package com.gartador.doctor.app.dialog;

import aio.yftx.library.KeyValue;
import aio.yftx.library.a_2;
import aio.yftx.library.b.b_2;
import aio.yftx.library.b.c_2;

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

/**
 * Grid popup of check types with a leading "全部" entry whose key is empty. Picking an entry
 * notifies the listener and closes the popup.
 */
public class CheckTypePopup extends PopupWindow implements b_2.c {
    private View contentView;
    private Activity  activity;
    private TypeSelectListener listener;
    private RecyclerView recyclerView;
    private CheckTypeAdapter         adapter;
    private List<a_2> items;

    public void setOnTypeSelectListener(TypeSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Appends after the existing entries, so calling it twice duplicates them. data must be
     * non-null.
     */
    public void setPatientMedical(List<PatientMedicalInfo> data) {
        for (PatientMedicalInfo item : data) {
            a_2 temp = new a_2("" + item.getItemKey(),item.getItemName());
            items.add(temp);
            items.get(0).a(true);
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
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        items = new ArrayList<>();
        items.add(new a_2("", "全部"));
        adapter = new CheckTypeAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.a(this);
    }

    /**
     * Every item gets a(false) before the tapped one gets a(true). The whole list is then rebound,
     * so only the tapped item can show the selected style.
     */
    @Override
    public void b(b_2 adapter, View view, int position) {
        for (a_2 item : items) {
            item.a(false);
        }
        // Reads from the adapter passed in, which is this popup's own adapter.
        a_2 selectItem = (a_2) adapter.b(position);
        selectItem.a(true);
        this.adapter.notifyDataSetChanged();
        if(listener != null){
            listener.onTypeSelected(selectItem);
        }
        dismiss();
    }

    private class CheckTypeAdapter extends b_2<a_2, c_2> {


        public CheckTypeAdapter(List<aio.yftx.library.a_2> data) {
            super(R.layout.item_check_measure_type, data);
        }

        @Override
        protected void a(c_2 helper, aio.yftx.library.a_2 item) {
            helper.a(R.id.tvName, item.c());
            // d() decides between the selected background with white text and the normal
            // background with title-colored text.
            if (item.d()) {
                helper.c(R.id.tvName, R.drawable.tag_normal_select);
                helper.d(R.id.tvName, activity.getResources().getColor(R.color.white));
            } else {
                helper.c(R.id.tvName, R.drawable.tag_normal);
                helper.d(R.id.tvName, activity.getResources().getColor(R.color.color_title));
            }
        }
    }

    public interface TypeSelectListener {

        void onTypeSelected(KeyValue type);
    }

}
