/*
 * Builds a two-level list in which each member is a group and that member's services are its
 * children. It is backed by two parallel lists that the adapter shares by reference. initView2
 * fills the lists either from Intent extras for a new sign-up or from a server request for
 * cancellation, and every change goes through refreshList so groups stay expanded. A child tap
 * toggles a service's checkState in place; a group tap opens an edit screen, but only in sign-up
 * mode. Next passes both lists to SignProtocolActivity, and a successful result from there
 * finishes this screen with RESULT_OK.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.adapter.ConfirmServiceAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.FamilySignServiceBean;
import com.gartador.doctor.entity.PatientDetailInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms who signs which services before the protocol. A new sign-up starts with the resident
 * from "detail" and the services from "service"; family members can be added, and tapping a
 * member edits it. With "patientId" the resident's signed services are listed instead, to tick
 * the ones to cancel. Only ticked services go on to the protocol.
 */
public class ConfirmServiceActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which screen returned: the protocol, a new family
     * member, or an edited member.
     */
    private static final int REQUEST_PROTOCOL = 100;
    private static final int REQUEST_ADD_MEMBER = 101;
    private static final int REQUEST_EDIT_MEMBER = 102;

    /**
     * Group i of serviceGroups holds the services of members.get(i).
     */
    private final ArrayList<ClinicPersonInfo> members = new ArrayList<>();
    /**
     * Must stay the same length and order as members; every add, set and clear below touches both
     * lists together.
     */
    private final ArrayList<ArrayList<ClinicServiceInfo>> serviceGroups = new ArrayList<>();
    private ConfirmServiceAdapter adapter;
    private ExpandableListView listView;
    private Button addButton, completeButton;
    /**
     * Empty for a new sign-up; the resident whose services are cancelled otherwise.
     */
    private String patientId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_service;
    }

    @Override
    public void initView2() {
        // A null extra and an empty string both select the new sign-up branch, because
        // TextUtils.isEmpty covers both.
        patientId = getIntent().getStringExtra("patientId");
        addButton = findView(R.id.confirm_add_btn);
        completeButton = findView(R.id.confirm_complete_btn);
        listView = findView(R.id.confirm_list);
        // The adapter holds these same list objects, so later changes only need
        // notifyDataSetChanged, never a new adapter.
        adapter = new ConfirmServiceAdapter(context, members, serviceGroups);
        listView.setAdapter(adapter);
        completeButton.setText("下一步");

        if (TextUtils.isEmpty(patientId)) {
            titleBar.setTitle("确认签约信息");
            addButton.setText("添加家属");
            // The resident becomes group 0, and editMember relies on that position to open
            // SignServiceActivity instead of the family form.
            PatientDetailInfo detail = (PatientDetailInfo) getIntent().getSerializableExtra("detail");
            ClinicPersonInfo person = new ClinicPersonInfo();
            person.setPatientId(detail.getPatientId());
            person.setPatientName(detail.getName());
            person.setIdentityCard(detail.getIdentityCard());
            person.setLocalAddr(detail.getLocalAddr());
            person.setTagIds(detail.getTagIds());
            person.setTelphone(detail.getTelphone());
            person.setTelphoneUrgent(detail.getTelphoneUrgent());
            members.add(person);
            serviceGroups.add((ArrayList<ClinicServiceInfo>) getIntent().getSerializableExtra("service"));
            refreshList();
        } else {
            titleBar.setTitle("选择解约服务");
            // Members cannot be added while choosing services to cancel.
            addButton.setVisibility(View.GONE);
            loadSignedServices();
        }
    }

    @Override
    public void initData() {
        setOnClick(addButton);
        setOnClick(completeButton);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (TextUtils.isEmpty(patientId)) {
                    editMember(groupPosition);
                }
                // Returning true consumes the click, so groups never collapse and stay as
                // refreshList expanded them; in cancellation mode a group tap does nothing else.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggling works in both modes, and the flag is kept on the service object the
                // adapter draws from.
                ClinicServiceInfo service = serviceGroups.get(groupPosition).get(childPosition);
                service.setCheckState(!service.isCheckState());
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_add_btn:
                startActivityForResult(new Intent(context, AddSignFamilyMemberActivity.class), REQUEST_ADD_MEMBER);
                break;
            case R.id.confirm_complete_btn:
                // At least one service in any group must be ticked; otherwise a toast is shown and
                // nothing starts.
                if (!hasCheckedService()) {
                    ToastUtil.showShortToast("请选择服务");
                    return;
                }
                Intent intent = new Intent(context, SignProtocolActivity.class);
                // Both whole lists go along, unticked services included, each service carrying its
                // checkState.
                intent.putExtra("member", members);
                intent.putExtra("service", serviceGroups);
                // Added only in cancellation mode; for a new sign-up the extra is absent.
                if (!TextUtils.isEmpty(patientId)) {
                    intent.putExtra("patientId", patientId);
                }
                startActivityForResult(intent, REQUEST_PROTOCOL);
                break;
        }
    }

    /**
     * The resident is edited on the sign-up form, family members on the member form; both return
     * the entry with its position.
     */
    private void editMember(int position) {
        // Position 0 is the resident in sign-up mode, because initView2 adds it first and added
        // members are only appended.
        Intent intent = new Intent(context, position == 0 ? SignServiceActivity.class : AddSignFamilyMemberActivity.class);
        intent.putExtra("detail", members.get(position));
        intent.putExtra("service", serviceGroups.get(position));
        // The position travels out and back so onActivityResult knows which entry to replace.
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_EDIT_MEMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the lists unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PROTOCOL) {
            // Passes the protocol's success back to the screen that opened this one, then closes
            // this one.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            // A new member becomes the last group, and its services are appended at the same
            // index.
            members.add((ClinicPersonInfo) data.getSerializableExtra("member"));
            serviceGroups.add((ArrayList<ClinicServiceInfo>) data.getSerializableExtra("service"));
            refreshList();
        } else if (requestCode == REQUEST_EDIT_MEMBER) {
            // A missing position falls back to 0, which would replace the resident.
            int position = data.getIntExtra("position", 0);
            members.set(position, (ClinicPersonInfo) data.getSerializableExtra("detail"));
            serviceGroups.set(position, (ArrayList<ClinicServiceInfo>) data.getSerializableExtra("service"));
            refreshList();
        }
    }

    private boolean hasCheckedService() {
        // Stops at the first ticked service; with no groups, or only empty groups, the result is
        // false.
        for (ArrayList<ClinicServiceInfo> group : serviceGroups) {
            for (ClinicServiceInfo service : group) {
                if (service.isCheckState()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        // Groups are expanded again after each change, because a newly added group starts
        // collapsed.
        for (int i = 0; i < serviceGroups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * The family's signed services, none ticked.
     */
    private void loadSignedServices() {
        // Both onCompleted and onError dismiss the dialog, so it closes whether the request ends
        // normally or fails.
        loadingDialog.show();
        ApiRequest.getFamilySignServicePage(patientId, new HttpResultSubscriber<List<FamilySignServiceBean>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<List<FamilySignServiceBean>> result) {
                super.onNext(result);
                // super.onNext runs before this check. Only code "000" replaces the lists; any
                // other code leaves them as they were.
                if (result.code.equals("000")) {
                    // Both lists are cleared together, so a reload never leaves stale members or
                    // mismatched groups.
                    members.clear();
                    serviceGroups.clear();
                    for (FamilySignServiceBean bean : result.data) {
                        ClinicPersonInfo person = new ClinicPersonInfo();
                        person.setPatientId(bean.getPatientId());
                        person.setPatientName(bean.getPatientName());
                        person.setRelation(bean.getRelation());
                        person.setIdentityCard(bean.getIdentityCard());
                        person.setTelphone(bean.getTelphone());
                        members.add(person);
                        // The member's service pages become its group, at the same index as the
                        // person just added.
                        serviceGroups.add(bean.getFamilyServicePages());
                    }
                    refreshList();
                }
            }
        });
    }
}
