/*
 * Shows a paged list of articles fetched through ApiRequest.getArticles, as a single-column card
 * list when showType is 1 or a two-column grid when it is 2. initView reads the arguments and
 * builds the adapter over the articles list, and initData wires pull-to-refresh (page reset to 1),
 * load-more (page advanced) and item taps. lazyLoad and filter both end in onMoreClick, which
 * fetches the current page and fills the list. Card taps open ArticleDetailsActivity for a result,
 * and onActivityResult folds the returned like and share counts into the clicked article.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.ArticleCardAdapter;
import com.gartador.doctor.app.garden.adapter.ArticleGridAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 文章列表，按showType以列表或网格显示
 * */
public class ArticleFragment extends BaseFragment {

    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Sent unchanged to getArticles; firstValue also picks the detail "type" extra and decides
     * whether onActivityResult applies anything.
     */
    private int firstValue;
    private int secondValue;

    /**
     * One-based page to request; refresh and filter reset it to 1, load-more raises it before
     * fetching, and a failed load-more steps it back.
     */
    private int page = 1;
    private BaseQuickAdapter adapter;
    /**
     * Shared by reference with the adapter, so onNext changes it in place and then notifies
     * instead of replacing it.
     */
    private List<ArticleInfo.ArticleBean> articles;

    /**
     * Set in openDetail and read back in onActivityResult to find the article to update.
     */
    private int clickedIndex;   //点击的条目

    //页面显示类型 列表或网格
    private int showType = 1;

    /**
     * Comma-separated label ids from the "three" argument, replaced by filter; keyword below
     * starts empty and is likewise only set by filter.
     */
    private String thirdValue;
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_science_type;
    }

    @Override
    public void initView() {

        // 获取列表类型
        Bundle bundle = getArguments();
        firstValue = bundle.getInt("first", 0);
        secondValue = bundle.getInt("second", 0);
        showType = bundle.getInt("showType", 1);
        thirdValue = bundle.getString("three", "");

        recyclerView = findView(R.id.common_list);

        refreshLayout = findView(R.id.common_list_ptrframelayout);
        // An existing list is kept, so the adapter built below binds to the same instance that
        // lazyLoad and onNext use.
        if (articles == null) {
            articles = new ArrayList<>();
        }

        // Values 1 and 2 each pair a layout manager with an adapter over the same articles list.
        if (showType == 1) {    // list
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ArticleCardAdapter(articles);
        } else if (showType == 2) {     // grid
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setBackgroundResource(R.color.white);
            adapter = new ArticleGridAdapter(articles);
        }

        adapter.bindToRecyclerView(recyclerView);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText("正在为您准备更多精彩内容");
        adapter.setEmptyView(emptyView);

        refreshLayout.setPullToRefresh(true);   //下拉刷新
        refreshLayout.setLoadMoreEnable(true);  //底部加载更多
    }

    @Override
    public void initData() {

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Refresh restarts at page 1 so onNext clears the list before adding.
                page = 1;
                onMoreClick();
            }

        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request; onError undoes this so the next attempt
                // asks for the same page.
                page++;
                onMoreClick();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {

                // Grid mode sends taps to ArticleVideoActivity with the article as a Serializable
                // extra and no result handling; only list mode goes through openDetail.
                if (showType == 1) {
                    openDetail(position);
                } else {
                    //open video
                    Intent intent = new Intent(context, ArticleVideoActivity.class);
                    intent.putExtra("article", (Serializable) articles.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void lazyLoad() {

        // Re-reads the arguments and ensures the list exists before the first fetch, as initView
        // does.
        Bundle bundle = getArguments();
        firstValue = bundle.getInt("first", 0);
        secondValue = bundle.getInt("second", 0);
        thirdValue = bundle.getString("three", "");

        if (articles == null) {
            articles = new ArrayList<>();
        }

        onMoreClick();
    }

    /*更新该fragment，用于标签过滤功能*/
    public void filter(String screen, String ids) {
        // The page reset makes onNext replace the list instead of appending; for example
        // filter("1", "3,7") fetches page 1 with keyword "1" and labels "3,7".
        thirdValue = ids;
        keyword = screen;
        page = 1;
        onMoreClick();
    }

    @Override
    public void onViewClick(View view) {

    }

    /*
    * 页面跳转采用Intent
    * */
    private void openDetail(int position) {

        MobclickAgent.onEvent(getActivity(), "garden_article_detail");

        clickedIndex = position;

        ArticleInfo.ArticleBean article = articles.get(position);
        // The read count is raised locally and the row redrawn before the detail screen opens,
        // without waiting for the server.
        article.setReadNum(article.getReadNum() + 1);
        adapter.notifyItemChanged(position);

        Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
        intent.putExtra("article", article);
        // Type 3 only when firstValue is 2 in grid mode, type 2 whenever firstValue is 1, and no
        // extra otherwise, such as firstValue 2 in list mode.
        if(firstValue == 2 && showType == 2)
            intent.putExtra("type", 3);
        else if(firstValue == 1)
            intent.putExtra("type", 2);

        // Request code 101 is the branch in onActivityResult that reads like and share data.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Nothing is applied unless the result is RESULT_OK and firstValue is 1; both branches
        // then update the article at clickedIndex.
        if (resultCode == Activity.RESULT_OK && firstValue==1) {
            if (requestCode == 100) {

                if (data != null) {
                    ArticleInfo.ArticleBean article = articles.get(clickedIndex);
                    // A count of 0 or a missing extra still adds one share; otherwise the count is
                    // added, so 5 shares with a count of 3 become 8.
                    int shareNum = data.getIntExtra("count", 0);
                    if (shareNum == 0) {
                        article.setShareNum(article.getShareNum() + 1);
                    } else {
                        article.setShareNum(shareNum + article.getShareNum());
                    }
                }
            } else if (requestCode == 101) {

                ArticleInfo.ArticleBean article = articles.get(clickedIndex);
                if (data == null) {
                    System.out.println("data 为空");
                    return;
                }
                // A "like" of "1" adds one like and marks the article liked; any other non-empty
                // value subtracts one and clears the mark; empty or missing changes neither.
                String isLike = data.getStringExtra("like");
                if(!TextUtils.isEmpty(isLike)){
                    article.setLikesNum("1".equals(isLike)?article.getLikesNum()+1:article.getLikesNum()-1);
                    article.setIsLike("1".equals(isLike)?1:0);
                }
                int shareNum = data.getIntExtra("count", 0);
                if (shareNum == 0) {
                    article.setShareNum(article.getShareNum() + 1);
                } else {
                    article.setShareNum(shareNum + article.getShareNum());
                }
            }
            // Runs for every RESULT_OK result when firstValue is 1, whatever the request code.
            adapter.notifyItemChanged(clickedIndex);
        }
    }

    private void onMoreClick() {

        // Fetches the current page with the keyword, label ids, firstValue and secondValue; both
        // completion and error end the refresh indicator.
        ApiRequest.getArticles(keyword, thirdValue, firstValue, secondValue, page, new HttpResultSubscriber<ArticleInfo>() {

            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                refreshLayout.refreshComplete();
                // Only a failed load-more rolls the page back; a failed refresh leaves the list as
                // it was.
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
