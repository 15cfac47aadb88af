/*
 * Binds each doctor record to a member row, filling in the name, skill and description text and
 * loading the portrait with Glide.
 */
package com.gartador.doctor.app.clinic.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.DoctorInfo;

import java.util.List;

public class DoctorMemberAdapter extends BaseQuickAdapter<DoctorInfo, BaseViewHolder> {

    public DoctorMemberAdapter(List<DoctorInfo> data) {
        super(R.layout.clinic_member_list_item, data);
    }

    /**
     * Shared by every row: the default head icon shows while a portrait loads, and the loaded
     * image is cropped to a circle.
     */
    RequestOptions avatarOptions = new RequestOptions().placeholder(R.mipmap.icon_default_head).circleCrop();

    @Override
    protected void convert(BaseViewHolder helper, DoctorInfo item) {
        TextView name = (TextView) helper.getView(R.id.member_name);
        TextView subject = (TextView) helper.getView(R.id.member_subject);
        TextView profile = (TextView) helper.getView(R.id.member_profile);
        ImageView avatar = (ImageView) helper.getView(R.id.member_avatar);
        name.setText(item.getName());
        subject.setText(item.getSkilled());
        profile.setText(item.getDesc());
        // Glide ties the load to the adapter's context and to this ImageView, so a recycled row
        // replaces the previous doctor's portrait request instead of showing it.
        Glide.with(mContext).load(item.getPortrait()).apply(avatarOptions).into(avatar);
    }
}
