/*
 * Base RxJava subscriber for HttpResult replies: it toasts on transport errors, sends the user to
 * login on code 004, and toasts errorMessage for any code other than 000. It never uses the data,
 * so success handling has to be added by overriding onNext.
 */
package com.gartador.doctor.http;

import aio.yftx.library.session.SessionManager;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.widget.Toast;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.util.ToastUtil;

import rx.Subscriber;

public class HttpResultSubscriber<T> extends Subscriber<HttpResult<T>> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        ToastUtil.showToastWithDuration(DoctorApplication.getInstance(), "服务器连接异常,请稍后重试", Toast.LENGTH_SHORT);
        if (null != e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNext(HttpResult<T> o) {
        // Codes are compared as strings. On 004 the session is cleared before LoginActivity
        // starts, and NEW_TASK lets it start from the DoctorApplication instance.
        if (o.code.equals("004")) {
            //登录状态过期
            ToastUtil.showToastWithDuration(DoctorApplication.getInstance(), "登录失效,请重新登录", Toast.LENGTH_SHORT);
             SessionManager.getInstance().clear();
            Intent intent = new Intent(DoctorApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DoctorApplication.getInstance().startActivity(intent);
        } else if (!o.code.equals("000")) {
            ToastUtil.showToast(DoctorApplication.getInstance(),o.errorMessage);
        }
    }
}
