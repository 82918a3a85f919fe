/*
 * Tests UpdateModule.update on Robolectric: the JSON it gets decides whether an update dialog
 * shows, what it says and whether it can be dismissed, and its update button starts a
 * DownloadManager download. The test plays DownloadManager itself by writing the APK bytes to the
 * requested destination, marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE.
 * The file is then checked against apkMD5: on a match an installer intent starts and the update is
 * saved in SPUtils, otherwise a toast is shown. Asking for the same version again installs the
 * saved APK without a new download.
 */
package com.melrinia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrinia.AppTest;
import com.melrinia.MainApplication;
import com.melrinia.R;
import com.melrinia.rnModules.UpdateModule;
import com.melrinia.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public class UpdateTest extends AppTest {

    private static final byte[] APK = "apk bytes".getBytes();

    /**
     * Builds update info for version 5.1.0 with a fixed apkUrl. compulsory is written as the
     * number 1 or 0 and md5 as the expected apkMD5.
     */
    private static String json(int compulsory, String md5) {
        return "{\"nativeChangeLog\": \"- 同城搜索\", \"version\": \"5.1.0\", \"compulsoryUpdate\": " + compulsory
                + ", \"apkUrl\": \"https://static.example/app-release.apk\", \"apkMD5\": \"" + md5 + "\"}";
    }

    private static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads it to 32 lowercase hex digits. A
        // digest that begins with byte 0x0a therefore starts with "0a" instead of losing its
        // leading zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /**
     * Returns the latest dialog, which is null only while no dialog has been shown; the null
     * checks below depend on that.
     */
    private Dialog showUpdate(String json) {
        module(UpdateModule.class).update(json);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void popupShowsTitleAndChangeLogAndCloses() {
        Dialog dialog = showUpdate(json(0, "x"));
        assertTrue(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("loadUpdateInfoFromLocal").isEmpty());
        assertEquals("发现新版本V5.1.0", ((TextView) dialog.findViewById(R.id.update_title_text)).getText().toString());
        assertEquals("- 同城搜索", ((TextView) dialog.findViewById(R.id.update_conent_text)).getText().toString());
        click(dialog, R.id.update_close_icon);
        assertFalse(dialog.isShowing());

        // Each dismissal way is tried on a fresh dialog, because the previous one is already
        // closed.
        dialog = showUpdate(json(0, "x"));
        pressBack(dialog);
        assertFalse(dialog.isShowing());

        dialog = showUpdate(json(0, "x"));
        click(dialog, R.id.update_cancel_button);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void compulsoryUpdateHidesCloseAndBackSendsAppToBackground() {
        // With compulsoryUpdate 1 the close icon is gone, back only moves the task to the
        // background, and cancel keeps the dialog showing.
        Dialog dialog = showUpdate(json(1, "x"));
        assertEquals(View.GONE, dialog.findViewById(R.id.update_close_icon).getVisibility());
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        click(dialog, R.id.update_cancel_button);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void badOrIncompleteJsonShowsNothing() {
        // An empty string, malformed JSON, missing apkUrl and missing apkMD5 must each show no
        // dialog.
        assertNull(showUpdate(""));
        assertNull(showUpdate("{not json"));
        assertNull(showUpdate("{\"version\": \"5.1.0\", \"apkMD5\": \"x\"}"));
        assertNull(showUpdate("{\"version\": \"5.1.0\", \"apkUrl\": \"https://static.example/a.apk\"}"));
    }

    /** Clicks update, then plays DownloadManager: the APK lands where asked and the download completes. */
    private Intent downloadAndComplete(String json) throws Exception {
        Dialog dialog = showUpdate(json);
        click(dialog, R.id.update_update_button);
        // The test waits for this toast before it inspects the enqueued download.
        waitFor(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast()));

        DownloadManager manager = (DownloadManager) MainApplication.getApp().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        assertEquals(1, shadowManager.getRequestCount());
        // The download id is read back as the only key stored in the "update_download"
        // preferences, which assumes exactly one entry.
        long downloadId = Long.parseLong(MainApplication.getApp().getSharedPreferences("update_download", 0)
                .getAll().keySet().iterator().next());
        DownloadManager.Request request = shadowManager.getRequest(downloadId);
        assertEquals("https://static.example/app-release.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination is update/V<version>.apk under the app's external files directory, here
        // update/V5.1.0.apk.
        assertEquals(new File(MainApplication.getApp().getExternalFilesDir(null), "update/V5.1.0.apk"), apk);
        // Writing the bytes and then setting STATUS_SUCCESSFUL makes the download look finished
        // before the completion broadcast is sent.
        Files.write(apk.toPath(), APK);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        MainApplication.getApp().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // The returned intent only carries the APK's file URI, so it can be compared with the
        // installer's data.
        return new Intent().setData(android.net.Uri.fromFile(apk));
    }

    private static Intent waitForInstaller() throws Exception {
        Intent[] started = new Intent[1];
        // The installer is started from the application context, so it is polled on the
        // application's shadow, not the activity's.
        waitFor(() -> (started[0] = shadowOf(MainApplication.getApp()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void downloadedApkIsCheckedSavedAndInstalledThenInstalledAtOnceNextTime() throws Exception {
        Intent apk = downloadAndComplete(json(0, md5(APK)));
        Intent installer = waitForInstaller();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getData(), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The saved entry under "update_info" and key "5.1.0" must record updateInLocal as true.
        assertTrue(SPUtils.get("update_info", "5.1.0", "").contains("\"updateInLocal\":true"));

        // the same update again: no second download, the saved APK is installed after its MD5 check
        click(showUpdate(json(0, md5(APK))), R.id.update_update_button);
        assertEquals(apk.getData(), waitForInstaller().getData());
        // A request count that is still 1 shows that the saved APK was reused without a second
        // download.
        assertEquals(1, shadowOf((DownloadManager) MainApplication.getApp().getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequestCount());
    }

    @Test
    public void md5MismatchOnlyToasts() throws Exception {
        // This fixed digest does not match the APK's MD5, so the test expects only a toast, no
        // installer and no saved entry.
        downloadAndComplete(json(0, "0123456789abcdef0123456789abcdef"));
        waitFor(() -> "MD5校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(MainApplication.getApp()).getNextStartedActivity());
        assertEquals("", SPUtils.get("update_info", "5.1.0", ""));
    }
}
