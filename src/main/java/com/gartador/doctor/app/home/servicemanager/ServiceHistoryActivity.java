/*
 * Lists a patient's service records in pages of ten, with pull-to-refresh and load-more. pageNo is
 * shared by every load: a refresh resets it to 1, and load-more raises it before the request. A
 * failed request or a non-"000" reply rolls pageNo back through rollBackPage. Page 1 replaces the
 * list and later pages append, with the adapter notified after each successful reply.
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
import com.gartador.doctor.app.home.servicemanager.adapter.ServiceHistoryAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ServiceHistoryBean;
import com.gartador.doctor.entity.ServiceHistoryInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceHistoryActivity extends BaseActivity {
    private String patientId;
    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;
    private ServiceHistoryAdapter adapter;
    private List<ServiceHistoryBean> records;
    /**
     * This is 1-based. It already holds the requested page while a request is in flight.
     */
    private int pageNo = 1;
    /**
     * Used both as the request size and as the threshold that decides whether more pages are
     * likely.
     */
    private final int pageSize = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_history;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("服务记录");

        // Set by ServiceManagerDetailActivity when it opens this screen.
        patientId = getIntent().getStringExtra("patientId");

        recyclerView = (RecyclerView) findView(R.id.service_history_list);
        refreshLayout = (PtrFrameLayout) findView(R.id.service_history_ptrframelayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        records = new ArrayList<>();
        adapter = new ServiceHistoryAdapter(records);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);

        // Loads page 1 as soon as the views exist.
        loadHistory();
    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes onNext clear the old records before adding the new ones.
                pageNo = 1;
                loadHistory();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Raised before the request so it carries the next page number. rollBackPage
                // undoes this if the load fails.
                pageNo++;
                loadHistory();
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    private void loadHistory() {
        ApiRequest.getRecordList(patientId, pageNo, pageSize, new HttpResultSubscriber<ServiceHistoryInfo>() {
            @Override
            public void onCompleted() {
                // refreshComplete is also called in onError, so the pull indicator stops on both
                // outcomes.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                rollBackPage();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult<ServiceHistoryInfo> serviceHistoryInfoHttpResult) {
                if (serviceHistoryInfoHttpResult.code.equals("000")) {
                    // Only page 1 clears the list; later pages are appended.
                    if (pageNo == 1) {
                        records.clear();
                    }
                    if (serviceHistoryInfoHttpResult.data.getRecords() != null) {
                        records.addAll(serviceHistoryInfoHttpResult.data.getRecords());
                    }
                    // A short or missing page turns load-more off. For example, 7 records is less
                    // than 10, so it stops; exactly 10 keeps it on, even if the next page turns
                    // out to be empty.
                    if (serviceHistoryInfoHttpResult.data.getRecords() == null || serviceHistoryInfoHttpResult.data.getRecords().size() < pageSize) {
                        refreshLayout.loadMoreComplete(false);
                    } else {
                        refreshLayout.loadMoreComplete(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-"000" reply is handled like a failure, so the same page is asked for
                    // again.
                    rollBackPage();
                    ToastUtil.showToast(context, serviceHistoryInfoHttpResult.errorMessage);
                }
            }
        });
    }

    /** A failed later page is asked for again by the next load-more. */
    private void rollBackPage() {
        // Page 1 is never rolled back, so pageNo never drops below 1. load-more is re-enabled so
        // the user can retry.
        if (pageNo > 1) {
            pageNo--;
            refreshLayout.loadMoreComplete(true);
        }
    }
}
