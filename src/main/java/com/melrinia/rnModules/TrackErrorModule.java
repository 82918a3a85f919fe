/*
 * Reports an error's attributes from JavaScript to Tencent's stats service. The attribute map is
 * copied entry by entry into a JSONObject and sent with StatService.reportCustomProperty.
 */
package com.melrinia.rnModules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误日志追踪上报模块
 *
 * - report(attributes)
 */
@ReactModule(name = TrackErrorModule.NAME)
public class TrackErrorModule extends ReactContextBaseJavaModule {

    static final String NAME = "TrackErrorModule";

    public TrackErrorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void report(ReadableMap attributes) {
        HashMap<String, Object> attrs = attributes.toHashMap();
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, Object>> iterator = attrs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            try {
                // An entry that JSONObject rejects, such as a non-finite number, is skipped with
                // its trace printed, and the other entries are still reported.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The report is sent even when every entry was skipped, as an empty object.
        StatService.reportCustomProperty(getReactApplicationContext(), jsonObject);
    }
}
