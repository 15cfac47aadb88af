/*
 * Implements the registration contract with chained ApiRequest calls that share one
 * result-handling Subscriber subclass. sendCode first asks the server to verify the phone for
 * registration and requests the SMS only on a "000" reply. register checks the typed code with
 * verifySms and tells the view on success.
 */
package com.gartador.doctor.app.account;

import aio.yftx.library.http.HttpResult;

import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import rx.Subscriber;

/**
 * Sends the code only to a phone that is not registered yet, and checks the typed code.
 */
public class RegisterPresenterImpl extends RegisterContract.RegisterContractPresenter {

    public RegisterPresenterImpl(RegisterContract.RegisterView view) {
        super(view);
    }

    @Override
    public void sendCode(final String phone) {
        // Shown once for the chain. The first subscriber's onNext hides it before its onSuccess
        // starts sendSms, so the SMS request runs without the loading dialog.
        view.showLoading();
        ApiRequest.registrationVerification(phone, new ResultSubscriber() {
            @Override
            void onSuccess() {
                ApiRequest.sendSms("1", phone, new ResultSubscriber() {
                    @Override
                    void onSuccess() {
                        ToastUtil.showShortToast("发送成功，请查收短信");
                        view.onCodeSent();
                    }
                });
            }
        });
    }

    @Override
    public void register(String phone, String code) {
        view.showLoading();
        ApiRequest.verifySms(phone, code, new ResultSubscriber() {
            @Override
            void onSuccess() {
                view.onCodeVerified();
            }
        });
    }

    /**
     * Hides the loading dialog and toasts a failure; onSuccess runs on code "000" while the screen
     * is still there.
     */
    private abstract class ResultSubscriber extends Subscriber<HttpResult> {

        abstract void onSuccess();

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            if (view != null) {
                view.hideLoading();
                ToastUtil.showShortToast("服务器连接异常,请稍后重试");
            }
        }

        @Override
        public void onNext(HttpResult result) {
            // A null view drops the result, so no view method and no success step runs.
            if (view == null) {
                return;
            }
            view.hideLoading();
            // Any other code stops here with the server's message, so a failed registration check
            // never reaches the SMS request.
            if (result.code.equals("000")) {
                onSuccess();
            } else {
                ToastUtil.showShortToast(result.errorMessage);
            }
        }
    }
}
