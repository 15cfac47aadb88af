/*
 * Renders each service package row with avatar, name, an alternating-color tip, an end date
 * formatted by DateUtils, price and an arrow icon. When the bean's anState flag is set, the row
 * shows a nested RecyclerView that each bind fills with a new ServiceItemAdapter listing the
 * package's items. Otherwise the nested list is hidden. The flag is changed outside this adapter,
 * which then needs a rebind to apply it.
 */
package com.gartador.doctor.app.msg.chat.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.ServicesInfo;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseQuickAdapter<ServicesInfo.ServiceBean, BaseViewHolder> {

    /**
     * Holds only the items of the most recently bound expanded row. The nested adapters get their
     * own copies and do not read this list.
     */
    private List<ServicesInfo.ServiceItem> serviceItems = new ArrayList<>();

    public ServiceAdapter(List<ServicesInfo.ServiceBean> data) {
        super(R.layout.patient_service_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServicesInfo.ServiceBean item) {
        ImageView serviceAvatar = (ImageView) helper.getView(R.id.service_avatar);
        TextView serviceName = (TextView) helper.getView(R.id.service_name);
        TextView serviceTip = (TextView) helper.getView(R.id.service_tip);
        TextView serviceCometime = (TextView) helper.getView(R.id.service_cometime);
        RecyclerView serviceItemList = (RecyclerView) helper.getView(R.id.service_item_list);
        TextView servicePrice = (TextView) helper.getView(R.id.service_price);
        ImageView anState = (ImageView) helper.getView(R.id.service_an_state);

        // Even layout positions use the tab_green resource and odd ones the parsed color, so
        // neighbouring rows alternate; positions 0 and 2 are green, 1 and 3 are not.
        if (helper.getLayoutPosition() % 2 == 0) {
            serviceTip.setBackgroundResource(R.color.tab_green);
        } else {
            serviceTip.setBackgroundColor(Color.parseColor("#729ffa"));
        }
        Glide.with(mContext).load(item.getImgUrl())
                .apply(RequestOptions.placeholderOf(R.mipmap.logo).circleCrop())
                .into(serviceAvatar);
        serviceName.setText(item.getServiceName());
        serviceCometime.setText("到期时间:" + DateUtils.formatCnDate(item.getServiceEndTime()));
        servicePrice.setText("¥" + item.getPrice());
        // Both branches set visibility and the arrow icon because recycled holders keep whatever
        // state their previous row had.
        if (item.isAnState()) {
            serviceItemList.setVisibility(View.VISIBLE);
            anState.setImageResource(R.mipmap.prescribing_top);
            if (item.getServiceItems() != null && item.getServiceItems().size() > 0) {
                // The adapter-wide serviceItems list is cleared and refilled with this row's items,
                // and a fresh nested adapter is attached to its own copy of them.
                serviceItems.clear();
                serviceItems.addAll(item.getServiceItems());
                // A new layout manager and nested adapter are created on every bind of an expanded
                // row, not reused.
                serviceItemList.setLayoutManager(new LinearLayoutManager(mContext));
                ServiceItemAdapter tempAdapter = new ServiceItemAdapter(new ArrayList<>(item.getServiceItems()));
                serviceItemList.setAdapter(tempAdapter);
                tempAdapter.notifyDataSetChanged();
            } else {
                // An expanded row whose item list is null or empty only gets this toast, and it
                // appears again on each rebind of that row.
                ToastUtil.showToastWithDuration(mContext, "暂无服务项", Toast.LENGTH_SHORT);
            }
        } else {
            serviceItemList.setVisibility(View.GONE);
            anState.setImageResource(R.mipmap.prescribing_down);
        }
    }

    /**
     * Binds only each service item's name into a service_detail_item row.
     */
    private class ServiceItemAdapter extends BaseQuickAdapter<ServicesInfo.ServiceItem, BaseViewHolder> {

        public ServiceItemAdapter(List<ServicesInfo.ServiceItem> data) {
            super(R.layout.service_detail_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServicesInfo.ServiceItem item) {
            TextView serviceItemName = (TextView) helper.getView(R.id.service_item_name);
            serviceItemName.setText(item.getItemName());
        }
    }
}
