/*
 * Lets the user pick a relation and a family member through two picker screens, then sends both,
 * with the patientId from the launching Intent, to the add-family-member API. processClick starts
 * the pickers with request codes 100 (relation) and 101 (member). onActivityResult stores their
 * answers in relation and selectedMember and shows them on screen. submitAddMember checks that
 * both are chosen and shows a loading dialog; when the server accepts, it reports RESULT_OK to the
 * caller and closes.
 */
package com.gartador.doctor.app.patient.family;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.msg.chat.SignRelationActivity;
import com.gartador.doctor.app.patient.SelectPatientSingleActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;

import rx.Subscriber;

/**
 * 需要传入patientId
 */
public class AddFamilyMemberActivity extends BaseActivity {
    /**
     * The initial value is replaced in initView2 by the Intent extra, which is null when the
     * launcher passed none.
     */
    private String patientId = "";
    private RelativeLayout familyRelationLayout;
    private RelativeLayout familyMemberLayout;
    private TextView relationView;
    private TextView memberNameView;
    private Button addButton;
    /**
     * Set only by the relation picker's result and null until then, which submitAddMember treats
     * as not chosen.
     */
    private String relation;
    /**
     * The member picker's returned "patient" object; its patientId becomes the member id sent to
     * the server.
     */
    private PatientInfo.PatientBean selectedMember;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_family_member;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("添加家属");
        patientId = getIntent().getStringExtra("patientId");
        familyRelationLayout = findView(R.id.family_relation_layout);
        familyMemberLayout = findView(R.id.family_member_layout);
        relationView = findView(R.id.family_relation);
        memberNameView = findView(R.id.family_member_name);
        addButton = findView(R.id.family_add);
    }

    @Override
    public void initData() {
        setOnClick(addButton);
        setOnClick(familyRelationLayout);
        setOnClick(familyMemberLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.family_relation_layout:
                startActivityForResult(new Intent(context, SignRelationActivity.class), 100);
                break;
            case R.id.family_member_layout:
                startActivityForResult(new Intent(context, SelectPatientSingleActivity.class), 101);
                break;
            case R.id.family_add:
                submitAddMember();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the earlier choice and its on-screen text unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//添加家属关系
                relation = data.getStringExtra("relation");
                relationView.setText(relation);
            } else if (requestCode == 101) {//选择家属
                selectedMember = (PatientInfo.PatientBean) data.getSerializableExtra("patient");
                memberNameView.setText(selectedMember.getName());
            }
        }
    }

    /**
     * 提交添加家属
     */
    private void submitAddMember() {
        // The relation is checked first, so with nothing chosen the user sees only the relation
        // prompt.
        if (TextUtils.isEmpty(relation)) {
            ToastUtil.showToast(context, "请选择关系");
        } else if (selectedMember == null) {
            ToastUtil.showToast(context, "请选择家属");
        } else {
            loadingDialog.setMessage("正在添加家庭成员...");
            loadingDialog.show();
            // The member id becomes a String by appending "", so a numeric id 57 is sent as "57".
            ApiRequest.addFamilyMember(patientId, selectedMember.getPatientId() + "", relation, new Subscriber() {
                @Override
                public void onCompleted() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    // Failures close the dialog and show a failure message.
                    loadingDialog.dismiss();
                    ToastUtil.showToastWithDuration(context, "添加失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onNext(Object o) {
                    HttpResult result = (HttpResult) o;
                    // Codes "000" and "006" both count as success; any other code shows the
                    // server's errorMessage and keeps the screen open for another try.
                    if (result.code.equals("000") || result.code.equals("006")) {
                        ToastUtil.showToastWithDuration(context, "添加成功", Toast.LENGTH_SHORT);
                        // RESULT_OK lets the member list screen that started this one reload its
                        // list.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
