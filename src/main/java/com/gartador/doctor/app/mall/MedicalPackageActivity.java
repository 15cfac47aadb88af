/*
 * Shows a searchable list of medical service packages from the server and lets the user pick at
 * most one, which is returned to the caller. initView2 builds the list and adapter and starts an
 * unfiltered load, and initData wires row taps, the search box and the detail link. Each load
 * clears and refills packageList, the same list the adapter holds, so a notifyDataSetChanged is
 * enough to redraw. checkedPosition tracks the single checked row across taps. selectedInfo holds
 * the package passed in by the caller and, after confirm, the package chosen.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseRecyclerAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.MedicalPackageAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.MedicalServicePackInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.SimpleTextWatcher;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

// 医疗服务套餐列表
public class MedicalPackageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MedicalPackageAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place rather than replaced.
     */
    private ArrayList<MedicalServicePackInfo> packageList;
    private EditText searchEdit;
    private LoadingDialog loadingDialog;
    /**
     * Index of the row last tapped or restored, or -1 for none; tapping that row off does not
     * reset it, so the row it names may be unchecked.
     */
    private int checkedPosition = -1;
    // 最近一次发起的列表请求序号
    private int requestSeq;
    /**
     * Starts as the package the caller passed under "medicalServicePackInfo", which may be null,
     * and is overwritten by getCheckedInfo on confirm.
     */
    MedicalServicePackInfo selectedInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_medical_package;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("选择医疗服务");
        titleBar.setLeftText("取消");

        packageList = new ArrayList<>();
        loadingDialog = new LoadingDialog(this, "正在加载");
        selectedInfo = (MedicalServicePackInfo) getIntent().getSerializableExtra("medicalServicePackInfo");

        searchEdit = findView(R.id.search_edit);
        recyclerView = findView(R.id.layout_medical_package);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MedicalPackageAdapter(packageList);
        recyclerView.setAdapter(adapter);
        titleBar.setActionTextColor(Color.parseColor("#5583DC"));
        titleBar.setLeftImageResource(0);
        titleBar.addAction(new TitleBar.TextAction("确认") {
            @Override
            public void performAction(View v) {
                MedicalServicePackInfo info = getCheckedInfo();
                Intent i = new Intent();
                // When no row is checked the extra is null, yet the result is still RESULT_OK.
                i.putExtra("medicalServicePackInfo", info);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // Only this first load, with an empty search string, shows the loading dialog; loads from
        // typing run without it.
        loadProducts("", true);
    }

    private void loadProducts(String search, final boolean showLoading) {
        // Each call takes a new sequence number so that a late reply to an older search can be
        // recognized and dropped.
        final int seq = ++requestSeq;
        ApiRequest.serviceProductList(search, new Subscriber() {
            @Override
            public void onCompleted() {
                if (showLoading) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (showLoading) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                // Only the reply to the newest request fills the list: after the initial load (1),
                // typing "a" (2) and then "ab" (3), a late reply for "a" has seq 2, which is not
                // 3, so it is ignored.
                if (seq != requestSeq) {
                    return;
                }
                handleResult((HttpResult<Object>) o);
            }

            @Override
            public void onStart() {
                if (showLoading) {
                    loadingDialog.show();
                }
            }

            public void handleResult(HttpResult<Object> result0) {
                if (result0.code.equals("000")) {
                    Gson gson = new Gson();

                    // The untyped data is turned back into JSON so Gson can parse it again as a
                    // typed list of packages.
                    String data = gson.toJson(result0.data);
                    if (!TextUtils.isEmpty(data)) {
                        packageList.clear();
                        // 旧的选中位置对新列表无效
                        checkedPosition = -1;
                        List<MedicalServicePackInfo> list = gson.fromJson(data, new TypeToken<List<MedicalServicePackInfo>>() {
                        }.getType());

                        packageList.addAll(list);
                        // Restores the caller's choice by marking the first row with the same
                        // product id and making it checkedPosition; rows are parsed fresh, so taps
                        // made before a search reload are lost and only this restored choice
                        // remains.
                        if (selectedInfo != null && selectedInfo.isCheck()) {
                            for (int i = 0; i < packageList.size(); i++) {
                                MedicalServicePackInfo item = packageList.get(i);
                                if (item.getProductId().equals(selectedInfo.getProductId())) {
                                    item.setCheck(true);
                                    checkedPosition = i;
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showLongToast(result0.errorMessage);
                    }
                } else {
                    ToastUtil.showLongToast(result0.errorMessage);
                }
            }
        });
    }

    /**
     * Keeps the last checked row in selectedInfo; returns null when none is checked, leaving
     * selectedInfo as it was.
     */
    private MedicalServicePackInfo getCheckedInfo() {
        boolean flag = false;
        for (int i = 0; i < packageList.size(); i++) {
            MedicalServicePackInfo info = packageList.get(i);
            if (info.isCheck()) {
                selectedInfo = info;
                flag = true;
            }
        }
        if (!flag)
            return null;
        return selectedInfo;
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                // Keeps at most one row checked: tapping the checked row unchecks it and stops,
                // and tapping another row unchecks the old one first. For example, with row 2
                // checked, a tap on row 5 turns row 2 off, turns row 5 on and sets checkedPosition
                // to 5.
                if (checkedPosition != -1) {
                    MedicalServicePackInfo oldChecked = packageList.get(checkedPosition);
                    if (checkedPosition == position && oldChecked.isCheck()) {
                        oldChecked.setCheck(false);
                        MedicalPackageActivity.this.adapter.notifyDataSetChanged();
                        return;
                    }
                    if (oldChecked.isCheck()) {
                        oldChecked.setCheck(false);
                    }
                }
                MedicalServicePackInfo info = packageList.get(position);
                // Toggling is used because the same position only reaches here when that row is
                // already unchecked, so it turns back on.
                info.setCheck(!info.isCheck());

                checkedPosition = position;
                MedicalPackageActivity.this.adapter.notifyDataSetChanged();
            }
        });

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                loadProducts(search, false);
            }
        });
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
                // A child view tap opens the package detail page with type 1 and the row's product
                // id, leaving the selection unchanged.
                Intent i = new Intent(MedicalPackageActivity.this, ServicePackageDetailActivity.class);
                i.putExtra("type", 1);
                i.putExtra("productId", packageList.get(position).getProductId());
                startActivity(i);
            }
        });
    }
}
