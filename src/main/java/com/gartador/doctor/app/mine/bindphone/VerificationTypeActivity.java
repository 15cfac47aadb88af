/*
 * Verification chooser for the phone change. It shows the stored account, bold and spaced by
 * formatPhoneWithSpaces. The send button opens VerificationCodeActivity with that account and type
 * 1, and the other link opens VerificationPasswordActivity. A successful check on either path
 * leads on to VerificationNewPhoneActivity.
 */
package com.gartador.doctor.app.mine.bindphone;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;

/**
 * 安全验证界面
 * 1.验证是否是原手机号
 */

public class VerificationTypeActivity extends BaseActivity {

    TextView phoneText;
    TextView updatePhoneText;
    Button sendButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_type;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("安全验证");
        phoneText = (TextView) findView(R.id.tv_phone);
        updatePhoneText = (TextView) findView(R.id.tv_update_phone);
        sendButton = (Button) findView(R.id.btn_send);

        TextFormatUtil.setBoldText(phoneText);
        phoneText.setText(TextFormatUtil.formatPhoneWithSpaces((String)
                SharedPrefsUtils.getSharedValue(context, "account", "")));

    }

    @Override
    public void initData() {
        setOnClick(sendButton);
        setOnClick(updatePhoneText);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send://发送验证码
                Intent intent = new Intent(context, VerificationCodeActivity.class);
                intent.putExtra("phone", (String) SharedPrefsUtils.getSharedValue(context, "account", ""));
                // Type 1 makes VerificationCodeActivity verify this stored phone instead of
                // updating the account.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_update_phone:
                startActivity(new Intent(context, VerificationPasswordActivity.class));
                break;
        }
    }
}
