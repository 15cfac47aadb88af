package com.gartador.doctor.app.account;

import com.gartador.doctor.common.mvp.BasePresenter;
import com.gartador.doctor.common.mvp.MVPView;

/**
 * First registration step: the SMS code for the phone number.
 */
public interface RegisterContract {

    interface RegisterView extends MVPView {
        /**
         * The code has been sent to the phone.
         */
        void onCodeSent();

        /**
         * The typed code is right; registration can go on.
         */
        void onCodeVerified();
    }

    abstract class RegisterContractPresenter extends BasePresenter<RegisterView> {

        public RegisterContractPresenter(RegisterView view) {
            super(view);
        }

        public abstract void sendCode(String phone);

        public abstract void register(String phone, String code);
    }
}
