/*
 * Shows the items of a service package being previewed: each item's name, a description with a
 * placeholder for empty text, and a target count per period.
 */
package com.gartador.doctor.app.clinic.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SignServiceInfo;

import java.util.List;

/**
 * 增加服务包预览Adapter
 */
public class ServicePreviewAdapter extends BaseQuickAdapter<SignServiceInfo.SignServiceItemInfo, BaseViewHolder> {

    public ServicePreviewAdapter(@Nullable List<SignServiceInfo.SignServiceItemInfo> data) {
        super(R.layout.item_add_service_preview_packege, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignServiceInfo.SignServiceItemInfo item) {
        helper.setText(R.id.tv_item_name,item.getItemName());
        String itemDesc = item.getItemDesc();
        // Null or empty descriptions show "暂无" rather than a blank line.
        helper.setText(R.id.tv_des, TextUtils.isEmpty(itemDesc)?"暂无":itemDesc);
        String unit = "";
        // Types "1", "2" and "3" map to year, month and day. Any other type leaves the unit empty,
        // so a target of 3 reads "3次/".
        switch (item.getItemType()){
            case "1":
                unit = "年";
                break;
            case "2":
                unit = "月";
                break;
            case "3":
                unit = "日";
                break;
        }
        helper.setText(R.id.tv_unit, item.getTargetNum()+"次/"+unit);
    }
}
