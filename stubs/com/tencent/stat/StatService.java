/*
 * Stand-in for Tencent's analytics SDK. Its server can't be had here: each report is written to
 * the log under TAG, one line each.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Properties;

public class StatService {

    public static final String TAG = "StatService";

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "event " + event + " " + properties);
    }

    public static void reportCustomProperty(Context context, JSONObject properties) {
        Log.i(TAG, "property " + properties);
    }
}
