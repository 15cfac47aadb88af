/*
 * Lists TagBean entries numbered from 1 (position 0 named "A" shows "1. A"), with a check mark
 * visible when the tag is checked. Tapping the text flips the bean's check state in place and
 * rebinds only that row, so the selection lives in the beans themselves.
 */
package com.gartador.doctor.app.home.report.adapter;

import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.b.QuickViewHolder;

import android.support.annotation.Nullable;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.TagBean;

import java.util.List;

public class TagCheckAdapter extends BaseExpandableAdapter<TagBean, QuickViewHolder> {

    public TagCheckAdapter(@Nullable List<TagBean> data) {
        super(R.layout.common_content_item, data);
    }

    @Override
    protected void convert(final QuickViewHolder helper, final TagBean item) {
        if (item.getCheckState()) {
            helper.setVisible(R.id.common_content_check, true);
        } else {
            helper.setVisible(R.id.common_content_check, false);
        }
        helper.setText(R.id.common_content, String.format("%s. %s", helper.getLayoutPosition() + 1, item.getName()));
        helper.getView(R.id.common_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setCheckState(!item.getCheckState());
                notifyItemChanged(helper.getLayoutPosition());
            }
        });
    }
}
