/*
 * Holds the device values in package-private fields that UDManager writes directly. Outside the
 * package they can only be read through the getters, and nothing here checks them.
 */
package com.peldadex.sdk.analytics;

/**
 * Device values sent with reports, as UDManager collected them.
 */
public class UDevice {
    String os;
    String deviceType;
    String mac;
    String deviceDpi;
    String sn;
    String androidId;
    String cpuId;
    /**
     * Holds the MD5 that UDManager computes from androidId, not the raw id.
     */
    String deviceID;
    String imeiSha1;
    String imeiMd5;

    public String getOs() {
        return os;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }

    public String getSn() {
        return sn;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCpuId() {
        return cpuId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getImeiSha1() {
        return imeiSha1;
    }

    public String getImeiMd5() {
        return imeiMd5;
    }
}
