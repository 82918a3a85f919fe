/*
 * Stand-in for React Native's WritableArray: a JS array a native module builds.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushMap(WritableMap map);

    void pushArray(WritableArray array);
}
