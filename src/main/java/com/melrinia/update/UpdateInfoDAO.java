/*
 * Stores and loads UpdateInfoBean records as Gson JSON in one shared-preferences file, wrapped in
 * Observables created per subscription, so the work runs only when subscribed and on whatever
 * scheduler the caller chooses. Saving writes each record under its version string and again under
 * a fixed last-download key; lookup reads by version only.
 */
package com.melrinia.update;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melrinia.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class UpdateInfoDAO {

    private static final String SP_FILE_NAME = "update_info";

    /**
     * Fixed key overwritten on every save, so it holds the most recently saved record.
     */
    private static final String SP_KEY_LAST_DOWNLOAD_VERSION = "last_download_version";

    /**
     * 保存下载的版本信息
     * @param downloadedVersion 下载的版本信息
     * @return Observable
     */
    public Observable<UpdateInfoBean> saveDownloadedVersionInfo(final UpdateInfoBean downloadedVersion) {
        return Observable.create(new ObservableOnSubscribe<UpdateInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateInfoBean> e) throws Exception {
                try {
                    Gson gson = new Gson();
                    String versionInfoBeanStr = gson.toJson(downloadedVersion);
                    // The key is the version string, e.g. saving version 2.1.0 writes key 2.1.0,
                    // which getDownloadedVersionInfoByVersion reads later.
                    SPUtils.put(SP_FILE_NAME, downloadedVersion.getNewVersion(), versionInfoBeanStr);
                    SPUtils.put(SP_FILE_NAME, SP_KEY_LAST_DOWNLOAD_VERSION, versionInfoBeanStr);
                    Log.d("VersionInfoByVersion", "success , version = " + versionInfoBeanStr);
                    e.onNext(downloadedVersion);
                } catch (Exception exception) {
                    e.onError(exception);
                } finally {
                    e.onComplete();
                }
            }
        });
    }

    /**
     * 根据版本号得到下载的版本信息
     * @param version 版本
     * @return Observable
     */
    public Observable<UpdateInfoBean> getDownloadedVersionInfoByVersion(final String version) {
        return Observable.create(new ObservableOnSubscribe<UpdateInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateInfoBean> e) throws Exception {
                try {
                    Gson gson = new Gson();
                    // A missing key returns the empty default and nothing is emitted;
                    // UpdateInfoRepo then falls back to the remote info through defaultIfEmpty.
                    String versionInfoBeanStr = SPUtils.get(SP_FILE_NAME, version, "").toString();
                    if (TextUtils.isEmpty(versionInfoBeanStr)) {
                        // 未找到时不发射数据，直接完成
                        Log.e("VersionInfoByVersion", "no found");
                    } else {
                        Log.d("VersionInfoByVersion", versionInfoBeanStr);
                        UpdateInfoBean updateInfoBean = gson.fromJson(versionInfoBeanStr, UpdateInfoBean.class);
                        e.onNext(updateInfoBean);
                    }
                } catch (Exception exception) {
                    e.onError(exception);
                } finally {
                    e.onComplete();
                }
            }
        });
    }
}
