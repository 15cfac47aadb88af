/*
 * Runs the outpatient measurement screen. Five rows in chartBeans, drawn by MeasureAdapter, hold
 * entered blood pressure, glucose and temperature values plus results pushed by Bluetooth
 * white-cell and lipid meters. initView2 builds the rows, asks for location permission and loads
 * reference scopes from the server. initData registers the activity with the app's BleManager,
 * which reports results, scan completion and connection failures through onBleEvent until
 * onDestroy removes it. The user picks a patient, then the complete button runs validateInput and
 * uploadMeasure, which sends rows 0 to 2 as a JSON list and clears them on success.
 */
package com.gartador.doctor.app.home.measure;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.ble.BleEventListener;
import com.gartador.doctor.app.ble.BleManager;
import com.gartador.doctor.app.patient.SelectPatientSingleActivity;
import com.gartador.doctor.common.ApiResult;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ChartInfo;
import com.gartador.doctor.entity.MeasureScopeBean;
import com.gartador.doctor.entity.MeasureUploadBean;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页测量页面
 */

public class HomeMeasureActivity extends BaseActivity implements BleEventListener {

    private RecyclerView recyclerView;
    private Button completeButton;

    private RelativeLayout selectPatientLayout;
    private TextView patientNameView;
    private PatientInfo.PatientBean selectedPatient;
    /**
     * Created on the first upload and cleared on each later one, so no key from an earlier
     * submission survives.
     */
    HashMap<String, Object> uploadParams;
    private MeasureAdapter adapter;
    // 收缩压 舒张压 心率
    private int sbpFlag = 0, dbpFlag = 0, hrFlag = 0, bpCheckMode = 0;
    // 血糖
    private int glucoseCheckMode = 0;
    // 体温
    private int tempCheckMode = 0;
    // 白细胞
    private int wbcReceived = 0;
    // 血脂
    private int lipidReceived = 0;
    // 餐前餐后
    private int mealTiming = 0; // 0 - 餐前 1 - 餐后

    /**
     * Rows 0, 1 and 2 hold blood pressure with heart rate, glucose, and temperature; rows 3 and 4
     * the white-cell and lipid meters. Validation, upload and reset all rely on these indexes.
     */
    private List<ChartInfo.ChartBean> chartBeans;
    /**
     * Raw meter payloads are kept so that connectOrMeasure can parse them again when the user taps
     * a meter row after its result has arrived.
     */
    private String wbcResult, lipidResult;

    private List<MeasureUploadBean> uploadBeans;

    /**
     * One parser instance serves both meters: parseAssessment fills row 3 and parseLipids fills
     * row 4.
     */
    private LipidParser measureParser = new LipidParser();

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_measure;
    }

    @Override
    public void initView2() {
        titleBar.setImmersive(false);
        titleBar.setTitle("门诊测量");

        recyclerView = (RecyclerView) findView(R.id.measure_list);
        selectPatientLayout = (RelativeLayout) findView(R.id.measure_select_patient);
        patientNameView = (TextView) findView(R.id.measure_patient_name);
        completeButton = (Button) findView(R.id.measure_complete_btn);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter holds this same list, so changes made to these beans appear after a notify
        // call.
        chartBeans = new ArrayList<>();
        // loadMeasureScope fills the scopes and item keys of rows 0 to 2 later.
        for (int i = 0; i < 5; i++) {
            ChartInfo.ChartBean bean = new ChartInfo.ChartBean();
            bean.setPosition(i);
            chartBeans.add(bean);
        }

        adapter = new MeasureAdapter(chartBeans);
        recyclerView.setAdapter(adapter);

        uploadBeans = new ArrayList<>();
        // The answer comes back through onRequestPermissionsResult, which forwards it to
        // HomeMeasurePermissions.
        HomeMeasurePermissions.requestLocationPermission(this);
        // Loads asynchronously; rows are drawn without scopes until onNext notifies the adapter.
        loadMeasureScope();
    }

    @Override
    public void initData() {
        // 接收蓝牙事件回调
        BleManager.getInstance().addListener(this);

        // Clicks on these two views are handled in processClick.
        setOnClick(selectPatientLayout);
        setOnClick(completeButton);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Tapping the measure button acts only on rows 3 and 4 (see startMeasure).
                    case R.id.measure_auto:
                        startMeasure(position);
                        break;
                    case R.id.measure_more_layout:
                        // Toggles the row's expanded state and redraws only that row.
                        chartBeans.get(position).setOpen(!chartBeans.get(position).isOpen());
                        HomeMeasureActivity.this.adapter.notifyItemChanged(position);
                        break;
                }
            }
        });

        // The checked button sets mealTiming: the before-meal button gives 0 and any other checked
        // id gives 1.
        adapter.setMealCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.measure_meal_before) {
                    mealTiming = 0;
                } else {
                    mealTiming = 1;
                }
            }
        });
    }

    @Override
    public void processClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.measure_select_patient:
                intent = new Intent(context, SelectPatientSingleActivity.class);
                // Request code 100 must match the case in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.measure_complete_btn:
                // uploadMeasure runs its own range and pairing checks after this one, so a
                // submission can still stop there with a toast.
                if (validateInput()) {
                    uploadMeasure();
                }
                break;
        }
    }

    @Override
    public void onBleEvent(ApiResult result) {
        // Code 64 carries a String payload, and its prefix decides which meter it belongs to.
        if (result.getCode() == 64) {
            String mData = (String) result.getData();
            LogUtil.d("dev", "mData=" + mData);
            if (mData.startsWith("AA5AA5")) {
                ToastUtil.showToast(context, "接收到血脂测量结果");
                lipidResult = mData;
                // Parses into row 4's bean, then redraws only that row.
                measureParser.parseLipids(mData, chartBeans.get(4));
                adapter.notifyItemChanged(4);
                lipidReceived = 1;
            }
            // The two prefixes differ at the second character, so at most one of these branches
            // runs for a payload.
            if (mData.startsWith("A555")) {
                ToastUtil.showToast(context, "接收到白细胞测量结果");
                wbcResult = mData;
                measureParser.parseAssessment(mData, chartBeans.get(3));
                adapter.notifyItemChanged(3);
                wbcReceived = 1;
            }
        } else if (result.getCode() == 63) {
            //扫描完毕，连接扫描到的设备
            if (loadingDialog.isShowing()) {
                // Closes the scanning dialog opened by connectOrMeasure or connectBleDevices.
                loadingDialog.dismiss();
            }
            ToastUtil.showToast(context, "设备扫描完毕");

            // After the scan finishes, connecting is tried against the new scan list if it has
            // any devices.
            if (BleManager.getInstance().getScannedDevices().size() > 0) {
                // The scan list is now non-empty, so connectBleDevices connects instead of
                // starting another scan.
                connectBleDevices();
            } else {
                ToastUtil.showToast(context, "未发现白细胞/血脂设备");
            }
        }

        // Checked separately from the branches above; here the event data is the BleDevice that
        // failed.
        if (result.getCode() == 62) {
            //连接失败回调
            BleDevice data = (BleDevice) result.getData();
            ToastUtil.showToast(context, "设备" + data.getName() + "连接失败");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection keeps whatever patient was chosen before.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    selectedPatient = (PatientInfo.PatientBean) data.getSerializableExtra("patient");
                    patientNameView.setText(selectedPatient.getName());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so events stop reaching this activity after it is destroyed.
        BleManager.getInstance().removeListener(this);
    }

    // 开始测量
    private void startMeasure(int position) {
        // Rows 0 to 2 ignore the measure tap; connectOrMeasure acts only on positions 3 and 4.
        if (position > 2) {
            connectOrMeasure(position);
        }
    }

    // 开始测量
    private void connectOrMeasure(int position) {

        // If the outer check fails, the user is told the device has no Bluetooth. If the inner
        // check fails, enableBluetooth() is called and a scan starts after a pause.
        if (com.clj.fastble.BleManager.getInstance().isSupportBle()) {
            //蓝牙是否是开着的
                if (com.clj.fastble.BleManager.getInstance().isBlueEnable()) {
                    // Support and enable checks use the fastble library's BleManager, while
                    // connection state, scanning and connecting use the app's own BleManager.
                    if (position == 3) {//白细胞
                        // Without a connection the method connects and returns; the result arrives
                        // later through onBleEvent.
                        if (!BleManager.getInstance().isWbcConnected()) {
                            connectBleDevices();
                            return;
                        } else {
                            if (!TextUtils.isEmpty(wbcResult)) {
                                // A payload already received is parsed again into this row's bean.
                                measureParser.parseAssessment(wbcResult, chartBeans.get(position));
                            } else {
                                ToastUtil.showToast(context, "请等待白细胞测量结果");
                            }
                        }
                    } else if (position == 4) {//血脂
                        if (!BleManager.getInstance().isLipidConnected()) {
                            connectBleDevices();
                            return;
                        } else {
                            if (!TextUtils.isEmpty(lipidResult)) {
                                measureParser.parseLipids(lipidResult, chartBeans.get(position));
                            } else {
                                ToastUtil.showToast(context, "请等待白细胞测量结果");
                            }
                        }
                    }
                }else {
                // The scan starts whether or not enabling succeeded; its end is reported through
                // onBleEvent with code 63.
                com.clj.fastble.BleManager.getInstance().enableBluetooth();
                try {
                    Thread.sleep(300); //休眠300ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BleManager.getInstance().startScan(); //扫描蓝牙设备
                ToastUtil.showToast(context, "正在扫描蓝牙设备");
                loadingDialog.setMessage("正在扫描...");
                loadingDialog.show();
            }
        }else {
            ToastUtil.showToast(context, "该设备不支持蓝牙");
        }
    }

    //连接扫描到的设备
    private void connectBleDevices() {
        // With no scanned devices a scan starts; when it ends, onBleEvent calls this method again
        // with the new list.
        if (BleManager.getInstance().getScannedDevices().size() <= 0) {
            BleManager.getInstance().startScan();
            ToastUtil.showToast(context, "正在扫描蓝牙设备");
            loadingDialog.setMessage("正在扫描...");
            loadingDialog.show();
        } else {
            boolean discoverBle = false;
            for (BleDevice bleDevice :
                    BleManager.getInstance().getScannedDevices()) {
                // Every scanned device whose name starts with either prefix is connected, so both
                // meters can be connected in one pass; other devices are skipped.
                if (bleDevice.getName().startsWith("KS-WBC")
                        || bleDevice.getName().startsWith("DS100A")) {
                    discoverBle = true;
                    // 连接到蓝牙设备
                    BleManager.getInstance().connectDevice(bleDevice);
                    ToastUtil.showToast(context, "正在连接蓝牙设备...");
                }
            }
            // The toast appears only when no scanned device matched either prefix.
            if (!discoverBle) {
                ToastUtil.showToast(context, "未发现白细胞/血脂设备");
            }
        }
    }

    private boolean validateInput() {
        // 让完成按钮获得焦点，移除编辑框焦点
        completeButton.requestFocus();

        // No flag set gives bpCheckMode 0, and any non-zero flag gives 1; the value is sent as
        // checkMode on each blood-pressure entry.
        if (sbpFlag == 0 && dbpFlag == 0 && hrFlag == 0)
            bpCheckMode = 0;
        else
            bpCheckMode = 1;

        // The patient is checked first, so missing data is reported only after a patient is
        // chosen.
        if (selectedPatient == null) {
            ToastUtil.showToast(context, "请选择居民");
            return false;
        }
        // 判断有没有录入测量数据
        if (chartBeans.get(0).getSbp() == 0
                && chartBeans.get(0).getDbp() == 0
                && chartBeans.get(0).getHr() == 0
                && chartBeans.get(1).getGlu() == 0.0f
                && chartBeans.get(2).getTemp() == 0.0f) {
            // Zero means "not entered". Rows 3 and 4 are not checked, so meter results alone do
            // not pass this step.
            ToastUtil.showToast(context, "请输入已完成的测量项目");
            return false;
        }

        return true;
    }

    private void uploadMeasure() {
        // Reuses one map across uploads.
        if (uploadParams == null) {
            uploadParams = new HashMap<>();
        } else {
            uploadParams.clear();
        }

        uploadBeans.clear();

        // Token and institute come from shared preferences; a missing institute is sent as the
        // text "-1".
        uploadParams.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        uploadParams.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        uploadParams.put("patientId", "" + selectedPatient.getPatientId());

        // The blood-pressure block runs only if one of its values is set; heart rate alone is
        // accepted and yields a single "blood_pr" entry.
        if (chartBeans.get(0).getSbp() != 0 || chartBeans.get(0).getDbp() != 0 || chartBeans.get(0).getHr() != 0) {

            // Systolic and diastolic must be entered together; one without the other stops the
            // upload.
            if (chartBeans.get(0).getSbp() != 0 && chartBeans.get(0).getDbp() == 0) {
                ToastUtil.showToast(context, "请输入舒张压");
                return;
            }
            if (chartBeans.get(0).getSbp() == 0 && chartBeans.get(0).getDbp() != 0) {
                ToastUtil.showToast(context, "请输入收缩压");
                return;
            }

            // Bounds are inclusive: a systolic value of 60 is rejected and 61 is accepted.
            if (chartBeans.get(0).getSbp() != 0 && (chartBeans.get(0).getSbp() < 61 || chartBeans.get(0).getSbp() > 280)) {
                ToastUtil.showToast(context, "收缩压范围：61-280mmHg，请正确输入");
                return;
            }
            if (chartBeans.get(0).getDbp() != 0 && (chartBeans.get(0).getDbp() < 41 || chartBeans.get(0).getDbp() > 200)) {
                ToastUtil.showToast(context, "舒张压范围：41-200mmHg，请正确输入");
                return;
            }
            if (chartBeans.get(0).getHr() != 0 && (chartBeans.get(0).getHr() < 21 || chartBeans.get(0).getHr() > 200)) {
                ToastUtil.showToast(context, "脉率范围：21-200次/分钟，请正确输入");
                return;
            }

            // Each non-zero value becomes its own entry, and all three share the kind code that
            // loadMeasureScope stored in row 0's itemKey.
            if (chartBeans.get(0).getSbp() != 0) {
                MeasureUploadBean bean = new MeasureUploadBean();
                bean.setCheckKindCode(chartBeans.get(0).getItemKey());
                bean.setCheckTypeCode("sbp");
                bean.setCheckMode("" + bpCheckMode);
                bean.setValue("" + chartBeans.get(0).getSbp());
                uploadBeans.add(bean);
            }
            if (chartBeans.get(0).getDbp() != 0) {
                MeasureUploadBean bean = new MeasureUploadBean();
                bean.setCheckKindCode(chartBeans.get(0).getItemKey());
                bean.setCheckTypeCode("dbp");
                bean.setCheckMode("" + bpCheckMode);
                bean.setValue("" + chartBeans.get(0).getDbp());
                uploadBeans.add(bean);
            }
            if (chartBeans.get(0).getHr() != 0) {
                MeasureUploadBean bean = new MeasureUploadBean();
                bean.setCheckKindCode(chartBeans.get(0).getItemKey());
                bean.setCheckTypeCode("blood_pr");
                bean.setCheckMode("" + bpCheckMode);
                bean.setValue("" + chartBeans.get(0).getHr());
                uploadBeans.add(bean);
            }
        }

        if (chartBeans.get(1).getGlu() != 0.0f) {
            // For example, a glucose value of 1.0 is rejected, while 5.6 is sent.
            if (chartBeans.get(1).getGlu() < 1.1 || chartBeans.get(1).getGlu() > 33.3) {
                ToastUtil.showToast(context, "血糖范围：1.1-33.3mmol/L，请正确输入");
                return;
            }
            MeasureUploadBean bean = new MeasureUploadBean();
            bean.setCheckKindCode(chartBeans.get(1).getItemKey());
            // mealTiming 0 sends "sugar" and 1 sends "sugar_pbg".
            bean.setCheckTypeCode(mealTiming == 0 ? "sugar" : "sugar_pbg");
            bean.setCheckMode("" + glucoseCheckMode);
            bean.setValue("" + chartBeans.get(1).getGlu());
            uploadBeans.add(bean);
        }
        if (chartBeans.get(2).getTemp() != 0.0f) {
            // The accepted range is 30 to 42 inclusive, so 36.5 passes and 43 stops the upload.
            if (chartBeans.get(2).getTemp() < 30 || chartBeans.get(2).getTemp() > 42) {
                ToastUtil.showToast(context, "体温范围：30-42℃，请正确输入");
                return;
            }
            MeasureUploadBean bean = new MeasureUploadBean();
            bean.setCheckKindCode(chartBeans.get(2).getItemKey());
            bean.setCheckTypeCode("temperature");
            bean.setCheckMode("" + tempCheckMode);
            bean.setValue("" + chartBeans.get(2).getTemp());
            uploadBeans.add(bean);
        }

        // Every early return above exits before this point, so nothing is sent and no dialog is
        // shown.
        uploadParams.put("checkData", new Gson().toJson(uploadBeans));

        loadingDialog.setMessage("正在提交...");
        loadingDialog.show();

        // The dialog is dismissed in both onCompleted and onError, so it closes whether the
        // request ends normally or fails.
        ApiRequest.quickAdd(uploadParams, new HttpResultSubscriber() {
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
                // On "000", a non-empty server message is shown in place of the default success
                // text.
                if (result.code.equals("000")) {
                    if (!TextUtils.isEmpty(result.errorMessage)) {
                        ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToastWithDuration(context, "保存成功", Toast.LENGTH_SHORT);
                    }
                    // Inputs are cleared only on success, so a rejected submission keeps what the
                    // user entered.
                    resetInputs();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void resetInputs() {
        // Only the patient and rows 0 to 2 are reset; meter rows, stored payloads and mealTiming
        // keep their values.
        selectedPatient = null;
        patientNameView.setText("");

        chartBeans.get(0).setSbp(0);
        chartBeans.get(0).setDbp(0);
        chartBeans.get(0).setHr(0);

        chartBeans.get(1).setGlu(0.0f);

        chartBeans.get(2).setTemp(0.0f);

        adapter.notifyDataSetChanged();
    }

    private void loadMeasureScope() {
        // Failures are ignored, so rows keep null scopes and no item keys.
        ApiRequest.getMeasureItemNormal(new HttpResultSubscriber<List<MeasureScopeBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HttpResult<List<MeasureScopeBean>> result) {
                super.onNext(result);
                if (result.code.equals("000")) { // 获取检测数据成功
                    for (int i = 0; i < result.data.size(); i++) {
                        MeasureScopeBean bean = result.data.get(i);
                        // Kind code "0" fills row 0, with the type code choosing scope1, scope2 or
                        // scope3 for systolic, diastolic or pulse.
                        if (result.data.get(i).getCheckKindCode().equals("0")) {
                            if (bean.getCheckTypeCode().equals("sbp")) {
                                chartBeans.get(0).setScope1(result.data.get(i));
                            } else if (bean.getCheckTypeCode().equals("dbp")) {
                                chartBeans.get(0).setScope2(result.data.get(i));
                            } else if (result.data.get(i).getCheckTypeCode().equals("blood_pr")) {
                                chartBeans.get(0).setScope3(result.data.get(i));
                            }
                            // itemKey becomes the kind code itself, which uploadMeasure later
                            // sends as checkKindCode.
                            chartBeans.get(0).setItemKey(result.data.get(i).getCheckKindCode());
                        } else if (result.data.get(i).getCheckKindCode().equals("3")) {
                            // The first kind "3" entry goes to scope1; the second and any later
                            // ones go to scope2, each overwriting the last.
                            if (chartBeans.get(1).getScope1() == null) {
                                chartBeans.get(1).setScope1(result.data.get(i));
                            } else {
                                chartBeans.get(1).setScope2(result.data.get(i));
                            }
                            chartBeans.get(1).setItemKey(result.data.get(i).getCheckKindCode());
                        } else if (result.data.get(i).getCheckKindCode().equals("1")) {
                            // Kind code "1" fills row 2; a later entry of this kind replaces the
                            // earlier one.
                            chartBeans.get(2).setScope1(result.data.get(i));
                            chartBeans.get(2).setItemKey(result.data.get(i).getCheckKindCode());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called by HomeMeasurePermissions when location is granted.
     */
    public void onPermissionGranted() {
        Log.d("BleDevice", "requestPermission");
    }

    public void onPermissionDenied() {
        ToastUtil.showLongToast(getString(R.string.permission_error));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to HomeMeasurePermissions, which matches the request code it used when
        // asking.
        HomeMeasurePermissions.handlePermissionResult(this, requestCode, grantResults);
    }
}
