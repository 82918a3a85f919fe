/*
 * Stand-in for React Native's ReadableArray: a JS array handed to a native module.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    int getInt(int index);

    String getString(int index);

    ArrayList<Object> toArrayList();
}
