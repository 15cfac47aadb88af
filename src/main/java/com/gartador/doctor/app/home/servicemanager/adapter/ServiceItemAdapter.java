/*
 * Binds the service items listed under one signed service package, showing each item's name and
 * its executed/target count. Each item also gets an execute button whose click reports the package
 * row and the item row to the listener shared from SignServiceAdapter. The delFlag passed in
 * styles every item in the list alike.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SignServiceInfo;

import java.util.List;

public class ServiceItemAdapter extends BaseQuickAdapter<SignServiceInfo.SignServiceItemInfo,BaseViewHolder> {


    /**
     * Layout position of the package row in SignServiceAdapter that owns these items; it is passed
     * back unchanged with each execute click.
     */
    private int groupPosition;
    private int delFlag;
    public ServiceItemAdapter(List<SignServiceInfo.SignServiceItemInfo> data, int groupPosition, int delFlag) {
        super(R.layout.service_manager_service_item, data);
        this.groupPosition = groupPosition;
        this.delFlag = delFlag;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignServiceInfo.SignServiceItemInfo itemInfo) {
        TextView serviceItem = (TextView) helper.getView(R.id.service_item_name);
        TextView serviceNumber = (TextView) helper.getView(R.id.service_item_number);
        TextView serviceExecute = (TextView) helper.getView(R.id.service_item_execute);
        serviceItem.setText(itemInfo.getItemName());
        // Both counts are turned into strings before formatting, so an item executed 2 of 5 times
        // reads "(2/5)".
        serviceNumber.setText(String.format("(%s/%s)","" + itemInfo.getExecuteNum(),"" +itemInfo.getTargetNum()));
        serviceExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // The item position is read when the click happens, not when the row was
                    // bound; with no listener set, the click does nothing.
                    listener.onItemExecute(groupPosition,helper.getLayoutPosition());
                }
            }
        });

        // A flag of 0 uses dark text and shows the execute button; a flag of 1 uses grey text and
        // hides the button, so those items cannot be executed from here.
        if (delFlag==0){
            serviceItem.setTextColor(Color.parseColor("#333333"));
            serviceNumber.setTextColor(Color.parseColor("#333333"));
            serviceExecute.setVisibility(View.VISIBLE);
        }else if (delFlag==1){
            serviceItem.setTextColor(Color.parseColor("#999999"));
            serviceNumber.setTextColor(Color.parseColor("#999999"));
            serviceExecute.setVisibility(View.GONE);
        }
    }


    private SignServiceAdapter.OnItemExecuteListener listener;
    public void setListener(SignServiceAdapter.OnItemExecuteListener listener) {
        this.listener = listener;
    }
}
