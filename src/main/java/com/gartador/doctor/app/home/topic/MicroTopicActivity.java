/*
 * Shows a paged, pull-to-refresh card list of articles and opens the tapped one in the article
 * detail screen. loadArticles runs once from initView2, then again on each pull-down (page reset
 * to 1) or pull-up (page raised). The reply replaces or appends records in the articles list that
 * the adapter shares. The title bar's manage and done actions only swap places with each other and
 * change the action text colour.
 */
package com.gartador.doctor.app.home.topic;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.garden.adapter.ArticleCardAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 微话题
 */

public class MicroTopicActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    /**
     * 1-based page sent with each request; onError lowers it so that a failed pull-up retries the
     * same page.
     */
    private int page = 1;
    private List<ArticleInfo.ArticleBean> articles;
    private ArticleCardAdapter adapter;
    private TitleBar.TextAction manageAction;
    private TitleBar.TextAction doneAction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("微话题");
        recyclerView = (RecyclerView) findView(R.id.collection_list);
        articles = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ArticleCardAdapter(articles);
        adapter.setShowSubTitle(true);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrFrameLayout) findView(R.id.collection_list_ptrframelayout);
        // Replaced by doneAction when tapped; the list and the adapter are left as they are.
        manageAction = new TitleBar.TextAction("管理") {
            @Override
            public void performAction(View v) {
                titleBar.setActionTextColor(Color.parseColor("#FF5A49"));
                titleBar.removeAction(manageAction);
                titleBar.addAction(doneAction);

            }
        };

        // Puts back the manage action and the black text.
        doneAction = new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View v) {
                titleBar.setActionTextColor(Color.BLACK);
                titleBar.removeAction(doneAction);
                titleBar.addAction(manageAction);
            }
        };
        titleBar.addAction(manageAction);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);

        // The first request goes out before initData installs the refresh and load-more handlers;
        // its callbacks use only refreshLayout and the adapter, which exist by this point.
        loadArticles();
    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadArticles();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadArticles();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Read from the adapter at the tapped position; articles is the same list.
                ArticleInfo.ArticleBean item = (ArticleInfo.ArticleBean) baseAdapter.getItem(position);
                Intent intent = new Intent(MicroTopicActivity.this, ArticleDetailsActivity.class);
                // The whole bean travels as an extra under "article", so the detail screen gets
                // the article without a further request here.
                intent.putExtra("article", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    private void loadArticles() {

        // Only page changes between calls; the other arguments are fixed for this screen.
        ApiRequest.getArticles("", "", 5, -1, page, new HttpResultSubscriber<ArticleInfo>() {

            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Page 1 is never lowered, so a failed refresh still asks for page 1 next time.
                if (page > 1) {
                    page--;
                }
                refreshLayout.refreshComplete();
                // Load-more stays enabled after a failure so the user can pull up again.
                refreshLayout.loadMoreComplete(true);
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> articleResponse) {
                super.onNext(articleResponse);
                // A code other than "000" changes neither the rows nor page.
                if (articleResponse.code.equals("000")) {
                    // The first page replaces the rows; later pages are appended.
                    if (page == 1) {
                        articles.clear();
                    }
                    articles.addAll(articleResponse.data.getRecords());
                    // Ten is the full-page size here: 10 records keep pull-up on, while 6 mark the
                    // end of the list.
                    if (articleResponse.data.getRecords().size() >= 10) {
                        refreshLayout.loadMoreComplete(true);
                    } else {
                        refreshLayout.loadMoreComplete(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
