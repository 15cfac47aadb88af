/*
 * Shows each article as a single row holding only its title, using the same row layout as
 * LabelAdapter; the title is set as plain text without HTML parsing.
 */
package com.gartador.doctor.app.garden.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.support.annotation.Nullable;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ArticleInfo;

import java.util.List;

public class ArticleTitleAdapter extends BaseQuickAdapter<ArticleInfo.ArticleBean, BaseViewHolder> {
    public ArticleTitleAdapter(@Nullable List<ArticleInfo.ArticleBean> data) {
        super(R.layout.item_medication_guide, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        helper.setText(R.id.tvLabelName, item.getArticleTitle());
    }
}
