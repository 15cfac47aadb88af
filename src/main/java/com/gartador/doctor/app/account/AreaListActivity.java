/*
 * Drills down through a region tree one level per request: each tap loads the tapped area's
 * children into the shared list, and the address string grows by that area's label. loadAreas is
 * the single path for every level, from the top-level load in initData to each tap. Its callback
 * either replaces the list contents or, when a parent below the top level has no children, returns
 * that parent as the result and finishes. The address field changes only after a successful
 * response, so a failed request leaves the screen on the level it was showing.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.AreaBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Picks a region level by level (province, city, district…). Tapping an area opens its
 * sub-areas; an area without sub-areas is the answer, returned as "address" (the names of all
 * levels) and "areaId".
 */
public class AreaListActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter's
     * reference stays valid.
     */
    private final List<AreaBean> areas = new ArrayList<>();
    private AreaAdapter adapter;
    /**
     * Labels of the levels chosen so far, separated by spaces; it is updated only when the next
     * level loads successfully.
     */
    private String address = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("选择地区");
        RecyclerView list = findView(R.id.common_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AreaAdapter(areas);
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                AreaBean area = areas.get(position);
                // Builds the candidate address before the request: with address "A", tapping "B"
                // passes "A B". It is committed only in onNext, so an error keeps the old path.
                loadAreas(area.getId(), address.isEmpty() ? area.getLabel() : address + " " + area.getLabel());
            }
        });
        // Id 0 holds the top level.
        loadAreas(0, "");
    }

    @Override
    public void processClick(View v) {
    }

    private void loadAreas(final int parentId, final String newAddress) {
        loadingDialog.show();
        ApiRequest.getAddressById(parentId, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showShortToast("服务器连接异常,请稍后重试");
            }

            @Override
            public void onNext(HttpResult result) {
                if (!result.code.equals("000")) {
                    ToastUtil.showShortToast(result.errorMessage);
                    return;
                }
                Gson gson = new Gson();
                // result.data is serialized back to JSON and parsed again to obtain a typed
                // List<AreaBean>.
                List<AreaBean> children = gson.fromJson(gson.toJson(result.data), new TypeToken<List<AreaBean>>() {
                }.getType());
                address = newAddress;
                // An empty or null child list below the top level means the tapped area is a leaf,
                // so the already-extended address and that area's id are returned. At id 0 an
                // empty list just shows an empty screen.
                if ((children == null || children.isEmpty()) && parentId != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    intent.putExtra("areaId", parentId);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                areas.clear();
                if (children != null) {
                    areas.addAll(children);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
