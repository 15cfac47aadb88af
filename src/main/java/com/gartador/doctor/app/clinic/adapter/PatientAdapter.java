/*
 * Renders patient rows with name, age, gender, a signed marker, an avatar, a nested tag list of
 * labels and a selection box shown only in edit mode. Selection lives on each patient bean and is
 * only mirrored here, because the box itself takes no clicks. Tapping a row opens the patient
 * detail screen with the bean as an extra, but only when the patient has a non-empty getHxId
 * value.
 */
package com.gartador.doctor.app.clinic.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.swipe.SwipeMenuLayout;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.PatientInfoActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

public class PatientAdapter extends BaseQuickAdapter<PatientInfo.PatientBean, BaseViewHolder> {
    RequestOptions avatarOptions = new RequestOptions().placeholder(R.mipmap.icon_default_head).circleCrop();

    public PatientAdapter(List<PatientInfo.PatientBean> data) {
        super(R.layout.patient_list_item, data);
    }

    /**
     * Controls whether rows show the selection box; it starts false.
     */
    private boolean editMode = false;

    @Override
    protected void convert(BaseViewHolder helper, final PatientInfo.PatientBean item) {
        TextView name = (TextView) helper.getView(R.id.patient_name);
        TextView age = (TextView) helper.getView(R.id.patient_age);
        TextView sex = (TextView) helper.getView(R.id.patient_sex);
        ImageView sign = (ImageView) helper.getView(R.id.patient_sign);
        ImageView avatar = (ImageView) helper.getView(R.id.patient_avatar);
        TagFlowLayout label = (TagFlowLayout) helper.getView(R.id.patient_label);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.patient_check);
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.getView(R.id.patient_swipe_layout);
        RelativeLayout itemLayout = (RelativeLayout) helper.getView(R.id.patient_layout);
        // With clicks disabled, the box only mirrors the bean's checked flag and does not consume
        // taps itself.
        checkBox.setClickable(false);
        // Swiping is switched off on each bind, so rows bound here do not open their swipe menu.
        swipeMenuLayout.setSwipeEnable(false);
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The box is set on every bind, in both directions, because a recycled row keeps the
        // previous patient's box state.
        if (!item.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        name.setText(item.getName());
        // An age of 0 or below is treated as unknown and shows empty text; an age of 35 shows
        // "35岁".
        if (item.getAge() > 0) {
            age.setText(item.getAge() + "岁");
        } else {
            age.setText("");
        }
        // Only the string "1" shows the signed marker; INVISIBLE keeps its space, so the row
        // layout stays aligned.
        if (item.getHasSign().equals("1")) {
            sign.setVisibility(View.VISIBLE);
        } else {
            sign.setVisibility(View.INVISIBLE);
        }
        sex.setText(ViewUtil.genderText(item.getSexy()));
        // Old tag views are removed before a new TagAdapter is set, since a recycled row may still
        // hold another patient's labels. A null label array hides the whole tag area.
        if (item.getLabelArray() != null) {
            label.removeAllViews();
            label.setVisibility(View.VISIBLE);
            label.setAdapter(new TagAdapter<String>(item.getLabelArray()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.short_tag_text, null);
                    TextView tag = (TextView) view.findViewById(R.id.short_tag);
                    tag.setText(s);
                    return view;
                }
            });
        } else {
            label.setVisibility(View.GONE);
        }
        Glide.with(mContext).load(item.getPortrait()).apply(avatarOptions).into(avatar);
        // A new listener is attached on each bind and captures this row's item, replacing any
        // listener left from the row's previous patient.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientInfo.PatientBean patient = item;
                Intent intent = new Intent(mContext, PatientInfoActivity.class);
                intent.putExtra("patientInfo", patient);
                // An empty or null getHxId value blocks navigation and shows the abnormal-patient
                // toast instead.
                if (!TextUtils.isEmpty(patient.getHxId())) {
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showToastWithDuration(mContext, "异常患者", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
