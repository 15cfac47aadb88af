/*
 * Shows health report analyses as cards. Each ReportAnalyze gets a card with a name, a time and an
 * icon for its type. Under that, convert adds one row per ReportAnalyzeSub. A row shows the value
 * with its unit, hides any optional section whose text is empty, and colours the value by status.
 * Tapping a row's title folds or unfolds its details. The fold state is kept in the sub item's
 * checked flag, so rebuilding the card shows each row as the user left it.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.ReportAnalyze;
import com.gartador.doctor.entity.ReportAnalyzeSub;

import java.util.List;

public class ReportGdpAdapter extends BaseQuickAdapter<ReportAnalyze, BaseViewHolder> {

    public ReportGdpAdapter(@Nullable List<ReportAnalyze> data) {
        super(R.layout.item_report_gdp, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportAnalyze item) {
        LinearLayout container = helper.getView(R.id.container);
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.time, item.getTime());
        // The bean is built only to carry the type into ViewUtil.getIconResId, which takes a
        // CheckDataBean.
        CheckDataBean bean = new CheckDataBean();
        bean.setType(item.getType());
        helper.setImageResource(R.id.icon, ViewUtil.getIconResId(bean));
        // Card views are recycled, so rows from an earlier item must be removed before new ones
        // are added; otherwise a reused card would pile up rows from every item it showed before.
        container.removeAllViews();
        List<ReportAnalyzeSub> list = item.getData();
        // Rows are rebuilt on every bind, in list order; an empty list leaves the container empty.
        for (ReportAnalyzeSub sub : list) {
            container.addView(createSubItemView(sub));
        }
    }

    private View createSubItemView(final ReportAnalyzeSub sub) {
        // The row is inflated without a parent and is attached later by container.addView in
        // convert.
        View view = LayoutInflater.from(mContext).inflate(R.layout.report_gdb_sub_item, null);
        final TextView subNameView = view.findViewById(R.id.subName);
        final TextView subValueView = view.findViewById(R.id.subValue);
        final TextView normView = view.findViewById(R.id.norm);
        final TextView rangeView = view.findViewById(R.id.range);
        final TextView normMeanView = view.findViewById(R.id.normMean);
        final TextView clinicMeanView = view.findViewById(R.id.clinicMean);
        final ImageView status = view.findViewById(R.id.subStatus);
        final ImageView iconFold = view.findViewById(R.id.iconFold);
        final RelativeLayout subTitle = view.findViewById(R.id.subTitle);
        final LinearLayout subContent = view.findViewById(R.id.subContent);
        View subLine = view.findViewById(R.id.subLine);
        final LinearLayout judgeLayout = view.findViewById(R.id.layoutJudge);
        final LinearLayout rangeLayout = view.findViewById(R.id.layoutRange);
        final LinearLayout normalLayout = view.findViewById(R.id.layoutNormal);
        final LinearLayout clinicLayout = view.findViewById(R.id.layoutClinic);
        //数据赋值
        subNameView.setText(sub.getItemName());
        // The value and unit are joined with no separator, so data "5.6" and unit "mmol/L" show as
        // "5.6mmol/L".
        subValueView.setText(sub.getData() + sub.getUnit());
        // The judgement, range, meaning and clinical sections follow the same rule: an empty text
        // sets the section to GONE, so no blank label or gap is left behind.
        if (TextUtils.isEmpty(sub.getQuotaJudge())) {
            judgeLayout.setVisibility(View.GONE);
        } else {
            judgeLayout.setVisibility(View.VISIBLE);
            normView.setText(sub.getQuotaJudge());
        }
        if (TextUtils.isEmpty(sub.getNormalData())) {
            rangeLayout.setVisibility(View.GONE);
        } else {
            rangeLayout.setVisibility(View.VISIBLE);
            rangeView.setText(sub.getNormalData());
        }
        if (TextUtils.isEmpty(sub.getItemMean())) {
            normalLayout.setVisibility(View.GONE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            normMeanView.setText(sub.getItemMean());
        }
        if (TextUtils.isEmpty(sub.getClinicalTob())) {
            clinicLayout.setVisibility(View.GONE);
        } else {
            clinicLayout.setVisibility(View.VISIBLE);
            clinicMeanView.setText(sub.getClinicalTob());
        }
        //状态图
        if (sub.getStatus().equals("1")) {
            // Status "1" and "2" both turn the value red but show different labels; any other
            // status uses the normal label and a green value.
            status.setImageResource(R.mipmap.ctn_low_label);
            subValueView.setTextColor(mContext.getResources().getColor(R.color.color_fast_red));
        } else if (sub.getStatus().equals("2")) {
            status.setImageResource(R.mipmap.ctn_abnormal_label);
            subValueView.setTextColor(mContext.getResources().getColor(R.color.color_fast_red));
        } else {
            status.setImageResource(R.mipmap.ctn_normal_label);
            subValueView.setTextColor(mContext.getResources().getColor(R.color.color_00CE97));
        }
        //判定分隔线是否可以显示
        if (TextUtils.isEmpty(sub.getQuotaJudge()) && TextUtils.isEmpty(sub.getNormalData())) {
            // The fold arrow and divider appear only when there is judgement or range text.
            // INVISIBLE keeps the arrow's space so the title row does not shift.
            iconFold.setVisibility(View.INVISIBLE);
            subLine.setVisibility(View.GONE);
        } else {
            iconFold.setVisibility(View.VISIBLE);
            subLine.setVisibility(View.VISIBLE);
        }
        // Checked means folded: content GONE and arrow at 0°. Unchecked means expanded with the
        // arrow turned 180°. Since the flag lives on the sub item, a rebind restores the same
        // state.
        if (sub.isChecked()) {
            subContent.setVisibility(View.GONE);
            iconFold.animate().rotation(0);
        } else {
            subContent.setVisibility(View.VISIBLE);
            iconFold.animate().rotation(180);
        }
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the content visibility is then derived from the
                // new value, so arrow and content stay in step.
                if (sub.isChecked()) {
                    sub.setChecked(false);
                    iconFold.animate().rotation(180);
                } else {
                    sub.setChecked(true);
                    iconFold.animate().rotation(0);
                }
                subContent.setVisibility(sub.isChecked() ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }
}
