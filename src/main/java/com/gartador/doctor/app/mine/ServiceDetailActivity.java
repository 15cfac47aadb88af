/*
 * Shows one clinic service passed in by the starting intent: its name, a formatted price line and
 * a list of its item names. The intent must carry a ClinicServiceInfo under "detail". Everything
 * is set up once in initView2, and the screen has no click handling or further data loading.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.ServicesInfo;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

public class ServiceDetailActivity extends BaseActivity
{

    private RecyclerView recyclerView;
    private ClinicServiceInfo service;
    private TextView nameView;
    private TextView priceView;
    /**
     * Backs the list of the service's items; each row shows only the item name.
     */
    private ServiceItemAdapter adapter;
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_service_detail;
    }

    @Override
    public void initView2()
    {
        titleBar.setTitle(getString(R.string.mine_service_detail));
        service = (ClinicServiceInfo) getIntent().getSerializableExtra("detail");
        nameView = (TextView) findView(R.id.service_name);
        priceView = (TextView) findView(R.id.service_price);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ServiceItemAdapter(service.getServiceItems());
        recyclerView.setAdapter(adapter);
        nameView.setText(service.getPageName());
        String promitionPrice = "" + service.getPrice();
        String finalPrice = "" + service.getPrice();
        // Builds the price followed by the same price in parentheses. For a price string of "100",
        // the text is "100(100)", and the two numbers passed below are 4, the index just past the
        // "(", and 3, the length of the price string.
        String priceText = String.format(service.getPrice() + "(%s)", "" + service.getPrice());
        priceView.setText(TextFormatUtil.applyStrikethroughSpan(priceText,
                finalPrice.length() + 1,
                promitionPrice.length()));

    }

    @Override
    public void initData()
    {

    }

    @Override
    public void processClick(View view)
    {

    }

    private class ServiceItemAdapter extends BaseQuickAdapter<ServicesInfo.ServiceItem, BaseViewHolder>
    {

        public ServiceItemAdapter(List<ServicesInfo.ServiceItem> data)
        {
            // Rows use the service_detail_item layout, bound to the item list the service
            // returned.
            super(R.layout.service_detail_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ServicesInfo.ServiceItem item)
        {
            TextView textView = (TextView) holder.getView(R.id.service_item_name);
            textView.setText(item.getItemName());

        }
    }
}
