/*
 * Shows a vertical list of hot-read articles on the home screen and loads that list itself. The
 * constructors inflate the layout and call initViews, which sets up the list and adapter and at
 * once starts getArticles; loadData repeats that request. Each applied response rewrites the
 * articles list, refreshes the adapter and hides the whole view when no article is left. It then
 * tells the RefreshHomeListener registered through setRefreshHome. Tapping a row opens
 * ArticleDetailsActivity for that article.
 */
package com.gartador.doctor.app.home;

import aio.yftx.library.adapter.BaseRecyclerAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.garden.adapter.ArticleCardAdapter;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.RefreshHomeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotReadView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private RecyclerView recyclerView;
    private TextView tvTitle, tvMore;

    private ArticleCardAdapter adapter;
    /**
     * Backs the adapter and is the lookup source in openArticleDetail; getArticles clears and
     * refills it in place rather than assigning a new list.
     */
    private List<ArticleInfo.ArticleBean> articles;

    /**
     * Optional and null until setRefreshHome is called; every callback checks for null, so a
     * response handled before registration notifies nobody.
     */
    private RefreshHomeListener refreshListener;

    public HotReadView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view, this);
        initViews();
    }

    public HotReadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view, this);
        initViews();
    }

    public void setRefreshHome(RefreshHomeListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMore = (TextView) findViewById(R.id.tvMore);
        // INVISIBLE rather than GONE hides the link but keeps the header's spacing.
        tvMore.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.line).setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so that the enclosing home screen does the scrolling, not this
        // list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        tvTitle.setText(context.getString(R.string.hot_read));
        TextFormatUtil.setBoldText(tvTitle);

        articles = new ArrayList<>();
        adapter = new ArticleCardAdapter(articles);
        recyclerView.setAdapter(adapter);

        bindListeners();
        // The first fetch starts here, during construction, before any refresh listener can have
        // been set.
        getArticles();
    }

    private void bindListeners() {
        tvMore.setOnClickListener(this);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                openArticleDetail(position);
            }
        });
    }

    private void openArticleDetail(int position) {
        // Records the Umeng analytics event before the detail screen is started.
        MobclickAgent.onEvent(context, "garden_article_detail");
        ArticleInfo.ArticleBean article = articles.get(position);

        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putExtra("article", article);

        // The type extra depends on the article: itemType 2 with categoryId 12 gives 3, and
        // itemType 1 gives 2. Any other article, for example itemType 2 with categoryId 5, carries
        // no type extra at all.
        if (article.getItemType() == 2 && article.getCategoryId() == 12) {
            intent.putExtra("type", 3);
        } else if (article.getItemType() == 1) {
            intent.putExtra("type", 2);
        }

        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMore:
                break;
        }
    }

    /**
     * Returns the count from the last applied response, or 0 after an error.
     */
    public int getDataSize() {
        return articles.size();
    }

    public void loadData() {
        getArticles();
    }

    private void getArticles() {
        ApiRequest.getHotArticles(new HttpResultSubscriber<ArticleInfo>() {

            @Override
            public void onError(Throwable e) {
                // On failure the section is emptied and hidden rather than left showing old
                // articles, and the listener is still notified.
                articles.clear();
                adapter.notifyDataSetChanged();
                setVisibility(GONE);

                if (refreshListener != null) {
                    refreshListener.onDataChanged();
                }
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);

                // Only code "000" changes anything; any other code leaves the list, the visibility
                // and the listener untouched.
                if (result.code.equals("000")) {
                    articles.clear();

                    // A null data or null records value leaves the list empty, and the check below
                    // then hides the view.
                    if(result.data != null && result.data.getRecords() != null){
                        articles.addAll(result.data.getRecords());
                    }

                    adapter.notifyDataSetChanged();

                    if (articles.size() == 0) {
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                    }

                    // The listener is called after visibility is settled, so getDataSize and the
                    // visibility already reflect the new list when it runs.
                    if (refreshListener != null) {
                        refreshListener.onDataChanged();
                    }
                }
            }
        });
    }
}
