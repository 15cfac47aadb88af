/*
 * Binds one signed-patient row of the service statistics list from a ServiceStatisticsBean: name,
 * circle-cropped portrait, package names, sign time and up to four label tags. A null or empty
 * label array hides the tag area entirely.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.ServiceStatisticsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务统计列表适配器
 */
public class ServiceStatisticsAdapter extends BaseQuickAdapter<ServiceStatisticsInfo.ServiceStatisticsBean,BaseViewHolder> {


    public ServiceStatisticsAdapter(@Nullable List<ServiceStatisticsInfo.ServiceStatisticsBean> data) {
        super(R.layout.service_statistics_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceStatisticsInfo.ServiceStatisticsBean bean) {
        TextView name = (TextView) helper.getView(R.id.patient_name);
        ImageView avatar = (ImageView) helper.getView(R.id.patient_avatar);
        TextView serviceName = (TextView) helper.getView(R.id.patient_sign_service);
        TextView signTime = (TextView) helper.getView(R.id.patient_sign_time);
        TagFlowLayout labels = (TagFlowLayout) helper.getView(R.id.patient_label);
        // Tag margins are set on every bind, before any tags are added.
        labels.setItemMargins(2,3,2,3);

        name.setText(bean.getName());
        // Glide loads the portrait asynchronously, cropped to a circle, with the default head
        // image as placeholder.
        Glide.with(context).load(bean.getPortrait()).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head)).into(avatar);

        serviceName.setText(bean.getServiceNames());
        // The sign time is inserted as given, after a fixed label.
        signTime.setText(String.format("签约时间:%s",bean.getSignTime()));


        if (bean.getLabelArray()!=null && bean.getLabelArray().length>0){
            // Removes tags left from whichever patient the recycled row showed before.
            labels.removeAllViews();
            labels.setVisibility(View.VISIBLE);

            List<String> list = new ArrayList<>();
            // Takes only the first four labels: an array of six yields four tags, and an array of
            // three yields three.
            for (int i = 0;i<(bean.getLabelArray().length>=4?4:bean.getLabelArray().length);i++){
                list.add(bean.getLabelArray()[i]);
            }
            labels.setAdapter(new TagAdapter<String>(list) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // Each tag is inflated from short_tag_text with no parent and given its label
                    // text.
                    View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text,null);
                    TextView tv = (TextView) view.findViewById(R.id.short_tag);
                    tv.setText(s);
                    return view;
                }
            });
        }else {
            labels.setVisibility(View.GONE);
        }
    }

}
