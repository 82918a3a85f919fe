/*
 * Lets JavaScript write or clear native cookies for the single domain
 * CookiesManager.HTTP_COOKIE_DOMAIN. add stores every key of the options object. remove clears the
 * given names by writing each one with an empty value. Both delegate to CookiesUtil and only print
 * failures, so JavaScript gets no result either way.
 */
package com.melrinia.rnModules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.melrinia.cookie.CookiesManager;
import com.melrinia.cookie.CookiesUtil;

import java.util.HashMap;

/**
 * 通过js添加原生的cookie,
 * add(options)
 * 添加cookie到本地
 * { uid: '<uid>', sid: '<sid>' }
 */
@ReactModule(name = CookieModule.NAME)
public class CookieModule extends ReactContextBaseJavaModule {

    static final String NAME = "CookieModule";

    public CookieModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return NAME;
    }


    @ReactMethod
    public void add(ReadableMap options) {

        // Values keep their bridge types, such as strings, numbers, booleans or nested maps, so
        // they are handed to saveCookieO, which takes Object values.
        HashMap<String, Object> map = options.toHashMap();

        try {
            CookiesUtil.saveCookieO(getReactApplicationContext(), CookiesManager.HTTP_COOKIE_DOMAIN, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void remove(ReadableArray options) {

        HashMap<String, String> map = new HashMap<>();

        // Duplicate names collapse into one map key, and an empty array saves an empty map.
        for (int i = 0; i < options.size(); i++) {
            // A non-string element throws here, outside the try, before anything is saved.
            map.put(options.getString(i), "");
        }

        try {
            CookiesUtil.saveCookie(getReactApplicationContext(), CookiesManager.HTTP_COOKIE_DOMAIN, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
