/*
 * Popup that shows up to four "value + unit" lines for one CheckDataBean. setCheckData stores the
 * bean and binds it right away. bindValues picks from the type code how many of the four rows are
 * visible and which sub-items fill them. Views are looked up in the constructor, so binding works
 * as soon as the popup exists.
 */
package com.gartador.doctor.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;

public class ChartValuePopup extends PopupWindow {

    private View         contentView;
    private Context      context;
    private CheckDataBean checkData;
    private TextView     value1, value2, value3, value4;
    private LinearLayout layout1, layout2, layout3, layout4;

    /**
     * checkData and its type must be non-null, since bindValues calls equals on the type.
     */
    public void setCheckData(CheckDataBean checkData) {
        this.checkData = checkData;
        bindValues();
    }

    public ChartValuePopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwindow_chart_value, null);
        this.setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, together with the empty ColorDrawable background
        // set below, lets a touch outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(android.R.style.Animation_Dialog);
        initViews();
    }

    private void initViews() {
        layout1 = (LinearLayout) contentView.findViewById(R.id.chart_layout_1);
        layout2 = (LinearLayout) contentView.findViewById(R.id.chart_layout_2);
        layout3 = (LinearLayout) contentView.findViewById(R.id.chart_layout_3);
        layout4 = (LinearLayout) contentView.findViewById(R.id.chart_layout_4);
        value1 = (TextView) contentView.findViewById(R.id.chart_value_1);
        value2 = (TextView) contentView.findViewById(R.id.chart_value_2);
        value3 = (TextView) contentView.findViewById(R.id.chart_value_3);
        value4 = (TextView) contentView.findViewById(R.id.chart_value_4);

    }

    /**
     * Each line is getValue() concatenated with getUnit(). A type matching no branch changes
     * nothing, so the rows keep whatever the previous bind left.
     */
    private void bindValues() {
        String type = checkData.getType();
        if (type.equals("1") || type.equals("3") || type.equals("ecg_hr") ||type.equals("7")||
                type.equals("10") || type.equals("11") || type.equals("12")) {
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            // Type "7" searches the sub-items for the code "indlammation_crp" instead of taking
            // the first one. If several match, the last wins; if none match, value1 keeps its
            // earlier text.
            if (type.equals("7")) {
                for (CheckItemBean subItem : checkData.getSubItems()) {
                    if (subItem.getCode().equals("indlammation_crp")) {
                        value1.setText(subItem.getValue() + subItem.getUnit());
                    }
                }
            }else {
                CheckItemBean item = (CheckItemBean) checkData.getSubItems().get(0);
                value1.setText(item.getValue() + item.getUnit());
            }

        } else if (type.equals("2")) {
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            CheckItemBean item1 = (CheckItemBean) checkData.getSubItems().get(0);
            value1.setText(item1.getValue() + item1.getUnit());
            CheckItemBean item2 = (CheckItemBean) checkData.getSubItems().get(1);
            value2.setText(item2.getValue() + item2.getUnit());
        } else if (type.equals("0")) {
            CheckItemBean item1;
            layout2.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.GONE);
            if (checkData.getSubItems().size() >= 3) {
                layout3.setVisibility(View.VISIBLE);
                CheckItemBean item3 = (CheckItemBean) checkData.getSubItems().get(2);
                value3.setText(item3.getValue() + item3.getUnit());
            } else {
                layout3.setVisibility(View.GONE);
            }
            item1 = (CheckItemBean) checkData.getSubItems().get(0);
            value1.setText(item1.getValue() + item1.getUnit());
            CheckItemBean item2 = (CheckItemBean) checkData.getSubItems().get(1);
            value2.setText(item2.getValue() + item2.getUnit());
        } else if (type.equals("5")) {
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.VISIBLE);
            CheckItemBean item1 = (CheckItemBean) checkData.getSubItems().get(0);
            value1.setText(item1.getValue() + item1.getUnit());
            CheckItemBean item2 = (CheckItemBean) checkData.getSubItems().get(1);
            value2.setText(item2.getValue() + item2.getUnit());
            CheckItemBean item3 = (CheckItemBean) checkData.getSubItems().get(2);
            value3.setText(item3.getValue() + item3.getUnit());
            if (checkData.getSubItems().size() >= 8) {
                CheckItemBean item4 = (CheckItemBean) checkData.getSubItems().get(7);
                value4.setText(item4.getValue() + item4.getUnit());
            }
        }
    }

}
