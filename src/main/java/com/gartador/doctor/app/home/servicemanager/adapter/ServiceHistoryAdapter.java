/*
 * Binds one service-record row per ServiceHistoryBean. The service name, time and item name are
 * always filled. The result, description, advice, attachment and doctor sections are each shown or
 * hidden from the bean's own data. Every section sets its visibility in both branches, so a
 * recycled row never keeps a section from the record it showed before. Attachments are drawn by
 * the nested AttachAdapter as a five-column grid inside the row.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.ServiceHistoryBean;

import java.util.Arrays;
import java.util.List;

/**
 * 服务记录列表适配器
 */
public class ServiceHistoryAdapter extends BaseQuickAdapter<ServiceHistoryBean,BaseViewHolder> {

    /**
     * Every row is inflated from the same service_history_list_item layout, and the list passed in
     * backs the adapter's rows.
     */
    public ServiceHistoryAdapter(List<ServiceHistoryBean> data) {
        super(R.layout.service_history_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceHistoryBean bean) {

        TextView serviceName = (TextView) helper.getView(R.id.service_history_page_name);
        TextView serviceTime = (TextView) helper.getView(R.id.service_history_page_time);

        LinearLayout dataLayout = (LinearLayout) helper.getView(R.id.service_history_detail_result_layout);
        LinearLayout describeLayout = (LinearLayout) helper.getView(R.id.service_history_detail_describe_layout);
        LinearLayout adviceLayout = (LinearLayout) helper.getView(R.id.service_history_detail_advice_layout);
        LinearLayout attachLayout = (LinearLayout) helper.getView(R.id.service_history_detail_attach_layout);
        LinearLayout doctorLayout = (LinearLayout) helper.getView(R.id.service_history_detail_doctor_layout);

        TextView serviceItemName = (TextView) helper.getView(R.id.service_history_detail_name);
        TextView serviceResults = (TextView) helper.getView(R.id.service_history_detail_result);
        TextView describe = (TextView) helper.getView(R.id.service_history_detail_describe);
        TextView advice = (TextView) helper.getView(R.id.service_history_detail_advice);
        TextView doctorName = (TextView) helper.getView(R.id.service_history_detail_doctor);
        RecyclerView attachList = (RecyclerView) helper.getView(R.id.service_history_detail_attach);

        //服务名称或时间
        serviceName.setText(bean.getServiceName());
        serviceTime.setText(bean.getServiceTime());

        //项目名称
        serviceItemName.setText(bean.getServiceItemName());

        //项目执行结果
        if (bean.getServiceItemType()==0){
            // A service item type of 0 means the row has no result section; any other value shows
            // it.
            dataLayout.setVisibility(View.GONE);
        }else {
            dataLayout.setVisibility(View.VISIBLE);

            //构建检查数据摘要
            SpannableString summary = TextFormatUtil.buildDataSummary(bean.getCheckDataOuts());
            // TextFormatUtil.buildDataSummary turns the check data list into styled text; when it
            // yields null or an empty string, the row shows the placeholder "无" rather than a
            // blank field.
            if (!TextUtils.isEmpty(summary)) {
                serviceResults.setText(summary);
            } else {
                serviceResults.setText("无");
            }

        }

        //服务描述
        if (TextUtils.isEmpty(bean.getSpFeedback())){
            // TextUtils.isEmpty treats both null and "" as empty, so missing feedback hides the
            // description section; the advice, attachment and doctor sections below work the same
            // way.
            describeLayout.setVisibility(View.GONE);
        }else {
            describeLayout.setVisibility(View.VISIBLE);
            describe.setText(bean.getSpFeedback());
        }

        //服务顾问建议
        if (TextUtils.isEmpty(bean.getAdvise())){
            adviceLayout.setVisibility(View.GONE);
        }else {
            adviceLayout.setVisibility(View.VISIBLE);
            advice.setText(bean.getAdvise());
        }

        //服务附件
        if (TextUtils.isEmpty(bean.getAdviceDoctorPic())){
            attachLayout.setVisibility(View.GONE);
        }else {
            attachLayout.setVisibility(View.VISIBLE);
            // A new grid manager and adapter are built on each bind, replacing whatever a recycled
            // row held.
            attachList.setLayoutManager(new GridLayoutManager(context,5));
            // The picture field is a comma-separated list with one grid cell per piece:
            // "a.jpg,b.jpg" splits into two URLs and two cells, and trailing commas add no empty
            // cells.
            String[] pics = bean.getAdviceDoctorPic().split(",");
            attachList.setAdapter(new AttachAdapter(Arrays.asList(pics)));
        }

        //专家名称
        if (TextUtils.isEmpty(bean.getDoctorName())){
            doctorLayout.setVisibility(View.GONE);
        }else {
            doctorLayout.setVisibility(View.VISIBLE);
            doctorName.setText(bean.getDoctorName());
        }

    }

    /**
     * 服务记录附件适配器
     */
    private class AttachAdapter extends BaseQuickAdapter<String,BaseViewHolder>{
        /**
         * Shows one attachment picture per URL string, using the service_history_attach_item
         * layout.
         */
        public AttachAdapter(List<String> data) {
            super(R.layout.service_history_attach_item, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, String url) {
            ImageView icon = (ImageView) helper.getView(R.id.attach_photo);
            // Glide loads the URL asynchronously into the cell and shows the service avatar image
            // until the picture arrives.
            Glide.with(context).load(url).apply(RequestOptions
                    .placeholderOf(R.mipmap.service_avatar)).into(icon);

        }
    }
}
