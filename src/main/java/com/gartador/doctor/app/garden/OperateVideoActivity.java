/*
 * Shows a two-column grid of video articles fetched from getArticles with fixed arguments, with
 * pull-to-refresh and adapter-driven load-more. Refresh resets page to 1 and load-more increments
 * it, and both call loadVideos. A successful response replaces the videos list on page 1 and
 * appends to it on later pages. A failed load-more steps page back so the same page is tried
 * again. Tapping a tile opens that article in the video player.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.ArticleGridAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作视频
 */

public class OperateVideoActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView list;
    private PtrClassicFrameLayout refreshLayout;

    private ArticleGridAdapter adapter;
    /**
     * The list backing the grid. loadVideos clears it and appends to it in place.
     */
    private List<ArticleInfo.ArticleBean> videos;
    /**
     * The 1-based page to request. It is stepped back by one when a load-more fails.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public void initView() {
        titleBar.setTitle("操作视频");

        list = (RecyclerView) findView(R.id.collection_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.collection_list_ptrframelayout);

        videos = new ArrayList<>();
        adapter = new ArticleGridAdapter(videos);
        list.setAdapter(adapter);
        adapter.bindToRecyclerView(list);
        // A custom empty view whose text is cleared, so only the icon and the title show.
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_view_statistical);
        emptyView.setEmptyTitle("暂无视频资源");
        emptyView.setEmptyText("");
        adapter.setEmptyView(emptyView);

        // The first load happens here, before initData has attached the refresh and load-more
        // listeners.
        loadVideos();
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(this);

        refreshLayout.setPtrHandler(new aio.yftx.library.pulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadVideos();
            }
        });
        // Load-more is driven by the adapter, while refresh is driven by the pull layout.
        adapter.setOnLoadMoreListener(this, list);
    }

    @Override
    public void processClick(View view) {

    }

    @Override
    public void onLoadMoreRequested() {
        // The page advances first. A failure in loadVideos undoes the increment.
        page++;
        loadVideos();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ArticleInfo.ArticleBean articleBean = (ArticleInfo.ArticleBean) adapter.getItem(position);
        Intent intent = new Intent(this, ArticleVideoActivity.class);
        intent.putExtra("article", articleBean);
        startActivity(intent);
    }

    /*************************************** net ********************************************/

    /**
     * 加载操作视频
     */
    private void loadVideos() {
        ApiRequest.getArticles(2, 12, page, new HttpResultSubscriber<ArticleInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // Stops the refresh spinner whether the failed request was a refresh or a
                // load-more.
                refreshLayout.refreshComplete();
                if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);
                // A code other than "000" on a load-more page is treated like an error. On page 1
                // it leaves the current list unchanged.
                if (result.code.equals("000")) {
                    if (page == 1) {
                        videos.clear();
                    }
                    // Null data or null records still clear the list on page 1, leaving an empty
                    // grid that shows the empty view.
                    if (result.data != null && result.data.getRecords() != null) {
                        videos.addAll(result.data.getRecords());
                    }
                    adapter.notifyDataSetChanged();
                    // Missing records, or fewer than 10 of them, end load-more. For example, 6
                    // videos on page 2 stop further requests, while exactly 10 allow another
                    // request.
                    if (result.data == null || result.data.getRecords() == null || result.data.getRecords().size() < 10) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                } else if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }
}
