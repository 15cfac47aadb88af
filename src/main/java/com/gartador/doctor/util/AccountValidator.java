/*
 * Validates mobile numbers, and treats an account as valid exactly when it is a valid mobile
 * number.
 */
package com.gartador.doctor.util;

import android.text.TextUtils;

/**
 * 账号、手机号校验
 */
public class AccountValidator {

    /**
     * 账号即手机号
     */
    public static boolean isValidAccount(String account) {
        return isValidPhone(account);
    }

    /**
     * 11 位手机号，1 开头，第二位 3-9
     */
    public static boolean isValidPhone(String phone) {
        // matches tests the whole string, so 11 digits starting with 13 through 19 pass, while 12
        // digits or a second digit of 2 fail. The isEmpty check returns false for null before
        // matches could throw.
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }
}
