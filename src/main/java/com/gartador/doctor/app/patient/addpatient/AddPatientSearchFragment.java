/*
 * Lets a doctor add a patient by name and account, then hands the new patient to the next screen.
 * initView binds the form and reads pageType from the host activity's intent, and initData wires
 * the clear icons and text watchers. A tap on the add button runs validateInput and then
 * addPatient, which posts the token, name and account to the addOrUpdateInfo endpoint while a
 * loading dialog is shown. On a "000" reply, pageType 1 sends the host intent, carrying a
 * PatientBean built from the reply, on to MallOrderActivity. Any other pageType returns the reply
 * as the activity result and then either opens PatientCodeActivity or finishes.
 */
package com.gartador.doctor.app.patient.addpatient;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartador.doctor.Constant;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.MallOrderActivity;
import com.gartador.doctor.app.patient.PatientCodeActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class AddPatientSearchFragment extends BaseFragment {
    private ImageView nameDeleteIcon;
    private EditText nameEdit;
    private ImageView accountDeleteIcon;
    private EditText accountEdit;
    private Button addButton;
    private LoadingDialog loadingDialog;
    /**
     * Read from the host intent's "pageType" extra in initView. 1 routes a successful add to the
     * mall order screen, and any other value, 0 by default, returns the result to the caller.
     */
    private int pageType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_patient_search;
    }

    @Override
    public void initView() {
        loadingDialog = new LoadingDialog(getActivity(), "正在新增...");
        pageType = getActivity().getIntent().getIntExtra("pageType", 0);
        accountEdit = (EditText) findView(R.id.search_account);
        nameEdit = (EditText) findView(R.id.search_name);
        addButton = (Button) findView(R.id.search_add);
        nameDeleteIcon = (ImageView) findView(R.id.search_name_del);
        accountDeleteIcon = (ImageView) findView(R.id.search_account_del);

        ViewUtil.setNameFilter(nameEdit, 10);
    }

    @Override
    public void initData() {
        setOnClick(addButton);
        setOnClick(nameDeleteIcon);
        setOnClick(accountDeleteIcon);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear icon is visible only while the field holds text. The account watcher below
            // follows the same rule.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    nameDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    nameDeleteIcon.setVisibility(View.GONE);
                }
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    accountDeleteIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.search_name_del:
                // Emptying the field fires its watcher, which hides this icon again.
                nameEdit.setText("");
                break;
            case R.id.search_account_del:
                accountEdit.setText("");
                break;
            case R.id.search_add:
                // addPatient runs only after both fields are non-empty.
                if (validateInput())
                    addPatient();
                break;
        }
    }

    /**
     * Checks the name first and then the account, toasting for the first empty field and returning
     * false. Returns true only when both hold text.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请输入姓名");
        } else if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请输入账号");
        } else {
            return true;
        }
        return false;
    }

    private void addPatient() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        // Sends the tokenId saved in shared preferences together with the form values.
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("name", nameEdit.getText().toString());
        if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
            params.put("account", accountEdit.getText().toString());
        }
        // onCompleted and onError both dismiss the loading dialog shown above, so it closes
        // whether the request succeeds or fails.
        ServiceFactory.getInstance().createService(ApiService.class).addOrUpdateInfo(Constant.BASE_URL + "doctor/patientInfo/addOrUpdateInfo", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<PatientCodeInfo>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(HttpResult<PatientCodeInfo> patientCodeInfoHttpResult) {
                        // Only code "000" is treated as a fresh add, and its data carries the
                        // PatientCodeInfo used in both branches.
                        if (patientCodeInfoHttpResult.code.equals("000")) {
                            if (pageType == 1) {
                                // Reuses the host's own intent, so its extras are kept, and
                                // retargets it to MallOrderActivity. The PatientBean's id is
                                // parsed from the reply's string patientId, so a non-numeric id
                                // throws NumberFormatException here.
                                Intent i = getActivity().getIntent();
                                i.setClass(getActivity(), MallOrderActivity.class);
                                PatientInfo.PatientBean patient = new PatientInfo.PatientBean();
                                patient.setPatientId(Integer.parseInt(patientCodeInfoHttpResult.data.getPatientId()));
                                patient.setName(patientCodeInfoHttpResult.data.getPatientName());
                                i.putExtra("patientBean", patient);
                                startActivity(i);
                            } else {
                                // Clears the form and sets RESULT_OK with the reply before
                                // branching. The caller therefore receives the new patient even
                                // when PatientCodeActivity opens instead of this screen finishing.
                                clearInputs();
                                // 把数据传到上一个页面
                                Intent intent = new Intent();
                                intent.putExtra("patientInfo", patientCodeInfoHttpResult.data);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                // isRegist 0 opens PatientCodeActivity without finishing this
                                // screen. Any other value shows a success toast and finishes.
                                if (patientCodeInfoHttpResult.data.getIsRegist() == 0) { // 未注册用户
                                    Intent i = new Intent(getActivity(),
                                            PatientCodeActivity.class);
                                    i.putExtra("patientInfo", patientCodeInfoHttpResult.data);
                                    startActivity(i);
                                } else {
                                    ToastUtil.showToast(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                                    getActivity().finish();
                                }
                            }
                        } else if (patientCodeInfoHttpResult.code.equals("006")) {
                            // Code "006" is also shown as a success, but it changes neither the
                            // form nor the activity result.
                            lazyLoad();
                            ToastUtil.showToast(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                        } else {
                            // Any other code shows the server's errorMessage.
                            ToastUtil.showToast(getActivity(), patientCodeInfoHttpResult
                                    .errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Emptying both fields also hides both clear icons through the watchers.
     */
    private void clearInputs() {
        nameEdit.setText("");
        accountEdit.setText("");
    }
}
