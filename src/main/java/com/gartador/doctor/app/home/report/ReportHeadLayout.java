/*
 * Header view of a report page that shows a patient's avatar, name, gender, age, up to six labels
 * and a measurement caption. Child views are bound in onFinishInflate, so setPatientInfo and
 * setMeasureText work only after inflation. Taps on the avatar or the phone icon go to the
 * listener given through setOnTelClickListener.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告详情头部
 */

public class ReportHeadLayout extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TagFlowLayout tagLayout;
    private ImageView phoneButton;
    private TextView measureTypeView;
    /**
     * Receives taps from both the phone icon and the avatar through phoneClickListener.
     */
    private View.OnClickListener telClickListener;

    private PatientInfo.PatientBean patientBean;

    public ReportHeadLayout(Context context) {
        super(context);
    }

    public ReportHeadLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportHeadLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the bean and fills every header view from it; it must be called after onFinishInflate
     * has bound the child views.
     */
    public void setPatientInfo(PatientInfo.PatientBean bean) {
        this.patientBean = bean;
        // Shows the placeholder icon until the portrait loads, then crops the image to a circle.
        Glide.with(getContext()).load(bean.getPortrait()).apply(RequestOptions.fitCenterTransform().placeholder(R.mipmap.icon_default_head).circleCrop()).into(avatarView);
        nameView.setText(bean.getName());
        sexView.setText(ViewUtil.genderText(patientBean.getSexy()));  //性别
        // An age of 0 or less clears the text instead of showing "0岁".
        if (patientBean.getAge() > 0) {
            ageView.setText(patientBean.getAge() + "岁"); //年龄
        } else {
            ageView.setText("");
        }
        List<String> data = new ArrayList<>();
        // Copies at most the first six labels: with 8 labels it shows indices 0–5, and with 4
        // labels it shows all four.
        for (int i = 0; i < (this.patientBean.getLabelArray().size() >= 6 ? 6 : this.patientBean.getLabelArray().size()); i++) {
            data.add(this.patientBean.getLabelArray().get(i));
        }
        tagLayout.setAdapter(new TagAdapter<String>(data) {
            @Override
            public View getView(FlowLayout parent, int position, String pType) {
                // Each tag row is inflated without a parent; the flow layout places the returned
                // view itself.
                View tagView = LayoutInflater.from(ReportHeadLayout.this.getContext()).inflate(R.layout.short_tag_text, null);
                ((TextView) tagView.findViewById(R.id.short_tag)).setText(pType);
                return tagView;
            }
        }); //标签，最多显示6个
    }

    public void setMeasureText(String text) {
        measureTypeView.setText(text);
    }

    public void setOnTelClickListener(OnClickListener listener) {
        telClickListener = listener;
    }

    /**
     * Binds the child views once the XML children exist and sends taps on the phone icon and the
     * avatar through the same forwarding listener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.patient_avatar);
        nameView = (TextView) findViewById(R.id.patient_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        tagLayout = (TagFlowLayout) findViewById(R.id.patient_tag_layout);
        phoneButton = (ImageView) findViewById(R.id.patient_phone);
        measureTypeView = (TextView) findViewById(R.id.patient_measure_type);
        phoneButton.setOnClickListener(phoneClickListener);
        avatarView.setOnClickListener(phoneClickListener);
    }

    //自定义拨打电话监听
    OnClickListener phoneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            telClickListener.onClick(v);
        }
    };
}
