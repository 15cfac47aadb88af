/*
 * Code-entry step that the phone-change flow reaches twice. With type 1 it checks the stored phone
 * and moves on to VerificationNewPhoneActivity. With any other type it submits the new phone and
 * code to update the account, clears the stored credentials and returns to login. A code is sent
 * when the screen opens and on every resend. Each successful send restarts a 60-second countdown,
 * in which countdownRunner reposts itself on the handler once a second, and onDestroy removes any
 * pending tick.
 */
package com.gartador.doctor.app.mine.bindphone;

import aio.yftx.library.VerificationCodeView.VerificationCodeView;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.manager.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import rx.Subscriber;

/**
 * 输入验证码界面
 * 1.验证原手机号
 * 2.验证新手机号并更换账号
 */

public class VerificationCodeActivity extends BaseActivity {

    private TextView resendText;
    private TextView phoneText;
    private Button completeButton;
    private VerificationCodeView codeView;
    private String phone;
    /**
     * Shared between sendCode, which resets it to 60 on every successful send, and
     * countdownRunner, which counts it down.
     */
    private int countdownSeconds = 60;//重新发送倒计时，单位秒
    /**
     * Created with the activity, so the countdown runs on the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("请输入验证码");

        resendText = (TextView) findView(R.id.ver_code_resend);
        codeView = (VerificationCodeView) findView(R.id.ver_code_view);
        phoneText = (TextView) findView(R.id.ver_code_phone);
        completeButton = (Button) findView(R.id.ver_code_complete);

        // The target phone comes from the "phone" extra, which VerificationTypeActivity and
        // VerificationNewPhoneActivity both set.
        phone = getIntent().getStringExtra("phone");
        phoneText.setText(phone);
        // The first code is requested as soon as the views exist, so the user never has to tap
        // resend.
        sendCode(phone);
    }

    @Override
    public void initData() {
        setOnClick(resendText);
        setOnClick(completeButton);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.ver_code_complete:
                // Submission happens only when the typed length equals the view's configured digit
                // count. Any shorter input makes the click do nothing.
                if (codeView.getInputContent().length() == codeView.getEtNumber()) {
                    // A missing extra defaults to -1, which takes the update-account branch, the
                    // same as type 2.
                    if (getIntent().getIntExtra("type", -1) == 1) {//验证原手机号
                        verifyCode(codeView.getInputContent());
                    } else {//验证新手机号
                        updateAccount(codeView.getInputContent());
                    }
                }
                break;
            case R.id.ver_code_resend://发送验证码
                sendCode(phone);
                break;
        }
    }

    private void updateAccount(String code) {
        loadingDialog.setMessage("正在修改账号");
        loadingDialog.show();
        // The raw Subscriber receives Object, so onNext casts each value to HttpResult.
        ApiRequest.updateAccount(phone, code, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToast(context, "修改失败");
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            public void handleResult(HttpResult result) {
                // "000" means success. A successful update clears doctorType, account and password
                // before opening login and logging the session out. The dialog is dismissed in
                // onCompleted or onError.
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "修改成功!请重新登录");
                    SharedPrefsUtils.putSharedValue(context, "doctorType", 0);
                    SharedPrefsUtils.putSharedValue(context, "account", "");
                    SharedPrefsUtils.putSharedValue(context, "password", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    SessionManager.getInstance().logout((Context) context);
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    private void verifyCode(String code) {
        loadingDialog.show();
        // On "000" this opens the new-phone screen, which comes back to this activity with type 2.
        ApiRequest.verifySms(phone, code, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "验证失败");
            }

            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    startActivity(new Intent(context, VerificationNewPhoneActivity.class));
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    //发送验证码
    private void sendCode(String phone) {
        loadingDialog.show();
        ApiRequest.sendSms("1", phone, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "发送失败");
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            public void handleResult(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "发送成功", Toast.LENGTH_SHORT);
                    // A successful send clears any earlier input, resets the counter and posts the
                    // runner at once. The first tick then shows 59.
                    codeView.clearInputContent();
                    countdownSeconds = 60;
                    handler.post(countdownRunner);
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Each tick decrements first, then checks. From 60, the ticks show 59 down to 1 one second
     * apart, and at 0 the resend text returns and becomes clickable again. While counting, the
     * resend view is unclickable, so a new send cannot restart the chain.
     */
    Runnable countdownRunner = new Runnable() {
        @Override
        public void run() {
            countdownSeconds = countdownSeconds - 1;
            if (countdownSeconds > 0) {
                resendText.setText(countdownSeconds + "秒后获取");
                handler.postDelayed(this, 1000);
                resendText.setClickable(false);
            } else {
                resendText.setText("重新发送");
                resendText.setClickable(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending ticks are removed before teardown, so no tick touches resendText after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunner);
        super.onDestroy();
    }
}
