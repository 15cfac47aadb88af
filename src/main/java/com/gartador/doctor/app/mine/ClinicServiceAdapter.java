/*
 * Binds each ClinicServiceInfo to one row of the service list layout. The constructor fixes the
 * row layout and the backing list, and convert fills one row's views from one item: name,
 * description, a price with 元 appended, a sign-up line and a circle-cropped image.
 */
package com.gartador.doctor.app.mine;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

/**
 * 诊所服务列表的适配器
 */

public class ClinicServiceAdapter extends BaseQuickAdapter<ClinicServiceInfo, BaseViewHolder> {
    public ClinicServiceAdapter(List<ClinicServiceInfo> list){
        super(R.layout.mine_service_list_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClinicServiceInfo item) {
        ImageView avatarImage = helper.getView(R.id.service_avatar);
        TextView nameText = helper.getView(R.id.service_name);
        TextView descText = helper.getView(R.id.service_desc);
        TextView signText = helper.getView(R.id.service_number);
        TextView priceText = helper.getView(R.id.service_price);

        nameText.setText(item.getPageName());
        descText.setText(item.getDesc());
        priceText.setText(String.format("%s元", item.getPrice() + ""));

        // Only a positive count shows the count text, and only the leading digits get the dark
        // color. For example, 12 gives "12人已签约" with the span from 0 to 2. Zero or a negative
        // count shows the fixed no-sign-up text instead.
        if (item.getSignNum() > 0) {
            String number = item.getSignNum() + "";
            CharSequence spannable = TextFormatUtil.applyColorSpan(String.format("%s人已签约", number), Color.parseColor("#2d2d2d"), 0, number.length());
            signText.setText(spannable);
        } else {
            signText.setText("暂无患者签约");
        }
        // The logo placeholder shows until the image loads, and the result is cropped to a circle.
        Glide.with(mContext).load(item.getPageImgUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.logo)).into(avatarImage);
    }
}
