/*
 * Binds the patient list of the service package manager page, where each ServiceManagerBean
 * reports its own item type. Type 0 draws the list_empty_view placeholder and type 1 draws a
 * patient row. A patient row shows the name, latest service time, package names, served count,
 * completion progress, up to four tags, a round avatar and a signed marker. It falls back to fixed
 * text when the time or package names are empty.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.adapter.MultiItemTypeAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.ServiceManagerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务包管理 适配器
 */
public class ServiceManagerAdapter extends MultiItemTypeAdapter<ServiceManagerInfo.ServiceManagerBean,BaseViewHolder> {

    public ServiceManagerAdapter(List<ServiceManagerInfo.ServiceManagerBean> data) {
        super(data);
        // These numbers must match the values getItemType returns, because convert switches on the
        // same 0 and 1.
        addItemType(0, R.layout.list_empty_view);
        addItemType(1,R.layout.service_manager_list_item);

    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceManagerInfo.ServiceManagerBean bean) {
        switch (bean.getItemType()){
            case 0:
                ListEmptyView emptyView = (ListEmptyView) helper.getView(R.id.empty_layout);
                // The empty-state view only adjusts its own layout here; no bean fields are read
                // for this type.
                emptyView.applyLayoutParams();
                break;
            case 1:

                TextView name = (TextView) helper.getView(R.id.patient_name);
                TextView time = (TextView) helper.getView(R.id.patient_service_time);
                TextView serviceName = (TextView) helper.getView(R.id.patient_service_name);
                ImageView avatar = (ImageView) helper.getView(R.id.patient_avatar);
                ImageView status = (ImageView) helper.getView(R.id.patient_status);
                TagFlowLayout shortFlag = (TagFlowLayout) helper.getView(R.id.patient_tag);
                TextView serviceNumber = (TextView) helper.getView(R.id.service_manager_patient_number);
                TextView completion = (TextView) helper.getView(R.id.service_manager_patient_progress_text);
                ProgressBar progressBar = (ProgressBar) helper.getView(R.id.service_manager_patient_progress_view);

                name.setText(bean.getName());
                // A null or empty service time shows a no-record message instead of a blank date.
                if (!TextUtils.isEmpty(bean.getServiceTime())){
                    time.setText(String.format("最近服务:%s", bean.getServiceTime()));
                }else {
                    time.setText("尚无服务记录");
                }
                if (!TextUtils.isEmpty(bean.getServiceNames())){
                    serviceName.setText(bean.getServiceNames());
                }else {
                    serviceName.setText("尚无服务包信息");
                }
                // The percent sign is passed as an argument because a bare % in the pattern would
                // be read as a conversion. A completion of 80 reads "完成进度(80%)", and the same
                // value sets the progress bar.
                completion.setText(String.format("完成进度(%s%s)",bean.getCompletion(),"%"));

                progressBar.setProgress(bean.getCompletion());

                serviceNumber.setText(String.format("已服务(%s次)",bean.getServiceNum()));

                // A null label list hides the tag area; a non-null but empty list keeps it visible
                // with no tags.
                if (bean.getLabelArray()!=null){
                    // Clears tags left over from the patient this recycled row showed before.
                    shortFlag.removeAllViews();
                    shortFlag.setVisibility(View.VISIBLE);

                    List<String> list = new ArrayList<>();
                    // At most the first four labels are shown: six labels give four tags, and two
                    // labels give two.
                    for (int i = 0;i<(bean.getLabelArray().size()>=4?4:bean.getLabelArray().size());i++){
                        list.add(bean.getLabelArray().get(i));
                    }
                    shortFlag.setAdapter(new TagAdapter<String>(list) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text,null);
                            TextView tv = (TextView) view.findViewById(R.id.short_tag);
                            tv.setText(s);
                            return view;
                        }
                    });
                }else {
                    shortFlag.setVisibility(View.GONE);

                }
                // While the portrait loads, registered patients (flag 1) show the default head
                // image and all others show the unregistered avatar; both are cropped to a circle.
                if (bean.getIsRegist() ==1){
                    Glide.with(context).load(bean.getPortrait()).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head)).into(avatar);
                }else {
                    Glide.with(context).load(bean.getPortrait()).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.unregister_avatar)).into(avatar);
                }

                if (bean.getHasSign() ==1){
                    status.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the marker's space, so the row layout does
                    // not shift between signed and unsigned patients.
                    status.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }


}
