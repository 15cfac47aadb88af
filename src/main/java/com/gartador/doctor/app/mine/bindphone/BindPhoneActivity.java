/*
 * First page of the phone-change flow. It shows the account stored under "account" in shared
 * preferences, and its single button opens VerificationTypeActivity.
 */
package com.gartador.doctor.app.mine.bindphone;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;

/**
 * 修改绑定手机号页面
 */

public class BindPhoneActivity extends BaseActivity {

    private TextView oldPhoneText;
    private Button submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("更换手机号");
        titleBar.setBackgroundResource(R.color.transparent);
        oldPhoneText = (TextView) findView(R.id.bind_phone_old);
        submitButton = (Button) findView(R.id.bind_phone_btn);

        // If no account is stored, the empty default leaves only the prefix text.
        oldPhoneText.setText(String.format("当前绑定号码 %s", (String)
                SharedPrefsUtils.getSharedValue(context, "account", "")));
    }

    @Override
    public void initData() {
        setOnClick(submitButton);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.bind_phone_btn:
                startActivity(new Intent(context, VerificationTypeActivity.class));
                break;
        }
    }
}
