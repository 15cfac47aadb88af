/*
 * Shows each label as a single row with its name, in the layout ArticleTitleAdapter also uses;
 * LabelListFragment fills its list and reads tapped items back from it.
 */
package com.gartador.doctor.app.garden.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.LabelBean;

import java.util.List;

public class LabelAdapter extends BaseQuickAdapter<LabelBean, BaseViewHolder> {
    public LabelAdapter(@Nullable List<LabelBean> data) {
        super(R.layout.item_medication_guide, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelBean item) {
        helper.setText(R.id.tvLabelName, item.getLabelName());
    }
}
