/*
 * Creates the process-wide React Native host, whose only package is CustomPackage, and prepares
 * the app in onCreate. It records itself for static access, starts Fresco's image pipeline without
 * native code and initializes the database. Helpers elsewhere reach the application through
 * getApp(), so they rely on onCreate having run.
 */
package com.melrinia;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.melrinia.database.DatabaseHelper;
import com.melrinia.rnModules.CustomPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Null until onCreate runs; after that it holds this one instance for the process.
     */
    private static MainApplication app;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new CustomPackage());
        }
    };

    public static MainApplication getApp() {
        return app;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything below that goes through getApp() already sees this instance.
        app = this;
        // Fresco's pipeline in Java alone: no native library is loaded
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
        // StartTest waits for the database file to reach 4096 bytes after launch, so the copy may
        // finish after onCreate returns.
        DatabaseHelper.getDbHelper().initDB();
    }
}
