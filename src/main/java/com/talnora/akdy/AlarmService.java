/*
 * Runs when an alarm set through AlarmTimerUtil fires: it reads the serialized NotifyObject from
 * the KEY_NOTIFY extra, decodes it and hands it to NotificationUtil to post the notification.
 * Missing or blank data is ignored.
 */
package com.talnora.akdy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

/**
 * Alarm generated service
 */

public class AlarmService extends Service {
    public AlarmService() {
    }

    /**
     * Returning null makes the service unbindable, so it is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("##get alarm notification " + startId);

        // The default sticky return value lets the system restart the service with a null intent,
        // so that case is skipped.
        if (intent == null) {
            System.out.println("##alarmService start with a null intent ");
            return super.onStartCommand(intent, flags, startId);
        }

        String notify = intent.getStringExtra("KEY_NOTIFY");

        if (notify == null || notify.trim().length() == 0) {
            return super.onStartCommand(intent, flags, startId);
        }

        try {
            NotifyObject notifyObject = NotifyObject.from(notify);
            if (notifyObject != null) {
                NotificationUtil.notifyByAlarmByReceiver(this, notifyObject);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
