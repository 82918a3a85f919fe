/*
 * Boots MainActivity under Robolectric, takes the React context that the app's host built, and
 * drives each native module through one call the way the JS side would, printing what comes back.
 * Callback results either print straight from the callback or go into a shared queue that the next
 * line drains, so the database steps run strictly one after another. Alarm, dialog and share
 * outcomes are read back from Robolectric shadows after each call rather than from the modules.
 */
package com.melrinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.melrinia.cookie.CookiesManager;
import com.melrinia.rnModules.AlarmModule;
import com.melrinia.rnModules.AppInfoModule;
import com.melrinia.rnModules.CookieModule;
import com.melrinia.rnModules.DatabaseModule;
import com.melrinia.rnModules.ShareModule;
import com.melrinia.rnModules.TrackErrorModule;
import com.melrinia.rnModules.TrackLogModule;
import com.melrinia.rnModules.UpdateModule;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric and does the React Native host's part: it takes the modules the
 * host created from CustomPackage, calls each once as the JS side would and prints what comes back.
 * An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Carries callback results across threads; each database call is followed by exactly one
     * callback() that takes its result, so entries do not pile up.
     */
    private final BlockingQueue<Object> callbacks = new ArrayBlockingQueue<>(10);

    private Object callback() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, which print then shows as null
        // instead of failing.
        return callbacks.poll(10, TimeUnit.SECONDS);
    }

    private static void print(String what, Object result) {
        System.out.println(what + " -> " + result);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume before the React context is
        // read on the next line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext context = MainApplication.getApp().getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
        // Looks up each of the eight module classes in the context and prints the name it
        // registered.
        for (Class<? extends NativeModule> module : java.util.Arrays.asList(TrackLogModule.class, DatabaseModule.class,
                TrackErrorModule.class, AppInfoModule.class, AlarmModule.class, UpdateModule.class,
                CookieModule.class, ShareModule.class)) {
            print("module", context.getNativeModule(module).getName());
        }

        context.getNativeModule(TrackLogModule.class).track("open", JavaOnlyMap.of("page", "home"));
        context.getNativeModule(TrackErrorModule.class).report(JavaOnlyMap.of("msg", "boom"));
        // Prints every line logged so far under StatService.TAG, which shows any analytics output
        // the two calls above produced.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatService.TAG)) {
            print("analytics", item.msg);
        }

        // Prints straight from the callback without waiting, so this line appears only if the
        // module answers while start() is still running.
        context.getNativeModule(AppInfoModule.class).fetch(args -> print("AppInfoModule.fetch", args[0]));

        CookieModule cookies = context.getNativeModule(CookieModule.class);
        cookies.add(JavaOnlyMap.of("uid", "42", "sid", "s-1"));
        // Reads back with a null URL, the same lookup CookiesTest checks; that test expects values
        // wrapped in double quotes and a removed cookie to read back as an empty quoted value
        // rather than vanish.
        print("CookieModule.add", CookiesManager.getCookieByUrl(null));
        cookies.remove(JavaOnlyArray.of("sid"));
        print("CookieModule.remove", CookiesManager.getCookieByUrl(null));

        DatabaseModule db = context.getNativeModule(DatabaseModule.class);
        // Each database call passes a lambda that queues args[0]; DatabaseModuleTest expects a
        // Boolean there from execute and batchExecute and an array of row maps from the queries.
        db.execute("CREATE TABLE word (id INTEGER PRIMARY KEY, text TEXT)", new JavaOnlyArray(), args -> callbacks.add(args[0]));
        print("DatabaseModule.execute", callback());
        db.batchExecute(JavaOnlyArray.of("INSERT INTO word VALUES (1, 'abandon')", "INSERT INTO word VALUES (2, 'ability')"),
                args -> callbacks.add(args[0]));
        print("DatabaseModule.batchExecute", callback());
        db.query("SELECT * FROM word", args -> callbacks.add(args[0]));
        print("DatabaseModule.query", callback());
        db.batchQuery(JavaOnlyArray.of("SELECT count(*) AS n FROM word", "SELECT text FROM word WHERE id = 2"),
                args -> callbacks.add(args[0]));
        print("DatabaseModule.batchQuery", callback());

        AlarmModule alarm = context.getNativeModule(AlarmModule.class);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sets reminder id "3" for one minute from now on weekdays 2.0 and 5.0; ReminderTest
        // expects one alarm per weekday, so the count printed next should be 2, and 0 after
        // cancelling.
        alarm.notificate("3", "背单词", String.valueOf(System.currentTimeMillis() + 60000), JavaOnlyArray.of(2.0, 5.0));
        print("AlarmModule.notificate alarms", shadowOf(alarmManager).getScheduledAlarms().size());
        alarm.cancelNotification("3");
        print("AlarmModule.cancelNotification alarms", shadowOf(alarmManager).getScheduledAlarms().size());

        // The JSON keys match UpdateInfoBean's fields, and compulsoryUpdate 1 makes
        // isForceUpdate() true.
        context.getNativeModule(UpdateModule.class).update("{\"nativeChangeLog\": \"- 同城搜索\", \"version\": \"5.1.0\","
                + " \"compulsoryUpdate\": 1, \"apkUrl\": \"https://static.example/app-release.apk\","
                + " \"apkMD5\": \"456d261f8024bc72cf259874c31c4afa\"}");
        // Reads the title and content text back from the most recently shown dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        print("UpdateModule.update popup", ((TextView) popup.findViewById(R.id.update_title_text)).getText() + " / "
                + ((TextView) popup.findViewById(R.id.update_conent_text)).getText());

        // Passes an empty pic and null as the last argument, then watches for an activity started
        // for result.
        context.getNativeModule(ShareModule.class).share(JavaOnlyMap.of("shareTo", "qq", "title", "单词",
                "desc", "每日一词", "url", "https://m.example.com/w", "pic", ""), null);
        ShadowActivity.IntentForResult qq = null;
        // Polls at most 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each time so posted work can run; qq stays null if nothing was started.
        for (int i = 0; i < 500 && qq == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            qq = shadowOf(activity).getNextStartedActivityForResult();
        }
        print("ShareModule.share to QQ", qq == null ? null : qq.intent.getExtras());
    }
}
