/*
 * Builds one CheckBox per specification for a flow layout, labelled with its catalog name. The
 * checked state is read from the bean's own flag on every call, so it reflects the
 * SpecificationsBean list each time the views are rebuilt.
 */
package com.gartador.doctor.app.mall.adapter;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.GoodsDetailsInfo;

import java.util.List;

public class FormatAdapter extends TagAdapter<GoodsDetailsInfo.SpecificationsBean>{

    private Context context;

    public FormatAdapter(Context context, List<GoodsDetailsInfo.SpecificationsBean> list) {
        super(list);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, GoodsDetailsInfo.SpecificationsBean item) {
        CheckBox mCheckBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_goods_format, null);
        mCheckBox.setText(item.getCatalogName());
        mCheckBox.setChecked(item.isCheck());
        return mCheckBox;
    }
}
