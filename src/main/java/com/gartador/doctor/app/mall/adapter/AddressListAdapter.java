/*
 * Binds each MallAddressInfo to an item_address row: receiver name, masked phone, default badge,
 * the joined province, city, district and street, and an edit icon registered as a child click.
 * The host screen decides what the edit click does.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.MallAddressInfo;

import java.util.List;

public class AddressListAdapter extends BaseQuickAdapter<MallAddressInfo, BaseViewHolder> {

    public AddressListAdapter(@Nullable List<MallAddressInfo> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MallAddressInfo item) {
        helper.setText(R.id.tv_info, item.getReceiverName());
        if (!TextUtils.isEmpty(item.getReceiverPhone())) {
            // Masks an 11-character run as 3-4-4 groups with the middle hidden, so 12345678901
            // becomes 123 **** 8901. A number shorter than 11 characters doesn't match and is
            // shown unchanged.
            helper.setText(R.id.tv_phone, item.getReceiverPhone().replaceAll("(.{3})(.{4})(.{4})", "$1 **** $3"));
        } else {
            // Explicit blank so a recycled row doesn't keep the previous phone.
            helper.setText(R.id.tv_phone, "");
        }
        TextView tvDefault = (TextView) helper.getView(R.id.tvDefault);
        //是否是默认地址 0 默认地址
        if (item.getIsDefault().equals("0")) {
            tvDefault.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            tvDefault.setVisibility(View.INVISIBLE);
        }
        helper.setText(R.id.tv_address, item.getReceiverProvince() + "  " + item.getReceiverCity() + "   " + item.getReceiverDistrict() + "  " + item.getAddress());
        helper.addOnClickListener(R.id.iv_edit_address);
    }
}
