/*
 * Runs the doctor login screen. initView2 binds the views, fills in the last saved account and
 * password from shared preferences, and either checks for an app update or asks for permissions.
 * initData wires the click handlers and text watchers that enable the login button. processClick
 * routes every tap, and the loginMode field (0 password, 1 SMS code) is shared by the watchers,
 * updateLoginMode, validateLoginInput and login. A successful login response is copied field by
 * field into shared preferences, then MainActivity starts and this screen finishes. The SMS
 * countdown state (countdownSeconds, handler, countdownTask) is unscheduled in onDestroy.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.util.SignUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.dialog.PermissionDialog;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.util.AccountValidator;
import com.gartador.doctor.util.NotificationUtils;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.UpdateManager;
import com.gartador.doctor.util.ViewUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Implements UpdateManager.UpdateCallback so the activity can pass itself as the callback to
 * checkUpdate; the callback's onFinish does nothing here.
 */
public class LoginActivity extends BaseActivity implements UpdateManager.UpdateCallback {

    private TextView serviceAgreementText;

    private TextView privacyPolicyText;

    private Button loginButton;
    private TextView registerText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView forgotPwdText;
    private ImageView accountClearView;
    private ImageView passwordShowView;
    private TextView modeNameText;
    private RelativeLayout passwordLayout;
    private RelativeLayout codeLayout;
    private EditText codeEdit;
    private Button codeButton;
    private TextView modeText;

    /**
     * account, password and securityCode hold the trimmed field values captured when a button is
     * clicked; login's result handler stores the account and password fields, not its own
     * parameters.
     */
    private String account;
    private String password;
    private boolean passwordVisible = false;
    private String securityCode;

    private PermissionDialog permissionDialog;

    private int loginMode = 0;//0密码登录；1验证码登录

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView2() {
        serviceAgreementText = (TextView) findView(R.id.tv_service_agreement);
        privacyPolicyText = (TextView) findView(R.id.tv_privacy_policy);
        loginButton = (Button) findView(R.id.login_btn);
        registerText = (TextView) findView(R.id.login_register_text);
        accountEdit = (EditText) findView(R.id.login_account_edit);
        passwordEdit = (EditText) findView(R.id.login_password_edit);
        forgotPwdText = (TextView) findView(R.id.login_forgot_pwd);
        accountClearView = (ImageView) findView(R.id.login_account_clear);
        passwordShowView = (ImageView) findView(R.id.login_password_show);
        modeNameText = (TextView) findView(R.id.login_mode_name);

        modeNameText.getPaint().setFakeBoldText(true);

        passwordLayout = (RelativeLayout) findView(R.id.login_password_layout);
        codeLayout = (RelativeLayout) findView(R.id.login_code_layout);
        codeEdit = (EditText) findView(R.id.login_code_edit);
        codeButton = (Button) findView(R.id.login_code_btn);
        modeText = (TextView) findView(R.id.login_mode);

        // This local shadows the account field. Concatenating with "" turns whatever
        // getSharedValue returns into a String.
        String account = "" + SharedPrefsUtils.getSharedValue(context, "account", "");

        // The password is filled in only when an account was saved, and the login button is
        // enabled only when both values are present.
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().length());
            accountClearView.setVisibility(View.VISIBLE);
            // Reuses the local variable to carry the saved password.
            account = "" + SharedPrefsUtils.getSharedValue(context, "password", "");
            passwordEdit.setText(account);
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                setLoginEnabled(true);
            } else {
                setLoginEnabled(false);
            }
        }
        // With permissions already granted, the update check runs at once; otherwise the request
        // result arrives in onRequestPermissionsResult, which starts the same check once both
        // permissions are granted.
        if (checkPermissions()) {
            UpdateManager.getInstance().checkUpdate(this, false, this);
        } else {
            LoginPermissions.requestLoginPermissions(this);
        }

        // 检查推送是否开启
        if (!NotificationUtils.isNotificationEnabled(this)) {
            // Shown each time this screen is created while notifications are off; the negative
            // button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("开启系统通知，第一时间收到优惠消息~")
                    .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 用户选择不开启，不做处理
                        }
                    })
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 打开通知设置
                            NotificationUtils.openNotificationSettings(LoginActivity.this);
                        }
                    })
                    .create()
                    .show();
        }

    }

    @Override
    public void initData() {
        setOnClick(loginButton);
        setOnClick(registerText);
        setOnClick(forgotPwdText);
        setOnClick(passwordShowView);
        setOnClick(accountClearView);
        setOnClick(modeText);
        setOnClick(codeButton);
        setOnClick(serviceAgreementText);
        setOnClick(privacyPolicyText);
        // Account watcher: non-empty text shows the clear icon and enables login if the active
        // mode's field (password or code) is also non-empty; empty text hides the icon and
        // disables login. With text present and the other field empty, the button state is left as
        // it was.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    accountClearView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty((loginMode == 0 ? passwordEdit : codeEdit).getText().toString())) {
                        setLoginEnabled(true);
                    }
                } else {
                    accountClearView.setVisibility(View.INVISIBLE);
                    setLoginEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Acts only in password mode (0); the code watcher below mirrors it for mode 1, so typing
        // in the hidden field never changes the button.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMode == 0) {
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(accountEdit.getText().toString())) {
                        setLoginEnabled(true);
                    } else {
                        setLoginEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMode != 0) {
                    if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(accountEdit.getText().toString())) {
                        setLoginEnabled(true);
                    } else {
                        setLoginEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void processClick(View v) {
        Intent intent;
        
        int viewId = v.getId();
        // Dispatches on the clicked view's id; each branch matches one of the views registered in
        // initData.
        if (viewId == R.id.tv_service_agreement) {
            // 服务协议点击
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", 0); // 0表示服务协议
            startActivity(intent);
            
        } else if (viewId == R.id.tv_privacy_policy) {
            // 隐私条款点击
            intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("type", 1); // 1表示隐私条款
            startActivity(intent);
            
        } else if (viewId == R.id.login_account_clear) {
            // 清空账号
            accountEdit.setText("");
            
        } else if (viewId == R.id.login_password_show) {
            // 密码显示/隐藏切换
            if (!passwordVisible) {
                // 显示密码
                passwordShowView.setImageResource(R.mipmap.ic_show_password);
                // Changing the transformation method moves the cursor, so setSelection puts it
                // back at the end of the text.
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else {
                // 隐藏密码
                passwordShowView.setImageResource(R.mipmap.ic_hide_password);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
            // Flipped after the change, so passwordVisible records the state just applied.
            passwordVisible = !passwordVisible;
            
        } else if (viewId == R.id.login_code_btn) {
            // 发送验证码
            account = accountEdit.getText().toString().trim();
            // The account is checked before any SMS request; sendSmsCode reads the account field
            // set on the line above.
            if (AccountValidator.isValidAccount(account)) {
                sendSmsCode();
            } else {
                Toast.makeText(getApplicationContext(), R.string.login_account_error, Toast.LENGTH_SHORT).show();
            }
            
        } else if (viewId == R.id.login_btn) {
            // 登录按钮
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            securityCode = codeEdit.getText().toString().trim();
            
            // The permission check comes before input validation; without both permissions the
            // settings dialog appears and no request is sent.
            if (checkPermissions()) {
                if (validateLoginInput()) {
                    // The password is passed in both modes; login decides what to send from
                    // loginMode and securityCode.
                    login(account, password);
                }
            } else {
                showPermissionDialog();
            }
            
        } else if (viewId == R.id.login_mode) {
            // 切换登录模式
            if (loginMode == 0) {
                // Toggles between 0 and 1, then refreshes the layouts to match.
                loginMode = 1;
            } else {
                loginMode = 0;
            }
            updateLoginMode(loginMode);
            
        } else if (viewId == R.id.login_forgot_pwd) {
            // 忘记密码
            account = accountEdit.getText().toString().trim();
            intent = new Intent(this, ForgotPwdActivity.class);
            intent.putExtra("account", account);
            // Request codes 1 (register) and 2 (forgot password) are the ones onActivityResult
            // distinguishes.
            startActivityForResult(intent, 2);
            
        } else if (viewId == R.id.login_register_text) {
            // 注册
            intent = new Intent(this, RegisterActivity.class);
            startActivityForResult(intent, 1);
            
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so countdownTask cannot touch codeButton after
        // destruction, then lets UpdateManager drop this activity as its callback.
        handler.removeCallbacks(countdownTask);
        UpdateManager.getInstance().release(this);
    }

    /**
     * On Marshmallow or later, storage write and phone state must both be granted (0 is
     * PackageManager.PERMISSION_GRANTED); on earlier versions this always returns true.
     */
    private boolean checkPermissions() {
        boolean hasPermission = true;
        if (ViewUtil.isMarshmallowOrLater()) {
            int status = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int status2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (status != 0 || status2 != 0) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    private void showPermissionDialog() {
        // Created once and reused on later calls.
        if (permissionDialog == null) {
            // 创建权限提示dialog
            permissionDialog = new PermissionDialog(this, new PermissionDialog.PermissionCallback() {
                @Override
                public void onComplete(Dialog dialog) {
                    // 准备跳转至系统设置页 应用详情页
                    Intent intent = new Intent();
                    // Opens this package's app details page in system settings. NEW_TASK is set
                    // because the start goes through context, and NO_HISTORY with
                    // EXCLUDE_FROM_RECENTS keeps that page out of the back stack and the recents
                    // list.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });
        }

        permissionDialog.show();
    }

    /**
     * The parameter shadows the field. The visible layout matches the mode, the title names the
     * active mode and the toggle text names the other one.
     */
    private void updateLoginMode(int loginMode) {
        if (loginMode == 0) {
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            modeNameText.setText("账号密码登录");
            modeText.setText("短信验证码登录");
        } else {
            passwordLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            modeNameText.setText("短信验证码登录");
            modeText.setText("账号密码登录");
        }
    }

    public void setLoginEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    private void sendSmsCode() {
        // The result arrives as an HttpResult through onNext; a network failure only shows a
        // toast.
        ApiRequest.sendSms("1", account, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "服务器连接异常,请稍后重试");
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            public void handleResult(HttpResult httpResult) {
                // Closes the loading dialog if one is showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A code of "000" counts as success. countdownSeconds is set to 60 and the task
                // posted at once: the first run decrements to 59 and shows "59秒后获取", each later
                // run one second on, until the value reaches 0, the label is reset and the button
                // becomes clickable again, roughly 59 seconds later.
                if (httpResult.code.equals("000")) {
                    countdownSeconds = 60;
                    codeButton.setClickable(false);
                    handler.post(countdownTask);
                    ToastUtil.showToastWithDuration(context, "发送成功，请查收短信", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void onPermissionGranted() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled, and each branch reads extras from data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Registration returns only the account; the password box gets whatever the
                // password field currently holds.
                account = data.getStringExtra("account");
                accountEdit.setText(account);
                passwordEdit.setText(password);
            } else if (requestCode == 2) {
                // Forgot-password returns both values and fills both boxes.
                account = data.getStringExtra("account");
                password = data.getStringExtra("password");
                accountEdit.setText(account);
                passwordEdit.setText(password);
            }
        }
    }

    /**
     * Shows the loading dialog and builds the request. In both modes the map carries the encoded
     * password; mode 1 with a non-empty securityCode adds that code as well.
     */
    void login(String account, String password) {
        loadingDialog.setMessage("正在登录中...");
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", SignUtils.encode(password));

        if (loginMode == 1 && !TextUtils.isEmpty(securityCode)) {
            params.put("securityCode", securityCode);
        } else {
            params.put("password", SignUtils.encode(password));
        }

        // Sends the params to apiBaseUrl + "doctor/login" through ApiService.common, with the
        // schedulers from RxTransformer.defaultSchedulers applied before subscribing.
        ServiceFactory.getInstance()
                .createService(ApiService.class)
                .common(AppPaths.apiBaseUrl + "doctor/login", params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }

                    @Override
                    public void onCompleted() {
                        // The dialog is also dismissed in handleResult and onError, so each way
                        // the request can end closes it.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(context, "服务器连接异常,请稍后重试");
                        loadingDialog.dismiss();
                    }

                    public void handleResult(HttpResult httpResult) {
                        loadingDialog.dismiss();
                        if (httpResult.code.equals("000")) {
                            try {
                                // data is round-tripped through Gson into a JSONObject. getString
                                // and getInt throw JSONException when a key is missing, and that
                                // leads to the parse-error toast with no navigation. Values
                                // written before the missing key stay stored; qcodeInfo uses
                                // optString, so its absence does not abort.
                                JSONObject jSONObject = new JSONObject(new Gson().toJson(httpResult.data));
                                SharedPrefsUtils.putSharedValue(context, "tokenId", jSONObject.getString("tokenId"));
                                // Stores the trimmed account and password from the click, which is
                                // what initView2 reads to fill in the form next time.
                                SharedPrefsUtils.putSharedValue(context, "password", LoginActivity.this.password);
                                SharedPrefsUtils.putSharedValue(context, "hxPassWord", jSONObject.getString("hxPassWord"));
                                SharedPrefsUtils.putSharedValue(context, "hxUserId", jSONObject.getString("hxUserId"));
                                SharedPrefsUtils.putSharedValue(context, "name", jSONObject.getString("name"));
                                SharedPrefsUtils.putSharedValue(context, "portrait", jSONObject.getString("portrait"));
                                SharedPrefsUtils.putSharedValue(context, "account", LoginActivity.this.account);
                                SharedPrefsUtils.putSharedValue(context, "doctorType", Integer.valueOf(jSONObject.getInt("doctorType")));
                                SharedPrefsUtils.putSharedValue(context, "qcodeInfo", jSONObject.optString("qcodeInfo"));
                                // Institute values are stored only when non-empty; the key itself
                                // must still exist, and instituteId must parse as an int.
                                if (!TextUtils.isEmpty(jSONObject.getString("instituteId"))) {
                                    SharedPrefsUtils.putSharedValue(context, "instituteId", Integer.valueOf(jSONObject.getInt("instituteId")));
                                }
                                if (!TextUtils.isEmpty(jSONObject.getString("instituteName"))) {
                                    SharedPrefsUtils.putSharedValue(context, "instituteName", jSONObject.getString("instituteName"));
                                }
                                SharedPrefsUtils.putSharedValue(context, "doctorId", Integer.valueOf(jSONObject.getInt("doctorId")));
                                // Marks the session as logged in after the required fields have
                                // been stored.
                                SharedPrefsUtils.putSharedValue(context, "is_login", Boolean.valueOf(true));
                                // The crash-report user id is built as hxUserId, a dash, then the
                                // name.
                                CrashReport.setUserId(jSONObject.getString("hxUserId") + "-" + jSONObject.getString("name"));
                                ToastUtil.showToastWithDuration(context, "登录成功", Toast.LENGTH_SHORT);
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen, so back from MainActivity
                                // does not return here.
                                finish();
                                return;
                            } catch (JSONException e) {
                                ToastUtil.showShortToast("数据解析异常");
                                e.printStackTrace();
                                return;
                            }
                        }
                        // Reached only when the code is not "000", because the success path always
                        // returns.
                        ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Checks the fields captured in processClick: an account is always required, mode 0 needs a
     * password and mode 1 needs a code. Only the first failure is reported.
     */
    private boolean validateLoginInput() {
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getApplicationContext(), "请输入账号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (loginMode == 0) {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getApplicationContext(), R.string.login_password_null, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.isEmpty(securityCode)) {
            Toast.makeText(getApplicationContext(), R.string.register_code_null_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Update callback, unused here.
     */
    @Override
    public void onFinish() {
    }

    private int countdownSeconds;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so countdownTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms while countdownSeconds stays above 0; sendSmsCode starts it and
     * onDestroy removes it.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                codeButton.setText(countdownSeconds + "秒后获取");
                handler.postDelayed(this, 1000);
            } else {
                codeButton.setText(getString(R.string.register_code_send));
                codeButton.setClickable(true);
            }
        }
    };

    /**
     * The request code is ignored. An empty result array, as when the request is interrupted, does
     * nothing; otherwise the first two results are read.
     */
    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] permissions1, @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            boolean shouldCheckPhone = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
            boolean shouldCheckStore = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Both granted leads to the update check. If either permission still allows a
            // rationale, the user denied without "don't ask again", so the request is repeated;
            // otherwise the dialog leads to app settings.
            if (grantResults[0] == 0 && grantResults[1] == 0) {
                UpdateManager.getInstance().checkUpdate(this, false, this);

            } else if (shouldCheckPhone || shouldCheckStore) {//点了拒绝，但是没勾选禁止后不再询问  再次申请
                LoginPermissions.requestLoginPermissions(this);

            } else {
                showPermissionDialog();
            }
        }
    }
}
