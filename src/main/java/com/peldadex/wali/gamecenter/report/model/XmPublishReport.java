package com.peldadex.wali.gamecenter.report.model;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.peldadex.wali.gamecenter.report.utils.MD5;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and locale values a publish report carries, read when it is made.
 */
public class XmPublishReport {
    public String ua;
    private String androidId;
    private String deviceId;
    private String uuid;
    private String location;
    private String lang;
    private String cpuid;

    /**
     * The device id and uuid derive from the Android id, so they stay the same for an install.
     */
    public XmPublishReport(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id becomes an empty string, so the MD5 and UUID below are still
        // computed.
        androidId = id == null ? "" : id;
        deviceId = MD5.getMD5(androidId.getBytes());
        // A name-based (version 3) UUID of the Android id bytes: the same id always gives the same
        // uuid.
        uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        Locale locale = Locale.getDefault();
        location = locale.getCountry();
        lang = locale.getLanguage();
        // Has the form "Android <release>; <model> Build/<build id>".
        ua = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID;
        cpuid = Build.HARDWARE;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLocation() {
        return location;
    }

    public String getLang() {
        return lang;
    }

    public String getCpuid() {
        return cpuid;
    }
}
