/*
 * Binds each CommonContent into a common_content_item row. The text view is registered as a child
 * click target, and the check mark shows only when the item is checked.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.CommonContent;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;

import com.gartador.doctor.R;

import java.util.List;

public class CommonContentAdapter extends BaseQuickAdapter<CommonContent, BaseViewHolder> {

    public CommonContentAdapter(@Nullable List<CommonContent> data) {
        super(R.layout.common_content_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonContent item) {
        helper.setText(R.id.common_content, item.getContent());
        // Lets a listener set on this adapter get taps on the text view through item-child click
        // callbacks.
        helper.addOnClickListener(R.id.common_content);
        // Visibility is set in both branches because rows are reused, so a reused row cannot keep
        // another item's check mark.
        if (item.isChecked()) {
            helper.setVisible(R.id.common_content_check, true);
        } else {
            helper.setVisible(R.id.common_content_check, false);
        }
    }
}
