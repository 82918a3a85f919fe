package com.melrinia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app as the system does: MainApplication from the manifest, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;

    protected MainActivity activity;

    protected ReactApplicationContext reactContext;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        reactContext = MainApplication.getApp().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** The module the host created from CustomPackage, as JS reaches it. */
    protected <T extends NativeModule> T module(Class<T> moduleClass) {
        return reactContext.getNativeModule(moduleClass);
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
