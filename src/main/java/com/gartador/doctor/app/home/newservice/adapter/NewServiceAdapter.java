/*
 * Binds one card per service package: its name with a free or charged tag, its target group, a
 * checkbox and a collapsible list of the package's item names. Each bind builds the nested list
 * with a fresh ServiceDetailAdapter. The expanded state lives on the model's open flag, so
 * toggling it and rebinding all rows keeps it across recycling.
 */
package com.gartador.doctor.app.home.newservice.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.ServicesInfo;

import java.util.ArrayList;
import java.util.List;

public class NewServiceAdapter extends BaseQuickAdapter<ClinicServiceInfo, BaseViewHolder> {


    public NewServiceAdapter(List<ClinicServiceInfo> data) {
        super(R.layout.new_service_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ClinicServiceInfo m) {
        RecyclerView listView = helper.getView(R.id.new_service_more_list);
        LinearLayout moreLayout = helper.getView(R.id.new_service_more_layout);
        TextView moreText = helper.getView(R.id.new_service_more_text);
        ImageView imageView = helper.getView(R.id.new_service_more_image);
        TextView serviceName = helper.getView(R.id.new_service_name);
        CheckBox checkBox = helper.getView(R.id.new_service_check);
        TextView useText = helper.getView(R.id.new_service_use);
        RelativeLayout parentLayout = helper.getView(R.id.new_service_layout);
        // The nested list gets a new layout manager and adapter on every bind, so a recycled card
        // never shows the previous package's items.
        listView.setLayoutManager(new LinearLayoutManager(context));
        List<String> list = new ArrayList<>();
        // getServiceItems must not return null, or this loop throws.
        for (ServicesInfo.ServiceItem item : m.getServiceItems()) {
            list.add(item.getItemName());
        }
        listView.setAdapter(new ServiceDetailAdapter(list, m.isRemove()));
        // Only a price exactly equal to 0.0f counts as free: a package "A" priced 0 shows "A(免费)",
        // and any other price shows "A(收费)".
        serviceName.setText(String.format("%s(%s)", m.getPageName(), m.getPrice() == 0.0f ? "免费" : "收费"));
        // Removed packages and ones already signed by the patient (isPatientSign 1) get a grey,
        // forced-checked look. Other packages follow the model's check state.
        if (m.isRemove() || m.getIsPatientSign() == 1) {
            checkBox.setBackgroundResource(R.mipmap.service_checked_grey);
            serviceName.setTextColor(Color.parseColor("#999999"));
            checkBox.setChecked(true);
        } else {
            checkBox.setBackgroundResource(R.drawable.checkbox_circle_selector);
            serviceName.setTextColor(Color.parseColor("#333333"));
            checkBox.setChecked(m.isCheckState());
        }
        useText.setText(String.format("使用人群:%s", m.getTagName()));
        if (m.isOpen()) {
            moreText.setText("收起详情");
            imageView.setImageResource(R.mipmap.prescribing_top);
            listView.setVisibility(View.VISIBLE);
        } else {
            moreText.setText("展开详情");
            imageView.setImageResource(R.mipmap.prescribing_down);
            listView.setVisibility(View.GONE);
        }
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model's flag. Rebinding every row then shows or hides the nested list
                // and swaps the label and arrow.
                m.setOpen(m.isOpen() ? false : true);
                notifyDataSetChanged();
            }
        });
    }

    private class ServiceDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Fixed for each nested adapter; the grey dot marks the items of a removed package.
         */
        private boolean removed = false;

        public ServiceDetailAdapter(List<String> data, boolean removed) {
            super(R.layout.new_service_detail_item, data);
            this.removed = removed;
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            TextView content = helper.getView(R.id.service_detail_content);
            ImageView tip = helper.getView(R.id.service_detail_tip);
            content.setText(s);
            Log.d("NewServiceDetailAdapter", "remove:" + removed);
            if (removed) {
                tip.setBackgroundResource(R.drawable.circle_gray);
            } else {
                tip.setBackgroundResource(R.drawable.circle_clinic);
            }
        }
    }


}
