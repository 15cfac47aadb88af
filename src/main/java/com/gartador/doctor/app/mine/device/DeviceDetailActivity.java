/*
 * Shows one device's details and lets the user bind it to a doctor or unbind it. The launching
 * screen passes either a deviceId (from the device list) or a deviceCode (from a scan), and
 * initView2 fetches the details with whichever is present. The response fills the views and the
 * deviceCode, deviceId and patientId fields that the bind and unbind requests later send. For
 * doctorType 5 the response also builds a doctor picker and loads the clinic's doctors into it;
 * for any other type the current user is offered as the only doctor. A successful bind or unbind
 * returns RESULT_OK and closes the page.
 */
package com.gartador.doctor.app.mine.device;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pickerview.OptionsPickerView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.DeviceBean;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 设备明细页面
 */

public class DeviceDetailActivity extends BaseActivity {

    private TextView deviceNameView;
    private TextView deviceIdView;
    private TextView deviceDescView;
    private TextView bindNameView;
    private RelativeLayout bindLayout;
    private Button bindButton;
    private Button unbindButton;
    private ImageView idScanView;
    private ConfirmDialog unbindDialog;

    /**
     * Comes from the intent or from the detail response; both bind and unbind refuse to send a
     * request while it is empty.
     */
    private String deviceCode;//设备编号
    private String deviceId;//设备ID
    private String deviceName;
    private String deviceDesc;

    /**
     * Member id sent as the bound doctor in the bind request. It is set from the detail response,
     * then from the first available doctor if still empty, and again whenever the user picks a
     * doctor.
     */
    private String patientId = "";//默认为空,病患ID
    /**
     * Read from shared preferences in initView2, with -1 when nothing is stored; the value 5
     * switches on the doctor picker and shows both buttons.
     */
    private int doctorType = 0;

    /**
     * doctorList and doctorNames are kept index-aligned: position i in the names shown by the
     * picker maps to the member id at position i in doctorList.
     */
    private List<DoctorInfo> doctorList;
    private List<String> doctorNames;

    /**
     * Built by initPicker only for doctorType 5, so it stays null for other accounts; processClick
     * checks doctorType before showing it.
     */
    private OptionsPickerView pickerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    public void initView2() {

        // The two extras decide which lookup runs. The deviceId path hides the bind button and the
        // deviceCode path hides the unbind button, until the detail response may show both again.
        deviceId = getIntent().getStringExtra("deviceId");
        deviceCode = getIntent().getStringExtra("deviceCode");
        doctorType = (int) SharedPrefsUtils.getSharedValue(context, "doctorType", -1);

        deviceNameView = (TextView) findView(R.id.device_name);
        deviceIdView = (TextView) findView(R.id.device_id);
        deviceDescView = (TextView) findView(R.id.device_desc);

        bindNameView = (TextView) findView(R.id.device_bind_name);
        bindLayout = (RelativeLayout) findView(R.id.device_bind_layout);
        bindButton = (Button) findView(R.id.device_bind);
        unbindButton = (Button) findView(R.id.device_unbind);
        idScanView = (ImageView) findView(R.id.device_id_scan);

        // Created before any request so the response callbacks can append to or clear them.
        doctorList = new ArrayList<>();
        doctorNames = new ArrayList<>();

        //通过设备ID查询设备详情
        if (!TextUtils.isEmpty(deviceId)) {
            loadDeviceDetail("deviceId", deviceId);
            bindButton.setVisibility(View.GONE);
        }

        //通过设备编号查询
        if (!TextUtils.isEmpty(deviceCode)) {
            loadDeviceDetail("deviceCode", deviceCode);
            unbindButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

        setOnClick(bindLayout);
        setOnClick(bindButton);
        setOnClick(idScanView);
        setOnClick(unbindButton);
    }

    @Override
    public void processClick(View v) {

        switch (v.getId()) {

            //扫一扫
            case R.id.device_id_scan:

                startActivity(new Intent(context, DeviceScanActivity.class));
                break;

            //绑定选择
            case R.id.device_bind_layout:

                //只有诊所管理者才需要选择医生
                if (doctorType == 5
                        && doctorNames != null
                        && doctorNames.size() > 0) {
                    // Hides any open soft keyboard so it does not sit over the picker.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(bindNameView.getWindowToken(), 0);

                    pickerView.show(bindNameView);
                }
                break;

            //绑定设备
            case R.id.device_bind:

                // Name and description are read from the views at click time, so whatever is in
                // those views then is what the bind request sends.
                deviceDesc = deviceDescView.getText().toString();
                deviceName = deviceNameView.getText().toString();

                if (TextUtils.isEmpty(deviceCode)) {
                    ToastUtil.showToastWithDuration(context, "请输入设备编号", Toast.LENGTH_SHORT);
                    break;
                }

                // Blocks binding until a doctor member id has been set by the response, the
                // default doctor or the picker.
                if (TextUtils.isEmpty(patientId)) {
                    ToastUtil.showToastWithDuration(context, "请选择绑定医生", Toast.LENGTH_SHORT);
                    break;
                }

                bindDevice();
                break;

            //解绑设备
            case R.id.device_unbind:

                if (TextUtils.isEmpty(deviceCode)) {
                    ToastUtil.showToastWithDuration(context, "请输入设备编号", Toast.LENGTH_SHORT);
                    break;
                }

                // The confirm dialog is built once and reused; its listener dismisses it and
                // starts the unbind only when the user confirms (flag true).
                if (unbindDialog == null) {
                    unbindDialog = new ConfirmDialog(context, "设备解除绑定后,用户数据不会被删除!", new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean flag) {

                            unbindDialog.dismiss();
                            if (flag) {
                                unbindDevice();
                            }
                        }
                    });
                }

                unbindDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 delivers a scanned code in the "result" extra; an empty value leaves
        // the shown code unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String id = data.getStringExtra("result");
            if (!TextUtils.isEmpty(id)) {
                deviceIdView.setText(id);
            }
        }
    }

    /**
     * 医生选择
     */
    private void initPicker() {

        // Both the shown text and patientId use options1, the first-level index, as a position
        // into the aligned doctorNames and doctorList. The view whose text is replaced is the one
        // passed to show(), here bindNameView.
        pickerView = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                //返回的分别是三个级别的选中位置
                ((TextView) v).setText(doctorNames.get(options1));
                patientId = doctorList.get(options1).getMemberId();
            }
        }).setSubmitText("确定").setCancelText("取消").setTitleText("医生选择").setTitleSize(20)
                .setTitleColor(0xFF444444).setSelectOptions(0, 1).setCancelColor(Color
                .parseColor("#629CFF")).setSubmitColor(Color
                .parseColor("#2BBB3F")).setLinkage(true).build();
    }

    /**
     * 通过扫码或设备ID获取设备详情
     *
     * @param type : 查询类型
     * @param id   : 设备ID或设备编号
     */

    private void loadDeviceDetail(String type, String id) {

        // The type string is passed through as the query key, either "deviceId" or "deviceCode".
        // Errors are only printed, so a failed lookup leaves the views as laid out and shows no
        // message.
        ApiRequest.doctorDeviceDetail(type, id, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult result) {

                if (result.code.equals("000")) {
                    // Round-trips result.data through JSON to map it onto a DeviceBean.
                    Gson gson = new Gson();
                    String json = gson.toJson(result.data);
                    DeviceBean bean = gson.fromJson(json, DeviceBean.class);

                    bindNameView.setText(bean.getUserName());
                    deviceNameView.setText(bean.getDeviceName());
                    deviceDescView.setText(bean.getDesc());

                    // These overwrite the values from the intent, so later bind and unbind calls
                    // use the server's code and id. If the response has no patientId, a default
                    // doctor fills it below.
                    deviceCode = bean.getDeviceCode();
                    deviceId = bean.getDeviceId();
                    patientId = bean.getPatientId();

                    // Titles longer than 10 characters are cut: a 14-character name shows its
                    // first 10 characters plus "...", 13 characters in all.
                    if (bean.getDeviceName().length() > 10) {
                        String subDes = bean.getDeviceName().substring(0, 10) + "...";
                        titleBar.setTitle(subDes);
                    } else {
                        titleBar.setTitle(bean.getDeviceName());
                    }
                    deviceIdView.setText(bean.getDeviceCode());
                    // Once a device is loaded, the code view is made non-focusable so the code
                    // cannot be edited.
                    deviceIdView.setFocusable(false);
                    deviceIdView.setFocusableInTouchMode(false);

                    //只有院方账号(doctorType 5:为院方账号)显示绑定显示按钮
                    if (doctorType == 5) {
                        bindButton.setVisibility(View.VISIBLE);
                        unbindButton.setVisibility(View.VISIBLE);

                        // initPicker must run before loadClinicDoctors, because that callback
                        // calls pickerView.setPicker.
                        initPicker();
                        loadClinicDoctors();
                    } else {

                        //个人账号显示自己为默认绑定医生
                        doctorNames.add(SharedPrefsUtils.getSharedValue(context, "name", "") + "");
                        DoctorInfo doctorInfo = new DoctorInfo();
                        doctorInfo.setMemberId((SharedPrefsUtils.getSharedValue(context, "hxUserId", "") + "").replaceAll("cd", ""));
                        doctorList.add(doctorInfo);
                        if (TextUtils.isEmpty(patientId)) {
                            bindNameView.setText(doctorNames.get(0));
                            patientId = doctorList.get(0).getMemberId();
                        }
                    }

                } else {
                    // Any code other than "000" shows the server's message and leaves the views as
                    // laid out.
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });

    }

    /**
     * 获取诊所医生列表(用于医生选择)
     */
    private void loadClinicDoctors() {

        // Errors are ignored here, leaving the picker without options, so tapping the bind row
        // does nothing.
        ApiRequest.getClinicDoctor(new Subscriber<HttpResult<List<DoctorInfo>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HttpResult<List<DoctorInfo>> result) {

                if (result.code.equals("000")) {
                    if (result.data != null && result.data.size() > 0) {
                        // The list reference is replaced by the response list, and doctorNames is
                        // rebuilt from it in the same order to keep the two aligned.
                        doctorList = result.data;

                        doctorNames.clear();
                        for (DoctorInfo info : doctorList) {
                            doctorNames.add(info.getName());
                        }

                        // The first doctor becomes the default only if the detail response left
                        // patientId empty.
                        if (TextUtils.isEmpty(patientId)) {
                            bindNameView.setText(doctorList.get(0).getName());
                            patientId = doctorList.get(0).getMemberId();
                        }

                        pickerView.setPicker(doctorNames);

                    } else {
                        ToastUtil.showToastWithDuration(context, "暂无诊所信息", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 绑定设备
     */

    private void bindDevice() {
        // The loading dialog is dismissed in both onCompleted and onError, so it closes on either
        // outcome.
        loadingDialog.setMessage("绑定设备中...");
        loadingDialog.show();

        ApiRequest.doctorDeviceBind(deviceCode, deviceName, deviceDesc, patientId, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {

                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult result) {

                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "绑定设备成功", Toast.LENGTH_SHORT);
                    // RESULT_OK lets the caller react: the device list reloads on it, and the scan
                    // page passes it on to its own caller.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 解绑设备
     */

    private void unbindDevice() {
        loadingDialog.setMessage("解绑设备中...");
        loadingDialog.show();

        // Only deviceCode is sent; unbinding needs no doctor.
        ApiRequest.doctorDeviceRelieveBind(deviceCode, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {

                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult result) {

                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "解绑设备成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
