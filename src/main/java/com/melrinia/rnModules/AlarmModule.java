/*
 * Schedules weekly reminder alarms for JavaScript and cancels them. notificate moves one base
 * timestamp onto each requested weekday and sets one wake-up broadcast to PhoneStateReceiver per
 * day, carrying the message, fire time and a one-week interval as extras. cancelNotification
 * rebuilds the same intent and request code for all seven weekdays so the alarm manager can match
 * and drop them. Both methods use one request-code formula, which must stay the same in each.
 */
package com.melrinia.rnModules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.melrinia.receiver.PhoneStateReceiver;

import java.util.Calendar;
import java.util.Date;

/**
- 设置与取消某时刻的闹铃提醒:
  - notificate(id, message, dateTime-Ms, week)
  - cancelNotification(id)
*/
@ReactModule(name = AlarmModule.NAME)
public class AlarmModule extends ReactContextBaseJavaModule {
    static final String NAME = "AlarmModule";
    private static final String TAG = NAME;
    /**
     * 定时器的Action
     */
    public static final String REFRESH_ALARM_ACTION = "com.helloworld.intent.action.REFRESH_ALARM";

    public AlarmModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 设置闹铃提醒
     *
     * @param id      闹钟编号
     * @param message 消息体
     * @param time    时刻点,单位毫秒
     * @param week    需要提醒的周几,[1,2,3...7] 为提醒时刻时间戳的某周的周事件
     */
    @ReactMethod
    public void notificate(String id, String message, String time, ReadableArray week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar numbers days from Sunday as 1 to Saturday as 7, and each week entry is compared
        // on that scale.
        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);

        for (int i = 0; i < week.size(); i++) {
            try {
                int curWeek = week.getInt(i);
                long dateTime = Long.parseLong(time);
                // The offset runs from today's weekday, not the timestamp's weekday, and is added
                // to the timestamp; the same weekday adds nothing. Example: today is Wednesday (4)
                // and the entry is 2, which gives 7 - (4 - 2) = 5 days, or 432,000,000 ms, still
                // within int arithmetic.
                if (currentWeek < curWeek) {
                    dateTime += (curWeek - currentWeek) * 1000 * 60 * 60 * 24;
                } else if (currentWeek > curWeek) {
                    dateTime += (7 - (currentWeek - curWeek)) * 1000 * 60 * 60 * 24;
                }
                /**
                 * 同一Action的不同闹钟通过requestCode区分
                 */
                Intent intent = new Intent(REFRESH_ALARM_ACTION);
                intent.setClass(getReactApplicationContext(), PhoneStateReceiver.class);
                int alarmId = Integer.valueOf(id);
                // One request code per weekday keeps the PendingIntents apart. Example: id 7 on
                // weekday 3 gives 10000 + 3000 + 7 = 13007.
                int requestCode = 10000 + curWeek * 1000 + alarmId;
                /**
                 * 将所有相关数据传入intent
                 */
                intent.putExtra("title", "考研学习");
                intent.putExtra("alert", message);
                intent.putExtra("requestCode", String.valueOf(requestCode));
                intent.putExtra("interval", 1000L * 60 * 60 * 24 * 7);
                intent.putExtra("time", dateTime);

                AlarmManager am = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // FLAG_UPDATE_CURRENT with a matching intent and code replaces the old extras, so
                // repeating a call re-sets that alarm instead of adding another.
                PendingIntent pi = PendingIntent.getBroadcast(getReactApplicationContext(), requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, dateTime, pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, dateTime, pi);
                }
            } catch (Exception e) {
                Log.e(TAG, "set alarm", e);
                // Any failure, such as a non-numeric id, ends the call, so weekdays later in the
                // list are not scheduled.
                return;
            }
        }
    }
    @ReactMethod
    public void cancelNotification(String id) {
        // The action, target class and request code must match the scheduled ones; extras play no
        // part in the match.
        for (int i = 1; i < 8; i++) {
            try {
                AlarmManager am = (AlarmManager) getReactApplicationContext().getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(REFRESH_ALARM_ACTION);
                intent.setClass(getReactApplicationContext(), PhoneStateReceiver.class);
                int alarmId = Integer.valueOf(id);
                int requestCode = 10000 + i*1000 + alarmId;

                PendingIntent pi = PendingIntent.getBroadcast(getReactApplicationContext(), requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                am.cancel(pi);
            } catch (Exception e) {
                Log.e(TAG, "cancel alarm", e);
            }
        }
    }
}
