/*
 * Binds collected articles to rows showing the title, collection time and cover, while hiding the
 * content, like count and comment count. Each row gets a visible checkbox whose state is written
 * straight into the article bean. Selection is therefore kept on the data rather than on recycled
 * views, and the list owner can read it back from its beans.
 */
package com.gartador.doctor.app.clinic.collection;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.RoundedBitmapTransform;
import com.gartador.doctor.util.TextFormatUtil;

import java.util.List;

public class ArticleCollectionAdapter extends BaseQuickAdapter<ArticleInfo.ArticleBean, BaseViewHolder> {

    public ArticleCollectionAdapter(List<ArticleInfo.ArticleBean> data) {
        super(R.layout.health_science_list_item, data);
    }

    /**
     * A placeholder shape shows while a cover loads, and every cover is passed through
     * RoundedBitmapTransform.
     */
    RequestOptions coverOptions = new RequestOptions().placeholder(R.drawable.shape_img_loading).transform(new RoundedBitmapTransform(mContext, 8));

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        helper.setText(R.id.health_science_title, Html.fromHtml(item.getArticleTitle()));
        // The collection date string is parsed, turned into epoch milliseconds, and passed to
        // formatRelativeTime as a decimal string.
        helper.setText(R.id.health_science_time, DateUtils.formatRelativeTime("" + DateUtils.parseDateTime(item.getCollectionDate()).getTime()));

        Glide.with(mContext).load(item.getCoverImg()).apply(coverOptions).into((ImageView) helper.getView(R.id.health_science_image));

        // For type 5 with a subtitle, the title reads "#Sub#Title" with the leading tag coloured.
        // For the subtitle "Tips", the span covers indices 0 to 6: the subtitle length plus its
        // two '#' marks.
        if (!TextUtils.isEmpty(item.getSubTitle()) && item.getArticleType() == 5) {
            helper.setText(R.id.health_science_title,
                    TextFormatUtil.applyColorSpan("#" + item.getSubTitle() + "#" + item.getArticleTitle(),
                            Color.parseColor("#0796FC"), 0, item.getSubTitle().length() + 2));
        } else {
            helper.setText(R.id.health_science_title, item.getArticleTitle());
        }

        helper.setVisible(R.id.health_science_content, false);
        helper.setVisible(R.id.health_science_like_number, false);
        helper.setVisible(R.id.health_science_comment_number, false);
        // the row's box marks the article for the delete bar
        CheckBox box = helper.getView(R.id.health_science_check);
        box.setVisibility(View.VISIBLE);
        // The listener is cleared before setChecked; otherwise a recycled row's old listener would
        // write this item's state into the previous article.
        box.setOnCheckedChangeListener(null);
        box.setChecked(item.isChecked());
        box.setOnCheckedChangeListener((button, checked) -> item.setChecked(checked));
    }
}
