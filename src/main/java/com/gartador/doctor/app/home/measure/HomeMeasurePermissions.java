/*
 * Checks and requests coarse and fine location for HomeMeasureActivity and reports the outcome
 * through its onPermissionGranted or onPermissionDenied. Request code 2 links the request made in
 * requestLocationPermission to the matching case in handlePermissionResult, which the activity
 * calls from onRequestPermissionsResult.
 */
package com.gartador.doctor.app.home.measure;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class HomeMeasurePermissions {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    static void requestLocationPermission(HomeMeasureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 2);
        }
    }

    static void handlePermissionResult(HomeMeasureActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // For a target SDK below M the grant array is not consulted; the current
                // permission state is checked directly instead.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
                    target.onPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionGranted();
                } else {
                    target.onPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
