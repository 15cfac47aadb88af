/*
 * Checks the CALL_PHONE permission for a HealthReportActivity: it runs onReportUpdated at once
 * when the permission is granted, and otherwise asks the system, whose answer comes back with
 * request code 3.
 */
package com.gartador.doctor.app.home.report;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CallPhonePermission {

    private static final String[] callPhonePermissions = new String[]{Manifest.permission.CALL_PHONE};

    static void requestCallPhone(HealthReportActivity target) {
        // 已有拨号权限时直接执行，否则申请权限
        if (PermissionUtils.hasSelfPermissions(target, callPhonePermissions)) {
            target.onReportUpdated();
        } else {
            ActivityCompat.requestPermissions(target, callPhonePermissions, 3);
        }
    }
}
