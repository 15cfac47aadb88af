/*
 * Handles the first registration step: phone, SMS code and password input, with the next button
 * enabled only when four flags kept by text watchers and the agreement checkbox are all true.
 * processClick routes the taps; sending and checking the code go to the presenter built in
 * newPresenter, which reports back through onCodeSent and onCodeVerified. On verification the
 * phone and password are passed to RegisterNextActivity. A 59-second CountDownTimer locks the code
 * button after a send and is cancelled in onDestroy.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.mvp.BasePresenter;
import com.gartador.doctor.common.mvp.MVPBaseActivity;
import com.gartador.doctor.util.SimpleTextWatcher2;
import com.gartador.doctor.util.ToastUtil;

/**
 * Implements RegisterContract.RegisterView so the presenter can call onCodeSent and
 * onCodeVerified.
 */
public class RegisterActivity extends MVPBaseActivity implements RegisterContract.RegisterView {

    private EditText phoneEdit, codeEdit, pwdEdit;
    private Button codeButton, nextButton;
    private TextView loginText,agreementText,registerAgreementText,agreementCheckText;
    private ImageView pwdShowView;
    /**
     * Each flag mirrors one field being non-empty or the checkbox being checked;
     * updateNextButtonState combines all four.
     */
    private boolean phoneFilled, codeFilled, pwdFilled,agreementChecked;
    private CheckBox agreementCheckBox;

    private boolean pwdVisible = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The casts in processClick and submitRegister rely on presenter being the
     * RegisterContractPresenter created here.
     */
    protected RegisterContract.RegisterContractPresenter newPresenter() {
        return new RegisterPresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView2() {
        titleBar.setBackgroundResource(R.color.transparent);
        phoneEdit = (EditText) findView(R.id.edPhone);
        codeEdit = (EditText) findView(R.id.edCode);
        pwdEdit = (EditText) findView(R.id.edPwd);
        codeButton = (Button) findView(R.id.btnCode);
        nextButton = (Button) findView(R.id.btnNext);
        loginText = (TextView) findView(R.id.tvLogin);
        pwdShowView = (ImageView) findView(R.id.pwdShow);
        agreementText = (TextView) findView(R.id.tv_agreement);
        agreementCheckText = (TextView) findView(R.id.textView);
        registerAgreementText = (TextView) findView(R.id.tv_register_agreement);
        agreementCheckBox = (CheckBox) findView(R.id.checkBox);

        // All flags start false, so the next button starts disabled.
        updateNextButtonState();
    }

    @Override
    public void initData() {
        setOnClick(codeButton);
        setOnClick(nextButton);
        setOnClick(loginText);
        setOnClick(pwdShowView);
        setOnClick(agreementText);
        setOnClick(registerAgreementText);
        setOnClick(agreementCheckText);

        phoneEdit.addTextChangedListener(new SimpleTextWatcher2() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts spaces, so a field of only spaces counts as filled here;
                // submitRegister trims and rejects it.
                if (s.length() > 0) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                }
                updateNextButtonState();
            }
        });

        codeEdit.addTextChangedListener(new SimpleTextWatcher2() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    codeFilled = true;
                } else {
                    codeFilled = false;
                }
                updateNextButtonState();
            }
        });

        pwdEdit.addTextChangedListener(new SimpleTextWatcher2() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    pwdFilled = true;
                } else {
                    pwdFilled = false;
                }
                updateNextButtonState();
            }
        });

        // 监听CheckBox变化
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
                updateNextButtonState();
            }
        });

    }

    // 检查所有条件是否满足，控制按钮状态
    private void updateNextButtonState() {
        if (phoneFilled && codeFilled && pwdFilled && agreementChecked) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }


    @Override
    public void processClick(View v) {
        Intent intent;
        
        int viewId = v.getId();
        if (viewId == R.id.btnCode) {
            String phone = phoneEdit.getText().toString().trim();
            // An empty phone is ignored with no message. Otherwise it must start with "1" and be
            // exactly 11 characters; a 10-character number gets the format toast.
            if (!TextUtils.isEmpty(phone)) {
                if (phone.startsWith("1") && phone.length() == 11) {
                    ((RegisterContract.RegisterContractPresenter) presenter).sendCode(phone);
                } else {
                    ToastUtil.showShortToast("手机号格式不正确");
                }
            }
        } else if (viewId == R.id.pwdShow) {
            if (!pwdVisible) {
                // 显示密码
                pwdShowView.setImageResource(R.mipmap.ic_show_password);
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdEdit.setSelection(pwdEdit.getText().length());
            } else {
                // 隐藏密码
                pwdShowView.setImageResource(R.mipmap.ic_hide_password);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
            pwdVisible = !pwdVisible;
        } else if (viewId == R.id.btnNext) {
            submitRegister();
        } else if (viewId == R.id.tvLogin) {
            finish();
        } else if (viewId == R.id.textView) {
                // Tapping the label flips the checkbox, which triggers the listener above.
                if(agreementCheckBox.isChecked()){
                    agreementCheckBox.setChecked(false);
                }else{
                    agreementCheckBox.setChecked(true);
                }
        } else if (viewId == R.id.tv_register_agreement) {
            // 服务协议点击
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", 0); // 0表示服务协议
            startActivity(intent);

        } else if (viewId == R.id.tv_agreement) {
            // 隐私条款点击
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", 1); // 1表示隐私条款
            startActivity(intent);
        }
    }

    /**
     * With 59000 ms and 1000 ms ticks, the first tick shows "重新获取(59)" and the count falls by one
     * each second; integer division drops the remainder (58999 shows 58). onFinish restores the
     * button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(59000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            codeButton.setEnabled(true);
            codeButton.setText("重新获取");
        }
    };

    @Override
    public void onCodeSent() {
        // Stays disabled until the timer's onFinish.
        codeButton.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    public void onCodeVerified() {
        // Sends the trimmed phone and password onward; the code is not passed.
        Intent intent = new Intent(this, RegisterNextActivity.class);
        intent.putExtra("telPhone", phoneEdit.getText().toString().trim());
        intent.putExtra("password", pwdEdit.getText().toString().trim());
        startActivity(intent);
    }

    private void submitRegister() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        // Rules are checked in order and only the first failure shows a toast. The password must
        // be 6 to 16 characters after trimming, so a 5-character password is rejected; the enabled
        // button only guarantees non-empty fields.
        if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
            ToastUtil.showShortToast("手机号格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast("请输入验证码");
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showShortToast("密码必须是6-16位（可包含英文字母、数字或符号）");
        } else {
            ((RegisterContract.RegisterContractPresenter) presenter).register(phone, code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so the timer no longer updates codeButton after the activity is
        // destroyed.
        countDownTimer.cancel();
    }
}
