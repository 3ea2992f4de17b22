/*
 * A login reaches a listener twice: onLoginResult gets the channel's raw result, then onAuthResult
 * gets the server's answer on the main thread.
 */
package com.peldadex.sdk.base;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.verify.UToken;

import java.util.Map;

/**
 * Every result PeldaDexSDK hands on to the listeners set or added on it.
 */
public interface IXMGameSDKListener {

    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onSwitchAccount();

    void onSwitchAccount(String result);

    /**
     * Called for every logout code; only code 8 also clears PeldaDexSDK's token.
     */
    void onLogout(int code, String msg);

    /**
     * Also called for failed authentications, so check isSuc before using the token.
     */
    void onAuthResult(UToken authResult);

    void onTouristBindCompleted(UToken authResult);

    void onShareCallback(int code, String msg);

    void onPrivacyCallback(int code, String msg);

    void onRechargeCallback(int code, PeldaDexOrder order);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onFetchProductCallback(int code, Map<String, PeldaDexProduct> productMap);

    void onCustomInitResult(String customInfo);

    void onFirstTouristLogin();
}
