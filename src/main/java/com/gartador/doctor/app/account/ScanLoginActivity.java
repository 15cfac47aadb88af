/*
 * Answers a pending login identified by the uuid extra. Tapping login sends action 0 and tapping
 * cancel sends action 1 to ApiRequest.scanLogin, with this screen's own loading dialog covering
 * the request. A "000" result shows a success toast and closes the screen. Any other code shows
 * the server's error message, and a request error shows a generic network toast.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.http.HttpResult;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.LoadingDialog;

import rx.Subscriber;

public class ScanLoginActivity extends BaseActivity {

    private String uuid;
    private Button loginButton;
    private TextView cancelView;
    /**
     * Stays -1 until a button is tapped, and each tap overwrites it before the request is sent.
     */
    private int loginAction = -1;
    private LoadingDialog loadingDialog;   // 进度样式

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_login;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("扫描登录");
        loadingDialog = new LoadingDialog(this, "正在登陆");
        cancelView = (TextView) findViewById(R.id.tv_cancel_login);
        loginButton = (Button) findViewById(R.id.login_btn);
        uuid = getIntent().getStringExtra("uuid");
    }

    @Override
    public void initData() {
        setOnClick(cancelView);
        setOnClick(loginButton);

        // The title bar back arrow only closes the screen and sends no cancel request.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_login:
                loginAction = 1;//登录请求取消
                break;
            case R.id.login_btn:
                loginAction = 0;//登录请求确认
                break;
            default:
                break;
        }
        // Every click routed here sends a request carrying the current action.
        requestScanLogin(uuid, loginAction);
    }

    private void requestScanLogin(String uuid, int action) {
        ApiRequest.scanLogin(uuid, action, new Subscriber() {
            @Override
            public void onCompleted() {
                // loadingDialog is this screen's own dialog, created in initView2, and is used
                // here instead of the base class dialog.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showLongToast("网络出错，请稍后再试");
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            @Override
            public void onStart() {
                // Replaces the message given to the dialog in initView2 before each request.
                loadingDialog.show();
                loadingDialog.setMessage("正在提交");
            }

            public void handleResult(HttpResult httpResult) {
                if (httpResult.code.equals("000")) {
                    ToastUtil.showLongToast("操作成功了");
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

}
