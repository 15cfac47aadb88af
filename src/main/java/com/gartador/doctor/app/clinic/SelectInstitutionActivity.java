/*
 * Lists the institutes returned for the current doctor and lets the user pick one, handing the
 * choice back to the caller as an activity result. loadInstitutes refills the shared institutes
 * list and selects the row whose id equals the "instituteId" int in shared preferences, which is 0
 * when unset. A tap moves the selection and sets RESULT_OK with the tapped institute's id and
 * name.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.adapter.InstituteAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.InstituteInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所属机构
 */

public class SelectInstitutionActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private InstituteAdapter adapter;
    /**
     * The adapter holds this same list, so it is refilled in place and then notified.
     */
    private List<InstituteInfo> institutes;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_institution;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("选择所属机构");
        recyclerView = (RecyclerView) findView(R.id.institution_list);
        institutes = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new InstituteAdapter(institutes);
        recyclerView.setAdapter(adapter);
        loadInstitutes();
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Only records the result, which is delivered when the activity finishes; a later
                // tap replaces it.
                adapter.setSelectedPosition(i);
                Intent intent = new Intent();
                intent.putExtra("instituteId", institutes.get(i).getInstituteId());
                intent.putExtra("instituteName", institutes.get(i).getInstituteName());
                setResult(RESULT_OK, intent);

            }
        });
    }

    @Override
    public void processClick(View v) {

    }


    private void loadInstitutes() {
        // A failed request shows a message and leaves the list empty.
        ApiRequest.getClinicsByDoctor(new HttpResultSubscriber<List<InstituteInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(HttpResult<List<InstituteInfo>> listHttpResult) {
                super.onNext(listHttpResult);
                // Only code "000" replaces the list; any other code leaves its earlier contents.
                if (listHttpResult.code.equals("000")) {
                    institutes.clear();
                    institutes.addAll(listHttpResult.data);
                    int instituteId = (int) SharedPrefsUtils.getSharedValue(context, "instituteId", 0);
                    // Stops at the first matching id. With no match, for example a stored 0 that
                    // equals no institute id, the loop selects no row.
                    for (int i = 0; i < institutes.size(); i++) {
                        if (instituteId == institutes.get(i).getInstituteId()) {
                            adapter.setSelectedPosition(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

}
