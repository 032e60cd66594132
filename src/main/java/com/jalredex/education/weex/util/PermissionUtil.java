/*
 * Checks and requests Android runtime permissions through the support library. Both request
 * methods consult isGranted first, so a dialog is raised only for permissions still missing. The
 * request code passed in comes back in the activity's or fragment's permission result callback,
 * and the REQ_CODE constants are values for that.
 */
package com.jalredex.education.weex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 安卓6.0权限工具类
 */
public class PermissionUtil
{
    public static final int REQ_CODE = 1;

    public static final int REQ_CODE_CAMERA = 2;
    public static final int REQ_CODE_RECORD_AUDIO = 3;
    public static final int REQ_CODE_ACCESS_COARSE_LOCATION = 4;
    public static final int REQ_CODE_ACCESS_FINE_LOCATION = 5;
    public static final int REQ_CODE_READ_EXTERNAL_STORAGE = 6;
    public static final int REQ_CODE_WRITE_EXTERNAL_STORAGE = 7;

    public static final int REQ_CODE_REQUEST_INSTALL_PACKAGES = 8;

    /**
     * 是否授权
     * @param context
     * @param type
     * @return
     */
    public static boolean isGranted(Context context, String type)
    {
        // A null context counts as granted, so a caller without a context skips the request.
        return context == null || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission
                (context, type);
    }

    /**
     * 请求权限
     * @param activity
     * @param code
     * @param types
     */
    public static void request(Activity activity, int code, String... types)
    {
        List<String> permissions = new ArrayList<>();
        for (String type : types)
        {
            if (!isGranted(activity, type))
            {
                permissions.add(type);
            }
        }

        // When every permission is already granted no request is made, so no result callback
        // arrives for this code.
        if (permissions.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code);
        }
    }

    /**
     * 请求权限
     * @param fragment
     * @param code
     * @param type
     */
    public static void request(Fragment fragment, int code, String type)
    {
        if (isGranted(fragment.getActivity(), type))
        {
            return;
        }

        // Requesting through the fragment delivers the result to the fragment's own callback.
        fragment.requestPermissions(new String[] { type }, code);
    }

}
