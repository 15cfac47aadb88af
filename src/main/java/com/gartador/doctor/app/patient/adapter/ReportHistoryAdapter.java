/*
 * Binds report-history rows showing the creation date, one tag per check item, and a count of
 * check items that have abnormal results. Tapping any tag opens HealthReportActivity for that
 * row's whole report.
 */
package com.gartador.doctor.app.patient.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.util.DateUtils;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.app.home.report_remind.CheckTagAdapter;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.entity.ReportSubItem;

import java.util.List;

public class ReportHistoryAdapter extends BaseQuickAdapter<ReportData,BaseViewHolder> {

    public ReportHistoryAdapter(List<ReportData> data) {
        super(R.layout.report_history_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReportData item) {
        TextView timeText = (TextView)helper.getView(R.id.report_time);
        TextView errorText = (TextView)helper.getView(R.id.report_error);
        final TagFlowLayout tag_layout = (TagFlowLayout) helper.getView(R.id.report_item_layout);
        // DateUtils.formatCnMonthDay turns the creation time into the month-day text shown on the
        // row.
        timeText.setText(DateUtils.formatCnMonthDay(item.getCreateTime()));

        // Every tag in the row opens the same report, and the tapped position is not used. The
        // report travels both as an id string and as the ReportData extra, so ReportData has to be
        // Serializable or Parcelable for putExtra to accept it.
        tag_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent=new Intent(mContext, HealthReportActivity.class);
                intent.putExtra("reportId",""+item.getReportId());
                intent.putExtra("reportData",item);
                mContext.startActivity(intent);
                return false;
            }
        });
        // Clearing first keeps a recycled row from showing the previous report's tags when
        // checkdatas is null.
        tag_layout.removeAllViews();

        List<ReportSubItem> checkItem=item.getCheckdatas();
        int errorItemNum=0;
        if(checkItem != null) {
            tag_layout.setAdapter(new CheckTagAdapter(mContext, checkItem,false));

            // This counts check items rather than abnormal values: items with abnormal counts 0, 2
            // and 1 give 2, shown as "2项异常".
            for (ReportSubItem subItem:checkItem){
                if (subItem.getAbnormalNum()>0){
                    errorItemNum ++;
                }
            }
        }

        // With no abnormal items the text is made INVISIBLE, so the row keeps its height.
        if(errorItemNum == 0) {
            errorText.setVisibility(View.INVISIBLE);
        }else{
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorItemNum+"项异常");
        }
    }
}
