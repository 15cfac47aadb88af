/*
 * Collects the new phone number. It shows the currently stored account in masked form and forwards
 * a number that passes a basic format check to VerificationCodeActivity with type 2, which takes
 * the account-update path there.
 */
package com.gartador.doctor.app.mine.bindphone;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;

/**
 * 输入新手机号界面
 */

public class VerificationNewPhoneActivity extends BaseActivity {

    private EditText phoneEdit;
    private Button completeButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_new_phone;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("安全验证");
        phoneEdit = (EditText) findView(R.id.new_phone_edit);
        completeButton = (Button) findView(R.id.new_phone_complete);

        TextView tipText = (TextView) findView(R.id.new_phone_tip);
        // The literal \n splits the tip over two lines in the middle of a word.
        tipText.setText(String.format("你的账号目前绑定手机是%s，请输入你希\n望绑定的新手机号。", TextFormatUtil.maskPhoneNumber((String)
                SharedPrefsUtils.getSharedValue(context, "account", ""))));
    }

    @Override
    public void initData() {
        setOnClick(completeButton);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.new_phone_complete://输入手机的完成按钮
                String phone = phoneEdit.getText().toString();
                // Only the first character and the length are checked. For example, 10000000000
                // passes, while a 10-character entry or one starting with 2 shows the format
                // toast.
                if (phone.startsWith("1") && phone.length() == 11) {
                    Intent intent = new Intent(context, VerificationCodeActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast("手机号格式不正确");
                }
                break;
        }
    }
}
