/*
 * Shows a patient's service packages as an expandable list. initView2 reads the patientId extra,
 * attaches a ServiceAdapter to the services list and starts loadServices, whose response replaces
 * that list's contents. Tapping a row flips its anState flag. ServiceAdapter reads that flag on
 * the next bind to show or hide the row's nested item list.
 */
package com.gartador.doctor.app.msg.chat;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.msg.chat.adapter.ServiceAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ServicesInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientServicesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    /**
     * Overwritten in initView2 by the "patientId" intent extra before loadServices sends it.
     */
    private String patientId = "";

    /**
     * The adapter holds this same list instance. loadServices and the click handler therefore
     * change it in place and call notifyDataSetChanged, rather than giving the adapter a new list.
     */
    private List<ServicesInfo.ServiceBean> services;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_services;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.task_type_qianyue);
        patientId = getIntent().getStringExtra("patientId");
        recyclerView = (RecyclerView) findView(R.id.patient_service_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        services = new ArrayList<>();
        adapter = new ServiceAdapter(services);
        recyclerView.setAdapter(adapter);
        loadServices();
    }

    @Override
    public void initData() {
        // Each tap toggles expansion: a collapsed row expands and an expanded one collapses. The
        // full refresh then rebinds every visible row.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int i) {
                ServicesInfo.ServiceBean temp = adapter.getItem(i);
                services.get(i).setAnState(!temp.isAnState());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    private void loadServices() {
        ApiRequest.getPatientServiceList(patientId, new HttpResultSubscriber<ServicesInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Falls back to toString when the throwable has no message, so the toast text is
                // never null.
                ToastUtil.showToastWithDuration(context, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<ServicesInfo> result) {
                super.onNext(result);
                // A code of "000" replaces the whole list with the returned service pages. Any
                // other code keeps the current rows and shows the server's errorMessage.
                if (result.code.equals("000")) {
                    services.clear();
                    services.addAll(result.data.getServicePages());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastWithDuration(context,result.errorMessage,Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
