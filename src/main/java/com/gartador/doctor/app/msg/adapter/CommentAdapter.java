package com.gartador.doctor.app.msg.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.CommentBean;

import java.util.List;

/**
 * Binds one reply-to-my-comment row. The top part shows the replier's avatar and reply. Below it
 * is my original comment with its optional image.
 */
public class CommentAdapter extends BaseQuickAdapter<CommentBean,BaseViewHolder> {
    public CommentAdapter(@Nullable List<CommentBean> data) {
        super(R.layout.item_comment_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        Glide.with(mContext)
                .load(item.getCommentUserPortrait())
                .apply(new RequestOptions().placeholder(R.mipmap.kefu_icon).circleCrop())
                .into((ImageView) helper.getView(R.id.commentHead));

        if (!TextUtils.isEmpty(item.getImgUrl())) {
            Glide.with(mContext)
                    .load(item.getImgUrl())
                    .apply(new RequestOptions().placeholder(R.mipmap.banner_default_bg).centerCrop())
                    .into((ImageView) helper.getView(R.id.commentImage));
        }

        if(!TextUtils.isEmpty(item.getReplyCommentImgUrl())){
            Glide.with(mContext)
                    .load(item.getReplyCommentImgUrl())
                    .apply(new RequestOptions().placeholder(R.mipmap.banner_default_bg).centerCrop())
                    .into((ImageView) helper.getView(R.id.image));
        }

        // A read flag of 0 shows the unread dot. Any other value hides it with INVISIBLE rather
        // than GONE, so the row keeps its layout.
        if(item.getReplyUserIsRead()==0){
            helper.getView(R.id.unread).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.unread).setVisibility(View.INVISIBLE);
        }

        helper.setText(R.id.commentPerson,item.getCommentUserName());
        // A show value of 0 means the reply was deleted, and a placeholder replaces its content.
        // The next line applies the same rule to my comment through getReplyCommentShow.
        helper.setText(R.id.commentContent, String.format("回复我：%s",item.getShow()==0?"[回复已删除]":item.getContent()));
        helper.setText(R.id.Content,String.format("我的评论：%s",item.getReplyCommentShow()==0?"[评论已删除]":item.getReplyCommentContent()));
        helper.setText(R.id.commentTime, DateUtils.formatCnDateFromMillis(item.getCommentTime()));
    }
}
