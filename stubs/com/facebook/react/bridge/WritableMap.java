/*
 * Stand-in for React Native's WritableMap: a JS object a native module builds.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
