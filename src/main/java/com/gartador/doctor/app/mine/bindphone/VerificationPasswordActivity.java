/*
 * Checks the user's password as an alternative to an SMS check of the current phone. The typed
 * password and the account stored in shared preferences are posted to the doctor/login endpoint,
 * and a "000" result moves on to VerificationNewPhoneActivity. An empty password shows a toast and
 * sends nothing.
 */
package com.gartador.doctor.app.mine.bindphone;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.util.SignUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 密码验证界面
 */

public class VerificationPasswordActivity extends BaseActivity {

    EditText passwordEdit;
    Button nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verification_password;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("密码验证");

        passwordEdit = (EditText) findView(R.id.ver_pwd_edit);
        nextButton = (Button) findView(R.id.ver_pwd_next);
    }

    @Override
    public void initData() {
        setOnClick(nextButton);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.ver_pwd_next:
                // The account is not typed here; it is read from shared preferences with an empty
                // default.
                String account = (String) SharedPrefsUtils.getSharedValue(context,
                        "account", "");
                String password = passwordEdit.getText().toString();

                // Only the empty string is rejected, so a password made only of spaces is still
                // sent.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), R.string.login_password_null, Toast.LENGTH_SHORT).show();
                } else {
                    verifyAccount(account, password);
                }
                break;
        }
    }

    /**
     * Builds the login parameters with the password passed through SignUtils.encrypt. It posts
     * them through ApiService.common to apiBaseUrl plus "doctor/login", and handles the single
     * HttpResult through a raw Subscriber that casts it.
     */
    void verifyAccount(String account, String password) {
        loadingDialog.setMessage("验证中...");
        loadingDialog.show();
        HashMap loginParams = new HashMap<>();
        loginParams.put("account", account);
        loginParams.put("password", SignUtils.encrypt(password));

        ServiceFactory.getInstance().createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/login", loginParams)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In RxJava, onError and onCompleted are mutually exclusive terminal
                        // events, so the dialog is dismissed on this path as well.
                        ToastUtil.showToast(context, "服务器连接异常,请稍后重试");
                        loadingDialog.dismiss();
                    }

                    public void handleResult(HttpResult result) {
                        // The dialog is dismissed before navigating, and onCompleted dismisses it
                        // again afterwards.
                        loadingDialog.dismiss();
                        if (result.code.equals("000")) {
                            Intent intent = new Intent(context, VerificationNewPhoneActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
