/*
 * Shows a single-column list of articles for the label id given in the "labelId" argument, paged
 * through ApiRequest.getArticles. initView builds a card adapter over a new list, initData wires
 * refresh, load-more and item taps, and lazyLoad makes the first fetch; every fetch goes through
 * onMoreClick using the page field. A tap raises the local read count and opens
 * ArticleDetailsActivity through its start helper, and onActivityResult applies the returned share
 * and like counts to the clicked article.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * 按labelId分页加载的文章列表
 */

public class ArticleListFragment2 extends BaseFragment {

    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Read once in initView; lazyLoad does not read the arguments again.
     */
    private int labelId;
    /**
     * One-based page to request; refresh resets it, load-more raises it first, and a failed
     * load-more steps it back.
     */
    private int page = 1;
    private ArticleCardAdapter adapter;
    /**
     * Shared by reference with the adapter, so onNext changes it in place and then notifies.
     */
    private List<ArticleInfo.ArticleBean> articles;
    /**
     * Set in openDetail and read back in onActivityResult to find the article to update.
     */
    private int clickedIndex;   //点击的条目

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_science_type;
    }

    @Override
    public void initView() {

        Bundle bundle = getArguments();
        labelId = bundle.getInt("labelId", 0);

        recyclerView = findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = findView(R.id.common_list_ptrframelayout);
        // A new list on each initView, with a new adapter bound over it.
        articles = new ArrayList<>();

        adapter = new ArticleCardAdapter(articles);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);
    }

    @Override
    public void initData() {

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Page 1 makes onNext clear the list before adding.
                page = 1;
                onMoreClick();
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request; onError undoes it so a retry asks for the same
                // page.
                page++;
                onMoreClick();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                openDetail(position);
            }
        });
    }

    @Override
    public void lazyLoad() {

        // The first fetch uses the labelId, refreshLayout and list that initView set up.
        onMoreClick();
    }

    @Override
    public void onViewClick(View view) {

    }

    /*
    * 以activity方式实现
    * 打开详情，分享/点赞在文章详情界面
    * */
    private void openDetail(int position) {

        MobclickAgent.onEvent(getActivity(), "garden_article_detail");

        clickedIndex = position;

        ArticleInfo.ArticleBean article = articles.get(position);
        // The read count is raised locally and the row redrawn before the detail screen opens.
        article.setReadNum(article.getReadNum() + 1);
        adapter.notifyItemChanged(position);
        // The request code comes from ArticleDetailsActivity.start; onActivityResult acts only on
        // codes 100 and 101.
        ArticleDetailsActivity.start(this, article);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change the article at clickedIndex.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {

                ArticleInfo.ArticleBean article = articles.get(clickedIndex);

                // A count of 0 or a missing extra still adds one share; otherwise the count is
                // added, so 5 shares with a count of 3 become 8.
                int shareNum = data.getIntExtra("count", 0);
                if (shareNum == 0) {
                    article.setShareNum(article.getShareNum() + 1);
                } else {
                    article.setShareNum(shareNum + article.getShareNum());
                }
                adapter.notifyItemChanged(clickedIndex);

            } else if (requestCode == 101) {

                ArticleInfo.ArticleBean article = articles.get(clickedIndex);

                // A "like" of "1" adds one like and marks it liked; any other non-empty value
                // subtracts one and clears the mark; empty or missing changes neither.
                String isLike = data.getStringExtra("like");
                if(!TextUtils.isEmpty(isLike)){
                    article.setLikesNum(isLike.equals("1")?article.getLikesNum()+1:article.getLikesNum()-1);
                    article.setIsLike(isLike.equals("1")?1:0);
                }

                int shareNum = data.getIntExtra("count", 0);
                if (shareNum == 0) {
                    article.setShareNum(article.getShareNum() + 1);
                } else {
                    article.setShareNum(shareNum + article.getShareNum());
                }
                adapter.notifyItemChanged(clickedIndex);

            }
        }
    }

    /*
    * 加载更多处理
    * */
    private void onMoreClick() {
        // Requests the current page for labelId; the fixed -1 is passed as it stands.
        ApiRequest.getArticles(labelId, -1, page, new HttpResultSubscriber<ArticleInfo>() {

            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                // Only a failed load-more rolls the page back; a failed refresh leaves the list
                // untouched.
                if (page > 1) {
                    page--;
                    refreshLayout.loadMoreComplete(true);
                }
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> response) {
                super.onNext(response);
                if (response.code.equals("000")) {

                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) {
                        articles.clear();
                    }

                    articles.addAll(response.data.getRecords());
                    // Passes true only when the page held at least 10 records; a page of 7 passes
                    // false.
                    if (response.data.getRecords().size() >= 10) {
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
