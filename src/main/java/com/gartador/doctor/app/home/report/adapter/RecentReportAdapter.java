/*
 * Binds the overview list of recent checks, made of group rows (item type 0, CheckDataBean) and
 * child rows (item type 1, CheckItemBean). A group that cannot show more displays a summary of all
 * sub items and a "查看详情" link. An expandable group shows an abnormal count and a toggle whose icon
 * rotation, label and background follow isExpanded. The click targets registered here,
 * report_more_layout and report_detail_layout, go to the adapter's child-click listener;
 * ReportTypeFragment uses them to expand, collapse or open a detail screen.
 */
package com.gartador.doctor.app.home.report.adapter;

import aio.yftx.library.adapter.entity.MultiItemEntity;
import aio.yftx.library.b.BaseMultiItemQuickAdapter;
import aio.yftx.library.b.QuickViewHolder;
import aio.yftx.library.f.DateFormatUtils;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecentReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, QuickViewHolder> {

    /**
     * Check times are parsed with this pattern before DateFormatUtils formats them to the minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * When false, group rows hide their more area and child rows hide their detail link; it starts
     * as true.
     */
    private boolean showMore = true;

    public RecentReportAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.report_recently_item_group);
        addItemType(1, R.layout.report_recently_item_child);
    }

    @Override
    protected void convert(QuickViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0: {
                CheckDataBean model = (CheckDataBean) item;

                LinearLayout moreLayout= (LinearLayout) holder.getView(R.id.report_more_layout);
                RelativeLayout moreGroupLayout = (RelativeLayout) holder.getView(R.id.report_more_layout_group);
                ImageView moreIcon = (ImageView) holder.getView(R.id.report_more_icon);
                ImageView arrowIV = (ImageView) holder.getView(R.id.report_arrow);

                // report_from is shown only when the first sub item's source is "3"; INVISIBLE
                // keeps the space it takes.
                if(model.getSubItems().get(0).getSource().equals("3")){
                    holder.getView(R.id.report_from).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.report_from).setVisibility(View.INVISIBLE);
                }

                // If getCheckTime does not match the pattern, the exception is only printed and
                // the time text keeps whatever the holder showed before.
                try {
                    holder.setText(R.id.report_time, DateFormatUtils.formatMinute(dateFormat.parse(model.getCheckTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // For a non-expandable group, every expand decoration is reset, because a recycled
                // holder may have shown an expanded group.
                if (!model.getMoreAble()) {
                    moreIcon.animate().rotation(0);
                    moreLayout.setBackgroundResource(R.drawable.shape_transparent_colorc_12dp);
                    holder.setVisible(R.id.report_more_icon, false);
                    holder.setVisible(R.id.report_more_bg, false);
                    holder.setVisible(R.id.report_cover, false);
                    arrowIV.setVisibility(View.INVISIBLE);
                    holder.setText(R.id.report_value, TextFormatUtil.buildItemSummary(model.getSubItems()));
                    holder.setText(R.id.report_more_text, "查看详情");
                    // The arrow follows the first sub item whose status is not 0: measure_arrow
                    // for 2 and prescribing_report_down for 1. If every status is 0, the arrow
                    // stays INVISIBLE.
                    for (CheckItemBean checkItemBean : model.getSubItems()) {
                        if (checkItemBean.getStatus() == 0) {
                            continue;
                        }
                        arrowIV.setVisibility(View.VISIBLE);
                        if(checkItemBean.getStatus() == 2){
                            arrowIV.setImageResource(R.mipmap.measure_arrow);
                        }else if(checkItemBean.getStatus() == 1){
                            arrowIV.setImageResource(R.mipmap.prescribing_report_down);
                        }
                        break;
                    }
                    // The click target is registered only when the more area is visible.
                    if (!showMore) {
                        moreGroupLayout.setVisibility(View.INVISIBLE);
                    } else {
                        moreGroupLayout.setVisibility(View.VISIBLE);
                        holder.addOnClickListener(R.id.report_more_layout);
                    }

                } else {
                    moreGroupLayout.setVisibility(View.VISIBLE);
                    holder.setVisible(R.id.report_more_icon, true);
                    arrowIV.setVisibility(View.INVISIBLE);
                    holder.addOnClickListener(R.id.report_more_layout);
                    holder.setText(R.id.report_value, TextFormatUtil.buildAbnormalCountText(model.getSubItems()));
                    // An expanded group rotates the icon to 180 degrees and shows "收起" with the f5
                    // top-rounded background and cover; a collapsed group rotates it back and
                    // shows "查看数据".
                    if (model.isExpanded()) {
                        moreIcon.animate().rotation(180);
                        holder.setText(R.id.report_more_text, "收起");
                        holder.setVisible(R.id.report_more_bg,true);
                        holder.setVisible(R.id.report_cover,true);
                        moreLayout.setBackgroundResource(R.drawable.shape_f5color_top_12dp);
                    } else {
                        moreIcon.animate().rotation(0);
                        holder.setText(R.id.report_more_text, "查看数据");
                        holder.setVisible(R.id.report_more_bg,false);
                        holder.setVisible(R.id.report_cover,false);
                        moreLayout.setBackgroundResource(R.drawable.shape_transparent_colorc_12dp);
                    }
                }

                holder.setText(R.id.report_type, model.getName());
                break;
            }
            case 1: {
                CheckItemBean model = (CheckItemBean) item;
                holder.setText(R.id.report_type, model.getName());
                ImageView arrowIV = (ImageView) holder.getView(R.id.report_arrow);
                // A non-empty interval value is shown instead of the plain value.
                String strValue = TextUtils.isEmpty(model.getIntervalValue()) ? model.getValue()
                        : String.format("%s", model.getIntervalValue());
                // Only the value part is colored: for strValue "120" and unit "mg", the span
                // covers indexes 0 to 3 and leaves "mg" in the default color.
                SpannableString sbValue = new SpannableString(strValue + model.getUnit());
                if (model.getStatus() == 0) {
                    arrowIV.setVisibility(View.INVISIBLE);
                } else {
                    arrowIV.setVisibility(View.VISIBLE);
                    if (model.getStatus() == 2) {
                        arrowIV.setImageResource(R.mipmap.measure_arrow);
                    }else if(model.getStatus() == 1){
                        arrowIV.setImageResource(R.mipmap.prescribing_report_down);
                    }
                    sbValue.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), 0, strValue.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.setText(R.id.report_value, sbValue);

                // The detail click is always registered; whether the link can be reached depends
                // only on the visibility set below.
                holder.addOnClickListener(R.id.report_detail_layout);
                // In group type "10", only the "wbc" item shows its detail link; items in other
                // groups always show it.
                if(model.getGroupType().equals("10")){
                    if (model.getCode().equals("wbc")) {
                        holder.setVisible(R.id.report_detail_layout,true);
                    }else{
                        holder.setVisible(R.id.report_detail_layout,false);
                    }
                }else{
                    holder.setVisible(R.id.report_detail_layout,true);
                }

                // A false showMore overrides the rules above and hides the link on every child
                // row.
                if(!showMore){
                    holder.setVisible(R.id.report_detail_layout,false);
                }
                break;
            }
        }
    }
}
