/*
 * Searches reports by keyword and keeps a search history of up to ten entries. The history is
 * stored in shared preferences as one "_"-joined string, read by initHistory and written back in
 * onDestroy. Pressing Enter or tapping a history tag sets the keyword, resets page to 1 and calls
 * searchReports. A successful response swaps the history panel for the result list and appends the
 * parsed reports. Load-more advances page, and failures step it back through the same rules as
 * handleLoadFailure. Clearing the field shows the history panel again.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 说    明:搜索报告
 */

public class ReportSearchActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private EditText searchEdit;
    private TextView cancelView;
    private LinearLayout historyLayout;
    private RecyclerView resultList;
    private ImageView historyClearButton;
    private TagFlowLayout historyFlow;

    /**
     * Newest keyword first, at most ten entries. The history tag adapter renders this list, so it
     * has to be notified after changes.
     */
    private List<String> historyList;
    private TagAdapter historyAdapter;
    private List<ReportData> reports;
    private ReportListAdapter resultAdapter;
    private InputMethodManager inputMethodManager;
    private ConfirmDialog confirmDialog;

    private String keyword;
    /**
     * The 1-based page of the next search. It is reset to 1 for each new keyword and stepped back
     * after a failed later page.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_garden_search;
    }

    @Override
    public void initView2() {
        searchEdit = (EditText) findView(R.id.garden_search_edit);
        cancelView = (TextView) findView(R.id.garden_search_cancel);
        historyLayout = (LinearLayout) findView(R.id.garden_search_history_layout);
        resultList = (RecyclerView) findView(R.id.garden_search_list);
        resultList.setLayoutManager(new LinearLayoutManager(context));

        historyClearButton = (ImageView) findView(R.id.garden_search_history_clear);
        historyFlow = (TagFlowLayout) findView(R.id.garden_search_history_flow);

        reports = new ArrayList<>();
        resultAdapter = new ReportListAdapter(reports);
        resultAdapter.bindToRecyclerView(resultList);

        // Shown by the adapter when the result list is empty, for example when a search returns no
        // records.
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(context).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_garden_icon);
        emptyView.setEmptyText("没搜到相关报告");
        resultAdapter.setEmptyView(emptyView);

        searchEdit.setHint("可输入居民姓名/居民码/手机号");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run after historyLayout and historyFlow are found, because it hides the layout and
        // sets the flow's adapter.
        initHistory();
    }

    @Override
    public void initData() {
        setOnClick(cancelView);
        setOnClick(historyClearButton);
        resultAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this);
        resultAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Spaces are removed anywhere in the input, so "a b" is searched as "ab".
                    // Input that is empty after this is ignored.
                    keyword = searchEdit.getText().toString().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(keyword)) {
                        // A new keyword goes to the front. A repeated keyword keeps its old
                        // position. With ten entries, an eleventh pushes out the oldest one at the
                        // end, so the list never goes above ten.
                        if (!historyList.contains(keyword)) {
                            historyList.add(0, keyword);
                        }
                        if (historyList.size() > 10) {
                            historyList.remove(historyList.size() - 1);
                        }
                        // The tag views are not refreshed here. The new entry shows once
                        // showHistory(true) notifies the history adapter.
                        page = 1;
                        searchReports();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty field switches back to the history panel. The results reappear
                // only after a search response with code "000".
                if (TextUtils.isEmpty(s)) {
                    showHistory(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                searchReports();
            }
        }, resultList);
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
        ReportData reportData = (ReportData) adapter.getItem(position);
        Intent intent = new Intent(ReportSearchActivity.this, HealthReportActivity.class);
        intent.putExtra("reportId", "" + reportData.getReportId());
        intent.putExtra("reportData", reportData);
        // Uses request code 101.
        startActivityForResult(intent, 101);
    }

    /**
     * 复诊提醒、分析按钮点击事件
     *
     * @param adapter
     * @param view
     * @param position
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final ReportData reportData = (ReportData) adapter.getItem(position);
        // The two ids are checked separately. A remind tap passes only the report id, as a String.
        // An analysis tap passes the whole ReportData under "data".
        if (view.getId() == R.id.btnRemind) {
            Intent intent = new Intent(ReportSearchActivity.this, RemindTimeSelectActivity.class);
            intent.putExtra("reportId", "" + reportData.getReportId());
            startActivity(intent);
        }
        if (view.getId() == R.id.btnAnalysis) {
            Intent intent = new Intent(ReportSearchActivity.this, ReportGDPActivity.class);
            intent.putExtra("data", reportData);
            startActivity(intent);
        }
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.garden_search_cancel:
                finish();
                break;
            case R.id.garden_search_history_clear:
                // The dialog is built once on first use and then reused. Only a confirmed result
                // clears the stored string, the in-memory list and the tags, and dismisses the
                // dialog.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(context, "确定清除搜索历史吗？", new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean submit) {
                            if (submit) {
                                SharedPrefsUtils.putSharedValue(context, "report_search_history", "");
                                historyList.clear();
                                historyAdapter.notifyDataChanged();
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.setSubmitText("清除");
                }
                confirmDialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * 查询历史
     */
    private void initHistory() {
        historyList = new ArrayList<>();
        String history = (String) SharedPrefsUtils.getSharedValue(context, "report_search_history", "");
        // The stored string is split on "_" and only the first ten entries are kept. With nothing
        // stored, the history panel starts hidden.
        if (!TextUtils.isEmpty(history)) {
            String[] strings = history.split("_");
            historyList.addAll(Arrays.asList(strings));

            if (historyList.size() >= 10) {
                historyList = historyList.subList(0, 10);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String text) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.sys_label_text, null);
                tv.setText(text);
                return tv;
            }
        };
        historyFlow.setAdapter(historyAdapter);
        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A history tap fills the field with the caret at the end, hides the keyboard and
                // searches page 1. It does not reorder the history.
                searchEdit.setText(historyList.get(position));
                searchEdit.setSelection(historyList.get(position).length());
                keyword = historyList.get(position);
                page = 1;
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                searchReports();
                return false;
            }
        });
    }

    /**
     * 显示历史，不显示结果
     *
     * @param flag boolean
     */
    private void showHistory(boolean flag) {
        if (flag) {
            historyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            // Refreshes the tags so that keywords added by Enter since the last refresh appear.
            historyAdapter.notifyDataChanged();
        } else {
            historyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history is joined with "_" in list order, so ["c", "b", "a"] builds "c", then "c_b",
        // then "c_b_a", which initHistory splits back into the same order. An empty list writes
        // nothing.
        if (historyList.size() > 0) {
            String historyString = "";
            for (String history : historyList) {
                if (!TextUtils.isEmpty(historyString)) {
                    history = historyString + "_" + history;
                }
                historyString = history;
            }
            SharedPrefsUtils.putSharedValue(context, "report_search_history", historyString);
        }
    }

    /**
     * 检索报告
     */
    private void searchReports() {
        ApiRequest.getReportCenter(keyword, -1, 0, page, 10, new Subscriber<HttpResult>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onCompleted() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On page 1 a failure only ends the loading footer. On a later page, page is
                // stepped back so the next load-more retries it, for example page 3 fails, page
                // becomes 2, and the next scroll asks for 3 again.
                if (page == 1) {
                    resultAdapter.loadMoreEnd();
                } else {
                    page--;
                    resultAdapter.loadMoreFail();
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

            /**
             * 处理检索结果
             */
            public void handleResult(HttpResult httpResult) {
                // Only code "000" counts as success. Other codes only end the loading footer.
                if (httpResult.code.equals("000")) {
                    showHistory(false);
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
                        // The list is cleared only after parsing succeeds, so a parse failure on
                        // page 1 leaves the previous results shown.
                        if (page == 1) {
                            reports.clear();
                        }
                        reports.addAll(temp);
                        resultAdapter.notifyDataSetChanged();
                        // The page size is 10. A full page keeps load-more enabled, and a shorter
                        // one, such as 4 records, marks the end.
                        if (temp.size() >= 10) {
                            resultAdapter.loadMoreComplete();
                        } else {
                            resultAdapter.loadMoreEnd();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleLoadFailure();
                    }
                } else {
                    // Any code other than "000" goes through the same page rollback as a parse
                    // failure, and the history panel stays as it was.
                    handleLoadFailure();
                }
            }
        });
    }

    /**
     * Shared by the parse-error path and the non-"000" path. Page 1 only ends the footer. A later
     * page is decremented and the footer shows a failure so that load-more can retry the same
     * page.
     */
    private void handleLoadFailure() {
        if (page == 1) {
            resultAdapter.loadMoreEnd();
        } else {
            page--;
            resultAdapter.loadMoreFail();
        }
    }
}
