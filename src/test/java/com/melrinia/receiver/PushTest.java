/*
 * Feeds push events to the app's MessageReceiver as broadcasts and checks the lines it logs under
 * its tag, plus the notification tray after a click. Each event goes through push(), which idles
 * the main looper so the receiver has run before the test reads the log.
 */
package com.melrinia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrinia.AppTest;
import com.melrinia.MainApplication;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class PushTest extends AppTest {

    /**
     * Collects just the message text of every line logged under the receiver's tag so far, so
     * later assertions see all events sent in the test.
     */
    private static List<String> pushLog() {
        return ShadowLog.getLogsForTag(MessageReceiver.LogTag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void push(String type, Intent extras) {
        // The event type goes into EXTRA_TYPE on top of the caller's extras, and everything
        // travels as one ACTION_PUSH broadcast.
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH).putExtras(extras).putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
        MainApplication.getApp().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickClearsNotificationsAndReadsCustomKey() {
        NotificationManager manager = (NotificationManager) MainApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted first lets the click test show that the tray is emptied.
        manager.notify(1, new Notification());
        push(XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, new Intent()
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"page-7\"}"));
        assertEquals(0, shadowOf(manager).size());
        // The key value is pulled out of the custom content JSON and logged after a fixed prefix.
        assertTrue(pushLog().contains("get custom value:page-7"));
        assertTrue(pushLog().stream().anyMatch(line -> line.startsWith("通知被打开 :")));
    }

    @Test
    public void textMessageAndResultsReachTheirCallbacks() {
        push(XGPushBaseReceiver.TYPE_TEXT_MESSAGE, new Intent()
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"msg-1\"}"));
        push(XGPushBaseReceiver.TYPE_REGISTER, new Intent().putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "tok"));
        // Error codes 3 and 5 are expected to appear unchanged in the matching failure lines.
        push(XGPushBaseReceiver.TYPE_UNREGISTER, new Intent().putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 3));
        push(XGPushBaseReceiver.TYPE_SET_TAG, new Intent().putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "vip"));
        push(XGPushBaseReceiver.TYPE_DELETE_TAG, new Intent().putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "vip")
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 5));
        List<String> log = pushLog();
        assertTrue(log.contains("get custom value:msg-1"));
        assertTrue(log.contains("XGPushRegisterResult [token=tok]注册成功"));
        assertTrue(log.contains("反注册失败3"));
        assertTrue(log.contains("\"vip\"设置成功"));
        assertTrue(log.contains("\"vip\"删除失败,错误码：5"));
    }
}
