/*
 * Records a named user-behaviour event with its attributes through StatService.trackCustomKVEvent,
 * converting the bridge map into a Properties table first.
 */
package com.melrinia.rnModules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;

/**
 * 用户行为日志跟踪上报模块
 *
 * - track(event, attributes)
 */
@ReactModule(name = TrackLogModule.NAME)
public class TrackLogModule extends ReactContextBaseJavaModule {

    static final String NAME = "TrackLogModule";

    public TrackLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void track(String event, ReadableMap attributes) {

        Properties properties = new Properties();

        // A null attributes map still tracks the event, with empty properties.
        if (null != attributes) {
            // Properties 不接受 null 值，跳过值为 null 的属性
            for (Map.Entry<String, Object> entry : attributes.toHashMap().entrySet()) {
                if (entry.getValue() != null) {
                    // Values keep their bridge types inside the Properties table; for example,
                    // numbers stay Double rather than becoming strings.
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StatService.trackCustomKVEvent(getReactApplicationContext(), event, properties);
    }

}
