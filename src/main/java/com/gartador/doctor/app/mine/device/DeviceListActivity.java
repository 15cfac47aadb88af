/*
 * Lists the current user's devices and opens the detail or scan screen from it. Both the item
 * click and the add button start their screen with request code 10. Any RESULT_OK that comes back
 * for that code reloads the list from the server.
 */
package com.gartador.doctor.app.mine.device;

import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.DeviceBean;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 设备列表
 */

public class DeviceListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout addButton;

    /**
     * The adapter was given this same list, so clearing it, refilling it and then notifying the
     * adapter updates the rows in place.
     */
    private List<DeviceBean> devices;
    private DeviceListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("我的设备");

        recyclerView = (RecyclerView) findView(R.id.device_list);
        addButton = (LinearLayout) findView(R.id.device_add);

        devices = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DeviceListAdapter(devices);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);

        loadDevices();
    }

    @Override
    public void initData() {

        setOnClick(addButton);

        adapter.setOnItemClickListener(new BaseExpandableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseExpandableAdapter listAdapter, View view, int i) {

                Intent intent = new Intent(context, DeviceDetailActivity.class);
                // Only the device's id is passed, so the detail page takes its deviceId path and
                // looks the device up itself.
                DeviceBean d = devices.get(i);
                intent.putExtra("deviceId", d.getDeviceId());
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void processClick(View v) {

        switch (v.getId()) {

            //添加设备
            case R.id.device_add:

                startActivityForResult(new Intent(context, DeviceScanActivity.class), 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            loadDevices();
        }
    }

    /**
     * 获取设备列表
     */
    private void loadDevices() {

        // A failed request shows a toast, while a reply whose code is not "000" is ignored and
        // leaves the previous list on screen.
        ApiRequest.doctorDeviceList(new Subscriber<HttpResult<List<DeviceBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, "获取设备列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(HttpResult<List<DeviceBean>> result) {

                if (result.code.equals("000")) {
                    devices.clear();
                    // The list is cleared before addAll so that a reload replaces the previous
                    // rows instead of adding to them.
                    devices.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
