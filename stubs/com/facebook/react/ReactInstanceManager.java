/*
 * Stand-in for React Native's ReactInstanceManager, the host's part that runs on a JVM: it makes
 * one ReactApplicationContext and every package's native modules (no JS engine is started), keeps
 * the resumed activity as the context's current activity and hands activity results on.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {

    private final Context applicationContext;

    private final List<ReactPackage> packages;

    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        this.applicationContext = applicationContext;
        this.packages = packages;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Makes the context and the native modules, once. */
    public void createReactContext() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(applicationContext);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
            reactPackage.createViewManagers(context);
        }
        currentReactContext = context;
    }

    public void onHostResume(Activity activity) {
        currentReactContext.setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
