/*
 * Resets a forgotten password with a phone number, an SMS code and a new password. processClick
 * validates input and hands off to sendCode or resetPassword, each making one ApiRequest call
 * whose Subscriber updates the UI. The code button is disabled while a send is in flight and,
 * after a successful send, stays disabled until countDownTimer ends its 60-second run. onDestroy
 * cancels the timer. A successful reset returns the phone and new password to the caller and
 * finishes.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.AccountValidator;
import com.gartador.doctor.util.ToastUtil;

import rx.Subscriber;

/**
 * Resets a forgotten password with an SMS code. On success the phone and the new password go
 * back to the login screen as "account" and "password".
 */
public class ForgotPwdActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit, pwdEdit;
    private Button codeButton, submitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("忘记密码");
        phoneEdit = findView(R.id.forgot_phone);
        codeEdit = findView(R.id.forgot_code);
        pwdEdit = findView(R.id.forgot_password);
        codeButton = findView(R.id.forgot_code_btn);
        submitButton = findView(R.id.forgot_submit);
        // Pre-fills the phone with the caller's "account" extra, when one is passed.
        phoneEdit.setText(getIntent().getStringExtra("account"));
    }

    @Override
    public void initData() {
        setOnClick(codeButton);
        setOnClick(submitButton);
    }

    @Override
    public void processClick(View v) {
        // Read before the branch because both buttons validate the phone first.
        String phone = phoneEdit.getText().toString().trim();
        if (v.getId() == R.id.forgot_code_btn) {
            if (AccountValidator.isValidPhone(phone)) {
                sendCode(phone);
            } else {
                ToastUtil.showShortToast("手机号格式不正确");
            }
        } else if (v.getId() == R.id.forgot_submit) {
            String code = codeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            // Checks run in order and stop at the first failure, so at most one toast shows: phone
            // format, then a non-empty code, then a trimmed password of 6 to 16 characters
            // ("12345" is rejected, "123456" passes).
            if (!AccountValidator.isValidPhone(phone)) {
                ToastUtil.showShortToast("手机号格式不正确");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtil.showShortToast("请输入验证码");
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                ToastUtil.showShortToast("密码必须是6-16位（可包含英文字母、数字或符号）");
            } else {
                resetPassword(phone, code, pwd);
            }
        }
    }

    private void sendCode(String phone) {
        // Disabled before the request to block repeat sends. It is re-enabled on a network error
        // or a non-"000" reply, while on success the timer re-enables it when it finishes; that is
        // why onCompleted does nothing.
        codeButton.setEnabled(false);
        ApiRequest.sendSms("1", phone, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                codeButton.setEnabled(true);
                ToastUtil.showShortToast("服务器连接异常,请稍后重试");
            }

            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("发送成功，请查收短信");
                    countDownTimer.start();
                } else {
                    codeButton.setEnabled(true);
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }

    /**
     * phone and pwd are final because the callback puts them into the result intent.
     */
    private void resetPassword(final String phone, String code, final String pwd) {
        loadingDialog.setMessage("正在提交...");
        loadingDialog.show();
        ApiRequest.forgotPassword(phone, code, pwd, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showShortToast("服务器连接异常,请稍后重试");
            }

            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("密码重置成功");
                    Intent intent = new Intent();
                    intent.putExtra("account", phone);
                    intent.putExtra("password", pwd);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }

    /**
     * Runs 60 seconds with a tick every second. Each tick shows the whole seconds left, truncated
     * by integer division, so 59400 ms shows "59秒后获取". onFinish re-enables the button with a retry
     * label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText(millisUntilFinished / 1000 + "秒后获取");
        }

        @Override
        public void onFinish() {
            codeButton.setEnabled(true);
            codeButton.setText("重新获取");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching codeButton after the screen is gone.
        countDownTimer.cancel();
    }
}
