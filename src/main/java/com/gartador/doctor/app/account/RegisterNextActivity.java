/*
 * Collects the doctor's registration profile: name, hospital name, hospital type and address.
 * Phone number and password come in as extras. Each row opens a child screen with
 * startActivityForResult, passing along the current value, and onActivityResult writes the
 * returned value back into that row. The apply button checks that all four rows are filled and
 * then submits them, with the area id, through ApiRequest.applicationRegisteration. A "000" result
 * opens VerifyingActivity and closes this screen.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;

import rx.Subscriber;

public class RegisterNextActivity extends BaseActivity {
    private Button applyButton;

    private LinearLayout nameLayout;
    private LinearLayout hospitalLayout;
    private LinearLayout typeLayout;
    private LinearLayout addressLayout;

    private TextView nameView;
    private TextView hospitalNameView;
    private TextView typeView;
    private TextView addressView;

    /**
     * Read from the launching intent in initView2 and only passed on to the registration request.
     */
    private String telPhone;
    private String password;
    /**
     * Region and detail are stored apart from the combined address label so that reopening the
     * address screen can pre-fill both fields. Both stay empty strings until that screen first
     * returns.
     */
    private String region = "";
    private String detailAddress = "";

    /**
     * Area id returned by the address screen. It is -1 until then and is sent as is with the
     * request.
     */
    private int areaId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_next;
    }

    @Override
    public void initView2() {
        telPhone = getIntent().getStringExtra("telPhone");
        password = getIntent().getStringExtra("password");

        titleBar.setTitle("完善个人信息");
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.color_F6F6F9));

        applyButton = (Button) findView(R.id.btnApply);
        nameLayout = (LinearLayout) findView(R.id.llName);
        hospitalLayout = (LinearLayout) findView(R.id.llHospital);
        typeLayout = (LinearLayout) findView(R.id.llType);
        addressLayout = (LinearLayout) findView(R.id.llAddress);

        nameView = (TextView) findView(R.id.tvName);
        hospitalNameView = (TextView) findView(R.id.tvHospitalName);
        typeView = (TextView) findView(R.id.tvHospitalType);
        addressView = (TextView) findView(R.id.tvHospitalAddress);
    }

    @Override
    public void initData() {
        setOnClick(applyButton);
        setOnClick(nameLayout);
        setOnClick(hospitalLayout);
        setOnClick(typeLayout);
        setOnClick(addressLayout);
    }

    @Override
    public void processClick(View v) {
        // Request codes 0 to 3 stand for name, hospital name, type and address. onActivityResult
        // switches on the same numbers, so both places must change together.
        switch (v.getId()) {
            case R.id.llName://填写姓名
                // The current label text goes out as data, so the edit screen opens with whatever
                // was entered before.
                Intent name_edit_intent = new Intent(this, RegisterEditActivity.class);
                name_edit_intent.putExtra("type", 0);
                name_edit_intent.putExtra("data", nameView.getText().toString());
                startActivityForResult(name_edit_intent, 0);
                break;
            case R.id.llHospital://所属医院
                Intent hospital_name_intent = new Intent(this, RegisterEditActivity.class);
                hospital_name_intent.putExtra("type", 1);
                hospital_name_intent.putExtra("data", hospitalNameView.getText().toString());
                startActivityForResult(hospital_name_intent, 1);
                break;
            case R.id.llType://类型切换
                Intent type_intent = new Intent(this, RegisterSelectActivity.class);
                // RegisterSelectActivity reads this text to decide which option starts checked.
                type_intent.putExtra("data", typeView.getText().toString());
                startActivityForResult(type_intent, 2);
                break;
            case R.id.llAddress://所在地区
                Intent address_intent = new Intent(this, RegisterAddressActivity.class);
                address_intent.putExtra("data1", region);
                address_intent.putExtra("data2", detailAddress);
                startActivityForResult(address_intent, 3);
                break;
            case R.id.btnApply://开始鉴定
                // Values are trimmed before checking, so text made only of whitespace counts as
                // empty.
                String name = nameView.getText().toString().trim();
                String hospitalNameStr = hospitalNameView.getText().toString().trim();
                String hospitalTypeStr = typeView.getText().toString().trim();
                String hospitalAddressStr = addressView.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShortToast("请填写姓名");
                    return;
                }
                if (TextUtils.isEmpty(hospitalNameStr)) {
                    ToastUtil.showShortToast("请填写医院名称");
                    return;
                }
                if (TextUtils.isEmpty(hospitalTypeStr)) {
                    ToastUtil.showShortToast("请填写医院类型");
                    return;
                }
                if (TextUtils.isEmpty(hospitalAddressStr)) {
                    ToastUtil.showShortToast("请填写医院地址");
                    return;
                }

                // The type label is mapped to the code the request expects. The first label
                // returned by RegisterSelectActivity gives "0", and any other label, including the
                // second option, gives "5". The full address label, region followed by detail, is
                // sent as the address, with areaId passed separately.
                submitRegistration(name, hospitalNameStr, hospitalTypeStr.equals("卫生室") ? "0" : "5",
                        hospitalAddressStr, telPhone, password);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen leaves its row unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String result_name = data.getStringExtra("data");
                    nameView.setText(result_name);
                    break;
                case 1:
                    String result_hospital = data.getStringExtra("data");
                    hospitalNameView.setText(result_hospital);
                    break;
                case 2:
                    String result_type = data.getStringExtra("data");
                    typeView.setText(result_type);
                    break;
                case 3:
                    region = data.getStringExtra("data1");
                    detailAddress = data.getStringExtra("data2");
                    areaId = data.getIntExtra("areaId", -1);
                    // Region and detail are joined with no separator, so region "A" and detail "B"
                    // display as "AB".
                    addressView.setText(region + detailAddress);
                    break;
            }
        }
    }

    private void submitRegistration(String name, String hospitalName, String hostipalType, String address, String telPhone, String password) {
        // The base class loadingDialog, when it exists, is shown on start and dismissed on
        // completion or error. An error does nothing beyond closing the dialog.
        ApiRequest.applicationRegisteration(areaId, name, hospitalName, hostipalType, address, telPhone, password, new Subscriber() {
            @Override
            public void onCompleted() {
                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) loadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            @Override
            public void onStart() {
                if (loadingDialog != null) loadingDialog.show();
            }

            public void handleResult(HttpResult httpResult) {
                // Any code other than "000" is ignored, and the form stays open with its entries.
                if (httpResult.code.equals("000")) {
                    // Finishing removes this form from the back stack, so going back from the
                    // verification screen does not return here.
                    RegisterNextActivity.this.startActivity(new Intent(RegisterNextActivity.this, VerifyingActivity.class));
                    RegisterNextActivity.this.finish();
                }
            }
        });
    }
}
