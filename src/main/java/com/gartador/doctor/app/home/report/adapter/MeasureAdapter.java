package com.gartador.doctor.app.home.report.adapter;

import aio.yftx.library.b.a_2;
import aio.yftx.library.b.b.b;
import aio.yftx.library.b.c_2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

/**
 * Type 0 rows must be CheckDataBean headers and type 1 rows CheckItemBean values, or the casts
 * below throw.
 */
public class MeasureAdapter extends a_2<b, c_2> {

    public MeasureAdapter(List<b> data) {
        super(data);
        a(0, R.layout.report_measure_group);
        a(1, R.layout.report_measure_child);
    }

    @Override
    protected void a(c_2 holder, b item) {
        switch (item.getItemType()) {
            case 0: {
                CheckDataBean model = (CheckDataBean) item;

                holder.a(R.id.measure_name, model.getName());
                TextFormatUtil.setBoldText((TextView) holder.c(R.id.measure_name));
                holder.a(R.id.measure_time, model.getCheckTime());
                holder.a(R.id.measure_icon, ViewUtil.getIconResId(model));
                // Only the first row hides the separator line. It is set both ways because views
                // are reused.
                if(holder.getLayoutPosition() == 0){
                    holder.a(R.id.measure_line,false);
                }else{
                    holder.a(R.id.measure_line,true);
                }

                // Source "3" shows the measure_from marker. The check must have at least one sub
                // item with a non-null source. INVISIBLE keeps the space so rows line up.
                if(model.getSubItems().get(0).getSource().equals("3")){
                    holder.c(R.id.measure_from).setVisibility(View.VISIBLE);
                }else{
                    holder.c(R.id.measure_from).setVisibility(View.INVISIBLE);
                }
                break;
            }

            case 1: {
                CheckItemBean checkItemBean = (CheckItemBean) item;

                TextView titleTV = (TextView) holder.c(R.id.measure_item_name);
                TextView valueTV = (TextView) holder.c(R.id.measure_item_value);
                ImageView statusIV = (ImageView) holder.c(R.id.measure_item_status);
                titleTV.setText(checkItemBean.getName());

                // An interval value, when present, replaces the single value, and the unit is
                // appended either way: "5.6" and "mmol/L" give "5.6mmol/L".
                String strValue = TextUtils.isEmpty(checkItemBean.getIntervalValue()) ? checkItemBean.getValue()
                        : String.format("%s", checkItemBean.getIntervalValue());
                String details = strValue + checkItemBean.getUnit();
                valueTV.setText(details);
                // Status 0 is drawn in green. Any other status is drawn in red, with a label icon
                // set only for 1 and 2.
                if (checkItemBean.getStatus() == 0) {
                    statusIV.setImageResource(R.mipmap.ctn_normal_label);
                    valueTV.setTextColor(Color.parseColor("#00CE97"));
                } else {
                    if(checkItemBean.getStatus() == 2){
                        statusIV.setImageResource(R.mipmap.ctn_abnormal_label);
                    }else if(checkItemBean.getStatus() == 1){
                        statusIV.setImageResource(R.mipmap.ctn_low_label);
                    }
                    valueTV.setTextColor(Color.parseColor("#FF5A49"));
                }
                break;
            }
        }
    }
}
