/*
 * Stand-in for the bridge's array: a JS array as a plain Java list. JS numbers arrive as doubles.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps values in a list in the order they were added; toArrayList returns a new list in which
 * each nested ReadableMap or ReadableArray is turned into a HashMap or ArrayList by toJava.
 */
public class JavaOnlyArray implements WritableArray {

    private final List<Object> values = new ArrayList<>();

    /** An array of the given values, as JS would pass it. */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.values.addAll(Arrays.asList(values));
        return array;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public void pushArray(WritableArray array) {
        values.add(array);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
