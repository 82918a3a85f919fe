/*
 * Stores and reads single string values in a private SharedPreferences file chosen by name,
 * through the application instance, so both need MainApplication.onCreate to have run.
 */
package com.melrinia.utils;

import android.content.Context;

import com.melrinia.MainApplication;

/**
 * SharedPreferences 读写
 */
public class SPUtils {

    public static void put(String fileName, String key, String value) {
        // apply() writes to disk in the background, yet a get() right after already sees the new
        // value.
        MainApplication.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String get(String fileName, String key, String defaultValue) {
        return MainApplication.getApp().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }
}
