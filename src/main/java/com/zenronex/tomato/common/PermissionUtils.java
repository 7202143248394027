/*
 * Small helpers for runtime permissions: request a set, check whether all of them are granted now,
 * read the result array of a request, and detect permissions whose rationale would not be shown.
 */
package com.zenronex.tomato.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true only if every listed permission is granted; with no permissions passed it
     * returns true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        List<String> deniedList= new ArrayList<>();
        for(String permission: permissions) {
            int permissionState = ContextCompat.checkSelfPermission(context, permission);
            //检测是否有调用权限
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList.size() == 0;
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array also yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissionsDeniedForever(Activity activity, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            // This is false both after a "don't ask again" denial and for a permission never
            // requested, so a true result from this method alone does not prove a permanent
            // denial.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        return deniedList.size() > 0;
    }
}
