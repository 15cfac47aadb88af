/*
 * Edits one text field of the clinic, chosen by the "type" extra as an index into the parallel
 * fieldKeys and fieldLabels arrays. initView2 sets the hint, title, length limit and keyboard from
 * that index. The save action validates the text and sends the token plus that single key to
 * updateClinicInfo. On code "000" it returns RESULT_OK and finishes, which makes
 * ClinicInfoActivity reload.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.view.TitleBar;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.HashMap;

public class CompileClinicInfoActivity extends BaseActivity {

    private EditText inputView;

    /**
     * Stays -1 when the extra is missing; the hint and title are then left unset and fieldName
     * stays at its initial value.
     */
    private int editType = -1;

    /**
     * Parallel arrays indexed by editType: type 2 gives key "addr" and the label used in the hint
     * and title.
     */
    private String[] fieldKeys = {"name", "phone", "addr", "about"};
    private String[] fieldLabels = {"名称", "电话", "地址", "简介"};

    /**
     * The request parameter key for the value being saved, set from fieldKeys.
     */
    private String fieldName = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_compile_clinic;
    }

    @Override
    public void initView2() {
        editType = getIntent().getIntExtra("type", -1);

        inputView = findView(R.id.clinic_edit);

        if (editType != -1) {
            if(editType==0){
                // The name field is capped at 15 characters as the user types.
                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                inputView.setFilters(filters);
            }


            // For type 2 this gives the hint "请输入地址" and the title "修改地址".
            inputView.setHint(String.format("请输入%s", fieldLabels[editType]));

            fieldName = fieldKeys[editType];
            titleBar.setTitle(String.format("修改%s", fieldLabels[editType]));

            if (editType == 1) {
                // Type 1 (phone) switches to the phone keypad.
                inputView.setInputType(InputType.TYPE_CLASS_PHONE);
            }
        }
    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.save)) {
            @Override
            public void performAction(View v) {
                String content = inputView.getText().toString();

                // Empty input is refused with a toast and nothing is sent.
                if (!TextUtils.isEmpty(content)) {

                    // The emoji check applies only to the name and profile; phone and address text
                    // skip it.
                    if (editType != 1) {
                        if (editType == 0 || editType == 3) {
                            if (ViewUtil.containsEmoji(content)) {
                                Toast.makeText(getApplicationContext(), "请勿输入异常字符", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    saveField(content);
                } else {
                    ToastUtil.showToastWithDuration(context, "请输入您要修改的内容", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void processClick(View view) {

    }

    private void saveField(final String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        // Only the chosen field is sent, so the other clinic fields are left out of the request.
        params.put(fieldName, content);

        ServiceFactory.getInstance().createService(ApiService.class)
                .updateClinicInfo(params)
                .compose(RxTransformer.<HttpResult>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onNext(HttpResult result) {
                        super.onNext(result);
                        if (result.code.equals("000")) {
                            ToastUtil.showToastWithDuration(context, "修改成功", Toast.LENGTH_SHORT);
                            // RESULT_OK is what ClinicInfoActivity checks before reloading; an
                            // error code keeps this screen open.
                            CompileClinicInfoActivity.this.setResult(RESULT_OK);
                            CompileClinicInfoActivity.this.finish();
                        } else {
                            ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a network failure the screen stays open with the text intact, so
                        // the user can retry.
                        ToastUtil.showToastWithDuration(context, "修改失败，请检查网络后重试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
