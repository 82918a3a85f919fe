/*
 * Bridges JavaScript share requests to ShareBase. share parses the options, ends any earlier
 * share, creates a new ShareBase for the current activity and starts it. The instance is kept in a
 * field so the activity listener set up in the constructor can forward activity results to the
 * current share. Only a received result reaches JavaScript, through onSuccess; preparation, send,
 * cancel and error events are only logged.
 */
package com.melrinia.rnModules;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.melrinia.share.ShareBase;
import com.melrinia.share.ShareProgressManager;
import com.melrinia.share.ShareUtil;
import com.melrinia.share.model.ShareInfoBean;

/**
 * 将分享的模块事件直接集成到此模块
 *
 * - share(options, onSuccess)
 */
@ReactModule(name = ShareModule.NAME)
public class ShareModule extends ReactContextBaseJavaModule {

    static final String NAME = "ShareModule";
    /**
     * 分享的对象
     */
    private ShareBase shareBase;

    public ShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener is registered once per module instance and reads shareBase at call time, so
        // results go to whichever share was started last.
        reactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (shareBase != null) {
                    shareBase.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Allows this module to replace another native module already registered under the name
        // ShareModule.
        return true;
    }

    @ReactMethod
    public void share(ReadableMap options, Callback onSuccess) {

        // The previous share is ended before the new options are parsed.
        if (shareBase != null) {
            shareBase.onDestroy();
        }
        try {
            ShareInfoBean shareInfoBean = ShareUtil.parse(options);
            // Options that fail to parse end the call with neither a share nor a callback.
            if (shareInfoBean == null) {
                return;
            }
            shareBase = ShareBase.createShareInstance(getCurrentActivity(), shareInfoBean, new ShareProgressManager(new ShareProgressManager.ShareProgressHandler() {
                @Override
                public void onPrepareData(@Nullable ShareProgressManager.ProgressEvent progressEvent) {
                    Log.d(NAME, "onPrepareData");
                }

                @Override
                public void onShareSend(@Nullable ShareProgressManager.ProgressEvent progressEvent) {
                    Log.d(NAME, "onShareSend");
                }

                @Override
                public void onReceiveResult(@Nullable ShareProgressManager.ProgressEvent progressEvent) {
                    Log.d(NAME, "onReceiveResult");
                    // onSuccess is the only outcome JavaScript sees; a cancelled or failed share
                    // never calls back.
                    if (onSuccess != null) {
                        onSuccess.invoke();
                    }
                }

                @Override
                public void onShareCancel(@Nullable ShareProgressManager.ProgressEvent progressEvent) {
                    Log.d(NAME, "onShareCancel");
                }

                @Override
                public void onShareError(@Nullable ShareProgressManager.ProgressEvent progressEvent) {
                    Log.d(NAME, "onShareError");
                }
            }));
            shareBase.shareTo();
        } catch (Exception e) {
            Log.e(NAME, "shareError", e);
        }
    }
}
