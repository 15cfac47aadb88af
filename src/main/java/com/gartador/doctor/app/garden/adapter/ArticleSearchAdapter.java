/*
 * Binds article search results and highlights the current keyword in each title. setKeyword strips
 * spaces from the query and redraws all rows. Binding then escapes the title, wraps each match in
 * a red font tag and parses the result as HTML. Rows whose item type is 1 to 4 are all bound the
 * same way by bindArticle, and any other type binds nothing.
 */
package com.gartador.doctor.app.garden.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.util.DateUtils;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.RoundedBitmapTransform;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleSearchAdapter extends BaseQuickAdapter<ArticleInfo.ArticleBean, BaseViewHolder> {
    /**
     * An empty keyword means no highlighting, so titles stay plain until a keyword is set.
     */
    private String keyword = "";

    public ArticleSearchAdapter(List<ArticleInfo.ArticleBean> data) {
        super(R.layout.health_science_list_item, data);
    }

    public void setKeyword(String data) {
        // Only ordinary spaces are removed: the query "blood pressure" becomes "bloodpressure" and
        // matches only titles containing that joined form.
        keyword = data.replace(" ", "");
        // Redraws every row so titles already shown pick up the new highlight.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        switch (item.getItemType()) {
            case 1:
                bindArticle(helper, item);
                break;
            case 2:
                bindArticle(helper, item);
                break;
            case 3:
                bindArticle(helper, item);
                break;
            case 4:
                bindArticle(helper, item);
                break;
        }
    }

    private void bindArticle(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        // The stored title is HTML, so it is flattened to plain text first; highlightKeyword
        // escapes it again before the markup is parsed back.
        String title = Html.fromHtml(item.getArticleTitle()).toString();
        if (!TextUtils.isEmpty(keyword)) {
            helper.setText(R.id.health_science_title, Html.fromHtml(highlightKeyword(title, keyword)));
        } else {
            helper.setText(R.id.health_science_title, title);
        }
        // Uses the same thousands rule as the card rows, so 1500 shows as "1k".
        helper.setText(R.id.health_science_like_number, (item.getLikesNum() >= 1000) ? String.format("%sk人赞同", item.getLikesNum() / 1000) : String.format("%s人赞同", item.getLikesNum()));
        helper.setText(R.id.health_science_comment_number, String.format("%s评论", item.getCommentNum()));
        helper.setText(R.id.health_science_time, DateUtils.formatRelativeTime(DateUtils.parseDateTime(item.getUpdateDate()).getTime() + ""));

        // Options are built on every bind, with the loading shape as the placeholder while the
        // cover downloads.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_img_loading)
                .transform(new RoundedBitmapTransform(mContext, 6));
        Glide.with(mContext)
                .load(item.getCoverImg())
                .apply(requestOptions)
                .into(((ImageView) helper.getView(R.id.health_science_image)));

        // The comment count shows only when comments are open and the count is above zero.
        if (item.getIsOpenComment() == 1 && item.getCommentNum() > 0) {
            helper.setVisible(R.id.health_science_comment_number, true);
        } else {
            helper.setVisible(R.id.health_science_comment_number, false);
        }
    }

    // Wraps every case-insensitive occurrence of the keyword in a red font tag
    private String highlightKeyword(String content, String keyword) {
        // Pattern.quote makes characters such as '.' or '+' in the keyword match literally instead
        // of acting as regex operators.
        String regex = "(?i)" + Pattern.quote(keyword);
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        // Index just past the previous match; for content "aXbx" and keyword "x", matches at 1 and
        // 3 give "a", a red "X", "b", then a red "x".
        int last = 0;
        while (m.find()) {
            // The text before and inside each match is escaped so that it is shown as written
            // when the result is parsed as markup.
            sb.append(TextUtils.htmlEncode(content.substring(last, m.start())));
            sb.append("<font color=\"#ff0014\">").append(TextUtils.htmlEncode(m.group())).append("</font>");
            last = m.end();
        }
        // Appends the tail after the last match, or the whole escaped title when nothing matched.
        sb.append(TextUtils.htmlEncode(content.substring(last)));
        return sb.toString();
    }
}
