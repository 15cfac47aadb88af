/*
 * Shows a paged, searchable list of patients who follow the doctor, requested from the patient
 * list endpoint with isFollow set to 1. Swipe-refresh and each search edit reset pageNo to 1,
 * reaching the end of the list raises it by one, and each of these calls loadPatients. Every
 * request takes a new sequence number and its callbacks do nothing unless it is still the latest,
 * so a slow older reply cannot overwrite newer results. Page 1 replaces the list, later pages
 * append, and the adapter's load-more state follows the server's page count.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.adapter.PatientAdapter;
import com.gartador.doctor.app.patient.PatientInfoActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MineAttentionActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PatientAdapter patientAdapter;
    private ArrayList<PatientInfo.PatientBean> patients;
    private EditText searchEdit;
    private int pageNo = 1, pageSize = 10;
    /**
     * Incremented by every loadPatients call; callbacks compare it with the value captured when
     * their request started.
     */
    private int requestSeq;
    private String keyword = "";
    private TextView countText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_attention;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("关注我的人");
        // The count passed in is shown until the first reply replaces it with the server total; -1
        // is shown when none was passed.
        int count = getIntent().getIntExtra("count", -1);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.attention_list_refresh);
        recyclerView = (RecyclerView) findView(R.id.attention_list);
        countText = (TextView) findView(R.id.attention_count);
        searchEdit = (EditText) findView(R.id.search_layout).findViewById(R.id.search_edit);
        countText.setText(String.format("关注我的人(%s)", "" + count));
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        patients = new ArrayList<>();
        patientAdapter = new PatientAdapter(patients);
        patientAdapter.bindToRecyclerView(recyclerView);
        patientAdapter.setEmptyView(R.layout.list_empty_view);
        recyclerView.setAdapter(patientAdapter);
        loadPatients();
    }

    @Override
    public void initData() {
        patientAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only patients with a non-empty hxId open the detail screen; others get a toast
                // instead.
                PatientInfo.PatientBean patientBean = patients.get(position);
                Intent patientIntent = new Intent(context, PatientInfoActivity.class);
                patientIntent.putExtra("patientInfo", patientBean);
                if (!TextUtils.isEmpty(patientBean.getHxId()))
                    startActivity(patientIntent);
                else {
                    ToastUtil.showToastWithDuration(context, "异常患者", Toast.LENGTH_SHORT);
                }
            }
        });
        patientAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo = pageNo + 1;
                loadPatients();
            }
        }, recyclerView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadPatients();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new first-page search, and replies to earlier searches still
                // in flight are dropped by the sequence check.
                keyword = s.toString();
                pageNo = 1;
                loadPatients();
            }
        });
    }

    @Override
    public void processClick(View view) {

    }

    private void loadPatients() {
        final int seq = ++requestSeq;
        if (pageNo == 1)
            refreshLayout.setRefreshing(true);
        Map map = new HashMap<>();
        map.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.getInstance(), "tokenId", "a"));
        // Spaces are stripped from the keyword, so "li ming" is sent as "liming".
        map.put("q", keyword.replaceAll(" ", ""));
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("isFollow", "1"); //当前在关注列表

        ApiRequest.getPatientList(map, new HttpResultSubscriber<PatientInfo>() {
            @Override
            public void onCompleted() {
                if (seq != requestSeq) return;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                if (seq != requestSeq) return;
                refreshLayout.setRefreshing(false);
                // A failed first page ends load-more; a failed later page steps pageNo back so the
                // next load-more asks for the same page, e.g. a failed page 3 leaves pageNo at 2.
                if (pageNo == 1) {
                    patientAdapter.loadMoreEnd();
                } else {
                    pageNo = pageNo - 1;
                    patientAdapter.loadMoreFail();
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<PatientInfo> result) {
                super.onNext(result);
                if (seq != requestSeq) return;
                if (result.code.equals("000")) {
                    int totalPage = result.data.getTotalPage();
                    countText.setText(String.format("关注我的人(%s)", "" + result.data.getTotalCount()));
                    if (totalPage > 0) {
                        if (pageNo == 1) {
                            patients.clear();
                            patients.addAll(result.data.getList());
                            patientAdapter.notifyDataSetChanged();
                        } else {
                            // A page past the end is clamped back: with totalPage 2 and pageNo 3,
                            // pageNo becomes 2 and nothing is appended.
                            if (pageNo > totalPage) {
                                pageNo = totalPage;
                                patientAdapter.notifyDataSetChanged();
                            } else {
                                patients.addAll(result.data.getList());
                                patientAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Zero pages empties the list, and the check below then ends load-more
                        // since pageNo is not below 0.
                        patients.clear();
                    }

                    // More pages remain only while pageNo is below totalPage and this page had
                    // rows; with 3 pages, a page 2 of 10 rows completes the load and allows
                    // another, while page 3 ends it.
                    if (pageNo < totalPage) {
                        if (result.data.getList().size() == 0) {
                            patientAdapter.loadMoreEnd();
                        } else {
                            patientAdapter.loadMoreComplete();
                        }
                    } else {
                        patientAdapter.loadMoreEnd();
                    }

                    patientAdapter.notifyDataSetChanged();
                } else {
                    // On a code other than "000" the list is left as it was; the spinner is still
                    // cleared in onCompleted.
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }
}
