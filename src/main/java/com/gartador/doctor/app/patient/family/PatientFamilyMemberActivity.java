/*
 * Shows a patient's family members in a RecyclerView and lets the user add a member, delete one,
 * open one's details, or have the patient leave the family. loadFamilyMembers fetches the list
 * into the members list that backs the adapter. It runs again after a successful add or delete and
 * when the details screen returns RESULT_OK. One PatientDeleteDialog is created lazily and reused
 * for both delete and exit; the deletingMember flag, set just before the dialog is shown, decides
 * which request its confirm listener sends. Successful adds, deletes and exits set RESULT_OK so
 * the caller can refresh.
 */
package com.gartador.doctor.app.patient.family;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.PatientDeleteDialog;
import com.gartador.doctor.app.patient.PatientInfoActivity;
import com.gartador.doctor.app.patient.adapter.FamilyMemberAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.FamilyMember;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 家属成员
 */
public class PatientFamilyMemberActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FamilyMemberAdapter adapter;
    /**
     * This is the same list instance the adapter holds, so the position tags on row views index
     * straight into it.
     */
    private List<FamilyMember> members;
    private Button exitButton;
    private PatientDeleteDialog actionDialog;
    // 共用的对话框当前是否用于删除家属（否则为退出家庭）
    private boolean deletingMember;
    /**
     * The member picked for deletion, read by the confirm listener only when the dialog is
     * confirmed.
     */
    private FamilyMember selectedMember;
    /**
     * The row last tapped for delete or details; it is rebound after the dialog closes.
     */
    private int selectedPosition = 0;
    private String patientId;
    private String patientName;
    private String patientPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patien_family_member;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("家庭成员");
        recyclerView = findView(R.id.rv_family_member);
        exitButton = findView(R.id.family_exit);
        members = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FamilyMemberAdapter(members);
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        patientPhone = getIntent().getStringExtra("patientPhone");
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        // The empty view appears when the loaded list has no members.
        adapter.setEmptyView(R.layout.list_empty_view_family);
        loadFamilyMembers(patientId);
    }

    private void loadFamilyMembers(String patientId) {
        loadingDialog.show();
        ApiRequest.getFamilyMember(patientId, new HttpResultSubscriber<List<FamilyMember>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("e:" + e.toString());
                ToastUtil.showToast(context, "家庭成员加载失败");
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<List<FamilyMember>> listHttpResult) {
                super.onNext(listHttpResult);
                if (listHttpResult.code.equals("000")) {
                    List<FamilyMember> list = listHttpResult.data;
                    // Clearing before adding makes each reload replace the rows instead of
                    // appending duplicates.
                    adapter.getData().clear();
                    adapter.addData(list);
                    // Leaving the family is offered only when there is at least one member: the
                    // button shows for one or more and is hidden for zero.
                    if (list.size() > 0)
                        exitButton.setVisibility(View.VISIBLE);
                    else
                        exitButton.setVisibility(View.GONE);
                } else {
                    ToastUtil.showLongToast(listHttpResult.errorMessage);
                }
            }
        });
    }

    @Override
    public void initData() {
        setOnClick(exitButton);
        adapter.setOnItemClickListener(this);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "添加" action opens AddFamilyMemberActivity with request code 12 and passes the
        // patient's id, name and phone.
        titleBar.addRightAction(new TitleBar.TextAction("添加") {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientFamilyMemberActivity.this, AddFamilyMemberActivity.class);
                intent.putExtra("patientName", patientName);
                intent.putExtra("patientPhone", patientPhone);
                intent.putExtra("patientId", patientId);
                startActivityForResult(intent, 12);
            }
        });

    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.family_exit:
                // The flag is set before the dialog is built or reused, so its confirm listener,
                // whichever branch created it, runs exitFamily.
                deletingMember = false;
                // The listener built here reads deletingMember at confirm time rather than the
                // mode the dialog was made with, so one dialog serves both actions.
                if (actionDialog == null)
                    actionDialog = new PatientDeleteDialog(context, PatientDeleteDialog.DeleteMode.EXIT, new PatientDeleteDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(boolean isConfirm) {
                            if (isConfirm) {
                                if (deletingMember)
                                    deleteFamilyMember(selectedMember.getPatientId() + "");
                                else
                                    exitFamily();
                            }
                            // The row at selectedPosition is rebound whether the user confirmed or
                            // cancelled.
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    });
                else
                    actionDialog.setMode(PatientDeleteDialog.DeleteMode.EXIT);
                // A reused dialog was switched to EXIT mode just above; the isShowing check keeps
                // a repeated tap from showing it twice.
                if (!actionDialog.isShowing())
                    actionDialog.show();
                break;
            case R.id.patient_delete://删除家属
                deletingMember = true;
                // Row views carry their adapter position as a tag, and that position picks the
                // member out of members.
                selectedPosition = (Integer) v.getTag();
                selectedMember = members.get(selectedPosition);
                if (actionDialog == null)
                    actionDialog = new PatientDeleteDialog(context, PatientDeleteDialog.DeleteMode.MEMBER, selectedMember.getName(),
                            new PatientDeleteDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(boolean isConfirm) {
                                    if (isConfirm) {
                                        if (deletingMember)
                                            deleteFamilyMember(selectedMember.getPatientId() + "");
                                        else
                                            exitFamily();
                                    }
                                    adapter.notifyItemChanged(selectedPosition);
                                }
                            });
                else {
                    // A reused dialog needs both its mode and its name updated, because the name
                    // passed at construction belongs to an earlier member.
                    actionDialog.setMode(PatientDeleteDialog.DeleteMode.MEMBER);
                    actionDialog.updateName(selectedMember.getName());
                }
                if (!actionDialog.isShowing())
                    actionDialog.show();
                break;
            case R.id.patient_member_layout:
                selectedPosition = (Integer) v.getTag();
                PatientInfo.PatientBean patientBean = new PatientInfo.PatientBean();
                Intent intent = new Intent(context, PatientInfoActivity.class);
                patientBean.setPatientId(members.get(selectedPosition).getPatientId());
                // The chat id is the member's patient id with the prefix "cp", so patient 42
                // becomes "cp42".
                patientBean.setHxId("cp" + members.get(selectedPosition).getPatientId());
                intent.putExtra("patientInfo", patientBean);
                // Request code 100: a RESULT_OK back from the details screen reloads the list.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 12 means a member was added; the change is passed up to this screen's caller
            // before the list reloads.
            if (requestCode == 12) {
                setResult(RESULT_OK);
                loadFamilyMembers(patientId);
            } else if (requestCode == 100) {
                loadFamilyMembers(patientId);
            }
        }
    }

    /**
     * 删除家属
     *
     * @param memberId 家属ID
     */
    private void deleteFamilyMember(String memberId) {
        loadingDialog.show();
        ApiRequest.deleteFamilyMember(patientId, memberId, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "删除失败");
            }

            @Override
            public void onNext(HttpResult result) {
                // On "000" the list reloads and the caller is told of the change; any other code
                // shows errorMessage and leaves the list as it is.
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "删除成功");
                    setResult(RESULT_OK);
                    loadFamilyMembers(patientId);
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    private void exitFamily() {
        loadingDialog.show();
        ApiRequest.outFamily(patientId, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "退出失败");
            }

            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "退出成功");
                    // After the patient leaves, this family list no longer applies, so the screen
                    // closes with RESULT_OK instead of reloading.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }
}
