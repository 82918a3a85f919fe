/*
 * Returns the app's external files directory as an absolute path, or null when the system reports
 * none.
 */
package com.melrinia.utils;

import java.io.File;

import com.melrinia.MainApplication;

public class StoragePathUtils {

    /**
     * 应用的外部文件目录
     */
    public static String getExternalFilesDir() {
        File dir = MainApplication.getApp().getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }
}
