package com.gartador.doctor.app.msg.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.NotifyBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifyAdapter extends BaseQuickAdapter<NotifyBean, BaseViewHolder> {

    /**
     * Only month and day are formatted, so entries from different years on the same day show the
     * same text; one static instance serves every adapter.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

    public NotifyAdapter(@Nullable List<NotifyBean> data) {
        super(R.layout.item_notify_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifyBean item) {
        helper.setText(R.id.notifyTitle,item.getTitle());
        //类型5为评论通知，内容为链接时显示为图片
        if(item.getType().equals("5")){
            if(item.getContent().startsWith("http://")||item.getContent().startsWith("https://")){
                helper.setText(R.id.notifyContent,"我的评论：[图片]");
            }else{
                helper.setText(R.id.notifyContent,"我的评论："+item.getContent());
            }
        }else{
            helper.setText(R.id.notifyContent,item.getContent());
        }

        // getMsgTime is passed to Date as epoch milliseconds.
        helper.setText(R.id.notifyTime,dateFormat.format(new Date(item.getMsgTime())));
        // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row does not
        // shift when an entry becomes read.
        if(item.isRead()){
            helper.getView(R.id.unread).setVisibility(View.INVISIBLE);
        }else{
            helper.getView(R.id.unread).setVisibility(View.VISIBLE);
        }
        Glide.with(mContext).load(item.getImage())
                .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.kefu_icon))
                .into((ImageView) helper.getView(R.id.notifyImage));
    }

}
