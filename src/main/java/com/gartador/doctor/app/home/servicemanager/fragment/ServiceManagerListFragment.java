/*
 * Shows one paged, pull-to-refresh list of service records for a sort type set before it loads,
 * and reloads it when a search or filter changes. Every path (the first lazy load, pull-down,
 * pull-up, the more button and search) sets page and then calls loadList, which sends page,
 * pageSize, sortType, keyword and the three filter fields. The reply either replaces the rows
 * (page 1) or appends them. The items list is shared in place with the adapter, so changes show
 * only after notifyDataSetChanged. Tapping a row that has a patient id opens its detail screen.
 */
package com.gartador.doctor.app.home.servicemanager.fragment;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.servicemanager.ServiceManagerDetailActivity;
import com.gartador.doctor.app.home.servicemanager.adapter.ServiceManagerAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ServiceManagerInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务管理列表
 */

public class ServiceManagerListFragment extends BaseFragment {
    private RecyclerView recyclerView;

    private PtrFrameLayout refreshLayout;

    /**
     * 1-based page of the latest request; a failed later page is stepped back so the next pull-up
     * asks for it again.
     */
    private int page = 1;

    /**
     * Also the full-page threshold: a reply with at least this many rows keeps load-more on.
     */
    private int pageSize = 10;

    private List<ServiceManagerInfo.ServiceManagerBean> items;

    private ServiceManagerAdapter adapter;

    /**
     * Search and filter state sent with each request; -1 and empty strings are the starting values
     * that search compares against to decide whether to reload.
     */
    private String filterKey = "";
    private String filterValue = "";
    private int filterType = -1;
    private String keyword = "";

    private LoadingDialog loadingDialog;


    /**
     * Sent with every request, so it must be set before the first load, as the pager adapter does
     * right after construction.
     */
    private int sortType = 1;

    /**
     * Reloads the first page with the current filters and shows the dialog that the reply
     * callbacks dismiss.
     */
    public void onMoreClick() {
        page = 1;
        loadingDialog.show();
        loadList();
    }

    /**
     * Calling again with the same four values does nothing, so no duplicate request is sent.
     */
    public void search(String key, int filterType, String filterKey, String filterValue) {
        // 条件有变化时才重新加载
        if (this.filterType != filterType || !this.filterKey.equals(filterKey) || !this.filterValue.equals(filterValue) || !this.keyword.equals(key)) {
            page = 1;
            keyword = key;
            this.filterType = filterType;
            this.filterKey = filterKey;
            this.filterValue = filterValue;
            loadingDialog.show();
            loadList();
        }
    }

    /**
     * Only stores the value; the next loadList sends it.
     */
    public void setSortType(int type) {
        sortType = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_layout;
    }

    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(getActivity(), "正在加载...");

        recyclerView = (RecyclerView) findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = (PtrFrameLayout) findView(R.id.common_list_ptrframelayout);

        // The adapter keeps this list, so rows are changed here and then announced with
        // notifyDataSetChanged rather than handed over again.
        items = new ArrayList<>();
        adapter = new ServiceManagerAdapter(items);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);
    }

    @Override
    public void initData() {

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down always restarts at page 1, so the reply replaces the rows.
                page = 1;
                loadList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Page is raised before sending; onError and a code other than "000" lower it
                // again.
                page++;
                loadList();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Rows without a patient id open nothing.
                if (!TextUtils.isEmpty(items.get(position).getPatientId())) {
                    Intent intent = new Intent(getActivity(), ServiceManagerDetailActivity.class);
                    intent.putExtra("patientId", items.get(position).getPatientId());
                    intent.putExtra("hxId",items.get(position).getHxId());
                    // Started from the host activity, so the result with request code 100 goes to
                    // the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 100);
                }

            }
        });

    }

    @Override
    public void lazyLoad() {
        // Uses whatever page and sort type are already set, normally page 1.
        loadList();
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * synchronized only orders the sending of requests. A response is applied only while page still
     * matches the page it requested.
     */
    private synchronized void loadList() {
        // Captured so the callbacks can tell whether page has moved on. For example, a pull-up
        // sets page to 3 and a pull-down then sets it to 1, so the late page-3 reply is dropped
        // instead of being appended to the fresh first page.
        final int requestPage = page;
        ApiRequest.serviceManagerList(requestPage, pageSize, sortType, keyword, filterType, filterKey, filterValue, new HttpResultSubscriber<ServiceManagerInfo>() {

            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), "服务器连接异常,请稍后重试");
                adapter.loadMoreFail();
                // Only a later page that is still current is rolled back; if a refresh has already
                // reset page to 1, decrementing would leave it at 0.
                if (requestPage > 1 && requestPage == page) {
                    page--;
                    refreshLayout.loadMoreComplete(true);
                }

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(HttpResult<ServiceManagerInfo> listHttpResult) {
                super.onNext(listHttpResult);
                if (requestPage != page) {
                    return;
                }
                if (listHttpResult.code.equals("000")) {
                    // Counts the rows in this reply alone, before merging; the load-more decision
                    // uses this count, not the total.
                    int currentsize = listHttpResult.data.getList().size();
                    if (page == 1) {
                        items.clear();
                    }
                    items.addAll(listHttpResult.data.getList());


                    if (page == 1) {
                        if (items.size() == 0) {
                            // 空列表时放入一个空条目
                            items.add(new ServiceManagerInfo().new ServiceManagerBean());
                            if (!refreshLayout.isLoadMoreEnable()) {
                                refreshLayout.setLoadMoreEnable(true);
                            }
                            // Ends with load-more disabled, so an empty first page cannot be paged
                            // past; a later pull-down that returns rows turns it back on below.
                            refreshLayout.setLoadMoreEnable(false);
                        } else {
                            refreshLayout.setLoadMoreEnable(true);
                            // With pageSize 10, a first page of 10 rows leaves pull-up open, while
                            // 7 rows marks the list as ending.
                            if (currentsize >= pageSize) {
                                refreshLayout.loadMoreComplete(true);
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    } else {
                        // Later pages use the same test: page 3 returning 4 rows ends paging,
                        // while 10 rows allows page 4.
                        if (currentsize >= pageSize) {
                            refreshLayout.loadMoreComplete(true);
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }


                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A code other than "000" leaves the rows as they were; a later page is
                    // asked for again on the next pull-up.
                    ToastUtil.showToast(getActivity(), listHttpResult.errorMessage);
                    // The first page is never stepped below 1.
                    if (requestPage > 1) {
                        page--;
                        refreshLayout.loadMoreComplete(true);
                    }
                }
            }
        });
    }


}
