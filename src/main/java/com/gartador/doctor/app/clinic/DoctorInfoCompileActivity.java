/*
 * Edits a single doctor profile field picked by the intent's "code": 101 is the name, 102 the age
 * and 103 the phone number, each with its own title, hint, input type and length limit. The
 * current value from "data" is prefilled, a clear icon shows only while there is text, and the
 * done action posts the value with the stored token, institute and doctor ids. On server code
 * "000" the new value is returned under "data" with RESULT_OK; otherwise the server's message is
 * shown and the screen stays open.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;

import java.util.HashMap;

public class DoctorInfoCompileActivity extends BaseActivity {
    private EditText infoEdit;
    private ImageView clearIcon;
    /**
     * Becomes 0 when the intent has no "code"; no case matches then, so no title, hint or limit is
     * set and submitInfo sends no field value.
     */
    private int infoType = -1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_infor_compile;
    }

    @Override
    public void initView2() {
        infoEdit = (EditText) findView(R.id.edit_info);
        clearIcon = (ImageView) findView(R.id.iv_del);
        infoType = getIntent().getIntExtra("code", 0);
        switch (infoType) {
            case 101:
                titleBar.setTitle("修改姓名");
                infoEdit.setHint("请输入姓名");
                ViewUtil.setNameFilter(infoEdit, 10);
                infoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 102:
                titleBar.setTitle("修改年龄");
                infoEdit.setHint("请输入年龄");
                infoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setFilters replaces any earlier filters, so the age field keeps only this
                // 3-character cap, allowing values up to 999.
                infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

                break;
            case 103:
                titleBar.setTitle("修改电话");
                infoEdit.setHint("请输入电话");
                infoEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                // Caps the phone entry at 11 characters.
                infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
        }
    }

    @Override
    public void initData() {
        setOnClick(clearIcon);
        titleBar.setLeftImageResource(0);
        titleBar.setLeftText("取消");
        titleBar.setLeftTextColor(Color.BLACK);
        infoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The text is set after the watcher is added, so afterTextChanged runs on the prefilled
        // value and the clear icon matches it; the caret then goes to the end.
        String data = getIntent().getStringExtra("data");
        infoEdit.setText(data);
        infoEdit.setSelection(data.length());
        titleBar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View v) {
                submitInfo();
            }
        });
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.iv_del) {
            infoEdit.setText("");
        }
    }

    private void submitInfo() {
        // The dialog is dismissed in onCompleted after a reply or in onError on failure.
        loadingDialog.show();
        String infoValue = infoEdit.getText().toString();
        // Only the key matching infoType is added; instituteId is sent as a string, while doctorId
        // is sent as read from preferences, with -1 when absent.
        HashMap map = new HashMap<>();
        map.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        map.put("instituteId", "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
        switch (infoType) {
            case 101:
                map.put("name", infoValue);
                break;
            case 102:
                map.put("age", infoValue);
                break;
            case 103:
                map.put("telphone", infoValue);
                break;
        }
        map.put("doctorId", SharedPrefsUtils.getSharedValue(context, "doctorId", -1));
        ApiRequest.updateDoctorInfo(map, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, "修改失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "修改成功", Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    // infoValue is the text read when the request was sent, not whatever the field
                    // holds when the reply arrives.
                    intent.putExtra("data", infoValue);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
