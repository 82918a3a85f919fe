/*
 * Shows an APK update prompt from a JSON description passed by JavaScript. update parses the
 * string with Gson into UpdateInfoBean and requires a download URL and an MD5. It then passes the
 * bean through UpdateInfoRepo.loadUpdateInfoFromLocal and shows an UpdateInfoPopup, whose
 * callbacks hand download and install requests to UpdateApkViewModel. The shownPopup field keeps
 * at most one prompt from this module on screen across calls.
 */
package com.melrinia.rnModules;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.melrinia.update.UpdateApkViewModel;
import com.melrinia.update.UpdateInfoBean;
import com.melrinia.update.UpdateInfoPopup;
import com.melrinia.update.UpdateInfoRepo;

/**
 * APK更新提示模块,如果需要更新，则弹出更新提示
 *
 * - update(options) <br />
 * <pre> `
 * {
 * "webChangeLog": "",
 * "nativeChangeLog": "- “附近”页面集成视图广度调整功能\n- 同城搜索功能增加视图范围参数",
 * "curVersion": "v5.0.2",
 * "version": "5.1.0",
 * "updateMode": "silent",
 * "compulsoryUpdate": 1,
 * "apkUrl": "https://static.example/appPackages/test/h5/app-release.apk",
 * "apkMD5": "456d261f8024bc72cf259874c31c4afa"
 * }
 * </pre>
 */
@ReactModule(name = UpdateModule.NAME)
public class UpdateModule extends ReactContextBaseJavaModule {

    static final String NAME = "UpdateModule";

    /**
     * 当前显示的更新弹窗
     */
    private UpdateInfoPopup shownPopup;

    public UpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }


    @ReactMethod
    public void update(String options) {

        UpdateApkViewModel updateApkViewModel;
        UpdateInfoPopup updateInfoPopup;
        try {
            if (TextUtils.isEmpty(options)) {
                return;
            }
            // The view model and popup are built before the JSON is checked, so they are dropped
            // when any check below returns.
            updateApkViewModel = new UpdateApkViewModel(getCurrentActivity().getApplication());
            updateInfoPopup = new UpdateInfoPopup(getCurrentActivity(), new UpdateInfoPopup.UpdatePopupCallback() {
                @Override
                public void onNeedDownloadUpdate(UpdateInfoBean info) {
                    updateApkViewModel.downloadUpdate(info);
                }

                @Override
                public void onNeedInstallUpdate(UpdateInfoBean info) {
                    updateApkViewModel.installUpdate(info);
                }

            });

            Gson gson = new Gson();

            // Invalid JSON throws here and is caught and logged at the end of the method.
            UpdateInfoBean info = gson.fromJson(options, UpdateInfoBean.class);
            if (info == null) {
                return;
            }

            // Both fields are needed; for example, JSON with an apkUrl but an empty apkMD5 shows
            // nothing.
            if (TextUtils.isEmpty(info.getApkUrl()) || TextUtils.isEmpty(info.getApkMD5())) {
                return;
            }
            // blockingFirst waits on the calling thread for the first item, and throws if the
            // stream ends without one.
            updateInfoPopup.setUpdateInfo(new UpdateInfoRepo(getCurrentActivity()).loadUpdateInfoFromLocal(info).blockingFirst());
            // The new popup already holds its info, but it is discarded while an earlier popup is
            // still showing.
            if (shownPopup != null && shownPopup.isShowing()) {
                return;
            }

            // Touching outside the prompt does not dismiss it.
            updateInfoPopup.setCanceledOnTouchOutside(false);
            updateInfoPopup.show();
            // Only a popup that was shown is remembered, so the check above compares against the
            // one on screen.
            shownPopup = updateInfoPopup;
        } catch (Exception ex) {
            Log.e("update", ex.getMessage(), ex);
        }
    }

}
