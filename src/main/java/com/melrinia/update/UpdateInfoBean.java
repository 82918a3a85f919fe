/*
 * Holds one update offer: version and change log to display, whether it is forced, the apk
 * download address and its expected MD5, plus local state set later.
 */
package com.melrinia.update;

import android.text.TextUtils;

/**
 * 更新信息：由 JS 传入的 JSON 解析而来，下载完成后记录本地安装包路径
 */
public class UpdateInfoBean {

    private String version;

    private String nativeChangeLog;

    private int compulsoryUpdate;

    private String apkUrl;

    private String apkMD5;

    private String localSavePath;

    private boolean updateInLocal;

    public String getNewVersion() {
        return version;
    }

    public String getUpdateTitle() {
        // A null or empty version gives no title; version 5.1.0 gives the fixed prefix followed by
        // V5.1.0.
        return TextUtils.isEmpty(version) ? null : "发现新版本V" + version;
    }

    public String getUpdateDesc() {
        return nativeChangeLog;
    }

    public boolean isForceUpdate() {
        // Only the value 1 forces the update; 0 or any other number does not.
        return compulsoryUpdate == 1;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getApkMD5() {
        return apkMD5;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public boolean isUpdateInLocal() {
        return updateInLocal;
    }

    public void setUpdateInLocal(boolean updateInLocal) {
        this.updateInLocal = updateInLocal;
    }
}
