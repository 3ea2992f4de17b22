/*
 * Schedules and cancels wake-up alarms that start AlarmService. Each alarm is keyed by its
 * PendingIntent, which is built from the AlarmService component, the action and the id used as
 * request code. cancelAlarmTimer must rebuild the same three to find an alarm, and extras play no
 * part in the match.
 */
package com.talnora.akdy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * alarm utilities
 */

public class AlarmTimerUtil {

    /**
     * Set alarm time
     *
     * @param context        context
     * @param id             alarm id
     * @param triggerTime    firsttime in millisecond
     * @param action         alarm action name
     * @param extra          extras put into the intent
     * @param intervalMillis the repeat interval
     */
    public static void setAlarmTimer(Context context, int id, long triggerTime, String action, Map<String, Serializable> extra, long intervalMillis) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);
        intent.putExtra("id", id);
        if (extra != null) {
            Set<String> keys = extra.keySet();
            for (String key : keys) {
                intent.putExtra(key, extra.get(key));
            }
        }

        // With FLAG_UPDATE_CURRENT, a second call with the same id and action replaces the extras
        // of the pending alarm instead of creating another one.
        PendingIntent sender = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Picks the most exact wake-up call each API level offers. On 23+ the alarm fires even in
        // idle mode, on 21–22 it is registered as an alarm clock, and before that it uses exact or
        // plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("###setAlarmTimer:" + id + "," + triggerTime + "," + System.currentTimeMillis());
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(triggerTime, sender);
            am.setAlarmClock(alarmInfo, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
        }

        // AlarmManager keeps one alarm per matching PendingIntent, so this repeating alarm,
        // starting at triggerTime, takes the place of the one just set.
        if (intervalMillis > 0) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, intervalMillis, sender);
        }
    }

    /**
     * Cancel given alarm
     *
     * @param context
     * @param action
     * @param id
     */
    public static void cancelAlarmTimer(Context context, String action, int id) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so ids that were
        // never scheduled are skipped without creating one.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
