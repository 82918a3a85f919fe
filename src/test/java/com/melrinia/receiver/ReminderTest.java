/*
 * Sets a reminder through AlarmModule and checks the exact alarms it schedules, the notification
 * posted when one fires, weekly rescheduling, cancelling, and the activity the notification opens.
 * Alarms are told apart by their PendingIntent request code: with id "3", weekday 2 maps to 12003
 * and weekday 5 to 15003.
 */
package com.melrinia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.melrinia.AppTest;
import com.melrinia.MainActivity;
import com.melrinia.MainApplication;
import com.melrinia.rnModules.AlarmModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

public class ReminderTest extends AppTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Fixed start time in epoch milliseconds, so expected trigger times can be computed exactly.
     */
    private static final long TIME = 1_800_000_000_000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) MainApplication.getApp().getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) MainApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Days from today's weekday forward to the target: Calendar numbers Sunday 1 to Saturday 7, so
     * with today Thursday (5) and target Monday (2), (2 - 5 + 7) % 7 = 4 gives TIME plus four
     * days, and a target equal to today adds nothing.
     */
    private static long onWeekday(int weekday) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return TIME + ((weekday - today + 7) % 7) * DAY;
    }

    /**
     * Fails with NoSuchElementException if no scheduled alarm has this request code.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmWithCode(int requestCode) {
        return alarms().getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == requestCode).findFirst().get();
    }

    private void setReminder() {
        module(AlarmModule.class).notificate("3", "背单词", String.valueOf(TIME), JavaOnlyArray.of(2.0, 5.0));
    }

    @Test
    public void setsOneExactAlarmPerWeekdayAndFiringPostsAndReschedules() throws Exception {
        setReminder();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm monday = alarmWithCode(12003);
        assertEquals(AlarmManager.RTC_WAKEUP, monday.type);
        // RTC_WAKEUP with no window means an exact alarm that wakes the device.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, monday.getWindowLengthMs());
        assertEquals(onWeekday(2), monday.triggerAtTime);
        assertEquals(onWeekday(5), alarmWithCode(15003).triggerAtTime);

        // Firing runs the alarm's PendingIntent; the notification may be posted off the main
        // thread, hence waitFor().
        alarms().fireAlarm(monday);
        waitFor(() -> shadowOf(notifications()).size() == 1);

        Notification notification = shadowOf(notifications()).getNotification(12003);
        assertEquals("考研学习", shadowOf(notification).getContentTitle().toString());
        assertEquals("背单词", shadowOf(notification).getContentText().toString());
        // After firing, Monday's alarm is set again one week later while the total stays at two,
        // so the old alarm was replaced, not joined by a new one.
        assertEquals(onWeekday(2) + 7 * DAY, alarmWithCode(12003).triggerAtTime);
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void cancelLeavesNoneOfTheRemindersAlarms() throws Exception {
        setReminder();
        // Firing one alarm first makes sure cancel also clears an alarm that was just rescheduled.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        waitFor(() -> shadowOf(notifications()).size() == 1);
        module(AlarmModule.class).cancelNotification("3");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void nonNumericIdSetsNothing() {
        // An id that is not a number schedules nothing and raises no exception in the caller.
        module(AlarmModule.class).notificate("x", "背单词", String.valueOf(TIME), JavaOnlyArray.of(2.0));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void reminderNotificationOpensMainActivityWithItsId() throws Exception {
        setReminder();
        alarms().fireAlarm(alarmWithCode(15003));
        waitFor(() -> shadowOf(notifications()).size() == 1);
        Notification notification = shadowOf(notifications()).getNotification(15003);

        // Sending the content intent must start MainActivity with the alarm's request code as the
        // string extra id.
        notification.contentIntent.send();
        Intent opened = shadowOf(MainApplication.getApp()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("15003", opened.getStringExtra("id"));
    }
}
