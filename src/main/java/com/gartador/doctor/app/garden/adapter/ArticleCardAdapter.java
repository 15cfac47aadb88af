/*
 * Binds article summaries to card rows: like and comment counts, relative update time, a rounded
 * cover image, and a title whose form depends on a toggle and the article type. setShowSubTitle
 * switches later binds between the plain HTML title and a "#subtitle#title" form with the tag
 * coloured.
 */
package com.gartador.doctor.app.garden.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

public class ArticleCardAdapter extends BaseQuickAdapter<ArticleInfo.ArticleBean, BaseViewHolder> {

    /**
     * When false, only articles of type 5 get the subtitle form; the setter does not notify, so
     * rows already drawn keep their old form until they are rebound.
     */
    private boolean showSubTitle = false;

    public ArticleCardAdapter(List<ArticleInfo.ArticleBean> data) {
        super(R.layout.health_science_list_item1, data);
    }

    public void setShowSubTitle(boolean showSubTitle) {
        this.showSubTitle = showSubTitle;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        // Counts of 1000 or more are shown in whole thousands by integer division, so 2500 becomes
        // "2k" and 999 stays "999".
        helper.setText(R.id.health_science_like_number, (item.getLikesNum() >= 1000) ? String.format("%sk人赞同", item.getLikesNum() / 1000) : String.format("%s人赞同", item.getLikesNum()));
        helper.setText(R.id.health_science_comment_number, String.format("%s评论", item.getCommentNum()));
        // The update date is parsed, turned into epoch milliseconds and passed as a string to the
        // relative-time formatter.
        helper.setText(R.id.health_science_time, DateUtils.formatRelativeTime(DateUtils.parseDateTime(item.getUpdateDate()).getTime() + ""));
        Glide.with(mContext)
                .load(item.getCoverImg())
                .apply(RequestOptions.placeholderOf(R.drawable.shape_img_loading).transform(new RoundedBitmapTransform(mContext, 8)))
                .into(((ImageView) helper.getView(R.id.health_science_image)));
        helper.setVisible(R.id.comment_layout, true);
        // The HTML title is used only when the toggle is off and the type is not 5; in every other
        // case the subtitle form is tried.
        if (!showSubTitle && item.getArticleType() != 5) {
            helper.setText(R.id.health_science_title, Html.fromHtml(item.getArticleTitle()));
        } else {
            if (!TextUtils.isEmpty(item.getSubTitle())) {
                // The span covers the subtitle plus its two # marks: a 4-character subtitle gives
                // the range 0 to 6.
                helper.setText(R.id.health_science_title, TextFormatUtil.applyColorSpan(
                        "#" + item.getSubTitle() + "#" + item.getArticleTitle(),
                        Color.parseColor("#0796FC"), 0, item.getSubTitle().length() + 2));
            } else {
                // With no subtitle, the raw title is set without HTML parsing.
                helper.setText(R.id.health_science_title, item.getArticleTitle());
            }
        }

        // The comment count shows only when comments are open (flag 1) and there is at least one
        // comment.
        if (item.getIsOpenComment() == 1 && item.getCommentNum() > 0) {
            helper.setVisible(R.id.health_science_comment_number, true);
        } else {
            helper.setVisible(R.id.health_science_comment_number, false);
        }
    }
}
