/*
 * Binds each patient to an item_mall_patient row: name, age with a gender label, the label array
 * drawn as small square tags in a flow layout, and an avatar. Registered patients (isRegist 1) get
 * their portrait circle-cropped by Glide with a default-head placeholder. Every other value gets a
 * fixed gray avatar.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

public class PatientAdapter extends BaseQuickAdapter<PatientInfo.PatientBean, BaseViewHolder> {
    public PatientAdapter(@Nullable List<PatientInfo.PatientBean> data) {
        super(R.layout.item_mall_patient, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatientInfo.PatientBean item) {
        TagFlowLayout tagFlowLayout = (TagFlowLayout) helper.getView(R.id.layout_flow_tag);
        helper.setText(R.id.tv_name, item.getName());

        String sexy;

        // Only "1" gives the male label; every other value, including an empty string, gives the
        // female one.
        if (item.getSexy().equals("1")) {
            sexy = "男";
        } else {
            sexy = "女";
        }

        // For age 30 and sexy "1" the text reads "30岁   男".
        helper.setText(R.id.tv_info, item.getAge() + "岁   " + sexy);

        // A new TagAdapter is set on every bind, so a recycled row's tags are replaced by this
        // patient's labels.
        tagFlowLayout.setAdapter(new TagAdapter<String>(item.getLabelArray()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = new TextView(context);
                // Each tag is a 15dp square, converted through ViewUtil, with 11sp white centered
                // text on a light blue background.
                textView.setWidth(ViewUtil.dpToPx(context, 15));
                textView.setHeight(ViewUtil.dpToPx(context, 15));
                textView.setText(s);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(11);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundColor(Color.parseColor("#C1D6FE"));
                return textView;
            }
        });

        ImageView imgHead;
        imgHead = (ImageView) helper.getView(R.id.img_head_img);

        if (item.getIsRegist() == 1) {

            //1:注册
            Glide.with(context)
                    .load(item.getPortrait())
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.mipmap.icon_default_head))
                    .into(imgHead);
        } else {

            // The resource shows at once; the Glide load into the same view then replaces any
            // portrait request still pending from an earlier patient on this recycled row, and
            // shows a circle-cropped copy.
            imgHead.setImageResource(R.mipmap.icon_gray_unregister_avatar);
            Glide.with(context)
                    .load(R.mipmap.icon_gray_unregister_avatar)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.mipmap.icon_default_head))
                    .into(imgHead);
        }
    }
}
