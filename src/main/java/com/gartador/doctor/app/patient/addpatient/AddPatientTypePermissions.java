/*
 * Requests READ_CONTACTS and WRITE_CONTACTS for AddPatientTypeActivity and routes the outcome to
 * its onPermissionGranted or onPermissionDenied.
 */
package com.gartador.doctor.app.patient.addpatient;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
* 申请权限的类
*/
final class AddPatientTypePermissions {
    private static final String[] CONTACT_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};


    /**
     * Request code that handlePermissionResult matches; results with any other code are ignored.
     */
    private static final int REQUEST_CODE_CONTACT = 4;


    /**
     * When both permissions are already held, the grant callback runs at once. Otherwise the
     * system dialog is shown, and the answer arrives through the activity's
     * onRequestPermissionsResult.
     */
    static void requestContactPermission(AddPatientTypeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CONTACT_PERMISSIONS)) {
            target.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, CONTACT_PERMISSIONS, REQUEST_CODE_CONTACT);
        }
    }

    static void handlePermissionResult(@NonNull AddPatientTypeActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CONTACT:
                // When the target SDK is below M, the grant array is not consulted and the
                // permissions are checked directly instead; otherwise every entry in grantResults
                // must be granted.
                if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, CONTACT_PERMISSIONS)) {
                    target.onPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionGranted();
                    break;
                } else {
                    target.onPermissionDenied();
                }
                break;
        }
    }

}
