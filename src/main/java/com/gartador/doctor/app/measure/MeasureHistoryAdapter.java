/*
 * Binds each measurement record to a history row and rebuilds that row's list of child rows, one
 * per sub item. The adapter library calls convert for each row it shows. convert sets the name,
 * formatted check time and icon, then resets padding and the measure_from visibility. It then
 * clears the container and fills it with views from createChildView. Rows are recycled, so every
 * value convert touches is set in both branches and the container is emptied before refilling.
 */
package com.gartador.doctor.app.measure;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;
import com.gartador.doctor.util.DensityUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

public class MeasureHistoryAdapter extends BaseQuickAdapter<CheckDataBean, BaseViewHolder> {
    public MeasureHistoryAdapter(@Nullable List<CheckDataBean> data) {
        super(R.layout.item_measure_history, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, CheckDataBean item) {
        // The record must have at least one sub item, because get(0) is read below to decide the
        // measure_from visibility.
        helper.setText(R.id.measure_name, item.getName());
        helper.setText(R.id.measure_time, DateUtils.formatMinute(item.getCheckTime()));
        helper.setImageResource(R.id.measure_icon, ViewUtil.getIconResId(item));
        LinearLayout layout_history = (LinearLayout) helper.getView(R.id.measure_history_layout);
        // Only position 0 gets 6dp of top padding. The else branch sets zero padding so a recycled
        // view that was once row 0 does not keep its extra space.
        if (helper.getLayoutPosition() == 0) {
            layout_history.setPadding(DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 6), DensityUtil.dp2px(context,0), DensityUtil.dp2px(context, 0));
        } else {
            layout_history.setPadding(DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 0));
        }
        LinearLayout layout = (LinearLayout) helper.getView(R.id.container);
        // Only the first sub item's source decides this: the value "3" shows measure_from and
        // anything else hides it.
        if(item.getSubItems().get(0).getSource().equals("3")){
            helper.getView(R.id.measure_from).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.measure_from).setVisibility(View.GONE);
        }
        // A recycled row still holds the previous record's child views, so without this call the
        // children would pile up on every rebind.
        layout.removeAllViews();
        for (CheckItemBean bean : item.getSubItems()) {
            View itemView = createChildView(bean);
            layout.addView(itemView);
        }
    }

    /**
     * Inflates with no parent, so when convert calls addView the view gets the container's default
     * layout params.
     */
    View createChildView(CheckItemBean itemBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_measure_child1, null);
        TextView name = (TextView) view.findViewById(R.id.measure_item_name);
        TextView value = (TextView) view.findViewById(R.id.measure_item_value);
        ImageView status = (ImageView) view.findViewById(R.id.measure_item_status);
        name.setText(itemBean.getName());
        // A non-empty interval value wins over the single value. For example, an empty interval
        // and value "5.6" with unit "mmol/L" gives "5.6mmol/L"; the unit is appended with no
        // space.
        String measureValue = TextUtils.isEmpty(itemBean.getIntervalValue()) ? itemBean.getValue() : itemBean.getIntervalValue();
        value.setText(measureValue + itemBean.getUnit());

        // Status 0 is normal and 2 is high. Every other non-zero value, not only one specific
        // code, falls into the low branch.
        if (itemBean.getStatus() !=0) {
            if (itemBean.getStatus() == 2) {//高
                status.setImageResource(R.mipmap.ctn_abnormal_label);
                value.setTextColor(Color.parseColor("#FF5A49"));
            } else {//低
                status.setImageResource(R.mipmap.ctn_low_label);
                value.setTextColor(Color.parseColor("#F4A56C"));
            }
        } else {
            status.setImageResource(R.mipmap.ctn_normal_label);
            value.setTextColor(Color.parseColor("#00CE97"));
        }

        return view;
    }
}
