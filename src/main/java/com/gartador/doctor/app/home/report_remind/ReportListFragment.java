/*
 * Shows the report list page with pull-to-refresh and paging, ten reports per request. pageNum is
 * shared by refresh, load-more, activity results and the request callback. onMoreClick fetches
 * page pageNum, and handleResponse clears the list when that page is 1 before appending the parsed
 * records. initView must run before initData because initData uses the adapter and the refresh
 * layout, and lazyLoad makes the first request. Returning from report details or reminder
 * selection with RESULT_OK reloads from page 1.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.app.Activity;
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

//报告提醒 - 查看报告fragment
public class ReportListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private ReportListAdapter adapter;
    private List<ReportData> reports;
    /**
     * Page numbers start at 1. Refresh resets this to 1, load-more adds one before the request,
     * and a failed load-more steps it back.
     */
    private int pageNum = 1;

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
        // The same list object is handed to the adapter; handleResponse changes it in place and
        // then notifies the adapter.
        reports = new ArrayList<>();
        adapter = new ReportListAdapter(reports);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes handleResponse drop the old rows before adding fresh ones.
                pageNum = 1;
                onMoreClick();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNum = pageNum + 1;
                onMoreClick();
            }
        }, recyclerView);
        // The casts pick the listener interface each setter expects, since the fragment implements
        // both.
        adapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this);
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this);
    }

    @Override
    public void lazyLoad() {
        onMoreClick();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes from report details and 11 from reminder time selection; either one
        // returning OK reloads the first page.
        if (resultCode == Activity.RESULT_OK && (requestCode == 101 || requestCode == 11)) {
            pageNum = 1;
            onMoreClick();//回调刷新
        }
    }

    //item点击
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ReportData data = (ReportData) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), HealthReportActivity.class);
        intent.putExtra("reportId", "" + data.getReportId());
        intent.putExtra("reportData", data);
        startActivityForResult(intent, 101);
    }
    //子view点击
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ReportData data = (ReportData) adapter.getItem(position);
        // btnRemind waits for a result (11) so the list can refresh. btnAnalysis is started
        // without a result. Any other child id falls back to opening report details.
        if (view.getId() == R.id.btnRemind) {
            Intent intent = new Intent(getActivity(), RemindTimeSelectActivity.class);
            intent.putExtra("reportId", "" + data.getReportId()); //提醒
            startActivityForResult(intent, 11);
        } else if (view.getId() == R.id.btnAnalysis) {
            Intent intent = new Intent(getActivity(), ReportGDPActivity.class); //GDP分析
            intent.putExtra("data", data);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), HealthReportActivity.class);
            intent.putExtra("reportId", "" + data.getReportId());
            intent.putExtra("reportData", data);
            startActivityForResult(intent, 101);
        }
    }

    //请求数据
    private void onMoreClick() {
        // Asks for page pageNum with page size 10, which matches the full-page threshold used in
        // handleResponse.
        ApiRequest.getReportCenter("", -1, -1, pageNum, 10, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((HttpResult) o);
            }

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
                // Stopping the pull indicator here and in onError ends the refresh animation
                // whether the request succeeds or fails.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                if (pageNum == 0) {
                    adapter.loadMoreEnd();
                } else {
                    // A failed load-more steps the page back so the same page is retried: if page
                    // 3 fails, pageNum becomes 2 and the next load-more asks for 3 again. Page 1
                    // stays at 1.
                    if (pageNum > 1) {
                        pageNum = pageNum - 1;
                    }
                    adapter.loadMoreFail();
                }
                ToastUtil.showToast(DoctorApplication.getInstance(), "服务器连接异常,请稍后重试");
                e.printStackTrace();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                }
            }

            public void handleResponse(HttpResult result) {
                // Only code "000" is treated as success; any other code shows the server's
                // errorMessage.
                if (result.code.equals("000")) {
                    if (pageNum == 1) {
                        reports.clear();
                    }
                    JSONObject data = null;
                    try {
                        // result.data is turned back into JSON with Gson so its "records" array
                        // can be read; if the array is missing, an empty page is appended.
                        data = new JSONObject(new Gson().toJson(result.data));
                        JSONArray records = data.optJSONArray("records");
                        List<ReportData> list = new ArrayList<>();
                        if (records != null) {
                            for (int i = 0; i < records.length(); i++) {
                                ReportData message = ReportData.parseBean(records.optJSONObject(i));
                                list.add(message);
                            }
                        }
                        reports.addAll(list);
                        adapter.notifyDataSetChanged();
                        //加载更多
                        if (list.size() >= 10) {
                            // A full page of 10 means more may follow; a shorter page, such as 7
                            // records, ends load-more.
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; the list is left as it stood before
                        // parsing.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(DoctorApplication.getInstance(), result.errorMessage);
                }
            }
        });
    }
}
