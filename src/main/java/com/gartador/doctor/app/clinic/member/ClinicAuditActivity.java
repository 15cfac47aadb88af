/*
 * Lists doctors applying to join the clinic and lets the user approve them inline or open a detail
 * screen. The auditInfos list is shared with the adapter: a reload replaces its whole content, and
 * an inline approval removes one row locally. Each approve button carries its row position as a
 * tag, and processClick reads that tag back to find the doctor. When a change succeeds here or in
 * the detail screen, this activity sets RESULT_OK so its own caller can tell the data changed.
 */
package com.gartador.doctor.app.clinic.member;

import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.b.QuickViewHolder;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicAuditInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ClinicAuditActivity extends BaseActivity {
    private RecyclerView auditList;
    private List<ClinicAuditInfo> auditInfos;
    private ClinicAuditAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clinic_audit;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("成员申请");
        auditList = (RecyclerView) findView(R.id.clinic_audit_list);

        auditList.setLayoutManager(new LinearLayoutManager(this));
        auditInfos = new ArrayList<>();
        // The adapter holds this same list object, so every later change is made through
        // auditInfos followed by a notify call.
        adapter = new ClinicAuditAdapter(auditInfos);

        auditList.setAdapter(adapter);
        adapter.bindToRecyclerView(auditList);
        adapter.setEmptyView(R.layout.list_empty_view);

        // The first load starts only after the adapter is attached, so the response always has an
        // adapter to notify.
        loadAuditingDoctors();
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseExpandableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseExpandableAdapter adapter, View view, int position) {
                // Request code 100 is matched in onActivityResult. The click position indexes
                // auditInfos directly to pick the doctorId passed to the detail screen.
                Intent intent = new Intent(context, ClinicAuditDetailActivity.class);
                intent.putExtra("doctorId", auditInfos.get(position).getDoctorId());
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.audit_sure:
                // The tag is the Integer layout position that convert stored on the button when
                // the row was bound.
                approveDoctor((int) v.getTag());
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from request 100 triggers anything. That happens when the detail
        // screen agrees or refuses successfully. It then passes RESULT_OK upward and reloads the
        // list, since that doctor's state has changed. Backing out leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                setResult(Activity.RESULT_OK);
                loadAuditingDoctors();
            }
        }
    }

    /**
     * On success the whole list is replaced. Errors show a message and keep the current rows.
     */
    private void loadAuditingDoctors() {
        // On success the list content is replaced in full, so rows from earlier loads or local
        // removals never pile up.
        ApiRequest.getAuditingDoctors(new HttpResultSubscriber<List<ClinicAuditInfo>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToastWithDuration(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<List<ClinicAuditInfo>> result) {
                if (result.code.equals("000")) {
                    auditInfos.clear();
                    auditInfos.addAll(result.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Sends audit state 1, the same value the detail screen uses for its agree button. The loading
     * dialog is closed in both onCompleted and onError because an Rx subscriber receives exactly
     * one of those two terminal events.
     */
    private void approveDoctor(final int position) {
        loadingDialog.setMessage("正在提交...");
        loadingDialog.show();
        ApiRequest.passAuditingDoctor(auditInfos.get(position).getDoctorId(), 1, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            private void handleResult(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "审核成功!", Toast.LENGTH_SHORT);
                    // The approved row is removed locally instead of reloading. A full
                    // notifyDataSetChanged rebinds every row, so each remaining button gets a tag
                    // matching its new position. Example: removing row 1 of 3 rebinds the old row
                    // 2 with tag 1.
                    auditInfos.remove(position);
                    adapter.notifyDataSetChanged();
                    setResult(Activity.RESULT_OK);
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private class ClinicAuditAdapter extends BaseExpandableAdapter<ClinicAuditInfo, QuickViewHolder> {

        public ClinicAuditAdapter(List<ClinicAuditInfo> data) {
            super(R.layout.clinic_audit_item, data);
        }

        @Override
        protected void convert(QuickViewHolder helper, ClinicAuditInfo item) {
            TextView name = (TextView) helper.getView(R.id.audit_name);
            TextView phone = (TextView) helper.getView(R.id.audit_phone);
            Button sureBtn = (Button) helper.getView(R.id.audit_sure);
            TextView hasSure = (TextView) helper.getView(R.id.audit_has_sure);

            name.setText(item.getName());
            phone.setText(String.format("电话:%s", item.getPhone()));

            // The tag is refreshed on every bind because positions shift when rows are removed.
            // processClick trusts this value as an index into auditInfos.
            sureBtn.setTag(helper.getLayoutPosition());

            // Doctors who have already consented show the confirmed label in place of the button.
            // Only rows still waiting get a clickable approve button.
            if (item.isConsent()) {
                sureBtn.setVisibility(View.GONE);
                hasSure.setVisibility(View.VISIBLE);
            } else {
                sureBtn.setVisibility(View.VISIBLE);
                hasSure.setVisibility(View.GONE);
                setOnClick(sureBtn);
            }

        }
    }
}
