/*
 * Renders family-member rows with name, relation, age, gender and a circular avatar. Taps on a row
 * or on its delete view go to a single listener that the host sets through setOnItemClickListener.
 * Each bind tags both views with the row's layout position, so the shared rowClickListener can
 * pass the tapped view on unchanged. The host then reads the tag to find the member and the view
 * id to tell a row tap from a delete tap.
 */
package com.gartador.doctor.app.patient.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.swipe.SwipeMenuLayout;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.FamilyMember;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

public class FamilyMemberAdapter extends BaseQuickAdapter<FamilyMember,BaseViewHolder> {
    /**
     * Receives both row and delete taps; while it is null, taps are dropped.
     */
    protected View.OnClickListener onItemClickListener;

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both ids forward the view to the same host listener; any other id is ignored.
            switch (v.getId()) {
                case R.id.patient_member_layout:
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                    break;
                case R.id.patient_delete:
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public FamilyMemberAdapter(@Nullable List<FamilyMember> data) {
        super(R.layout.item_family_member, data);
    }
    /**
     * These fields are overwritten on every convert call, so they only ever refer to the views of
     * the row bound most recently.
     */
    private TextView nameView;
    private TextView relationView;
    private TextView ageView;
    private TextView sexView;

    private ImageView avatarView;

    @Override
    protected void convert(BaseViewHolder helper, FamilyMember item) {
        nameView = (TextView) helper.getView(R.id.patient_name);
        avatarView = (ImageView) helper.getView(R.id.patient_avatar);
        nameView.setText(item.getName());
        relationView = (TextView) helper.getView(R.id.patient_relationship);
        ageView = (TextView) helper.getView(R.id.patient_age);

        SwipeMenuLayout swipeLayout;
        swipeLayout = (SwipeMenuLayout) helper.getView(R.id.patient_member_layout_menu);

        // Swiping is switched off for every row bound here.
        swipeLayout.setSwipeEnable(false);

        TextView deleteView = (TextView) helper.getView(R.id.patient_delete);
        RelativeLayout rowLayout = (RelativeLayout) helper.getView(R.id.patient_member_layout);

        // The tag is the layout position at bind time, which the host uses to look the member up
        // when the click arrives.
        deleteView.setTag(helper.getLayoutPosition());
        deleteView.setOnClickListener(rowClickListener);

        rowLayout.setTag(helper.getLayoutPosition());
        rowLayout.setOnClickListener(rowClickListener);

        // A relation such as "父亲" is shown as "(父亲)"; null or empty hides the view with GONE so it
        // takes no space.
        if (!TextUtils.isEmpty(item.getRelation())) {
            relationView.setText("(" + item.getRelation() + ")");
            relationView.setVisibility(View.VISIBLE);
        } else {
            relationView.setText("");
            relationView.setVisibility(View.GONE);
        }
        sexView = (TextView) helper.getView(R.id.patient_sex);
        // An age of "45" shows as "45岁"; null or empty clears the text so a recycled row keeps no
        // old age.
        if (!TextUtils.isEmpty(item.getAge())) {
            ageView.setText(item.getAge() + "岁");
        } else {
            ageView.setText("");
        }
        sexView.setText(ViewUtil.genderText(item.getSexy()));

        // Glide shows the default head image while loading or when no image is loaded, and crops
        // the result to a circle.
        Glide.with(mContext).load(item.getPortrait())
                .apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop())
                .into(avatarView);

    }
}
