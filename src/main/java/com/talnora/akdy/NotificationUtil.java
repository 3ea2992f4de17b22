/*
 * Schedules local notifications and posts them when their alarms fire. SendNotification builds
 * NotifyObjects whose type comes from TryGetAlarmID. notifyByAlarm serializes each one into the
 * extras of an alarm set through AlarmTimerUtil, and AlarmService later decodes it and calls
 * notifyByAlarmByReceiver, which builds and shows the notification. The static alarmStart and
 * alarmCount fields are mirrored in SHARE_PREFERENCE_NOTIFICATION as the start and max id, and
 * clearAllNotifyMsg walks that range to cancel alarms. Push token lookup and topic subscription go
 * through Firebase and RemoteMessageMgr.
 */
package com.talnora.akdy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valnoro.googlesdk.RemoteMessageMgr;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * notification utilities
 */
public class NotificationUtil {

    /**
     * Base and offset of the alarm id counter. alarmStart is 0 until TryGetAlarmID first runs in
     * this process, and clearAllNotifyMsg resets both fields.
     */
    public static int alarmStart = 0;
    public static int alarmCount = 0;
    private static final String TAG = "NotificationUtil";

    /**
     * Objects scheduled by the last SendNotification call; each call replaces the map.
     */
    static Map<Integer, NotifyObject> notifyObjects;

    /**
     * send notification with alarm
     *
     * @param context        context
     * @param intervalMillis repeat interval
     */
    public static void notifyByAlarm(Context context, Map<Integer, NotifyObject> notifyObjects, long intervalMillis) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer key : notifyObjects.keySet()) {
            if (!notifyObjects.containsKey(key)) {
                break;
            }
            NotifyObject no = notifyObjects.get(key);
            // A null value ends the loop, so entries after it in iteration order are not
            // scheduled.
            if (no == null) {
                break;
            }
            // no explicit times: schedule only the first time
            if (no.times.size()<=0)
            {
                try {
                    // With no times list, firstTime is the only trigger, and a value of zero or
                    // less schedules nothing for this object.
                    if (no.firstTime<=0)
                    {
                        continue;
                    }

                    Map<String, Serializable> extra = new HashMap<>();
                    extra.put("KEY_NOTIFY_ID", no.type);
                    // The whole object travels as a serialized string under KEY_NOTIFY, which
                    // AlarmService decodes. TIMER_ACTION must match the action clearAllNotifyMsg
                    // uses to cancel.
                    extra.put("KEY_NOTIFY", NotifyObject.to(no));
                    AlarmTimerUtil.setAlarmTimer(context, no.type, no.firstTime, "TIMER_ACTION", extra, intervalMillis);

                }catch (IOException e)
                {
                    e.printStackTrace();
                }
                continue;
            }

            // 设置时间: each time beyond the first takes an alarm id of its own, so none replaces another
            int alarmId = no.type;
            for (long time : no.times) {
                // Non-positive entries are skipped without drawing an id.
                if (time <= 0) {
                    continue;
                }
                try {
                    Map<String, Serializable> extra = new HashMap<>();
                    extra.put("KEY_NOTIFY_ID", no.type);
                    extra.put("KEY_NOTIFY", NotifyObject.to(no));
                    AlarmTimerUtil.setAlarmTimer(context, alarmId, time, "TIMER_ACTION", extra, intervalMillis);
                    // A new id is drawn after each alarm, even the last. Three times therefore use
                    // type plus two fresh ids and leave a third drawn but unused. Every drawn id
                    // still lies in the range that clearAllNotifyMsg cancels.
                    alarmId = TryGetAlarmID(context);

                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * send message from alarm intent
     *
     * @param context
     * @param notifyObj
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notifyObj) {
        if (context == null || notifyObj == null) {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The type serves as both notification id and PendingIntent request code, and the current
        // time always passes the time check in notifyMsg.
        notifyMsg(context, notifyObj, notifyObj.type, System.currentTimeMillis(), mNotificationManager);
    }

    /**
     * display notification
     *
     * @param context
     * @param notifyObj
     * @param index
     * @param time
     * @param mNotificationManager
     */
    private static void notifyMsg(Context context, NotifyObject notifyObj, int index, long time, NotificationManager mNotificationManager) {
        if (context == null || notifyObj == null) {
            return;
        }


        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (time <= 0) {
            return;
        }

        // Tapping the notification opens activityClass, with the id as an extra and the param
        // added only when it is not blank.
        Intent intent = new Intent(context, notifyObj.activityClass);
        if (notifyObj.param != null && notifyObj.param.trim().length() > 0) {
            intent.putExtra("param", notifyObj.param);
        }
        intent.putExtra("id", notifyObj.type);
        Notification notify = null;
        String content = notifyObj.content;
        // Using index as the request code with FLAG_UPDATE_CURRENT gives each notification id its
        // own PendingIntent. A later notification with the same index overwrites these extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // There are three builders by API level. 26+ needs a channel, 23–25 use the compat builder
        // whose channel id is ignored there, and 16–22 use the framework builder. Below 16, notify
        // stays null and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "akdy_channel_google";
            NotificationChannel channel = new NotificationChannel(channelId, "notice1", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setDescription("just show notice");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Re-creating an existing channel keeps its user-visible settings, so repeating this
            // for each notification adds no new channel.
            mNotificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(notifyObj.title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(notifyObj.icon)
                    .setWhen(System.currentTimeMillis());
            if (notifyObj.subText != null && notifyObj.subText.trim().length() > 0) {
                builder.setSubText(notifyObj.subText);
            }
            notify = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String channelId = "akdy_channel_google";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(notifyObj.title)
                    .setContentText(content)
                    .setSmallIcon(notifyObj.icon)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            if (notifyObj.subText != null && notifyObj.subText.trim().length() > 0) {
                builder.setSubText(notifyObj.subText);
            }
            notify = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(notifyObj.title)
                    .setContentText(notifyObj.content)
                    .setOngoing(false)
                    .setSmallIcon(notifyObj.icon)
                    .setWhen(System.currentTimeMillis());
            if (notifyObj.subText != null && notifyObj.subText.trim().length() > 0) {
                builder.setSubText(notifyObj.subText);
            }
            notify = builder.build();
        }

        if (notify != null) {
            mNotificationManager.notify(index, notify);
        }

    }


    /**
     * clear all notifications
     *
     * @param context
     */
    public static void clearAllNotifyMsg(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            SharedPreferences preferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);

            // The stored range is read before its keys are removed. With no stored keys both
            // values are 0, and the loop below cancels only id 0.
            int alarmMax = preferences.getInt("KEY_MAX_ALARM_ID", 0);
            int alarmStart = preferences.getInt("KEY_ALARM_ID_START", 0);

            preferences.edit().remove("KEY_MAX_ALARM_ID").commit();
            preferences.edit().remove("KEY_ALARM_ID_START").commit();

            // Resetting the counters makes the next TryGetAlarmID start a new base from the
            // current time.
            NotificationUtil.alarmCount = 0;
            NotificationUtil.alarmStart = 0;

            System.out.println("##clearallnmotify " + alarmStart + "-" + alarmMax);
            // The loop includes alarmMax, which TryGetAlarmID stores as one past the last id
            // handed out, so the last id is covered.
            for (int index = alarmStart; index <= alarmMax; index++) {
                AlarmTimerUtil.cancelAlarmTimer(context, "TIMER_ACTION", index);
            }
        } catch (Exception e) {
            // Any failure, including one midway through the cancel loop, is only logged and leaves
            // the remaining ids uncancelled.
            Log.e(TAG, "取消通知失败", e);
        }
    }


    /**
     * Schedules ten notifications titled test, from 20 ms up to 100000 ms after now, each showing
     * its delay as content, with no repeat. Each gets a fresh id from TryGetAlarmID and opens the
     * calling activity's class.
     */
    public static void SendNotification(Activity activity) {
        System.out.println("###send notification start");

        notifyObjects = new HashMap<>();

        long current = System.currentTimeMillis();
        long delay[] = {20, 30, 60, 3000, 6000, 12000, 30000, 50000, 60000, 100000};
        for (int i = 0; i < delay.length; ++i) {
            long next = current + delay[i];

            NotifyObject tempObject = new NotifyObject();
            tempObject.type = TryGetAlarmID(activity);
            tempObject.title = "test";
            tempObject.subText = "";
            tempObject.content = "" + delay[i];
            tempObject.firstTime = next;
            tempObject.activityClass = activity.getClass();
            tempObject.icon = GetIconID();
            notifyObjects.put(tempObject.type, tempObject);
        }
        NotificationUtil.notifyByAlarm(activity, notifyObjects, 0);
    }


    /**
     * Schedules one notification delay milliseconds from now. A repeatInterval above 0 makes it
     * repeat at that many milliseconds, measured from the first trigger.
     */
    public static void SendNotification(Activity activity, String title, String content, long delay, long repeatInterval) {
        System.out.println("###send notification start:" + title + "," + content + "," + delay);
        notifyObjects = new HashMap<>();

        long current = System.currentTimeMillis();
        long next = current + delay;

        NotifyObject tempObject = new NotifyObject();
        tempObject.type = TryGetAlarmID(activity);
        tempObject.title = title;
        tempObject.subText = "";
        tempObject.content = content;
        tempObject.firstTime = next;
        tempObject.activityClass = activity.getClass();
        tempObject.icon = GetIconID();
        notifyObjects.put(tempObject.type, tempObject);
        System.out.println("###send notification notifyalarm:" + title + "," + content + "," + tempObject.type);
        NotificationUtil.notifyByAlarm(activity, notifyObjects, repeatInterval);
    }

    /**
     * Returns the token cached in RemoteMessageMgr if there is one. Otherwise it starts an
     * asynchronous Firebase request and returns null at once, and the token arrives later through
     * RemoteMessageMgr.SendToken.
     */
    public static String AskForToken() {
        String token = null;
        System.out.println("## AskForToken start ");
        token = RemoteMessageMgr.Instance().GetDeviceToken();
        System.out.println("## AskForToken deviceToken is " + token);
        if (token != null) {
            return token;
        }

        try {
            System.out.println("## AskForToken ask for firebase start ");
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (task != null) {
                        try {
                            // getResult throws if the task failed; that exception is caught and
                            // printed, so no token is sent.
                            InstanceIdResult tresult = task.getResult();
                            String token = tresult.getToken();
                            System.out.println("## get token is " + token);
                            RemoteMessageMgr.Instance().SendToken(token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * subscribeToTopic runs asynchronously and its result is not observed; only a failure thrown
     * at call time is caught.
     */
    public static void SetTopic(String topic) {
        try {
            System.out.println("####xiaomi set topic:" + topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands out consecutive alarm ids from a base of the current Unix time in seconds, set on the
     * first call after start or reset. With base S, the first call returns S and stores max S+1,
     * and the second returns S+1 and stores S+2. A new process starts a new base and overwrites
     * KEY_ALARM_ID_START, so the stored range then covers only ids from the latest base.
     */
    public static int TryGetAlarmID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (NotificationUtil.alarmStart == 0) {
            NotificationUtil.alarmStart = (int) (System.currentTimeMillis() / 1000);
            System.out.println("#create alarmstart " + NotificationUtil.alarmStart);
            editor.putInt("KEY_ALARM_ID_START", alarmStart);
        }
        int id = NotificationUtil.alarmStart + NotificationUtil.alarmCount++;
        editor.putInt("KEY_MAX_ALARM_ID", alarmStart+alarmCount);
        editor.commit();
        return id;
    }

    /**
     * Looks up a resource id by reflection on the generated R class. For example,
     * com.talnora.akdy, drawable and ic_notification read the field ic_notification of
     * com.talnora.akdy.R$drawable. Any failure is logged and yields 0.
     */
    public static int getCompentID(String packName, String filetype, String fileName) {
        int id = 0;
        try {
            Class<?> cls = Class.forName(packName + ".R$" + filetype);
            Field resourceField = cls.getField(fileName);
            id = resourceField.getInt(cls);
        } catch (Exception e) {
            Log.e("Error", "缺少" + fileName + "文件!");
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Only the drawable lookup is returned; the mipmap id is fetched just for the log line, so a
     * missing drawable gives 0.
     */
    static int GetIconID() {
        int defaultImg = getCompentID("com.talnora.akdy", "drawable", "ic_notification");
        int defaultImg2 = getCompentID("com.talnora.akdy", "mipmap", "ic_notification");
        System.out.println("#GetSystem icon is " + defaultImg+","+defaultImg2);
        return defaultImg;
    }
}
