/*
 * Binds each DeviceBean in the list to a device_list_item row, showing the device name and the
 * bound user's name. Each row's device_compile image is tagged with that row's layout position, so
 * a click handler that reads the tag can tell which item was tapped.
 */
package com.gartador.doctor.app.mine.device;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.DeviceBean;

import java.util.List;

/**
 * 关联设备adapter
 */

public class DeviceListAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

    private View.OnClickListener onClickListener;

    public DeviceListAdapter(List<DeviceBean> data) {
        super(R.layout.device_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        TextView name = helper.getView(R.id.device_name);
        TextView bindName = helper.getView(R.id.device_bind_name);
        ImageView compile = helper.getView(R.id.device_compile);
        name.setText(item.getDeviceName());
        bindName.setText(item.getUserName());
        // The tag is set again on every bind because a recycled row can be moved to a different
        // position.
        compile.setTag(helper.getLayoutPosition());
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
