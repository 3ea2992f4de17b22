/*
 * Internal result callbacks that MiGameSdk posts to the main thread and calls on its registered
 * listener. MiGamePlatform's adapter maps each of them one to one onto the game's MiGameListener,
 * so a new event needs a method here, a dispatcher in MiGameSdk and a matching MiGameListener
 * method.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;

import java.util.Map;

/**
 * 用于sdk回调统一接口
 */
public interface MiGameSdkListener {

    void onInitCompleted(int code, String msg);

    void onLoginCompleted(int code, MiGameUser userData);

    void onLogoutCompleted(int code, String msg);

    void onPayCompleted(int code, String msg, MiGamePurchase purchases);

    void onQueryProductsCompleted(int code, Map<String, MiGameProduct> productMap);

    void onShareCompleted(int code, String shareMsg);

    void onVisitorTriggerLoginCompleted(boolean codeSuccess, OnVisitorLoginCallback listener);

    void onVisitorTriggerBindCompleted(int code, MiGameUser userBean, OnVisitorBindCallback listener);

}
