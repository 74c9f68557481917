// Stand-in for the aplit permission helper: checks a runtime permission and asks for it when missing. Not the real library.
package com.aplit.dev.wrappers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionFunctions {

    /** True when the call permission is held; otherwise asks for it (answer in onRequestPermissionsResult) and returns false. */
    public static boolean askCallPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        return false;
    }
}
