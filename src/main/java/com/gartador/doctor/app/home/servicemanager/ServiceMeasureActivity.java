/*
 * Records one patient's blood pressure and pulse, blood glucose and body temperature readings from
 * a three-row list and submits them as one batch. initView2 builds the rows and binds them to the
 * adapter. It also starts an asynchronous load of normal ranges that later fills each row's scopes
 * and item key. initData wires row expansion and the before/after-meal radio group. On submit,
 * processClick checks that at least one value was entered, and uploadMeasures validates ranges,
 * builds one upload bean per entered value and posts them; on success the returned batch number
 * and parsed check data go back to the caller as the activity result.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.measure.MeasureAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ChartInfo;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.MeasureScopeBean;
import com.gartador.doctor.entity.MeasureUploadBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * des:服务管理-测量
 */

public class ServiceMeasureActivity extends BaseActivity {
    /**
     * Patient the readings belong to; read from the launching intent and sent with the upload.
     */
    private String patientId = "";
    /**
     * Starts as the intent's dataId, is replaced by the server's batchNumber after a successful
     * upload, and is returned in the result intent.
     */
    private String dataId = "";
    private RecyclerView recyclerView;
    private MeasureAdapter adapter;
    /**
     * Always three rows addressed by fixed index everywhere in this class: 0 is blood pressure and
     * pulse, 1 is glucose, 2 is temperature.
     */
    private List<ChartInfo.ChartBean> chartBeans;
    private Button submitButton;
    private Gson gson;

    /**
     * uploadMeasures sends check mode 0 for the blood pressure beans when all three flags are 0,
     * otherwise 1.
     */
    private int firstCheckFlag = 0;
    private int secondCheckFlag = 0;
    private int thirdCheckFlag = 0;
    //检测方式
    private int checkMode = 0;
    //血糖检测方式
    private int glucoseMode = 0;
    //体温检测方式
    private int temperatureMode = 0;

    /**
     * Created on the first submit and cleared on later ones, so one map is reused across attempts.
     */
    private HashMap<String, Object> uploadParams;
    private List<MeasureUploadBean> uploadBeans;

    /**
     * Set to 0 when the before-meal button is checked and to 1 for any other checked id; it
     * selects the glucose type code at upload.
     */
    private int mealType = 0;//餐前

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_measure;
    }

    @Override
    public void initView2() {
        patientId = getIntent().getStringExtra("patientId");
        dataId = getIntent().getStringExtra("dataId");

        titleBar.setImmersive(false);
        titleBar.setTitle("测量");

        submitButton = (Button) findView(R.id.measure_submit);

        recyclerView = (RecyclerView) findView(R.id.measure_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        chartBeans = new ArrayList<>();
        ChartInfo.ChartBean bean;
        // Row i gets position i so the adapter can tell which measurement the row shows.
        for (int i = 0; i < 3; i++) {
            bean = new ChartInfo.ChartBean();
            bean.setPosition(i);
            chartBeans.add(bean);
        }

        adapter = new MeasureAdapter(chartBeans);
        recyclerView.setAdapter(adapter);

        // The load is asynchronous, so the rows start without scopes or item keys and are redrawn
        // when the response arrives.
        loadMeasureScopes();//加载检测参数范围

        uploadBeans = new ArrayList<>();
    }

    @Override
    public void initData() {
        setOnClick(submitButton);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.measure_more_layout:
                        // Toggles the tapped row's expanded state and redraws only that row.
                        chartBeans.get(position).setOpen(!chartBeans.get(position).isOpen());
                        ServiceMeasureActivity.this.adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
        //监听餐前餐后
        adapter.setMealCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.measure_meal_before) {
                    mealType = 0;
                } else {
                    mealType = 1;
                }
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.measure_submit://提交
                // Zero means not entered for every field, so submit is refused only when all five
                // values are zero; partial blood pressure input is left for uploadMeasures to
                // reject.
                if (chartBeans.get(0).getDbp() == 0 && chartBeans.get(0).getSbp() == 0 && chartBeans.get(0).getHr() == 0 && chartBeans.get(1).getGlu() == 0 && chartBeans.get(2).getTemp() == 0) {
                    ToastUtil.showToastWithDuration(context, "请完成至少一个测量项", Toast.LENGTH_SHORT);
                } else {
                    uploadMeasures();
                }
                break;
        }
    }

    /**
     * 加载正常值范围
     */
    private void loadMeasureScopes() {
        // Completion and errors are ignored, so a failed load leaves rows with null scopes and
        // item keys, and a null item key is then what goes out as the check kind code.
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
                if (result.code.equals("000")) {

                    // Entries are routed by check kind code: 0 goes to row 0, 3 to row 1, 1 to row
                    // 2, and any other code is skipped.
                    for (int i = 0; i < result.data.size(); i++) {
                        if (result.data.get(i).getCheckKindCode().equals("0")) {
                            // For kind 0 the slot comes from the entry's index in the whole list,
                            // not from its type code. Entry 0 becomes scope1 and entry 1 scope2;
                            // entry 2 becomes scope3 only if its type code is blood_pr. Kind-0
                            // entries at later indices only set the item key.
                            if (i == 0) {
                                chartBeans.get(0).setScope1(result.data.get(i));
                            }
                            if (i == 1) {
                                chartBeans.get(0).setScope2(result.data.get(i));
                            }
                            if (i == 2 && result.data.get(i).getCheckTypeCode().equals("blood_pr")) {
                                chartBeans.get(0).setScope3(result.data.get(i));
                            }
                            chartBeans.get(0).setItemKey(result.data.get(i).getCheckKindCode());
                        } else if (result.data.get(i).getCheckKindCode().equals("3")) {//血糖
                            // The first glucose entry fills scope1 and every later one overwrites
                            // scope2, so with three glucose entries the third ends up in scope2.
                            if (chartBeans.get(1).getScope1() == null) {
                                chartBeans.get(1).setScope1(result.data.get(i));
                            } else {
                                chartBeans.get(1).setScope2(result.data.get(i));
                            }
                            chartBeans.get(1).setItemKey(result.data.get(i).getCheckKindCode());
                        } else if (result.data.get(i).getCheckKindCode().equals("1")) {//体温
                            // With several kind-1 entries the last one wins.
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
     * 提交检测结果
     */
    private void uploadMeasures() {
        if (firstCheckFlag == 0 && secondCheckFlag == 0 && thirdCheckFlag == 0) checkMode = 0;
        else checkMode = 1;
        //创建请求参数
        if (uploadParams == null) uploadParams = new HashMap<>();
        else uploadParams.clear();
        // Cleared at the start so a resubmit after a validation stop or a failed request begins
        // with an empty list.
        uploadBeans.clear();
        //上传血压数据
        if (chartBeans.get(0).getSbp() != 0 || chartBeans.get(0).getDbp() != 0 || chartBeans.get(0).getHr() != 0) {
            // Validation stops at the first failure with a toast and sends nothing. For example,
            // systolic 120 with diastolic 0 stops here, while systolic 300 with diastolic 80
            // passes both pairing checks and stops at the systolic range check.
            if (chartBeans.get(0).getSbp() != 0 && chartBeans.get(0).getDbp() == 0) {
                ToastUtil.showToast(context, "请输入舒张压");
                return;
            }
            if (chartBeans.get(0).getSbp() == 0 && chartBeans.get(0).getDbp() != 0) {
                ToastUtil.showToast(context, "请输入收缩压");
                return;
            }
            // Bounds are inclusive: 61 and 280 pass, 60 and 281 fail.
            if (chartBeans.get(0).getSbp() != 0 && (chartBeans.get(0).getSbp() < 61 || chartBeans.get(0).getSbp() > 280)) {
                ToastUtil.showToast(context, "收缩压范围：61-280mmHg，请正确输入");
                return;
            }
            if (chartBeans.get(0).getDbp() != 0 && (chartBeans.get(0).getDbp() < 41 || chartBeans.get(0).getDbp() > 200)) {
                ToastUtil.showToast(context, "舒张压范围：41-200mmHg，请正确输入");
                return;
            }
            // Pulse is optional and only a non-zero pulse is range-checked, so 120/80 with pulse 0
            // produces two beans, sbp and dbp.
            if (chartBeans.get(0).getHr() != 0 && (chartBeans.get(0).getHr() < 21 || chartBeans.get(0).getHr() > 200)) {
                ToastUtil.showToast(context, "脉率范围：21-200次/分钟，请正确输入");
                return;
            }
            // Each non-zero value becomes its own bean carrying row 0's item key and the shared
            // checkMode, with the number sent as a string.
            if (chartBeans.get(0).getSbp() != 0) {
                MeasureUploadBean signalBean = new MeasureUploadBean();
                signalBean.setCheckKindCode(chartBeans.get(0).getItemKey());
                signalBean.setCheckTypeCode("sbp");
                signalBean.setCheckMode(checkMode + "");
                signalBean.setValue(chartBeans.get(0).getSbp() + "");
                uploadBeans.add(signalBean);
            }
            if (chartBeans.get(0).getDbp() != 0) {
                MeasureUploadBean signalBean = new MeasureUploadBean();
                signalBean.setCheckKindCode(chartBeans.get(0).getItemKey());
                signalBean.setCheckTypeCode("dbp");
                signalBean.setCheckMode(checkMode + "");
                signalBean.setValue(chartBeans.get(0).getDbp() + "");
                uploadBeans.add(signalBean);
            }
            if (chartBeans.get(0).getHr() != 0) {
                MeasureUploadBean signalBean = new MeasureUploadBean();
                signalBean.setCheckKindCode(chartBeans.get(0).getItemKey());
                signalBean.setCheckTypeCode("blood_pr");
                signalBean.setCheckMode(checkMode + "");
                signalBean.setValue(chartBeans.get(0).getHr() + "");
                uploadBeans.add(signalBean);
            }
        }
        //上传血糖数据
        if (chartBeans.get(1).getGlu() != 0) {
            // The blood pressure beans may already be built, but a failure here still returns
            // before anything is sent.
            if (chartBeans.get(1).getGlu() < 1.1 || chartBeans.get(1).getGlu() > 33.3) {
                ToastUtil.showToast(context, "血糖范围：1.1-33.3mmol/L，请正确输入");
                return;
            }
            MeasureUploadBean signalBean = new MeasureUploadBean();
            signalBean.setCheckKindCode(chartBeans.get(1).getItemKey());
            // mealType 0 gives the type code sugar and 1 gives sugar_pbg.
            signalBean.setCheckTypeCode((mealType == 0 ? "sugar" : "sugar_pbg"));
            signalBean.setCheckMode(glucoseMode + "");
            signalBean.setValue(chartBeans.get(1).getGlu() + "");
            uploadBeans.add(signalBean);
        }
        //上传体温数据
        if (chartBeans.get(2).getTemp() != 0) {
            // Inclusive range, so 36.5 passes and 42.5 stops the submit.
            if (chartBeans.get(2).getTemp() < 30 || chartBeans.get(2).getTemp() > 42) {
                ToastUtil.showToast(context, "体温范围：30-42℃，请正确输入");
                return;
            }
            MeasureUploadBean signalBean = new MeasureUploadBean();
            signalBean.setCheckKindCode(chartBeans.get(2).getItemKey());
            signalBean.setCheckTypeCode("temperature");
            signalBean.setCheckMode(temperatureMode + "");
            signalBean.setValue(chartBeans.get(2).getTemp() + "");
            uploadBeans.add(signalBean);
        }

        // The whole bean list travels as one JSON string field rather than as separate parameters.
        uploadParams.put("checkData", new Gson().toJson(uploadBeans));
        uploadParams.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        // The stored institute id defaults to -1, so a missing value is sent as the string -1.
        uploadParams.put("instituteId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1) + "");
        uploadParams.put("patientId", patientId);

        // The dialog is dismissed only in onCompleted or onError.
        loadingDialog.setMessage("正在提交...");
        loadingDialog.show();
        ApiRequest.uploadMedicalData(uploadParams, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives Object, so each item is cast to HttpResult here.
                handleUploadResult((HttpResult) o);
            }

            private void handleUploadResult(HttpResult result) {
                // Success is code 000; any other code shows the server's errorMessage and keeps
                // the screen open for editing.
                if (result.code.equals("000")) {

                    //解析详情
                    if (gson == null) gson = new Gson();
                    try {
                        // result.data is turned back into JSON text with Gson and re-parsed with
                        // org.json so fields can be read by name; a missing batchNumber or
                        // checkDataOuts throws JSONException.
                        JSONObject resultObject = new JSONObject(gson.toJson(result.data));
                        dataId = resultObject.getString("batchNumber");
                        JSONArray array = resultObject.getJSONArray("checkDataOuts");
                        List<CheckDataBean> reportBeans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element goes back through its JSON text into a
                            // CheckDataBean.
                            reportBeans.add(gson.fromJson(array.optJSONObject(i).toString(), CheckDataBean.class));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("dataId", dataId);
                        // The list is an ArrayList, which implements Serializable, so it can be
                        // put into the intent directly.
                        intent.putExtra("data", (Serializable) reportBeans);
                        setResult(Activity.RESULT_OK, intent);
                    } catch (JSONException e) {
                        ToastUtil.showToast(context, "服务器异常");
                        e.printStackTrace();
                    }
                    // This also runs after a JSONException, so the screen then closes with the
                    // success toast but without a result having been set.
                    ToastUtil.showToast(context, "测量成功");
                    finish();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }
}
