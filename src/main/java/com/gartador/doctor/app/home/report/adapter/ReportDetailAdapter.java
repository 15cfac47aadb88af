/*
 * Binds a two-level report list in which group rows (view type 0, cast to CheckDataBean) and child
 * rows (view type 1, cast to CheckItemBean) share one adapter. convert picks the branch from the
 * item's type. A group row shows its check time, a summary or abnormal-count text from
 * TextFormatUtil, and an expand control. A child row shows one measured value with its unit,
 * colored and flagged when its status is nonzero. Both row kinds register clickable children so
 * the adapter's owner can react to them.
 */
package com.gartador.doctor.app.home.report.adapter;

import aio.yftx.library.adapter.BaseMultiItemAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.adapter.entity.MultiItemEntity;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

/**
 * Description: 报告详情adapter
 */

public class ReportDetailAdapter extends BaseMultiItemAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Type 0 maps to the group layout and type 1 to the child layout; getItemType on each entity
     * must return one of these, since convert has no branch for other values.
     */
    public ReportDetailAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.report_type_item_group);
        addItemType(1, R.layout.report_type_item_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0://分组
                final CheckDataBean groupBean = (CheckDataBean) item;
                LinearLayout reportValueLayout = helper.getView(R.id.report_more_layout);
                RelativeLayout moreLayout = helper.getView(R.id.report_more_layout_group);
                ImageView moreIcon = helper.getView(R.id.report_more_icon);
                ImageView arrow = helper.getView(R.id.report_arrow);
                // Reads the first sub item, so a group must hold at least one. Only source "3"
                // shows the report_from marker, and the else branch sets INVISIBLE because a
                // recycled row keeps the previous row's state.
                if (groupBean.getSubItems().get(0).getSource().equals("3")) {
                    helper.getView(R.id.report_from).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.report_from).setVisibility(View.INVISIBLE);
                }
                helper.setText(R.id.report_time, groupBean.getCheckTime());

                helper.addOnClickListener(R.id.report_more_layout);

                // Groups that allow "more" show the abnormal count and an expand toggle; the arrow
                // is hidden here, and the per-status arrow is used only in the other branch.
                if (groupBean.getMoreAble()){
                    moreLayout.setVisibility(View.VISIBLE);
                    helper.setVisible(R.id.report_more_icon,true);
                    arrow.setVisibility(View.INVISIBLE);
                    helper.setText(R.id.report_value, TextFormatUtil.buildAbnormalCountText(groupBean.getSubItems()));
                    if (groupBean.isExpanded()){
                        // The icon is animated to 180 degrees when expanded and back to 0 when
                        // collapsed, so rebinding an already-rotated view settles it in the right
                        // state.
                        moreIcon.animate().rotation(180.0f);
                        helper.setText(R.id.report_more_text,"收起");
                        helper.setVisible(R.id.report_more_bg,true);
                        helper.setVisible(R.id.report_cover,true);
                        reportValueLayout.setBackgroundResource(R.drawable.shape_f5color_top_12dp);
                    }else{
                        moreIcon.animate().rotation(0f);
                        helper.setText(R.id.report_more_text,"查看数据");
                        helper.setVisible(R.id.report_more_bg,false);
                        helper.setVisible(R.id.report_cover,false);
                        reportValueLayout.setBackgroundResource(R.drawable.shape_transparent_colorc_12dp);
                    }
                }else{
                    // Every view touched by the expandable branch is reset here, because a
                    // recycled holder may come from an expanded group.
                    moreIcon.animate().rotation(0f);
                    reportValueLayout.setBackgroundResource(R.drawable.shape_transparent_colorc_12dp);
                    helper.setVisible(R.id.report_more_bg,false);
                    helper.setVisible(R.id.report_cover,false);
                    helper.setVisible(R.id.report_more_icon,false);
                    arrow.setVisibility(View.INVISIBLE);
                    helper.setText(R.id.report_value, TextFormatUtil.buildItemSummary(groupBean.getSubItems()));
                    helper.setText(R.id.report_more_text,"查看详情");
                    //第一个状态异常的子项决定箭头
                    for (CheckItemBean childBean : groupBean.getSubItems()) {
                        if (childBean.getStatus() != 0) {
                            arrow.setVisibility(View.VISIBLE);
                            if (childBean.getStatus() == 2) {
                                arrow.setImageResource(R.mipmap.measure_arrow);
                            } else if (childBean.getStatus() == 1) {
                                arrow.setImageResource(R.mipmap.prescribing_report_down);
                            }
                            // Stops at the first nonzero status, so with child statuses 0, 1, 2
                            // the arrow uses the status-1 image; if all are 0 the arrow stays
                            // hidden from the reset above.
                            break;
                        }
                    }
                }
                break;
            case 1://子项
                CheckItemBean itemBean = (CheckItemBean) item;
                helper.setText(R.id.report_type, itemBean.getName());
                ImageView img = helper.getView(R.id.report_arrow);
                // Uses the interval value when present, otherwise the single value; only this
                // part, not the unit appended after it, is later colored.
                String originValue = TextUtils.isEmpty(itemBean.getIntervalValue())
                        ? itemBean.getValue() : itemBean.getIntervalValue();
                SpannableString spannableString = new SpannableString(originValue + itemBean.getUnit());
                // Status 2 selects measure_arrow and status 1 selects prescribing_report_down; any
                // other nonzero status shows the arrow with the image the holder already had.
                if (itemBean.getStatus() != 0) {
                    img.setVisibility(View.VISIBLE);
                    if (itemBean.getStatus() == 2) {
                        img.setImageResource(R.mipmap.measure_arrow);
                    } else if (itemBean.getStatus() == 1) {
                        img.setImageResource(R.mipmap.prescribing_report_down);
                    }
                    // Colors characters 0 to originValue.length(), so for value "5.2" with unit
                    // "mmol/L" the span covers the first 3 characters and the unit keeps its
                    // default color.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), 0, originValue.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
                helper.setText(R.id.report_value, spannableString);
                helper.addOnClickListener(R.id.report_detail_layout);

                //分组类型为10时只有wbc显示详情
                if (itemBean.getGroupType().equals("10")) {
                    if (itemBean.getCode().equals("wbc")) {
                        helper.setVisible(R.id.report_detail_layout,true);
                    } else {
                        helper.setVisible(R.id.report_detail_layout,false);
                    }
                } else {
                    // All other group types show the detail entry; setting it explicitly undoes a
                    // hidden state left on a recycled row from group type 10.
                    helper.setVisible(R.id.report_detail_layout,true);
                }
                break;
        }
    }
}
