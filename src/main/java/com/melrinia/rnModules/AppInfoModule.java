/*
 * Hands the app's common header values to JavaScript: fetch reads them as a string map from
 * CommonHeaderUtils and returns them through the callback.
 */
package com.melrinia.rnModules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.melrinia.utils.CommonHeaderUtils;

import java.util.Map;

/**
 * 获取APP信息模块
 *
 * - fetch() : 获取公共头信息
 */
@ReactModule(name = AppInfoModule.NAME)
public class AppInfoModule extends ReactContextBaseJavaModule {

    static final String NAME = "AppInfoModule";

    public AppInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 获取公共头信息
     *
     * @param callback 回调，用于获取返回的信息
     */
    @ReactMethod
    public void fetch(final Callback callback) {
        Map<String, String> commonHeaderMap = CommonHeaderUtils.getCommonHeader(getReactApplicationContext());

        WritableMap map = Arguments.createMap();
        // Each entry is copied as a string into a bridge map, because a plain Java Map cannot be
        // passed through a bridge callback.
        for (Map.Entry<String, String> entry : commonHeaderMap.entrySet()) {
            map.putString(entry.getKey(), entry.getValue());
        }
        // The callback is invoked synchronously within fetch, with all entries in one map.
        callback.invoke(map);
    }

}
