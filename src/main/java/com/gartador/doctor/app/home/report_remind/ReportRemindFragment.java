/*
 * Shows a paged list of report reminders with pull-to-refresh and load-more. The first lazy load,
 * reload(), and pull-to-refresh all reset page to 1. Load-more increments page. Every path calls
 * onMoreClick, which requests that page with a page size of 10 and appends the parsed records to
 * the reports list that the adapter shares. Tapping an item opens HealthReportActivity for that
 * report.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 说明: 复诊提醒Fragment
 */

public class ReportRemindFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged.
     */
    private List<ReportData> reports;
    private ReportRemindAdapter adapter;
    /**
     * The 1-based page of the next request. Refresh resets it, load-more advances it, and a
     * failure on a later page steps it back.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_F6F6F9));
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.layout_refresh);

        reports = new ArrayList<>();
        adapter = new ReportRemindAdapter(reports);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                onMoreClick();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                onMoreClick();
            }
        }, recyclerView);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void lazyLoad() {
        page = 1;
        onMoreClick();
    }

    /**
     * Reloads the list from page 1.
     */
    public void reload() {
        lazyLoad();
    }

    /**
     * Item点击事件
     *
     * @param adapter
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 复诊提醒， 进入报告界面
        ReportData reportData = (ReportData) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), HealthReportActivity.class);
        intent.putExtra("reportId", "" + reportData.getReportId());
        intent.putExtra("reportData", reportData);
        startActivity(intent);
    }

    /**
     * 获取复诊提醒列表数据
     */
    private void onMoreClick() {
        // Captures the page this request is for, so the callbacks can tell whether page changed
        // while the request was in flight, for example when a refresh reset it to 1 during a
        // page-3 load.
        final int requestPage = page;
        ApiRequest.getReportCenter("", -1, 1, page, 10, new Subscriber<HttpResult>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                if (page == 0) {
                    adapter.loadMoreEnd();
                } else {
                    // The page is stepped back only when no newer change has happened since this
                    // request. Stepping back makes the next load-more retry the same page, so a
                    // failed page 3 becomes 2 and the next scroll requests 3 again.
                    if (page > 1 && page == requestPage) {
                        page--;
                    }
                    adapter.loadMoreFail();
                }
                ToastUtil.showToast(DoctorApplication.getInstance(), "服务器连接异常,请稍后重试");
                e.printStackTrace();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(HttpResult httpResult) {
                handleResult(httpResult);
            }

            public void handleResult(HttpResult httpResult) {
                // A response for a page that is no longer current is dropped, so a late page-3
                // result cannot be appended after a refresh has cleared the list.
                if (requestPage != page) {
                    return;
                }
                if (httpResult.code.equals("000")) {
                    // On page 1 the list is cleared before parsing. If parsing then fails, the
                    // list is left empty.
                    if (page == 1) {
                        reports.clear();
                    }
                    try {
                        // The response data is serialized back to JSON with Gson so that org.json
                        // can read its "records" array. A missing array gives zero records.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(httpResult.data));
                        JSONArray jsonArray = jsonObject.optJSONArray("records");

                        List<ReportData> temp = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                ReportData data = ReportData.parseBean(item);
                                temp.add(data);
                            }
                        }
                        reports.addAll(temp);
                        adapter.notifyDataSetChanged();
                        // A full page of 10 means more may exist, so load-more stays enabled.
                        // Fewer, for example 7, marks the end of the list.
                        if (temp.size() >= 10) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (page > 1) {
                            page--;
                        }
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreFail();
                    }
                } else {
                    // Any code other than "000" only shows the server message. The list and page
                    // are left as they are.
                    ToastUtil.showToast(DoctorApplication.getInstance(), httpResult.errorMessage);
                }
            }
        });
    }

}
