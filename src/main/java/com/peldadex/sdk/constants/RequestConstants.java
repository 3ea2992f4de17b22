/*
 * Defines string keys for request parameters, statistics fields and device details. Each constant
 * holds only the key text; the values sent with these keys are supplied by the code that uses
 * them.
 */
package com.peldadex.sdk.constants;

public class RequestConstants {
    public static final String APPID = "appID";
    public static final String CHANNELID = "channelID";
    public static final String SUBCHANNELID = "subChannelID";
    public static final String EXTENSION = "extension";
    public static final String SDK_UNIQUE_IDENTIFY = "uniqueIdentify";
    /**
     * The key text can differ from the constant's name, so the server sees the string value, not
     * the identifier.
     */
    public static final String SDK_VERSON_CODE = "sdkVersionCode";

    /**
     * The statistics and device keys that follow are bare field names with no prefix, so they are
     * told apart from the request keys above only by where they are used.
     */
    public static final String STATISTICS_DEVICE_ID = "deviceID";
    public static final String STATISTICS_UA = "ua";
    public static final String STATISTICS_LOCATION = "location";
    public static final String STATISTICS_LANG = "lang";
    public static final String STATISTICS_DEVICEINFO = "deviceInfo";
    public static final String CHANNELCONFIGDESCID = "channelConfigDescId";
    public static final String STATISTICS_UUID = "uuid";
    public static final String USER_ID = "userId";
    public static final String BRAND = "brand";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String PRODUCT = "product";
    public static final String ANDROID_ID = "androidId";
}
