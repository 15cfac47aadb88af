/*
 * Turns HTTP results delivered through RxJava into user feedback. Code "004" sends the user back
 * to the login screen, any code other than "000" toasts the server's errorMessage, and "000"
 * passes silently. Stream errors toast their message and print the trace.
 */
package com.gartador.doctor.http;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.manager.AppManager;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.util.ToastUtil;

import rx.Subscriber;

public class HttpSubscriber extends Subscriber<HttpResult> {

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if(e != null) {
            ToastUtil.showShortToast(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onNext(HttpResult result) {
        if(result.code.equals("004")) { // token失效
            ToastUtil.showToastWithDuration(DoctorApplication.getInstance(), "\u767b\u5f55\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
            // Closes every tracked activity first, so the login screen opens on an empty back
            // stack.
            AppManager.getInstance().finishAllActivities();
            // 跳转登录界面
            ComponentName comp = new ComponentName(DoctorApplication.getInstance(), LoginActivity.class);
            Intent intent = new Intent().setComponent(comp);
            // The start comes from the application context rather than an activity, so NEW_TASK is
            // required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DoctorApplication.getInstance().startActivity(intent);
        }else if(!result.code.equals("000")) {
            ToastUtil.showToast(DoctorApplication.getInstance(), result.errorMessage);
        }
    }
}
