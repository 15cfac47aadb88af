/*
 * Shows the header of the service-record screen: the patient's avatar, name, signed badge, up to
 * four labels and the chosen service item's name. The child views are looked up in
 * onFinishInflate, so bindData can only be called after the layout has been inflated. bindData
 * loads the avatar through Glide, cropped to a circle with a default-head placeholder, and builds
 * the label tags through a TagAdapter.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.SignServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceExecuteHeadLayout extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarView;
    private ImageView buyBadge;
    private TextView nameView;
    private TagFlowLayout tagLayout;
    private TextView itemView;
    private Button chatButton;

    /**
     * Patient last passed to bindData.
     */
    private PatientInfo.PatientBean patient;

    public ServiceExecuteHeadLayout(Context context) {
        super(context);
    }

    public ServiceExecuteHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (ImageView) findViewById(R.id.service_execute_patient_avatar);
        buyBadge = (ImageView) findViewById(R.id.service_execute_patient_buy);
        nameView = (TextView) findViewById(R.id.service_execute_patient_name);
        itemView = (TextView) findViewById(R.id.service_execute_item);
        tagLayout = (TagFlowLayout) findViewById(R.id.service_execute_patient_tag);
        chatButton = (Button) findViewById(R.id.service_execute_patient_chat);
        chatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_execute_patient_chat:
                break;
        }
    }

    public void bindData(PatientInfo.PatientBean mPatient, SignServiceInfo.SignServiceItemInfo serviceItemInfo){
        this.patient = mPatient;
        Glide.with(getContext()).load(this.patient.getHeadImgUrl())
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                .into(avatarView);
        nameView.setText(this.patient.getName());
        // The badge is shown only when hasSign is exactly "1". A null, empty or other value makes
        // it INVISIBLE, so it still takes up its space.
        if(!TextUtils.isEmpty(patient.getHasSign()) && patient.getHasSign().equals("1")){
            buyBadge.setVisibility(VISIBLE);
        }else {
            buyBadge.setVisibility(INVISIBLE);
        }
        // At most four labels are shown
        List<String> strs = new ArrayList<>();
        // The label list must be non-null; with six labels the first four are kept, and with two,
        // both.
        for (int i = 0; i < (this.patient.getLabelArray().size() >= 4 ? 4 : this.patient.getLabelArray().size()); i++) {
            strs.add(this.patient.getLabelArray().get(i));
        }
        tagLayout.setAdapter(new TagAdapter<String>(strs) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each label is inflated from its own tag layout with no parent, and its text view
                // is filled with the label string.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.short_tag_text, null);
                TextView tag = (TextView) view.findViewById(R.id.short_tag);
                tag.setText(s);
                return view;
            }
        });

        // The item name comes from the item passed in by the caller, not from the patient.
        itemView.setText(serviceItemInfo.getItemName());

    }


}
