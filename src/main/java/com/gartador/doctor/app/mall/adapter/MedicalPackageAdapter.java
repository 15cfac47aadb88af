/*
 * Binds each medical service package to a row of item_medical_package: name, price, an original
 * price drawn struck through, an image loaded by Glide with a default placeholder, a checkbox that
 * mirrors the item's check flag, and a details button registered with the adapter's child-click
 * callback.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.MedicalServicePackInfo;

import java.util.List;

public class MedicalPackageAdapter extends BaseQuickAdapter<MedicalServicePackInfo, BaseViewHolder> {

    public MedicalPackageAdapter(@Nullable List<MedicalServicePackInfo> data) {
        super(R.layout.item_medical_package, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicalServicePackInfo item) {

        helper.setText(R.id.tv_service_package_name, item.getProductName());
        helper.setText(R.id.tv_price, item.getPrice());

        TextView tvalue ;
        tvalue =(TextView) helper.getView(R.id.tv_original_price);

        ImageView imgGoods;
        imgGoods =(ImageView) helper.getView(R.id.img_goods);

        helper.setText(R.id.tv_original_price, "原价：¥" + item.getOriginalPrice());
        // ORs the strike-through flag into the paint's existing flags so the others survive;
        // binding a recycled row again just sets the same bit again.
        tvalue.getPaint().setFlags(tvalue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        CheckBox  checkBox;
        checkBox = (CheckBox)helper.getView(R.id.cb_check);


        Glide.with(context)
                .load(item.getProductImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.icon_service_package_default))
                .into(imgGoods);

        // Set on every bind so a recycled row never shows the previous item's check state.
        checkBox.setChecked(item.isCheck());

        helper.addOnClickListener(R.id.btn_details);



    }


}
