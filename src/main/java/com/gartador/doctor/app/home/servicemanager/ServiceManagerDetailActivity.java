/*
 * Shows a patient's profile and the services the patient has signed, and routes taps to history,
 * the protocol screen or service execution. Loading is chained: the patient detail request's
 * onCompleted starts the signed-services request, which closes the loading dialog. An executable
 * item opens ServiceExecuteActivity when its service type is 0, and ServiceExecuteMeasureActivity
 * for any other type. A protocol result closes this screen with RESULT_OK. An execution result
 * reloads the services and marks RESULT_OK but keeps the screen open.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.sign.SignProtocolActivity;
import com.gartador.doctor.app.home.servicemanager.adapter.SignServiceAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.SignServiceInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reports item taps through onItemExecute, with the sign index and the item index.
 */
public class ServiceManagerDetailActivity extends BaseActivity implements SignServiceAdapter.OnItemExecuteListener {
    private RecyclerView recyclerView;
    private RelativeLayout protocolLayout;
    private RelativeLayout historyLayout;
    private List<SignServiceInfo> signServices;
    private SignServiceAdapter adapter;
    private TextView nameView;
    private ImageView avatarView;
    private TextView ageView;
    private TextView sexView;
    private TagFlowLayout tagLayout;
    private PatientInfo.PatientBean patient;
    private ImageView signIcon;
    /**
     * Starts at 1 and is set to 0 when any loaded service has delFlag 0. It is passed to the
     * protocol screen.
     */
    private int delFlag = 1;
    private String patientId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_manager;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("服务详情");
        patientId = getIntent().getStringExtra("patientId");

        recyclerView = (RecyclerView) findView(R.id.service_manager_list);
        recyclerView.setNestedScrollingEnabled(false);
        signServices = new ArrayList<>();
        nameView = (TextView) findView(R.id.service_manager_patient_name);
        avatarView = (ImageView) findView(R.id.service_manager_patient_avatar);
        ageView = (TextView) findView(R.id.service_manager_patient_age);
        sexView = (TextView) findView(R.id.service_manager_patient_sex);
        tagLayout = (TagFlowLayout) findView(R.id.service_manager_patient_tag);
        signIcon = (ImageView) findView(R.id.service_manager_patient_sign);
        protocolLayout = (RelativeLayout) findView(R.id.service_manager_protocol);
        historyLayout = (RelativeLayout) findView(R.id.service_manager_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SignServiceAdapter(signServices, this);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);

        // Starts the chain that shows the loading dialog and then loads the patient and the
        // services.
        loadPatientDetail();
    }

    @Override
    public void initData() {
        setOnClick(protocolLayout);
        setOnClick(historyLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.service_manager_history:
                Intent intent = new Intent(context, ServiceHistoryActivity.class);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
                break;
            case R.id.service_manager_protocol:
                // The protocol screen opens only after at least one signed service has loaded.
                if (signServices.size() > 0) {
                    intent = new Intent(context, SignProtocolActivity.class);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("delFlag", delFlag);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // A protocol result closes this screen and passes RESULT_OK to its caller.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 101) {
                //部分项目执行完毕
                loadSignServices();
                // The reload here runs with no dialog shown; loadSignServices dismisses the dialog
                // only if it is showing.
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onItemExecute(int signIndex, int serviceItemIndex) {
        // Taps are ignored until the patient detail has loaded, because the patient goes out as an
        // extra that ServiceExecuteMeasureActivity dereferences.
        if (patient != null) {
            Intent intent;
            // Service type 0 opens ServiceExecuteActivity; any other value opens the measurement
            // screen.
            if (signServices.get(signIndex).getServiceItems().get(serviceItemIndex).getServiceType() == 0) {
                intent = new Intent(context, ServiceExecuteActivity.class);
            } else {
                intent = new Intent(context, ServiceExecuteMeasureActivity.class);
            }
            intent.putExtra("patientInfo", patient);
            intent.putExtra("serviceItem", serviceItemIndex);
            // The whole SignServiceInfo is sent along with the item index, and the receiver looks
            // the item up by that index.
            intent.putExtra("serviceInfo", signServices.get(signIndex));
            startActivityForResult(intent, 101);
        }
    }

    private void fillPatientInfo() {
        Glide.with(context).load(patient.getHeadImgUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head)).into(avatarView);
        nameView.setText(patient.getName());
        sexView.setText(ViewUtil.genderText(patient.getSexy()));
        // An age of 0 or less shows as blank instead of "0岁".
        if (patient.getAge() > 0) {
            ageView.setText(patient.getAge() + "岁");
        } else {
            ageView.setText("");
        }
        // The sign icon shows only when hasSign is exactly "1". INVISIBLE keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(patient.getHasSign()) && patient.getHasSign().equals("1")) {
            signIcon.setVisibility(View.VISIBLE);
        } else {
            signIcon.setVisibility(View.INVISIBLE);
        }
        tagLayout.setAdapter(new TagAdapter<String>(patient.getLabelArray()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // A new tag view is inflated for each label in the patient's label array.
                View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text, null);
                TextView tagTv = (TextView) view.findViewById(R.id.short_tag);
                tagTv.setText(s);
                return view;
            }
        });
    }

    private void loadSignServices() {
        // Called both at the end of the load chain and after an execution result. The isShowing
        // checks cover the second case, where no dialog is open.
        ApiRequest.getPatientSignDetail(patientId, new HttpResultSubscriber<List<SignServiceInfo>>() {
            @Override
            public void onCompleted() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(HttpResult<List<SignServiceInfo>> listHttpResult) {
                if (listHttpResult.code.equals("000")) {
                    signServices.clear();
                    signServices.addAll(listHttpResult.data);
                    // Opens the first service by default. It is guarded against an empty list and
                    // a null first entry.
                    if (!signServices.isEmpty() && signServices.get(0) != null) {
                        signServices.get(0).setOpen(true);
                    }
                    // Stops at the first service with delFlag 0, since one such service is enough
                    // to set the flag.
                    for (int i = 0; i < signServices.size(); i++) {
                        if (signServices.get(i).getDelFlag() == 0) {
                            delFlag = 0;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(context, listHttpResult.errorMessage);
                }
            }
        });
    }

    /**
     * A failed request dismisses the dialog and skips the service list. A completed request, even
     * one without code "000", goes on to load the services.
     */
    private synchronized void loadPatientDetail() {
        loadingDialog.show();
        ApiRequest.getPatientDetail(patientId + "", new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {
                loadSignServices();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> listHttpResult) {
                super.onNext(listHttpResult);
                if (listHttpResult.code.equals("000")) {
                    patient = listHttpResult.data;
                    // hxId is not set by this reply; it is copied from the launching intent onto
                    // the loaded patient.
                    patient.setHxId(getIntent().getStringExtra("hxId"));
                    fillPatientInfo();
                } else {
                    ToastUtil.showToastWithDuration(context, listHttpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
