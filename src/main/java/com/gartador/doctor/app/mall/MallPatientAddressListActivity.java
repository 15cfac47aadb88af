/*
 * Lists the shipping addresses of the doctor, or of a resident passed in the "patientInfo" extra,
 * by loading them from the server into addressList, which backs the adapter. The add row and an
 * item's child view both open MallAddressEditActivity with request code 600, passing the resident
 * along. A RESULT_OK return reloads the whole list. A long press instead returns that address to
 * the caller in "addressInfo" and finishes.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.b.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.AddressListAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.MallAddressInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 收货地址管理
 */
public class MallPatientAddressListActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private RelativeLayout addressLayout;
    private RecyclerView addressRecycler;
    private AddressListAdapter addressAdapter;
    private List<MallAddressInfo> addressList;
    private PatientInfo.PatientBean patient;
    private LoadingDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_address_list;
    }

    @Override
    public void initView2() {

        titleBar.setTitle("我的收货地址");
        addressLayout = (RelativeLayout) findView(R.id.layout_add_address);
        addressRecycler = (RecyclerView) findView(R.id.layout_address_list);

        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        addressList = new ArrayList<>();
        progressDialog = new LoadingDialog(this, "正在加载");
        addressAdapter = new AddressListAdapter(addressList);
        addressRecycler.setAdapter(addressAdapter);

        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        loadAddressList();
    }

    @Override
    public void initData() {

        setOnClick(addressLayout);
        // The activity handles both child clicks, which edit, and long presses, which pick an
        // address.
        addressAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this);
        addressAdapter.setOnItemLongClickListener((BaseQuickAdapter.OnItemLongClickListener) this);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add_address:
                Intent intent = new Intent(this,MallAddressEditActivity.class);
                intent.putExtra("patientInfo", patient);
                startActivityForResult(intent, 600);
                break;
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MallAddressInfo addressInfo = addressList.get(position);
        Intent intent = new Intent(this, MallAddressEditActivity.class);
        intent.putExtra("patientInfo", patient);
        intent.putExtra("addressInfo", addressInfo);
        startActivityForResult(intent, 600);
    }

    @Override
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Hands the address back without editing it, letting a caller use this screen as a picker.
        MallAddressInfo addressInfo = addressList.get(position);
        Intent intent = new Intent();
        intent.putExtra("addressInfo", addressInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for a successful return from the edit screen; cancelled edits leave the
        // list unchanged.
        if (resultCode == RESULT_OK && requestCode == 600) {
            loadAddressList();
        }
    }


    private void loadAddressList() {
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                HttpResult<Object> result = (HttpResult) o;
                if (result.code.equals("000")) {
                    Gson gson = new Gson();
                    // result.data is typed Object, so it is turned back into JSON and parsed again
                    // as a MallAddressInfo list. The list is replaced only when that JSON is
                    // non-empty.
                    String dataSet = gson.toJson(result.data);
                    if (!TextUtils.isEmpty(dataSet)) {
                        List<MallAddressInfo> addressInfoList = gson.fromJson(dataSet, new TypeToken<List<MallAddressInfo>>() {
                        }.getType());
                        addressList.clear();
                        addressList.addAll(addressInfoList);
                        addressAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On an error code the current list stays on screen.
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        };
        // a resident's order lists the resident's addresses
        if (patient != null) {
            ApiRequest.getShippingAddress(String.valueOf(patient.getPatientId()), subscriber);
        } else {
            ApiRequest.getShippingAddress(subscriber);
        }
    }
}
