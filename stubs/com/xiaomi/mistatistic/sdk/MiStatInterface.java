// Stand-in for Xiaomi's statistics client (com.xiaomi.mistatistic.sdk.MiStatInterface), whose
// uploads go to Xiaomi's statistics service, a host that is not here. It checks its set-up as the
// caller needs it and keeps every recorded event in memory (`events`, one line each) instead of
// uploading; it prints each one when logging is on.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MiStatInterface {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static String sAppId;
    private static String sChannel;
    private static boolean sLog;

    public static void initialize(Context context, String appId, String appKey, String channel,
                                  boolean useSystemUploadPolicy) throws MiStatException {
        if (context == null || appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            throw new MiStatException("context, appId and appKey are required");
        }
        sAppId = appId;
        sChannel = channel;
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableExceptionCatcher(boolean enabled) {
    }

    public static void enableLog(boolean enabled) {
        sLog = enabled;
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        record("count " + category + " " + key + " " + (params == null ? "{}" : new TreeMap<>(params)));
    }

    public static void recordPageStart(Context context, String page) throws MiStatException {
        checkInit();
        record("page_start " + page);
    }

    public static void recordPageEnd(Context context, String page) throws MiStatException {
        checkInit();
        record("page_end " + page);
    }

    public static void recordException(Throwable e) {
        record("exception " + e);
    }

    private static void checkInit() throws MiStatException {
        if (sAppId == null) {
            throw new MiStatException("initialize first");
        }
    }

    private static void record(String event) {
        if (sAppId == null) {
            return;
        }
        String line = "[" + sAppId + "/" + sChannel + "] " + event;
        events.add(line);
        if (sLog) {
            System.out.println("MiStat " + line);
        }
    }
}
