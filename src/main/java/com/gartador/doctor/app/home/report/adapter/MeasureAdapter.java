/*
 * Renders a list that mixes group rows (item type 0, CheckDataBean) and child rows (item type 1,
 * CheckItemBean), each mapped to its own layout in the constructor. Group rows show a bold name,
 * the time and an icon from ViewUtil. Child rows show one value with its unit, with the color and
 * label set by status.
 */
package com.gartador.doctor.app.home.report.adapter;

import aio.yftx.library.adapter.entity.MultiItemEntity;
import aio.yftx.library.b.BaseMultiItemQuickAdapter;
import aio.yftx.library.b.QuickViewHolder;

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

public class MeasureAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, QuickViewHolder> {

    public MeasureAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.report_measure_group);
        addItemType(1, R.layout.report_measure_child);
    }

    @Override
    protected void convert(QuickViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0: {
                CheckDataBean model = (CheckDataBean) item;

                holder.setText(R.id.measure_name, model.getName());
                TextFormatUtil.setBoldText((TextView) holder.getView(R.id.measure_name));
                holder.setText(R.id.measure_time, model.getCheckTime());
                holder.setImageResource(R.id.measure_icon, ViewUtil.getIconResId(model));
                // The divider is hidden only on the first row, and it is set in both branches
                // because holders are recycled.
                if(holder.getLayoutPosition() == 0){
                    holder.setVisible(R.id.measure_line,false);
                }else{
                    holder.setVisible(R.id.measure_line,true);
                }

                // measure_from is shown when the first sub item's source is "3"; INVISIBLE rather
                // than GONE keeps its space, so the row layout does not shift.
                if(model.getSubItems().get(0).getSource().equals("3")){
                    holder.getView(R.id.measure_from).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.measure_from).setVisibility(View.INVISIBLE);
                }
                break;
            }

            case 1: {
                CheckItemBean checkItemBean = (CheckItemBean) item;

                TextView titleTV = (TextView) holder.getView(R.id.measure_item_name);
                TextView valueTV = (TextView) holder.getView(R.id.measure_item_value);
                ImageView statusIV = (ImageView) holder.getView(R.id.measure_item_status);
                titleTV.setText(checkItemBean.getName());

                // A non-empty interval value takes precedence over the plain value, and the unit
                // is appended directly, e.g. "5.6" and "mmol/L" give "5.6mmol/L".
                String strValue = TextUtils.isEmpty(checkItemBean.getIntervalValue()) ? checkItemBean.getValue()
                        : String.format("%s", checkItemBean.getIntervalValue());
                String details = strValue + checkItemBean.getUnit();
                valueTV.setText(details);
                // Status 0 gets the normal label and #00CE97 text. Any other status gets #FF5A49
                // text, with the abnormal label for 2 and the low label for 1.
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
