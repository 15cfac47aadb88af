/*
 * Shows the clinic's team members in a list fetched from the server. For users whose stored doctor
 * type is 5, it also shows an entry to a pending-audit screen, with a badge counting doctors
 * awaiting audit. initView2 builds the list and adapter around the members field and starts both
 * requests, and initData relies on those fields to wire the clicks. Tapping a member opens its
 * detail screen with request code 10, and the audit entry uses code 12. When either returns
 * RESULT_OK, the list is reloaded; after an audit the badge is also refreshed and RESULT_OK is
 * passed up to the screen that started this one.
 */
package com.gartador.doctor.app.clinic.member;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.ClinicDoctorInfoActivity;
import com.gartador.doctor.app.clinic.adapter.DoctorMemberAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.RecyclerViewImplementsContextMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 团队成员
 */
public class ClinicMemberActivity extends BaseActivity {


    private RecyclerViewImplementsContextMenu memberList;
    private DoctorMemberAdapter memberAdapter;
    private List<DoctorInfo> members;
    private RelativeLayout auditLayout;
    /**
     * Read from shared preferences in initView2, with -1 as the fallback when nothing is stored;
     * only the value 5 keeps the audit entry visible.
     */
    private int doctorType = 0;
    private TextView auditCount;


    @Override
    public int getLayoutId() {
        return R.layout.activity_clinic_member;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("团队成员");
        memberList = (RecyclerViewImplementsContextMenu) findView(R.id.member_list);
        auditLayout = (RelativeLayout) findView(R.id.member_audit);
        auditCount = (TextView) findView(R.id.member_audit_count);
        doctorType = (Integer) SharedPrefsUtils.getSharedValue(context, "doctorType", -1);

        registerForContextMenu(memberList);
        // The adapter is given this same list object, so the loaders below refresh the screen by
        // changing its contents in place rather than replacing the reference.
        members = new ArrayList<DoctorInfo>();

        memberList.setNestedScrollingEnabled(false);
        memberList.setLayoutManager(new LinearLayoutManager(context));
        memberAdapter = new DoctorMemberAdapter(members);
        memberList.setAdapter(memberAdapter);
        memberAdapter.bindToRecyclerView(memberList);

        // Shown by the adapter while the members list is empty, including before the first
        // response arrives.
        memberAdapter.setEmptyView(R.layout.list_empty_view);

        loadClinicDoctors();
        loadAuditingCount();

    }

    @Override
    public void initData() {
        // Users of any other type, including the -1 fallback, get the audit row hidden and no
        // click handler on it.
        if (doctorType == 5) {
            setOnClick(auditLayout);
        } else {
            auditLayout.setVisibility(View.GONE);
        }

        memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, ClinicDoctorInfoActivity.class);
                // The position indexes members directly because the adapter was built on that same
                // list.
                intent.putExtra("doctorInfo", (Serializable) members.get(position));
                startActivityForResult(intent, 10);
            }
        });

        memberAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.member_audit:
                startActivityForResult(new Intent(context, ClinicAuditActivity.class), 12);
                break;
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns change nothing, and any request code not listed is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                loadClinicDoctors();
            } else if (requestCode == 10) {
                loadClinicDoctors();
            } else if (requestCode == 12) {
                loadClinicDoctors();
                loadAuditingCount();
                // Propagates the change so the screen that opened this one also sees RESULT_OK
                // when it finishes.
                setResult(Activity.RESULT_OK);
            }
        }
    }


    /**
     * Success is signalled by code "000" and swaps the whole member list for the server's. The
     * loading dialog closes on completion or on error. Any other code only shows the server's
     * message and keeps the old list.
     */
    private void loadClinicDoctors() {
        loadingDialog.setMessage("正在获取...");
        loadingDialog.show();
        ApiRequest.getClinicDoctor(new Subscriber<HttpResult<List<DoctorInfo>>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<List<DoctorInfo>> response) {
                if (response.code.equals("000")) {
                    Log.d("DoctorMember", "number:" + response.data.size());
                    // Clearing before adding keeps members already on screen from being duplicated
                    // when this runs again after a result.
                    members.clear();
                    members.addAll(response.data);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastWithDuration(context, response.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void loadAuditingCount() {
        // Failures are silently ignored here, so the badge keeps whatever state it had.
        ApiRequest.getAuditingDoctorCount(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HttpResult response) {
                if (response.code.equals("000")) {
                    // The data payload is untyped, so it is turned into text and parsed as a float
                    // before being truncated. For example, "3.0" becomes 3 and shows the badge
                    // with "3", while "0" hides it.
                    String count = response.data.toString();
                    // An empty payload leaves the badge untouched.
                    if (!TextUtils.isEmpty(count)) {
                        int num = (int) Float.parseFloat(count);
                        if (num > 0) {
                            auditCount.setVisibility(View.VISIBLE);
                            auditCount.setText(num + "");
                        } else {
                            auditCount.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastUtil.showToast(context, response.errorMessage);
                }
            }
        });
    }
}
