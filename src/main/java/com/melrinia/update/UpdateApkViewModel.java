/*
 * Downloads an app update APK through the system DownloadManager, then verifies and installs it
 * once the download finishes. downloadUpdate enqueues the request, registers a completion receiver
 * and stores the update info as JSON in shared preferences, keyed by the download id. The receiver
 * reads that id back, finds the local path, compares the file's MD5 with the expected one,
 * persists the info through UpdateInfoRepo and launches the installer. installUpdate skips the
 * download and checks an APK already on disk. A static flag shared by all instances blocks a
 * second download until the receiver clears it.
 */
package com.melrinia.update;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melrinia.utils.ApplicationUtils;
import com.melrinia.utils.MD5Util;
import com.melrinia.utils.NetUtils;
import com.melrinia.utils.SPUtils;
import com.melrinia.utils.StoragePathUtils;
import com.melrinia.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UpdateApkViewModel {

    /**
     * Preference file holding one JSON-serialised UpdateInfoBean per enqueued download, keyed by
     * the download id as a string, so the receiver can tell which version a finished id belongs
     * to.
     */
    private static final String SP_UPDATE_DOWNLOAD_FILE = "update_download";

    /**
     * Subdirectory of the app's external files dir, used both for mkdirs and as the
     * DownloadManager destination subpath, so the two must agree.
     */
    private static final String UPDATE_SAVE_DIR = "/update";

    /**
     * Application context, so the receiver registration is not tied to any activity.
     */
    private Context context;

    /**
     * Static, so it is shared by every instance; it is set after enqueue and reset only in the
     * receiver's finally block, so downloadUpdate keeps refusing until a completion broadcast is
     * handled.
     */
    private static boolean isDownloading = false;

    private DownloadManager downloadManager;

    /**
     * At most one receiver is kept: registerDownloadReceiver replaces any previous one, and the
     * receiver unregisters itself after handling a broadcast.
     */
    private DownloadUpdateReceiver downloadUpdateReceiver;

    /**
     * Static record of the last update that finished downloading and passed the MD5 check, with
     * its local path set.
     */
    private static UpdateInfoBean lastUpdateInfoBean;

    private UpdateInfoRepo updateInfoRepo;

    public static UpdateInfoBean getLastUpdateInfoBean() {
        return lastUpdateInfoBean;
    }

    public UpdateApkViewModel(Application application) {
        this.context = application.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        updateInfoRepo = new UpdateInfoRepo(context);
    }

    // 下载
    public void downloadUpdate(UpdateInfoBean updateInfoBean) {
        // Order matters: the receiver is registered before enqueue so that an early completion is
        // not missed, and the preference entry is written afterwards because the id exists only
        // once enqueued. Any exception ends in the single failure toast.
        try {
            if (!NetUtils.isNetworkAvailable(context)) {
                ToastUtils.toast("无网络");
                return;
            }

            if (isDownloading) {
                ToastUtils.toast("正在下载");
                return;
            }

            // Makes sure the update folder exists; the mkdirs result is ignored when the folder is
            // already there.
            File newFile = new File(StoragePathUtils.getExternalFilesDir() + UPDATE_SAVE_DIR);
            newFile.mkdirs();

            // The file name comes from the version, e.g. version 2.1.0 gives V2.1.0.apk.
            String saveFileName = "V" + updateInfoBean.getNewVersion() + ".apk";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfoBean.getApkUrl()));
            request.setTitle("考验玩家");
            request.setDescription("正在为您下载考验玩家V" + updateInfoBean.getNewVersion());

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Hidden from the system Downloads app, while the notification still shows progress.
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, UPDATE_SAVE_DIR, saveFileName);

            registerDownloadReceiver();

            // 开始下载 - 加入下载队列
            long downloadId = downloadManager.enqueue(request);

            // 下载标志
            isDownloading = true;

            // 保存下载的版本信息
            Gson gson = new Gson();
            String updateInfoString = gson.toJson(updateInfoBean);
            // Keyed by downloadId; a broadcast whose id has no entry makes the receiver read the
            // empty default.
            SPUtils.put(SP_UPDATE_DOWNLOAD_FILE, String.valueOf(downloadId), updateInfoString);

            ToastUtils.toast("开始下载");
        } catch (Exception e) {
            ToastUtils.toast("更新下载失败");
        }
    }

    public void installUpdate(final UpdateInfoBean updateInfoBean) {
        // Hashes the saved APK on an io thread and installs only when the stored MD5 equals the
        // computed one; a missing expected MD5 counts as a mismatch, and hashing errors are only
        // logged.
        final File apkFile = new File(updateInfoBean.getLocalSavePath());
        MD5Util.getMd5ByFileObservable(apkFile)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String md5) throws Exception {
                        String expectedMd5 = updateInfoBean.getApkMD5();
                        if (expectedMd5 == null || !expectedMd5.equals(md5)) {
                            ToastUtils.toast("MD5校验失败");
                            return;
                        }
                        ApplicationUtils.installApk(context, apkFile.getPath());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("installUpdate", "error", throwable);
                    }
                });
    }

    /**
     * Unregistering first keeps a single receiver on the context; failures are logged rather than
     * thrown, so downloadUpdate still goes on to enqueue.
     */
    private void registerDownloadReceiver() {
        try {
            if (downloadUpdateReceiver != null) {
                unregisterDownloadReceiver();
            }

            downloadUpdateReceiver = new DownloadUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadUpdateReceiver, intentFilter);
        } catch (Exception e){
            Log.e("down", "error", e);
        }
    }

    /**
     * The null check plus resetting the field makes a repeat call a no-op.
     */
    private void unregisterDownloadReceiver() {
        try {
            if (downloadUpdateReceiver != null) {
                context.unregisterReceiver(downloadUpdateReceiver);
                downloadUpdateReceiver = null;
            }
        } catch (Exception e){
            Log.e("down", "error", e);
        }
    }

    /**
     * Returns the file path of a successful download, or null when the id is not found, the status
     * is anything but successful (a toast is shown then), or the query throws; the cursor is
     * closed on every path.
     */
    private String getFilePathFromDownloadManager(long downloadId) {
        DownloadManager.Query query = null;
        Cursor cursor = null;
        try {
            query = new DownloadManager.Query().setFilterById(downloadId);
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int fileStatus = cursor.getInt(statusIndex);
                if (DownloadManager.STATUS_SUCCESSFUL == fileStatus) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        return Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                    } else {
                        return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                } else {
                    ToastUtils.toast("下载失败");
                }
            }
        } catch (Exception e) {
            Log.e("DownloadManager", "error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private class DownloadUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                // -1 is the fallback when the intent carries no download id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1) {
                    String path = getFilePathFromDownloadManager(downloadId);
                    if (!TextUtils.isEmpty(path)) {
                        Log.d("DownloadUpdateReceiver", "local path =" + path);

                        // Reads back the JSON that downloadUpdate saved under the same id.
                        String updateInfoStr = SPUtils.get(SP_UPDATE_DOWNLOAD_FILE, String.valueOf(downloadId), "").toString();
                        Gson gson = new Gson();

                        // 下载完成后的保存文件信息
                        final UpdateInfoBean updateInfoBean = gson.fromJson(updateInfoStr, UpdateInfoBean.class);

                        final File apkFile = new File(path);

                        // Chain on an io thread: hash the file, turn a mismatch into an error,
                        // otherwise record the path, publish and persist the bean, then install
                        // whatever the save emits.
                        MD5Util.getMd5ByFileObservable(apkFile)
                                .flatMap(new Function<String, ObservableSource<String>>() {
                                    @Override
                                    public ObservableSource<String> apply(String md5) throws Exception {
                                        if (!md5.equals(updateInfoBean.getApkMD5())) {
                                            ToastUtils.toast("MD5校验失败");
                                            return Observable.error(new Exception("md5 check not pass,md5 = " + md5));
                                        }

                                        return Observable.just(md5);
                                    }
                                })
                                .flatMap(new Function<String, Observable<UpdateInfoBean>>() {
                                    @Override
                                    public Observable<UpdateInfoBean> apply(String s) throws Exception {
                                        // These fields are set before saving so that the stored
                                        // JSON carries the local path and local flag;
                                        // UpdateInfoRepo later checks that path to see whether the
                                        // file still exists.
                                        updateInfoBean.setLocalSavePath(apkFile.getPath());
                                        lastUpdateInfoBean = updateInfoBean;
                                        updateInfoBean.setUpdateInLocal(true);
                                        return updateInfoRepo.saveUpdateInfo(updateInfoBean);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Consumer<UpdateInfoBean>() {
                                    @Override
                                    public void accept(UpdateInfoBean updateInfoBean) throws Exception {
                                        // 去安装 Apk
                                        ApplicationUtils.installApk(context, updateInfoBean.getLocalSavePath());
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.e("DownloadUpdateReceiver", "install error", throwable);
                                    }
                                }, new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        // nothing to do
                                    }
                                }, new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        // nothing to do
                                    }
                                });

                    } else {
                        ToastUtils.toast("获取本地安装包失败");
                        Log.e("DownloadUpdateReceiver", "get apk file path error");
                    }
                } else {
                    ToastUtils.toast("下载任务异常");
                }
            } catch (Exception e) {
                Log.e("DownloadUpdateReceiver", "error", e);
            } finally {
                // 下载完成后重置标志，不然会造成无法下载的情况！！
                isDownloading = false;
                // Runs right after the asynchronous chain is started, not when it completes, so
                // the flag reset and unregister happen whether or not verification and install
                // later succeed.
                unregisterDownloadReceiver();
            }
        }
    }

}
