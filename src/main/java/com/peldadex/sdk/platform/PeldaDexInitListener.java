/*
 * Declares fifteen callbacks, and the interface keeps no state. Most report an int code with a
 * message, a UToken, an order or a product map. onFirstTouristLogin and onDestroy take no
 * arguments, while onSwitchAccount and onCustomInitResult take one value each.
 */
package com.peldadex.sdk.platform;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.verify.UToken;

import java.util.Map;

/**
 * The game's callbacks for everything started through PeldaDexPlatform.
 */
public interface PeldaDexInitListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken userToken);

    void onSwitchAccount(UToken userToken);

    void onLogout(int code, String msg);

    void onPayResult(int code, String msg);

    void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products);

    void onRechargeResult(int code, PeldaDexOrder order);

    void onSinglePayResult(int code, PeldaDexOrder order);

    void onShareResult(int code, String msg);

    void onFirstTouristLogin();

    void onTouristBindResult(int code, UToken userToken);

    void onCustomInitResult(String msg);

    void onPrivacyResult(int code, String msg);

    void onDestroy();

    void onResult(int code, String msg);
}
