/*
 * Tests local notifications scheduled through NotificationUtil: an alarm set with AlarmManager
 * fires a PendingIntent that starts AlarmService, which posts the notification. setUp zeroes
 * NotificationUtil's static alarm id range, starts a CustomUnityActivity, and takes shadows of the
 * alarm and notification managers to inspect what was scheduled and posted. The fire helper plays
 * the system's part by sending an alarm's PendingIntent and running the service it starts. The
 * tests show that TryGetAlarmID records the start of the id range and one past the last id in the
 * SHARE_PREFERENCE_NOTIFICATION preferences, and that clearAllNotifyMsg cancels alarms in that
 * range and empties those preferences.
 */
package com.talnora.akdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import akdy.com.loginsdk.CustomUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private Activity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // alarmStart and alarmCount are static and outlive a test, so they are reset before each
        // one.
        NotificationUtil.alarmStart = 0;
        NotificationUtil.alarmCount = 0;
        activity = Robolectric.buildActivity(CustomUnityActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);
    }

    // Fires the alarm's PendingIntent and runs the service it starts, as the system would.
    private Intent fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Nothing runs the service on its own here, so it is built from the started intent and
        // given one start command.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        return started;
    }

    @Test
    public void alarmStartsAlarmServiceWhichPostsTheNotification() throws Exception {
        long before = System.currentTimeMillis();
        NotificationUtil.SendNotification(activity, "Title", "Body", 60000, 0);
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is now plus the 60000 ms delay, bounded by the clock readings taken
        // before and after the call.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        // targetSdk 31+ refuses a PendingIntent without a mutability flag
        assertTrue(shadowOf(alarm.operation).isImmutable());

        Intent started = fire(alarm);
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // The notification's data travels under KEY_NOTIFY for the service to read.
        assertNotNull(started.getStringExtra("KEY_NOTIFY"));

        // The first notification's id is the start of the alarm id range.
        int id = NotificationUtil.alarmStart;
        Notification n = notifications.getNotification(id);
        assertNotNull(n);
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("Body", shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CustomUnityActivity.class.getName(), back.getComponent().getClassName());
        // Tapping the notification opens CustomUnityActivity with the notification id in the "id"
        // extra.
        assertEquals(id, back.getIntExtra("id", -1));
    }

    @Test
    public void clearCancelsNotificationsAndTheAlarmsFromStartToMax() throws Exception {
        // Alarm 7 is set directly, outside NotificationUtil's id range, to show that clearing
        // leaves it in place.
        AlarmTimerUtil.setAlarmTimer(activity, 7, System.currentTimeMillis() + 1000, "TIMER_ACTION", null, 0);
        NotificationUtil.SendNotification(activity, "a", "1", 1000, 0);
        NotificationUtil.SendNotification(activity, "b", "2", 2000, 0);
        NotificationUtil.SendNotification(activity, "c", "3", 3000, 0);
        assertEquals(4, alarms.getScheduledAlarms().size());
        fire(alarms.getScheduledAlarms().get(1));
        assertEquals(1, notifications.size());

        NotificationUtil.clearAllNotifyMsg(activity);

        assertEquals(0, notifications.size());
        // Only alarm 7 is left, since it lies outside the cleared range.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(7, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getIntExtra("id", 0));
        assertTrue(prefs().getAll().isEmpty());
        // Both counters return to 0, so the next id range starts afresh.
        assertEquals(0, NotificationUtil.alarmStart + NotificationUtil.alarmCount);
    }

    @Test
    public void everyTimeOfANotifyObjectStaysScheduledUntilCleared() {
        NotifyObject o = new NotifyObject();
        o.type = NotificationUtil.TryGetAlarmID(activity);
        o.times.add(System.currentTimeMillis() + 1000);
        o.times.add(System.currentTimeMillis() + 2000);
        o.activityClass = CustomUnityActivity.class;
        java.util.Map<Integer, NotifyObject> objects = new java.util.HashMap<>();
        objects.put(o.type, o);
        NotificationUtil.notifyByAlarm(activity, objects, 0);
        // Each time in times gets its own alarm: two times give two alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        NotificationUtil.clearAllNotifyMsg(activity);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmIdsNotifyObjectAndServiceInputRules() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        int first = NotificationUtil.TryGetAlarmID(activity);
        int second = NotificationUtil.TryGetAlarmID(activity);
        // Ids start from the current time in seconds, within one second of now, and each call
        // gives the next id.
        assertTrue(first >= now && first <= now + 1);
        assertEquals(first + 1, second);
        assertEquals(first, prefs().getInt("KEY_ALARM_ID_START", 0));
        // The start stays stored, and the stored max is one past the last id given out.
        assertEquals(second + 1, prefs().getInt("KEY_MAX_ALARM_ID", 0));

        NotifyObject o = new NotifyObject();
        // Non-ASCII characters check that the text survives the round trip.
        o.param = "p\u00e9\u4e2d";
        o.title = "t";
        o.content = "c";
        o.firstTime = 5L;
        o.type = 9;
        o.times.add(6L);
        o.activityClass = CustomUnityActivity.class;
        o.icon = R.drawable.ic_notification;
        // to and from round-trip every field; the plain fields are compared as one joined string
        // and the class separately.
        NotifyObject back = NotifyObject.from(NotifyObject.to(o));
        assertEquals(o.param, back.param);
        assertEquals(o.title + o.content + o.firstTime + o.type + o.times + o.icon,
                back.title + back.content + back.firstTime + back.type + back.times + back.icon);
        assertEquals(CustomUnityActivity.class, back.activityClass);

        NotificationUtil.SendNotification(activity, "r", "r", 1000, 3600000);
        // A non-zero last argument becomes the alarm's repeat interval, here one hour.
        assertEquals(3600000, alarms.getScheduledAlarms().get(0).interval);

        // An intent with no extras and a null intent must both post nothing and not throw.
        Robolectric.buildService(AlarmService.class, new Intent()).create().startCommand(0, 1);
        Robolectric.buildService(AlarmService.class, null).create().startCommand(0, 2);
        assertEquals(0, notifications.size());
    }
}
