/*
 * Shows one paged list of service statistics for a queryType and queryScope that setQueryParams
 * sets. A pull-to-refresh resets pageNo to 1 and a load-more raises it; both then call
 * onMoreClick. onMoreClick fetches that page and either replaces dataList (page 1) or appends to
 * it, and the adapter displays dataList. A page shorter than pageSize tells the refresh layout
 * that no more pages remain.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.servicemanager.adapter.ServiceStatisticsAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ServiceStatisticsInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Service statistics list view.
 */
public class ServiceStatisticsListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ServiceStatisticsAdapter adapter;
    private PtrFrameLayout refreshLayout;
    private List<ServiceStatisticsInfo.ServiceStatisticsBean> dataList;

    /**
     * Both default to 1; to use other values, setQueryParams must be called before initData runs
     * the first load.
     */
    private int queryType = 1;

    private int queryScope = 1;

    /**
     * Page to fetch next, counted from 1. A load-more raises it before the request, and a failed
     * load-more lowers it again.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    /**
     * Only stores the values; they take effect on the next request.
     */
    public void setQueryParams(int queryType, int queryScope) {
        this.queryType = queryType;
        this.queryScope = queryScope;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_layout;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrFrameLayout) findView(R.id.common_list_ptrframelayout);

        recyclerView.setBackgroundResource(R.color.common_bg);
        dataList = new ArrayList<ServiceStatisticsInfo.ServiceStatisticsBean>();
        adapter = new ServiceStatisticsAdapter(dataList);
        // The adapter holds dataList, so the list is changed in place and then
        // notifyDataSetChanged is called.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);
    }

    @Override
    public void initListener() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNo = 1;
                onMoreClick();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                pageNo++;
                onMoreClick();
            }

        });
    }

    @Override
    public void initData() {
        onMoreClick();
    }

    @Override
    public void onViewClick(View v) {

    }

    // 加载服务统计列表
    private void onMoreClick() {
        ApiRequest.getServiceManagerCountList(queryType, queryScope, pageNo, pageSize,
                new HttpResultSubscriber<ServiceStatisticsInfo>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        // Undoes the pageNo++ of a failed load-more so that a retry asks for the
                        // same page; a failed first page leaves pageNo at 1.
                        if (pageNo > 1) {
                            pageNo--;
                            refreshLayout.loadMoreComplete(true);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<ServiceStatisticsInfo> result) {
                        super.onNext(result);
                        if (result.code.equals("000")) {
                            // nums counts only this page and drives the more-pages test;
                            // dataList.size() counts all loaded pages.
                            int nums = result.data.getList().size();
                            if (pageNo == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(result.data.getList());

                            if (pageNo == 1) {
                                // An empty first page ends with load-more switched off.
                                if (dataList.size() == 0) {
                                    if (!refreshLayout.isLoadMoreEnable()) {
                                        refreshLayout.setLoadMoreEnable(true);
                                    }
                                    refreshLayout.setLoadMoreEnable(false);
                                } else {
                                    refreshLayout.setLoadMoreEnable(true);
                                    // A full page means more may follow: with pageSize 10, a page
                                    // of 10 items keeps load-more open and a page of 7 marks the
                                    // end.
                                    if (nums >= pageSize) {
                                        refreshLayout.loadMoreComplete(true);
                                    } else {
                                        refreshLayout.loadMoreComplete(false);
                                    }
                                }
                            } else {
                                if (nums >= pageSize) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }
}
