/*
 * A lazily created singleton that fills a UDevice from build fields, the wlan0 hardware address,
 * screen density, the Android ID and the CPU id passed in. The device id is the MD5 of the Android
 * ID's bytes.
 */
package com.peldadex.sdk.analytics;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.peldadex.wali.gamecenter.report.utils.MD5;

import java.net.NetworkInterface;

/**
 * Collects the device values of UDevice.
 */
public class UDManager {
    private static UDManager instance;

    private UDManager() {
    }

    public static UDManager getInstance() {
        if (instance == null) {
            instance = new UDManager();
        }
        return instance;
    }

    /**
     * The IMEI needs a phone-state permission the SDK does not ask for, so its hashes stay empty.
     */
    public UDevice collectDeviceInfo(Activity activity, String cpuid) throws Exception {
        UDevice device = new UDevice();
        device.os = "Android " + Build.VERSION.RELEASE;
        device.deviceType = Build.MODEL;
        device.mac = getMac();
        device.deviceDpi = String.valueOf(activity.getResources().getDisplayMetrics().densityDpi);
        device.sn = Build.SERIAL;
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android ID becomes empty, so getBytes below never runs on null.
        device.androidId = androidId == null ? "" : androidId;
        device.cpuId = cpuid;
        device.deviceID = MD5.getMD5(device.androidId.getBytes());
        device.imeiSha1 = "";
        device.imeiMd5 = "";
        return device;
    }

    private String getMac() throws Exception {
        // A missing interface or address gives an empty string; a SocketException from the lookup
        // reaches the caller.
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] address = wlan == null ? null : wlan.getHardwareAddress();
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            // Each byte becomes two lowercase hex digits joined by colons; the bytes 0x02, 0x00,
            // 0xAB give "02:00:ab", and negative bytes print unsigned.
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
