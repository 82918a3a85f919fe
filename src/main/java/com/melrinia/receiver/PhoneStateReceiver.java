/*
 * Runs a repeating local reminder. On REFRESH_ALARM_ACTION it posts a notification from the
 * intent's title and alert, then arms the next alarm with a copy of the same intent whose "time"
 * is moved forward by "interval". The "requestCode" extra serves as both the notification id and
 * the alarm's PendingIntent request code. The context of the latest broadcast is kept in a static
 * field for setAlarm.
 */
package com.melrinia.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melrinia.rnModules.AlarmModule;

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStateReceiver";

    private static Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.d(TAG, "onReceive : " + intentAction);
        mContext = context;

        if (AlarmModule.REFRESH_ALARM_ACTION.equals(intentAction)) {
            String requestCode = intent.getStringExtra("requestCode");
            int id;
            try {
                // A missing or non-numeric requestCode ends the chain: no notification is posted
                // and no next alarm is set.
                id = Integer.parseInt(requestCode);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid requestCode: " + requestCode);
                return;
            }
            String title = intent.getStringExtra("title");
            String alert = intent.getStringExtra("alert");
            long interval = intent.getLongExtra("interval", 0);


            NotifierUtils.notify(context, NotifierUtils.createPushJson(title, alert, requestCode));

            long launchTime = intent.getLongExtra("time", 0);
            // Example: time 1000 and interval 60000 give a next trigger at 61000 ms since the
            // epoch.
            launchTime += interval;
            Intent newIntent = new Intent(intent);
            newIntent.putExtra("time", launchTime);
            // Targets this receiver explicitly, so the next alarm comes back to onReceive with the
            // same action and extras.
            newIntent.setClass(context, PhoneStateReceiver.class);
            setAlarm(newIntent, id, launchTime);
        }
    }

    private void setAlarm(Intent intent, int id , long time) {
        Log.d(TAG, "resetAlarm " + id);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // The same id with FLAG_UPDATE_CURRENT replaces any alarm already pending for this
        // reminder, so each id has at most one scheduled alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set() may be delivered late or batched, so setExact is used to keep the
        // reminder on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP,
                    time,
                    sender);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP,
                    time,
                    sender);
        }
    }

}
