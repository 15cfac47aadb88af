/*
 * Checks for storage-write and phone-state permissions, calling back into the login screen at once
 * when both are held and otherwise asking the system for them.
 */
package com.gartador.doctor.app.account;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoginPermissions {
    private static final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    static void requestLoginPermissions(LoginActivity loginActivity) {
        if (PermissionUtils.hasSelfPermissions(loginActivity, permissions)) {
            loginActivity.onPermissionGranted();
        } else {
            // The request uses code 0, and its outcome arrives through the activity's
            // permission-result callback rather than here.
            ActivityCompat.requestPermissions(loginActivity, permissions, 0);
        }
    }
}
