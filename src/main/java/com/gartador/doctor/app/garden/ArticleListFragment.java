/*
 * Shows a paged list of article cards for the label id passed in the fragment arguments, with
 * pull-to-refresh and load-more. Pull-to-refresh resets page to 1 and load-more increments it.
 * Both, along with the first lazy load, call onMoreClick, which requests that page and then
 * replaces the shared articles list on page 1 or appends to it on later pages. Tapping a card
 * raises its local read count and opens the detail screen. initView must run before initData and
 * lazyLoad, because they use the views and adapter it creates.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.ArticleCardAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表
 */

public class ArticleListFragment extends BaseFragment {

    private RecyclerView list;
    private PtrFrameLayout refreshLayout;

    private ArticleCardAdapter adapter;
    /**
     * The list handed to the adapter. onMoreClick clears it and appends to it in place instead of
     * assigning a new list.
     */
    private List<ArticleInfo.ArticleBean> articles;
    /**
     * The 1-based page to request. It is changed before a request is sent and stepped back by one
     * in onError when it is above 1.
     */
    private int page = 1;
    private int labelId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_science_type;
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        // Defaults to 0 when the caller passed no labelId. getArguments() must return a bundle
        // here, or this line throws.
        labelId = bundle.getInt("labelId", 0);

        list = (RecyclerView) findView(R.id.common_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrFrameLayout) findView(R.id.common_list_ptrframelayout);

        articles = new ArrayList<>();
        adapter = new ArticleCardAdapter(articles);
        adapter.bindToRecyclerView(list);
        adapter.setEmptyView(R.layout.list_empty_view);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);
    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new aio.yftx.library.pulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from page 1, so onNext clears the old items instead of
                // appending to them.
                page = 1;
                onMoreClick();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page advances before the request. onError steps it back if the request
                // fails, so the next attempt asks for the same page.
                page++;
                onMoreClick();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openArticle(position);
            }
        });
    }

    @Override
    public void lazyLoad() {
        onMoreClick();
    }

    @Override
    public void onViewClick(View view) {
    }

    /**
     * 打开资讯
     *
     * @param position 资讯索引
     */
    private void openArticle(int position) {
        MobclickAgent.onEvent(getActivity(), "garden_article_detail");

        ArticleInfo.ArticleBean bean = (ArticleInfo.ArticleBean) adapter.getData().get(position);
        // The increment is local only, so the card shows the new read count straight away without
        // reloading the list.
        bean.setReadNum(bean.getReadNum() + 1);
        adapter.notifyItemChanged(position);
        ArticleDetailsActivity.start(this, bean);
    }

    /*************************************** net ********************************************/

    /**
     * 加载健康资讯
     */
    private void onMoreClick() {
        ApiRequest.getArticles(labelId, -1, page, new HttpResultSubscriber<ArticleInfo>() {
            @Override
            public void onCompleted() {
                // Stops the refresh spinner after a successful request. onError stops it as well
                // for failed requests.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                refreshLayout.refreshComplete();
                if (page > 1) {
                    page--;
                    refreshLayout.loadMoreComplete(true);
                }
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    if (page == 1) {
                        articles.clear();
                    }
                    articles.addAll(result.data.getRecords());
                    // A page of 10 or more records passes true to loadMoreComplete. A shorter
                    // page, for example 7 records, passes false and is treated as the last page.
                    if (result.data.getRecords().size() >= 10) {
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
