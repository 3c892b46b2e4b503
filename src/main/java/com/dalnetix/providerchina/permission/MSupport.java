/*
 * Wraps the two halves of a runtime permission request. checkPermissionWithRationale finds the
 * permissions not yet granted and asks only for those. The host then forwards Android's answer to
 * onRequestPermissionsResult, which sorts the answers and calls exactly one method of the
 * PermissionReceivable.
 */
package com.dalnetix.providerchina.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: ask for what is missing, then tell the receiver how the user answered.
 */
public class MSupport {

    /**
     * True when every permission is already granted; otherwise asks for the missing ones, through
     * the fragment when one is given.
     */
    public static boolean checkPermissionWithRationale(Activity activity, Fragment fragment, String[] permissions, int requestCode) {
        // Only missing permissions are asked for, so one already granted by an earlier request is
        // not asked again.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        String[] ask = missing.toArray(new String[0]);
        // Asking through the fragment sends the answer to the fragment's own
        // onRequestPermissionsResult instead of the activity's.
        if (fragment != null) fragment.requestPermissions(ask, requestCode);
        else ActivityCompat.requestPermissions(activity, ask, requestCode);
        return false;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionReceivable receivable) {
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // answer.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        // For example, three answers with one denied lead to onSomeDenied with that one name, and
        // three denials lead to onAllDenied. With no answers at all, denied stays empty and
        // onAllGranted runs.
        if (denied.isEmpty()) receivable.onAllGranted();
        else if (denied.size() == grantResults.length) receivable.onAllDenied();
        else receivable.onSomeDenied(denied.toArray());
    }
}
