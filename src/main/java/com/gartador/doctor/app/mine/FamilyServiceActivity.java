/*
 * Loads family services from the server into a RecyclerView; tapping a row opens
 * ServiceDetailActivity with that item. initView2 builds the list and adapter around the shared
 * serviceList and starts the first load. initData then attaches the load-more and item-click
 * listeners. loadServices replaces the list contents with each successful response and turns
 * load-more off.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.decoration.DividerItemDecoration2;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FamilyServiceActivity extends BaseActivity {

    private RecyclerView servicesList;
    private List<ClinicServiceInfo> serviceList;
    private ClinicServiceAdapter adapter;
    private int pageNo = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_family_service;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.mine_service);
        servicesList = (RecyclerView) findView(R.id.services_list);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        servicesList.setLayoutManager(layout);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration2(this, 1);
        servicesList.addItemDecoration(itemDecoration);
        // The adapter and the click handler both use this same list instance. loadServices
        // therefore changes it in place and notifies the adapter rather than assigning a new list.
        serviceList = new ArrayList<>();
        adapter = new ClinicServiceAdapter(serviceList);
        servicesList.setAdapter(adapter);
        adapter.bindToRecyclerView(servicesList);
        adapter.setEmptyView(R.layout.list_empty_view);
        // The first request starts here, before initData attaches listeners. The response arrives
        // asynchronously through the subscriber.
        loadServices();
    }

    @Override
    public void initData() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The load-more listener bumps the page counter and reloads.
                pageNo++;
                loadServices();
            }
        }, servicesList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                // The adapter position indexes serviceList directly. The item travels as a
                // Serializable extra under "detail", so the cast requires ClinicServiceInfo to be
                // serializable.
                intent.putExtra("detail", (Serializable) serviceList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    public void processClick(View v) {
    }

    /**
     * 加载家庭服务列表
     */
    private void loadServices() {
        ApiRequest.getFamilyServicePages( new HttpResultSubscriber<List<ClinicServiceInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Falls back to toString when the throwable has no message, so the toast never
                // shows null.
                ToastUtil.showToastWithDuration(context, e.getMessage() == null ? e.toString() : e.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<List<ClinicServiceInfo>> result) {
                super.onNext(result);
                // clear followed by addAll means each successful response replaces the rows
                // instead of appending. Load-more is switched off after this, so no further
                // requests are triggered by scrolling.
                if (result.code.equals("000")) {
                    serviceList.clear();
                    serviceList.addAll(result.data);

                    adapter.setEnableLoadMore(false);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
