/*
 * Binds each ReportData to a list row showing the portrait, name, sex, age, relative creation time
 * and remind button. A flow of tags is built from a fixed "检测项目：" header followed by the report's
 * check items. Taps on the remind and analysis buttons go to the adapter's item-child-click
 * listener. A tap on any tag opens HealthReportActivity directly with the report id and the report
 * object.
 */
package com.gartador.doctor.app.home.report_remind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.util.DateUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.entity.ReportSubItem;

import java.util.ArrayList;
import java.util.List;

//查看报告适配器
public class ReportListAdapter extends BaseQuickAdapter<ReportData, BaseViewHolder> {
    /**
     * The one-argument constructor uses item_report_list with this default of 1. The two-argument
     * constructor switches to item_report_list1 and stores the given style.
     */
    private int layoutStyle = 1; //适配器布局样式

    public ReportListAdapter(List<ReportData> data) {
        super(R.layout.item_report_list, data);
    }

    public ReportListAdapter(List<ReportData> data, int layoutStyle) {
        super(R.layout.item_report_list1, data);
        this.layoutStyle = layoutStyle;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReportData data) {
        ImageView image = helper.getView(R.id.reportImage);
        TextView name = (TextView) helper.getView(R.id.reportName);
        TextView sex = (TextView) helper.getView(R.id.reportSex);
        TextView age = (TextView) helper.getView(R.id.reportAge);
        TextView time = (TextView) helper.getView(R.id.reportTime);
        final TagFlowLayout flowLayout = (TagFlowLayout) helper.getView(R.id.flowLayout);
        // Registering these ids sends their taps to the OnItemChildClickListener set on the
        // adapter instead of handling them here.
        helper.addOnClickListener(R.id.btnRemind);
        helper.addOnClickListener(R.id.btnAnalysis);
        //基础数据赋值
        Glide.with(mContext).load(data.getPortrait())
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                .into(image);
        name.setText(data.getPatientName());
        // Code "0" shows 女 and "1" shows 男; anything else clears the text. Every branch sets a
        // value, so a recycled row never keeps the previous patient's sex.
        if (data.getSexy().equals("0")) {
            sex.setText("女");
        } else if (data.getSexy().equals("1")) {
            sex.setText("男");
        } else {
            sex.setText("");
        }
        if (!TextUtils.isEmpty(data.getAge())) {
            // An age of "45" is shown as "45岁"; an empty age clears the field.
            age.setText(data.getAge() + "岁");
        } else {
            age.setText("");
        }
        // A remind value of 0 keeps the remind button visible. Any other value hides it with
        // INVISIBLE, so the row layout keeps its size.
        if (data.getRemind() == 0) { //未提醒
            helper.getView(R.id.btnRemind).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.btnRemind).setVisibility(View.INVISIBLE);
        }
        // The time is cleared first, so a zero time or a formatting exception leaves it blank
        // instead of showing text from a recycled row.
        time.setText("");
        if (data.getCreateTime() != 0) {
            try {
                long rt = data.getCreateTime();
                // The timestamp is passed to DateUtils as a string; any exception from formatting
                // is caught and only printed.
                time.setText(DateUtils.formatRelativeTime("" + rt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //标签布局
        flowLayout.removeAllViews();
        // The header tag carries only a kind name. The tag adapter is set only when the report has
        // a non-null check data list.
        List<ReportSubItem> tags = new ArrayList<>();
        ReportSubItem titleItem = new ReportSubItem();
        titleItem.setCheckKindName("检测项目：");
        tags.add(titleItem);
        List<ReportSubItem> checkDatas = data.getCheckdatas();
        if (checkDatas != null) {
            tags.addAll(checkDatas);
            CheckTagAdapter tagAdapter = new CheckTagAdapter(mContext, tags);
            flowLayout.setAdapter(tagAdapter);
        }
        //流式布局点击事件
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Any tag, including the header, opens the same report; position is ignored. It is
                // started with startActivity, so no result comes back to the list.
                Intent intent = new Intent(mContext, HealthReportActivity.class);
                intent.putExtra("reportId", "" + data.getReportId());
                intent.putExtra("reportData", data);
                mContext.startActivity(intent);
                return false;
            }
        });
    }
}
