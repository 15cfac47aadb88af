/*
 * Shows a paged, searchable list of patients in a pull-to-refresh ListView, fed by two request
 * paths that both write into the shared patientList and pageNo. searchPatients sends the keyword
 * plus the filters chosen in the SuperSearchPopup, and is used by pull-to-refresh, load-more, the
 * search box, the filter popup and after a delete. onMoreClick sends only the keyword, and is used
 * at start-up, when a started activity returns RESULT_OK, and when local broadcasts report group
 * or institute changes. After a first-page search, and after every onMoreClick, loadSignAuditCount
 * puts the pending-audit count into the adapter. The ListView's first four rows are headers, so
 * row positions are shifted by four to index patientList.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.PatientDeleteDialog;
import com.gartador.doctor.app.patient.adapter.PatientListAdapter;
import com.gartador.doctor.app.patient.addpatient.AddPatientTypeActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;
import com.gartador.doctor.view.SuperSearchPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者管理
 */
public class PatientListFragment extends BaseFragment {

    private ListView patientListView;
    private List<PatientInfo.PatientBean> patientList;
    private PatientListAdapter patientAdapter;

    /**
     * pageNo is one-based and shared by both loaders: load-more increments it, refreshes and new
     * searches reset it to 1, and failed or overshooting pages move it back.
     */
    private int pageSize = 10;
    private int pageNo = 1;

    private EditText searchEdit;
    /**
     * Last submitted search text. Every reload reads this field, not the live contents of
     * searchEdit.
     */
    private String keyword = "";

    /**
     * Patient picked by a delete button; deletePatient reads it later, when the dialog is
     * confirmed.
     */
    private PatientInfo.PatientBean selectedPatient;

    private LoadingDialog loadingDialog;

    /**
     * True only while an onMoreClick request is in flight. The broadcast receiver checks it so its
     * reloads do not overlap; searchPatients never sets it.
     */
    private boolean loading = false;
    private PtrFrameLayout refreshLayout;
    private PatientDeleteDialog deleteDialog;

    private ImageView superSearchButton;

    /**
     * The filters use -1 or an empty string to mean "no filter". Only the popup's confirm callback
     * sets them, and every searchPatients call passes them on.
     */
    private int filterGroupId = -1;
    private String filterTag = "";
    private String filterInstitute = "";
    private int filterSource = -1;
    private int filterAuditStatus = -1;

    private SuperSearchPopup filterPopup;

    private PatientChangeReceiver patientChangeReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_patient_list;
    }

    @Override
    public void initView() {
        refreshLayout = (PtrFrameLayout) findView(R.id.patient_list_ptrframelayout);
        patientListView = (ListView) findView(R.id.patient_list);
        titleBar.setTitle("居民管理");
        searchEdit = (EditText) findView(R.id.search_edit);
        searchEdit.setHint("搜索姓名/身份证/手机号/居民码/标签");

        superSearchButton = (ImageView) findView(R.id.layout_super_search);
        superSearchButton.setVisibility(View.VISIBLE);

        // Enables both gestures; their handlers are attached in initData.
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);

        loadingDialog = new LoadingDialog(getActivity(), "正在搜索，请稍候");

        patientList = new ArrayList<>();
        patientAdapter = new PatientListAdapter(getActivity(), patientList);
        patientListView.setAdapter(patientAdapter);


        // Listens for patient-related local broadcasts; the receiver is unregistered in
        // onDestroyView.
        IntentFilter intentFilter = new IntentFilter("action_group_changed");
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_audit_changed");
        intentFilter.addAction("action_institute_changed");
        patientChangeReceiver = new PatientChangeReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(patientChangeReceiver, intentFilter);

        filterPopup = new SuperSearchPopup(getActivity(), SuperSearchPopup.PageType.PATIENT);
        filterPopup.setListener(new SuperSearchPopup.OnSearchConfirmListener() {
            @Override
            public void onConfirm(int groupId, int auditStatus, String tags, String instituteName, int patientType, String patientCode) {
                // Stores the chosen filters, restarts at page 1 and searches. patientCode is not
                // stored; it only affects which icon is shown below.
                filterGroupId = groupId;
                filterAuditStatus = auditStatus;
                filterTag = tags;
                filterInstitute = instituteName;
                filterSource = patientType;

                pageNo = 1;
                // The highlighted icon is shown whenever any filter differs from its default of -1
                // or empty; for example, groupId 5 with everything else default selects the
                // highlighted variant.
                if (auditStatus == -1 && groupId == -1 && patientType == -1 && TextUtils.isEmpty(tags) && TextUtils.isEmpty(instituteName) && TextUtils.isEmpty(patientCode)) {
                    superSearchButton.setImageResource(R.mipmap.clinic_title_choose);
                } else {
                    superSearchButton.setImageResource(R.mipmap.clinic_title_choose_p);
                }
                searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
            }
        });
        // Initial load through the keyword-only path, with pageNo 1 and an empty keyword.
        onMoreClick();
    }

    @Override
    public void initData() {
        patientAdapter.setOnItemClickListener(this);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advances the page before requesting; searchPatients' onError steps it back if
                // that page fails.
                pageNo = pageNo + 1;
                searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down always restarts from the first page with the current keyword and
                // filters.
                pageNo = 1;
                searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
            }
        });
        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows 0-3 are header rows, patients start at row 4
                if (position > 3) {
                    PatientInfo.PatientBean patientInfo = patientList.get(position - 4);
                    Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
                    intent.putExtra("patientInfo", patientInfo);
                    // A patient without an hx id is not opened; a toast is shown instead.
                    if (!TextUtils.isEmpty(patientInfo.getHxId())) {
                        startActivityForResult(intent, 100);
                    } else {
                        ToastUtil.showToastWithDuration(getActivity(), "id错误", Toast.LENGTH_SHORT);
                    }
                } else if (position == 0) {
                    Intent intent = new Intent(getActivity(), AddPatientTypeActivity.class);
                    startActivityForResult(intent, 101);
                } else if (position == 1) {
                    Intent intent = new Intent(getActivity(), PatientAuditActivity.class);
                    startActivityForResult(intent, 102);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Searches once per Enter press, on the key-down event. Returning false lets the
                // EditText still receive the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    pageNo = 1;
                    keyword = searchEdit.getText().toString();
                    searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
                    return false;
                }
                return false;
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
                // Clearing the box, or leaving only spaces, reloads at once; typed text is only
                // searched on Enter. For two spaces the stripped text is empty, so keyword becomes
                // those two spaces, which searchPatients sends unchanged.
                if (TextUtils.isEmpty(s.toString().replace(" ", ""))) {
                    pageNo = 1;
                    keyword = searchEdit.getText().toString();
                    searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
                }
            }
        });
        superSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter popup anchored to the search bar.
                if (filterPopup != null) {
                    filterPopup.showAtLocation2(findView(R.id.search_layout));
                }
            }
        });
    }

    /**
     * Reloads through onMoreClick on group or institute broadcasts, and refreshes only the audit
     * count on audit broadcasts.
     */
    private class PatientChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_group_changed")) {
                // If the list holds only whole pages, pageNo is moved on by one. For example, 20
                // items with pageSize 10 gives 20 % 10 == 0, so pageNo is incremented; with 25
                // items it stays. An empty list never advances it.
                if (patientList.size() != 0 && patientList.size() % pageSize == 0) {
                    pageNo = pageNo + 1;
                }
                if (!loading) {
                    onMoreClick();
                }
            } else if (intent.getAction().equals("action_institute_changed")) {
                // Institute changes restart from the first page instead.
                pageNo = 1;
                if (!loading) {
                    onMoreClick();
                }
            } else if (intent.getAction().equals("action_audit_changed")) {
                loadSignAuditCount();
            }
        }
    }

    private void searchPatients(String q, int groupId, String tags, String instituteName, int patientType, int auditStatus) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before every search.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        ApiRequest.searchPatient(q, groupId, tags, instituteName, patientType, auditStatus, pageNo, pageSize, new HttpResultSubscriber<PatientInfo>() {
            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
                // Only a first-page search refreshes the audit count.
                if (pageNo == 1) {
                    loadSignAuditCount();
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                e.printStackTrace();
                // A failed later page moves pageNo back, e.g. from 3 to 2, and re-enables
                // load-more, so the next load-more asks for page 3 again.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                    refreshLayout.loadMoreComplete(true);
                }
            }

            @Override
            public void onNext(HttpResult<PatientInfo> httpResult) {
                super.onNext(httpResult);
                // Any code other than "000" only shows the server's error message and leaves the
                // list untouched.
                if (httpResult.code.equals("000")) {
                    int totalPage = httpResult.data.getTotalPage();
                    int count = httpResult.data.getTotalCount();
                    patientAdapter.setPatientCount(count);
                    searchEdit.clearFocus();
                    if (totalPage >= 0) {
                        if (pageNo == 1) {
                            // Load-more stays enabled only when more pages exist. For example,
                            // totalPage 3 keeps it enabled, while totalPage 1 or 0 disables it.
                            if (pageNo < totalPage) {
                                refreshLayout.loadMoreComplete(true);
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                            patientList.clear();
                            patientList.addAll(httpResult.data.getList());
                        } else {
                            // A page past the end, e.g. pageNo 4 with totalPage 3, sets pageNo
                            // back to 3 and disables load-more without adding rows; otherwise the
                            // page is appended.
                            if (pageNo > totalPage) {
                                pageNo = totalPage;
                                refreshLayout.loadMoreComplete(false);
                            } else {
                                refreshLayout.loadMoreComplete(true);
                                patientList.addAll(httpResult.data.getList());
                            }
                        }
                        // Rows are marked editable only when the audit filter is 0 or 1.
                        if (filterAuditStatus == 0 || filterAuditStatus == 1) {
                            patientAdapter.setEditable(true);
                        } else {
                            patientAdapter.setEditable(false);
                        }
                    } else {
                        // A negative totalPage counts as no results: load-more is disabled and the
                        // list is emptied.
                        refreshLayout.loadMoreComplete(false);
                        patientList.clear();
                        patientAdapter.notifyDataSetChanged();
                    }
                    // A successful response closes the filter popup.
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    /**
     * Loads by keyword only, without the popup filters. Spaces are stripped from the keyword, and
     * the paging values are sent as strings. loading stays true until the request completes or
     * fails.
     */
    private void onMoreClick() {
        loading = true;
        Map<String, Object> params = new HashMap<>();
        // Sends the session token stored in shared preferences.
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.getInstance(), "tokenId", "a"));
        params.put("q", keyword.replaceAll(" ", ""));
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        ApiRequest.getPatientList(params, new HttpResultSubscriber<PatientInfo>() {
            @Override
            public void onCompleted() {
                refreshLayout.refreshComplete();
                loading = false;
                loadSignAuditCount();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                refreshLayout.refreshComplete();
                loading = false;
            }

            @Override
            public void onNext(HttpResult<PatientInfo> httpResult) {
                super.onNext(httpResult);
                if (httpResult.code.equals("000")) {
                    int totalPage = httpResult.data.getTotalPage();
                    int count = httpResult.data.getTotalCount();
                    patientAdapter.setPatientCount(count);
                    if (totalPage >= 0) {
                        if (pageNo == 1) {
                            // Same first-page rule as searchPatients: load-more stays enabled only
                            // while pageNo is below totalPage.
                            if (pageNo < totalPage) {
                                refreshLayout.loadMoreComplete(true);
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                            patientList.clear();
                            patientList.addAll(httpResult.data.getList());
                            patientAdapter.notifyDataSetChanged();
                        } else {
                            if (pageNo > totalPage) {
                                // Past the last page, pageNo is set back to totalPage and no rows
                                // are added.
                                pageNo = totalPage;
                                refreshLayout.loadMoreComplete(false);
                                patientAdapter.notifyDataSetChanged();
                            } else {
                                refreshLayout.loadMoreComplete(true);
                                // Replaces this page's slice instead of only appending. With
                                // pageNo 3, pageSize 10 and 25 items, start = min(20, 25) = 20, so
                                // items 20 to 24 are removed before page 3 is added. With only 15
                                // items, start is 15 and nothing is removed.
                                int start = Math.min((pageNo - 1) * pageSize, patientList.size());
                                patientList.subList(start, patientList.size()).clear();
                                patientList.addAll(httpResult.data.getList());
                                patientAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A negative totalPage empties the list; the load-more state is not
                        // changed here.
                        patientList.clear();
                    }

                    patientAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showLongToast(httpResult.errorMessage);
                }
            }
        });
    }

    /**
     * 查询待认证个数
     */
    private void loadSignAuditCount() {
        // Fetches the pending-audit count for the adapter's header. An empty value clears the
        // hint.
        ApiRequest.countSignAuditing(new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                if (httpResult.code.equals("000")) {
                    if (TextUtils.isEmpty(httpResult.data.toString())) {
                        patientAdapter.setAuditHint("");
                    } else {
                        // The value is parsed as a double and truncated, so "3.0" becomes 3 and
                        // the hint reads "3".
                        int num = (int) Double.parseDouble(httpResult.data.toString());
                        patientAdapter.setAuditHint("" + num);
                    }
                } else {
                    ToastUtil.showToast(getActivity(), httpResult.errorMessage);
                }
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.patient_delete:
                // The view tag holds the row index; tag + 1 - 4 maps it into patientList, so tag 3
                // gives index 0.
                int position = (Integer) v.getTag();
                selectedPatient = patientList.get(position + 1 - 4);
                // The dialog is built once, with a listener that calls deletePatient when
                // confirmed; later clicks only swap in the new name. selectedPatient is read at
                // confirmation, so it is the patient last clicked.
                if (deleteDialog == null) {
                    deleteDialog = new PatientDeleteDialog(getActivity(), PatientDeleteDialog.DeleteMode.PATIENT, selectedPatient.getName(), new PatientDeleteDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean confirmed) {
                            if (confirmed) {
                                deletePatient();
                            }
                        }
                    });
                } else {
                    deleteDialog.updateName(selectedPatient.getName());
                }
                // Shows the dialog only if it is not already on screen.
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
                break;
            case R.id.patient_layout:
                int position2 = (Integer) v.getTag();
                // Same tag-to-index mapping as the delete case; opening also needs a non-empty hx
                // id.
                PatientInfo.PatientBean patientInfo = patientList.get(position2 + 1 - 4);
                Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
                intent.putExtra("patientInfo", patientInfo);
                if (!TextUtils.isEmpty(patientInfo.getHxId())) {
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), "id错误", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void deletePatient() {
        // The loading dialog stays up until the request completes or fails.
        loadingDialog.show();
        ApiRequest.deletePatient("" + selectedPatient.getPatientId(), new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (httpResult.code.equals("000")) {
                    ToastUtil.showToast(getActivity(), "删除成功");
                    // After a successful delete, the list reloads from page 1 with the
                    // current keyword and filters.
                    pageNo = 1;
                    searchPatients(keyword, filterGroupId, filterTag, filterInstitute, filterSource, filterAuditStatus);
                } else {
                    // On failure the list is kept and the server's message is shown.
                    ToastUtil.showToast(getActivity(), httpResult.errorMessage);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity with RESULT_OK reloads through onMoreClick. pageNo is not reset,
        // so the current page is reloaded.
        if (resultCode == Activity.RESULT_OK) {
            onMoreClick();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from initView. Nulling the field stops a second unregister if
        // the view is destroyed again.
        if (patientChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(patientChangeReceiver);
            patientChangeReceiver = null;
        }
        super.onDestroyView();
    }
}
