/*
 * Shows a short toast with the application context, callable from any thread.
 */
package com.melrinia.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.melrinia.MainApplication;

public class ToastUtils {

    /**
     * 在主线程弹出提示，可在任意线程调用
     */
    public static void toast(final String text) {
        // Posting to the main looper defers the toast even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
