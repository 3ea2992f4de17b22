package com.peldadex.sdk.constants;

import com.peldadex.sdk.PeldaDexSDK;

/**
 * Each URL is built on every call, so a server URL changed later in PeldaDexSDK takes effect at
 * once.
 */
public class UrlConstants {

    //检查是否能够游客登录
    public static String getCanTouristLoginUrl() {
        // The base URL is expected to have no trailing slash, since each path starts with "/".
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/canTouristLogin";
    }

    //游客登录
    public static String getTouristLoginUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/touristLogin";
    }

    //游客绑定
    public static String getTouristBindUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/touristBind";
    }

}
