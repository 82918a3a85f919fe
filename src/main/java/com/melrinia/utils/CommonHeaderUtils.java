/*
 * Builds a fresh map describing the app and device: package name, version name and code from the
 * package manager, and the OS release and device model.
 */
package com.melrinia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共头信息：包名、版本、系统版本与机型
 */
public class CommonHeaderUtils {

    public static Map<String, String> getCommonHeader(Context context) {
        Map<String, String> header = new HashMap<>();
        header.put("packageName", context.getPackageName());
        try {
            // If the app's own package info can't be found, the error is logged and both version
            // keys are left out, while the other three keys are still filled.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("versionName", info.versionName);
            header.put("versionCode", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonHeaderUtils", "package info", e);
        }
        header.put("osVersion", Build.VERSION.RELEASE);
        header.put("model", Build.MODEL);
        return header;
    }
}
