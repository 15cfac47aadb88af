/*
 * Shows each check kind with its count and a progress bar holding that kind's percentage of a
 * total. The total is supplied later through setTotal, which redraws every row.
 */
package com.gartador.doctor.app.measure;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckStatisticalBean;

import java.math.BigDecimal;
import java.util.List;

public class MeasureStatisticalAdapter extends BaseQuickAdapter<CheckStatisticalBean, BaseViewHolder> {

    int total;

    public MeasureStatisticalAdapter(List<CheckStatisticalBean> data) {
        super(R.layout.measure_statistical_item, data);
    }

    /**
     * The total is the divisor for every positive count. It must be non-zero before any row with a
     * positive count is bound, because BigDecimal division by zero throws.
     */
    public void setTotal(int total) {
        this.total = total;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckStatisticalBean item) {

        helper.setText(R.id.measure_check_name, item.getCheckKindName()+"：");
        if (item.getCheckNumber() > 0) {
            // The share is rounded half-up to two decimals and then scaled to a percentage. For
            // example, 1 of 3 gives 0.33, so 33; 2 of 3 gives 0.67, so 67.
            helper.setProgress(R.id.measure_check_progress, new BigDecimal(item.getCheckNumber()).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue());
            helper.setText(R.id.measure_check_count, item.getCheckNumber()+"次");
        } else {
            // A count of zero or less gets an empty bar and placeholder text instead of a count.
            helper.setProgress(R.id.measure_check_progress,0);
            helper.setText(R.id.measure_check_count, "暂无");
        }
    }
}
