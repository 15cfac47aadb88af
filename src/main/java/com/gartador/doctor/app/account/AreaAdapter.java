/*
 * Binds each area entry to one list row, showing its label and colouring that label by whether the
 * entry is marked checked.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.AreaBean;

import java.util.List;

public class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

    /**
     * Every row uses the item_area_name layout, and the list marked nullable is handed unchanged
     * to the base adapter.
     */
    public AreaAdapter(@Nullable List<AreaBean> data) {
        super(R.layout.item_area_name, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaBean item) {
        helper.setText(R.id.tvName, item.getLabel());

        // Checked entries get common_text_color and all others color_title, so both states set a
        // colour explicitly.
        if (item.isChecked()) {
            helper.setTextColor(R.id.tvName, context.getResources().getColor(R.color.common_text_color));
        } else {
            helper.setTextColor(R.id.tvName, context.getResources().getColor(R.color.color_title));
        }
    }
}
