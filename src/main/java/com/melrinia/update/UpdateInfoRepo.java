/*
 * Wraps UpdateInfoDAO to decide whether a remote update can be installed from an APK downloaded
 * earlier. The remote-based loader looks up the saved record for the same version and emits it
 * flagged as local only if its file still exists. Otherwise, including when no record exists or
 * any error occurs, it emits the remote info unchanged.
 */
package com.melrinia.update;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;

public class UpdateInfoRepo {

    private Context context;

    private UpdateInfoDAO updateInfoDAO;

    public UpdateInfoRepo(Context context) {
        this.context = context;
        updateInfoDAO = new UpdateInfoDAO();
    }

    /**
     * Plain lookup that may complete without emitting when the version was never saved.
     */
    public Observable<UpdateInfoBean> loadUpdateInfoFromLocal(String version) {
        return updateInfoDAO.getDownloadedVersionInfoByVersion(version);
    }

    public Observable<UpdateInfoBean> loadUpdateInfoFromLocal(final UpdateInfoBean remoteUpdateInfo) {
        return updateInfoDAO.getDownloadedVersionInfoByVersion(remoteUpdateInfo.getNewVersion())
                .flatMap(new Function<UpdateInfoBean, ObservableSource<UpdateInfoBean>>() {
                    @Override
                    public ObservableSource<UpdateInfoBean> apply(UpdateInfoBean updateInfoBean) throws Exception {
                        if (updateInfoBean == null) {
                            return Observable.just(remoteUpdateInfo);
                        } else {
                            // Example: a saved record for 2.1.0 points to .../update/V2.1.0.apk;
                            // if that file is gone, the remote info is emitted and the popup
                            // offers a download again.
                            File apkFile = new File(updateInfoBean.getLocalSavePath());
                            if (apkFile.exists()) {
                                updateInfoBean.setUpdateInLocal(true);
                                return Observable.just(updateInfoBean);
                            } else {
                                return Observable.just(remoteUpdateInfo);
                            }
                        }
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UpdateInfoBean>>() {
                    @Override
                    public ObservableSource<? extends UpdateInfoBean> apply(Throwable throwable) throws Exception {
                        Log.e("loadUpdateInfoFromLocal", "error", throwable);
                        return Observable.just(remoteUpdateInfo);
                    }
                }).defaultIfEmpty(remoteUpdateInfo);
    }

    /**
     * Emits the same bean after writing it; UpdateApkViewModel's receiver installs from that
     * emission.
     */
    public Observable<UpdateInfoBean> saveUpdateInfo(UpdateInfoBean updateInfoBean) {
        return updateInfoDAO.saveDownloadedVersionInfo(updateInfoBean);
    }
}
