/*
 * Binds each ReportData into a reminder list row: a portrait, name, sex, age, a tag flow of
 * abnormal checks, a status icon and dates. Which date fields show depends on getRemind(). The tag
 * flow is filled through CheckTagAdapter with a heading tag first. Tapping any tag opens
 * HealthReportActivity for that row's report.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.entity.ReportSubItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报告提醒
 */

public class ReportRemindAdapter extends BaseQuickAdapter<ReportData, BaseViewHolder> {

    /**
     * Creates a new formatter on each call, so no formatter is shared between calls. The pattern
     * gives year, month and day with Chinese unit characters, followed by a 24-hour hour:minute
     * time.
     */
    public String formatDateTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Same as formatDateTime but without the time of day, for the reminder date.
     */
    public String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.format(date);
    }

    public ReportRemindAdapter(List<ReportData> data) {
        super(R.layout.item_remind_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReportData data) {
        ImageView portraitImage = helper.getView(R.id.reportImage);
        TextView reportName = helper.getView(R.id.reportName);
        TextView reportSex = helper.getView(R.id.reportSex);
        TextView reportAge = helper.getView(R.id.reportAge);
        TextView checkTime = helper.getView(R.id.checkTime);
        TextView remindDate = helper.getView(R.id.remindCheckDate);
        ImageView reportStatus = helper.getView(R.id.reportStatus);
        TagFlowLayout flowLayout = helper.getView(R.id.flowLayout);
        flowLayout.setFocusable(false);

        Glide.with(mContext).load(data.getPortrait())
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                .into(portraitImage);
        reportName.setText(data.getPatientName());

        // "0" is shown as female, "1" as male, and any other value as empty text.
        if (data.getSexy().equals("0")) {
            reportSex.setText("女");
        } else if (data.getSexy().equals("1")) {
            reportSex.setText("男");
        } else {
            reportSex.setText("");
        }

        // The "岁" suffix is added only when an age is present, so an empty age never shows a bare
        // suffix.
        if (!TextUtils.isEmpty(data.getAge())) {
            reportAge.setText(data.getAge() + "岁");
        } else {
            reportAge.setText("");
        }

        // Rows are reused, so the tags of the row's previous item are removed first. If
        // getCheckdatas() is null, no adapter is set and the flow stays empty.
        flowLayout.removeAllViews();
        // The heading "上次检查异常：" goes at index 0, which CheckTagAdapter's default isFirst styles as
        // a heading. Only checks with a non-zero abnormal count follow it. For example, counts 0,
        // 2 and 1 give the heading plus the second and third checks.
        List<ReportSubItem> checkDate = new ArrayList<>();
        ReportSubItem item = new ReportSubItem();
        item.setCheckKindName("上次检查异常：");
        checkDate.add(item);

        List<ReportSubItem> reportSubItems = data.getCheckdatas();
        if (reportSubItems != null) {
            for (ReportSubItem reportSubItem : reportSubItems) {
                if (reportSubItem.getAbnormalNum() != 0) {
                    checkDate.add(reportSubItem);
                }
            }
            CheckTagAdapter checkTagAdapter = new CheckTagAdapter(mContext, checkDate);
            flowLayout.setAdapter(checkTagAdapter);
        }

        // A remind value of 1 shows the first status icon and the check and remind dates. Any
        // other value shows the second icon and the recheck line.
        if (data.getRemind() == 1) {
            reportStatus.setImageResource(R.mipmap.icon_report_status);
        } else {
            reportStatus.setImageResource(R.mipmap.icon_report_status1);
        }

        if (data.getRemind() == 1) {
            helper.setVisible(R.id.title1, true);
            checkTime.setVisibility(View.VISIBLE);

            helper.setVisible(R.id.title2, true);
            remindDate.setVisibility(View.VISIBLE);

            // A zero timestamp shows as empty text, so the epoch is never shown as a date.
            if (data.getCreateTime() != 0) {
                checkTime.setText(formatDateTime(new Date(data.getCreateTime())));
            } else {
                checkTime.setText("");
            }

            if (data.getRemindCheckDate() != 0) {
                remindDate.setText(formatDate(new Date(data.getRemindCheckDate())));
            } else {
                remindDate.setText("");
            }
        } else {
            // Visibility is set explicitly in both branches because rows are reused. Here the time
            // view is reused to show "已于 … 复查" with the recheck date, and the remind date is
            // removed from the layout.
            helper.setVisible(R.id.title1, false);
            checkTime.setVisibility(View.VISIBLE);

            helper.setVisible(R.id.title2, false);
            remindDate.setVisibility(View.GONE);

            checkTime.setText("已于" + formatDateTime(new Date(data.getRecheckDate())) + "复查");
        }


        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(mContext, HealthReportActivity.class);
                intent.putExtra("reportId", "" + data.getReportId());
                // The whole ReportData goes into the intent, so it must be Parcelable or
                // Serializable for this putExtra overload. The id is passed as a String by
                // concatenating it with "".
                intent.putExtra("reportData", data);
                mContext.startActivity(intent);

                return false;
            }
        });
    }
}
