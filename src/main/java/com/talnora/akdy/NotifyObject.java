/*
 * Carries everything needed to post one notification and converts it to and from a byte stream
 * with Java serialization, so it can ride in an intent extra as a string. The ISO-8859-1 charset
 * maps each byte to one char and back, which keeps the round trip exact; to and from are the
 * matching pair.
 */
package com.talnora.akdy;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Notification object to notify
 */

public class NotifyObject implements Serializable {
    public String param;
    public String title;
    public String subText;
    public String content;
    public Long firstTime;
    public Integer type;
    /**
     * Starts as an empty list so callers can check its size without a null check; an empty list
     * means firstTime alone is used.
     */
    public List<Long> times;
    public Class<? extends Activity> activityClass;
    /**
     * Resource id of the small icon; as a primitive it is 0 when never set.
     */
    public @DrawableRes int icon;

    public NotifyObject() {
        times = new ArrayList<>();
    }

    public static byte[] toBytes(NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(notifyObject);
        oos.close();
        byte[] bytes = out.toByteArray();
        out.close();
        return bytes;
    }

    public static NotifyObject from(String bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(in);
        NotifyObject notifyObject = (NotifyObject) ois.readObject();
        ois.close();
        in.close();
        return notifyObject;
    }

    public static String to(NotifyObject obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(obj);
        oos.close();
        byte[] bytes = out.toByteArray();
        String result = new String(bytes, "ISO-8859-1");
        out.close();
        return result;
    }
}
