// Stand-in for Tencent Bugly's crash reporting client (the real one contacts its server at start):
// it only records that the game asked for crash reporting.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static String appId = null;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        System.out.println("CrashReport.initCrashReport " + appId + " debug=" + isDebug);
    }
}
