/*
 * Adds or edits a shipping address and deletes an existing one. The address can belong to the
 * doctor, or to a resident passed in the "patientInfo" extra. initView2 reads the "addressInfo"
 * extra to choose edit mode or add mode, then parses a bundled XML asset into province, city and
 * district arrays for a three-level picker. initData needs that picker, so it must run after
 * initView2. A successful save or delete sets RESULT_OK and finishes; a save also returns the
 * address with its server id.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.CustomDialog;
import com.gartador.doctor.app.mall.region.DistrictModel;
import com.gartador.doctor.app.mall.region.CityModel;
import com.gartador.doctor.app.mall.region.ProvinceModel;
import com.gartador.doctor.app.mall.region.RegionXmlHandler;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.AccountValidator;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.MallAddressInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.LoadingDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import rx.Subscriber;

public class MallAddressEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit, phoneEdit, detailEdit;
    private TextView provinceView;
    private RelativeLayout deleteLayout;
    private CheckBox defaultCheck;
    private MallAddressInfo address;
    /** The resident whose address this is; null for the doctor's own */
    private PatientInfo.PatientBean patient;
    /**
     * Shown only while saveAddress's request runs; deleteAddress uses the inherited loadingDialog
     * instead.
     */
    private LoadingDialog savingDialog;
    //地区联动
    private com.youth.picker.PickerView areaPicker;
    private com.youth.picker.entity.PickerData areaPickerData;
    /**
     * First picker level, in asset order; stays null if loadAreaData fails before filling it.
     */
    protected String[] provinceNames;
    protected Map<String, String[]> cityMap = new HashMap<>();
    /**
     * Keyed by city name alone, so two provinces with a same-named city share one entry, and the
     * city parsed last wins.
     */
    protected Map<String, String[]> districtMap = new HashMap<>();
    /**
     * Maps district name to the zipcode read from the asset; same-named districts overwrite one
     * another in parse order.
     */
    protected Map<String, String> districtCodes = new HashMap<>();
    protected String defaultProvince, defaultCity;
    protected String defaultDistrictName = "";
    protected String defaultZipcode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_address_edit;
    }

    @Override
    public void initView2() {
        savingDialog = new LoadingDialog(this, "正在修改");
        nameEdit = (EditText) findView(R.id.edit_name);
        phoneEdit = (EditText) findView(R.id.edit_tel);
        provinceView = (TextView) findView(R.id.tv_show_province);
        detailEdit = (EditText) findView(R.id.tv_detail_address);
        deleteLayout = (RelativeLayout) findView(R.id.layout_delete_address);
        defaultCheck = (CheckBox) findView(R.id.checkBox);
        // A null address means add mode; saveAddress later creates the object itself.
        address = (MallAddressInfo) getIntent().getSerializableExtra("addressInfo");
        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        ViewUtil.setNoSpecialCharFilter(detailEdit);
        if (address != null) {
            fillForm();
            titleBar.setTitle("编辑收货地址");
            deleteLayout.setVisibility(View.VISIBLE);
            // "0" marks the default address, the same encoding saveAddress sends back (checked →
            // 0, unchecked → 1).
            if (address.getIsDefault().equals("0")) {
                defaultCheck.setChecked(true);
            } else {
                defaultCheck.setChecked(false);
            }

        } else {
            deleteLayout.setVisibility(View.GONE);
            titleBar.setTitle("添加收货地址");
        }

        //地区选择
        loadAreaData();
        areaPickerData = new com.youth.picker.entity.PickerData();
        areaPickerData.setFirstDatas(provinceNames);
        areaPickerData.setSecondDatas(cityMap);
        areaPickerData.setThirdDatas(districtMap);
        // The fourth level gets an empty map, so only three levels have data.
        areaPickerData.setFourthDatas(new HashMap < String, String > ());
        areaPicker = new com.youth.picker.PickerView(this, areaPickerData);
    }

    private void fillForm() {
        nameEdit.setText(address.getReceiverName());
        phoneEdit.setText(address.getReceiverPhone());
        detailEdit.setText(address.getAddress());
        // Joins the stored province, city and district with single spaces; the picker itself is
        // not preset from these values.
        provinceView.setText(address.getReceiverProvince() + ' ' + address.getReceiverCity() + ' ' + address.getReceiverDistrict());
    }

    @Override
    public void initData() {

        provinceView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        titleBar.addAction(new TitleBar.TextAction("保存") {
            @Override
            public void performAction(View view) {
                saveAddress();
            }
        });

        titleBar.setLeftClickListener(new View.OnClickListener() {//带提示返回
            @Override
            public void onClick(View v) {
                // Finishes at once only when all four fields are blank after trimming. In edit
                // mode fillForm has filled them, so the confirm dialog appears unless the user
                // cleared everything.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
                        TextUtils.isEmpty(phoneEdit.getText().toString().trim()) &&
                        TextUtils.isEmpty(detailEdit.getText().toString().trim()) &&
                        TextUtils.isEmpty(provinceView.getText().toString().trim())) {
                    finish();
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage("确认退出编辑")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            }).create()
                            .show();
                }
            }
        });
        areaPicker.setOnPickerClickListener(new com.youth.picker.listener.OnPickerClickListener() {
            @Override
            public void OnPickerClick(com.youth.picker.entity.PickerData selection) {

            }

            @Override
            public void OnPickerConfirmClick(com.youth.picker.entity.PickerData selection) {

                // Checks the levels in order and names only the first missing one; only a full
                // selection changes provinceView.
                if (TextUtils.isEmpty(selection.getFirstText())) {
                    ToastUtil.showShortToast("请选择省份");
                } else if (TextUtils.isEmpty(selection.getSecondText())) {
                    ToastUtil.showShortToast("请选择市区");

                } else if (TextUtils.isEmpty(selection.getThirdText())) {
                    ToastUtil.showShortToast("请选择县区");
                } else {
                    // Logs the zipcode found in districtCodes for the chosen district name.
                    Log.i("MallAddress",districtCodes.get(selection.getThirdText()));
                    provinceView.setText(selection.getSelectText());
                }
            }
        });
    }


    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.tv_show_province:
                // 隐藏软键盘
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the picker opens over the form.
                systemService.hideSoftInputFromWindow(MallAddressEditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                areaPicker.show(provinceView);
                break;
            case R.id.layout_delete_address:
                // Reachable only in edit mode, because deleteLayout is hidden when address is
                // null. Deletion runs only for the button reported as left.
                new CustomDialog(this, new CustomDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, boolean isLeft) {
                        if (isLeft) {
                            deleteAddress(address.getAddressId());
                        }
                    }
                }).setContent((CharSequence) "确定删除该地址吗？").setCancelText("取消").setSubmitText("删除").show();
                break;
        }
    }

    /*
     * 地区联动
     * */
    protected void loadAreaData() {
        // Parses province_data.xml with RegionXmlHandler, then flattens the province tree into
        // provinceNames, cityMap, districtMap and districtCodes. Any Throwable is printed and
        // swallowed, leaving the maps with whatever was filled before the failure.
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            RegionXmlHandler xmlParserHandler = new RegionXmlHandler();
            parser.parse(input, xmlParserHandler);
            input.close();
            List<ProvinceModel> provinceList = xmlParserHandler.getProvinceList();
            // The first province, its first city and that city's first district become the default
            // fields.
            if (provinceList != null && !provinceList.isEmpty()) {
                defaultProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    defaultCity = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                    defaultDistrictName = districtList.get(0).getName();
                    defaultZipcode = districtList.get(0).getZipcode();
                }
            }
            // A null province list fails here and falls into the catch, leaving provinceNames
            // null.
            provinceNames = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getName();
                List<CityModel> cityList1 = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList1.size()];
                for (int j = 0; j < cityList1.size(); j++) {
                    cityNames[j] = cityList1.get(j).getName();
                    List<DistrictModel> districtList1 = cityList1.get(j).getDistrictList();
                    String[] distrinctNameArray = new String[districtList1.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList1.size()];
                    // For example, a city with districts A and B gives districtMap[city] = {A, B},
                    // and districtCodes gets A→zip(A) and B→zip(B).
                    for (int k = 0; k < districtList1.size(); k++) {
                        DistrictModel districtModel = new DistrictModel(districtList1.get(k).getName(), districtList1
                                .get(k).getZipcode());
                        districtCodes.put(districtList1.get(k).getName(), districtList1.get(k).getZipcode());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    districtMap.put(cityNames[j], distrinctNameArray);
                }
                cityMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void saveAddress() {
        // Validation runs in the order name, phone, region, detail; each failure shows a toast and
        // returns before any request is sent. Lengths are measured on the untrimmed text, so
        // spaces count: a one-character name fails with 1 < 2.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showLongToast("请输入姓名");
            return;
        } else if (name.length() < 2 || name.length() > 25) {
            ToastUtil.showLongToast("收货人姓名长度需要在2-25个字符之间");
            return;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showLongToast("请输入手机号码");
            return;
        } else if (!AccountValidator.isValidPhone(phone)) {
            ToastUtil.showLongToast("请输入正确的手机号码");
            return;
        }
        String province = provinceView.getText().toString();
        // "请选择" is rejected as well as empty text, so the region must have been chosen.
        if (TextUtils.isEmpty(province) || province.equals("请选择")) {
            ToastUtil.showLongToast("请选择省市区");
            return;
        }
        String detail = detailEdit.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            ToastUtil.showLongToast("请输入详情地址");
            return;
        } else if (detail.length() < 5 || detail.length() > 120) {
            ToastUtil.showLongToast("详细地址长度需要在5-120个字符之间");
            return;
        }
        // The fields are written into address before the request, so the in-memory object keeps
        // the edits even if saving fails.
        if (address == null) {
            address = new MallAddressInfo();
        }
        address.setReceiverName(name);
        address.setReceiverPhone(phone);
        // Region fields come from areaPickerData, not from provinceView's text, and are only
        // replaced when the picker holds a full three-level selection.
        if (!TextUtils.isEmpty(areaPickerData.getFirstText()) && !TextUtils.isEmpty(areaPickerData.getSecondText())
                && !TextUtils.isEmpty(areaPickerData.getThirdText())) {
            address.setReceiverProvince(areaPickerData.getFirstText());
            address.setReceiverCity(areaPickerData.getSecondText());
            address.setReceiverDistrict(areaPickerData.getThirdText());
        }
        address.setAddress(detail);
        // Sends 0 for a checked default box and 1 otherwise, plus the resident's id as a string,
        // or "" for the doctor's own address.
        ApiRequest.addOrUpdateAddress(defaultCheck.isChecked() ? 0 : 1, patient == null ? "" : String.valueOf(patient.getPatientId()), address, new Subscriber() {
            @Override
            public void onStart() {
                savingDialog.show();
            }

            @Override
            public void onCompleted() {
                savingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                savingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                HttpResult<String> result = (HttpResult<String>) o;
                // "000" is the success code. result.data is parsed as the address id and stored on
                // the address before the address goes back in "addressInfo".
                if (result.code.equals("000")) {
                    ToastUtil.showLongToast("保存成功");
                    //处理地址信息
                    Intent intent = new Intent();
                    String receiverId = result.data;
                    address.setAddressId(Integer.parseInt(receiverId));
                    intent.putExtra("addressInfo", address);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Any other code shows the server's message and keeps the form open for
                    // another try.
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }

    private void deleteAddress(int id) {
        // Uses the base class's loadingDialog, null-guarded at each step, rather than
        // savingDialog.
        ApiRequest.deleteShippingAddress(String.valueOf(id), new Subscriber() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = (HttpResult) o;
                // Only code "000" sets RESULT_OK and closes; other codes give no message here.
                if (result.code.equals("000")) {
                    ToastUtil.showLongToast("操作成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
