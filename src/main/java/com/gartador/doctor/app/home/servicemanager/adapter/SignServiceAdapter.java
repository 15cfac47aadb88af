/*
 * Binds a patient's signed service packages. Each row shows the package name, expiry time, first
 * short tag name, served count and completion, plus a collapsible list of service items drawn by a
 * nested ServiceItemAdapter. The open state lives on each SignServiceInfo, so tapping the toggle
 * flips it and rebinds every row. The execute listener given to the constructor is handed to each
 * nested adapter, whose clicks report this row's position and the item's position.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SignServiceInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 签约服务列表适配器
 */
public class SignServiceAdapter extends BaseQuickAdapter<SignServiceInfo,BaseViewHolder> {

    /**
     * Formats the completion ratio with one decimal and at least one integer digit; for example,
     * 66.66 gives "66.7" and 0 gives "0.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.0");

    public SignServiceAdapter(List<SignServiceInfo> data, OnItemExecuteListener listener) {
        super(R.layout.service_manager_item, data);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SignServiceInfo item) {

        TextView serviceName = (TextView) helper.getView(R.id.service_manager_page_name);
        TextView serviceTime = (TextView) helper.getView(R.id.service_manager_page_time);
        TextView shortName = (TextView) helper.getView(R.id.service_manager_page_short_name);
        TextView number = (TextView) helper.getView(R.id.service_manager_page_history);

        TextView completion = (TextView) helper.getView(R.id.service_manager_page_progress_text);
        ProgressBar progressBar = (ProgressBar) helper.getView(R.id.service_manager_page_progress_view);
        RecyclerView itemList = (RecyclerView) helper.getView(R.id.service_manager_page_item_list);
        LinearLayout openLayout = (LinearLayout) helper.getView(R.id.service_manager_page_open_layout);
        ImageView open = (ImageView) helper.getView(R.id.service_manager_page_open);
        ImageView flag = (ImageView) helper.getView(R.id.service_manager_page_flag);

        serviceName.setText(item.getServiceName());
        serviceTime.setText(String.format("到期时间:%s", item.getEndTime()));
        // Cleared first so a recycled row never keeps the previous package's short name.
        shortName.setText("");
        if (!TextUtils.isEmpty(item.getTagShortName())){
            String[] split = item.getTagShortName().split(",");
            // split drops trailing empty strings, so "," yields no pieces and the field stays
            // blank, while "A,B" shows "A".
            if(split.length>=1) {
                    shortName.setText(split[0]);
            }
        }
        number.setText(String.format("服务记录-已服务:%s次", item.getExecuteNum()));

        completion.setText("已完成:"+decimalFormat.format(item.getExecuteRatio())+"%");

        // The same ratio is treated as a percentage: the text keeps one decimal, while the bar
        // gets the value rounded to a whole number.
        progressBar.setProgress(toPercent(item.getExecuteRatio()));

        if (item.isOpen()){
            itemList.setVisibility(View.VISIBLE);
            open.setImageResource(R.mipmap.detail_up);
            itemList.setLayoutManager(new LinearLayoutManager(context));
            // The layout position of this package row becomes the nested adapter's group position.
            ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(item.getServiceItems(),
                    helper.getLayoutPosition(),item.getDelFlag());
            if (listener!=null){
                serviceItemAdapter.setListener(listener);
            }
            itemList.setAdapter(serviceItemAdapter);
        }else {
            itemList.setVisibility(View.GONE);
            open.setImageResource(R.mipmap.detail_down);
        }
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setOpen(!item.isOpen());
                // Rebinding the whole list reruns convert, which rebuilds the nested list for the
                // new open state.
                notifyDataSetChanged();
            }
        });
        // Flag 0 gives the active colours and progress drawable with the marker hidden. Flag 1
        // greys the texts, shows the marker and switches to the failure background and drawable.
        if (item.getDelFlag()==0){
            flag.setVisibility(View.GONE);
            serviceName.setTextColor(Color.parseColor("#2B5BB8"));
            number.setTextColor(Color.parseColor("#666666"));
            completion.setTextColor(Color.parseColor("#666666"));
            shortName.setBackgroundResource(R.mipmap.service_manager_page_bg);
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_drawable));
        }else if (item.getDelFlag()==1){
            flag.setVisibility(View.VISIBLE);
            serviceName.setTextColor(Color.parseColor("#999999"));
            number.setTextColor(Color.parseColor("#999999"));
            completion.setTextColor(Color.parseColor("#999999"));
            shortName.setBackgroundResource(R.mipmap.service_manager_page_bg_failure);
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_drawable_failure));
        }

    }

    /**
     * 完成进度(double)转整数(int)
     */
    public int toPercent(double d){
        // Rounds half up to a whole number using BigDecimal rounding mode 4 (ROUND_HALF_UP): 66.5
        // gives 67 and 33.3 gives 33. A value beyond the int range makes parseInt throw
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(d);
        return Integer.parseInt(bigDecimal.setScale(0, 4).toString());
    }

    private OnItemExecuteListener listener;
    /**
     * Receives execute clicks from the nested item lists as the package row position and the
     * item's position within it.
     */
    public interface OnItemExecuteListener{
        void onItemExecute(int groupPosition, int position);
    }

}
