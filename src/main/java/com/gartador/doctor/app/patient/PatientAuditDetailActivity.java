/*
 * Shows the signing detail of one patient, identified by the patientId extra, as an expandable
 * list with one group per family member and that member's services as its children. After the
 * detail loads, all groups are expanded and the list's height is set to the sum of its rows.
 * Reject collects a message through AuditRefuseDialog and sends action 3 with it, while agree
 * sends action 1 with an empty message. On success, or on code 001 once its hint dialog is closed,
 * the activity sets RESULT_OK and finishes, which makes PatientAuditActivity reload.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.AuditRefuseDialog;
import com.gartador.doctor.app.dialog.CustomHintDialog;
import com.gartador.doctor.app.home.newservice.adapter.ConfirmServiceAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.FamilySignServiceBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：签约详情
 */

public class PatientAuditDetailActivity extends BaseActivity {

    private String patientId;
    /**
     * This list runs parallel to memberList: adapter group i is memberList.get(i), and its
     * children are serviceLists.get(i).
     */
    private ArrayList<ArrayList<ClinicServiceInfo>> serviceLists;
    private ArrayList<ClinicPersonInfo> memberList;
    private ConfirmServiceAdapter serviceAdapter;
    private ExpandableListView serviceListView;
    /**
     * This is used only as the loop variable in loadAuditDetail, where each pass assigns a new
     * object to it.
     */
    private ClinicPersonInfo personInfo;
    private Button rejectButton;
    private Button agreeButton;
    private AuditRefuseDialog choiceDialog;
    private CustomHintDialog tipDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_service;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("签约详情");
        patientId = getIntent().getStringExtra("patientId");
        serviceLists = new ArrayList<>();
        memberList = new ArrayList<>();
        // The reused layout's add and complete buttons are relabeled here as reject and agree.
        rejectButton = (Button) findView(R.id.confirm_add_btn);
        agreeButton = (Button) findView(R.id.confirm_complete_btn);
        serviceListView = (ExpandableListView) findView(R.id.confirm_list);

        rejectButton.setText("拒绝");
        agreeButton.setText("同意");

        // The adapter receives these two list instances, so loadAuditDetail must refill them in
        // place rather than replace them.
        serviceAdapter = new ConfirmServiceAdapter(context, memberList, serviceLists, false);
        serviceListView.setAdapter(serviceAdapter);

        loadAuditDetail();
    }

    @Override
    public void initData() {
        setOnClick(rejectButton);
        setOnClick(agreeButton);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_add_btn:
                if (choiceDialog == null) {
                    choiceDialog = new AuditRefuseDialog(context, new AuditRefuseDialog.AuditResultListener() {
                        @Override
                        public void onAuditResult(boolean refuseOrConfirm) {
                            // Only a false result submits: the dialog closes and refusal action 3
                            // is sent with the message typed in it. A true result does nothing
                            // here.
                            if (!refuseOrConfirm) {
                                choiceDialog.dismiss();
                                handleAudit(3, choiceDialog.getLeaveMessage());
                            }
                        }
                    });
                }
                choiceDialog.show();
                break;
            case R.id.confirm_complete_btn:
                // Agree sends approval action 1 with no advice text and without asking for
                // confirmation.
                handleAudit(1, "");
                break;
            default:
                break;
        }
    }

    /**
     * 获取待办(审核、建档)详情
     */
    private void loadAuditDetail() {
        ApiRequest.getSignAuditingDetail(patientId, new HttpResultSubscriber<List<FamilySignServiceBean>>() {
            // No loading dialog is shown. A failed request leaves the lists empty and shows a
            // message.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "加载失败");
            }

            @Override
            public void onNext(HttpResult<List<FamilySignServiceBean>> result) {
                if (result.code.equals("000")) {
                    memberList.clear();
                    serviceLists.clear();
                    // Each bean copies its five identity fields into a new ClinicPersonInfo and
                    // adds its service list at the same index. Both lists are cleared first, so
                    // they stay aligned.
                    for (FamilySignServiceBean signDetailBean : result.data) {
                        personInfo = new ClinicPersonInfo();
                        personInfo.setPatientId(signDetailBean.getPatientId());
                        personInfo.setPatientName(signDetailBean.getPatientName());
                        personInfo.setRelation(signDetailBean.getRelation());
                        personInfo.setIdentityCard(signDetailBean.getIdentityCard());
                        personInfo.setTelphone(signDetailBean.getTelphone());
                        memberList.add(personInfo);
                        serviceLists.add(signDetailBean.getFamilyServicePages());
                    }
                    Log.d("ConfirmService", "mListService:" + serviceLists.size()
                            + "    mListMember:" + memberList.size());

                    // Groups are expanded before the height is measured, so child rows are counted
                    // too.
                    expandAllGroups();
                    serviceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }


    /**
     * 处理待办(审核、建档)
     */

    private void handleAudit(int auditType, String advice) {
        loadingDialog.setMessage("正在处理...");
        loadingDialog.show();
        ApiRequest.handlingSignAuditing(patientId, auditType, advice, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "处理失败");
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "处理成功");
                    // Setting RESULT_OK before finish lets PatientAuditActivity.onActivityResult
                    // reload its list.
                    setResult(RESULT_OK);
                    finish();
                } else if (result.code.equals("001")) {
                    if (tipDialog == null) {
                        tipDialog = new CustomHintDialog(context, new CustomHintDialog.CloseListener() {
                            @Override
                            public void onClose(Dialog dialog) {
                                tipDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    tipDialog.show();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    /**
     * 默认展开所有Group
     */
    private void expandAllGroups() {
        for (int i = 0; i < serviceLists.size(); i++) {
            serviceListView.expandGroup(i);
        }
        setListViewHeight(serviceListView);
    }

    private void setListViewHeight(ExpandableListView listView) {
        // On an ExpandableListView, getAdapter returns the flattened list of visible rows. After
        // expandAllGroups, that count includes group headers and child rows alike.
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence the row count minus one. Example: 2 groups with 3 and 1
        // children give 6 rows, so at 100 px each with a 2 px divider the height is 600 + 10 =
        // 610.
        int dividerHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);
        params.height = totalHeight + dividerHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
