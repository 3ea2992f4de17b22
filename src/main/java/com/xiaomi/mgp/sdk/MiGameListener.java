/*
 * Callbacks a game passes to MiGamePlatform.init. An adapter there forwards each MiGameSdkListener
 * event to the matching method here with unchanged arguments. MiGameSdk posts those events to the
 * main thread, so these methods run there, with codes taken from MiGameCode.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;

import java.util.Map;

public interface MiGameListener {

    //SDK初始化结果
    void onInitResult(int code, String msg);

    //SDK登陆结果
    void onLoginResult(int code, MiGameUser userBean);

    //SDK登出结果
    void onLogoutResult(int code, String msg);

    //SDK支付结果
    void onPayResult(int code, String msg, MiGamePurchase purchasesBean);

    //SDK商品信息查询结果
    void onQueryProductsResult(int code, Map<String, MiGameProduct> map);

    //分享结果
    void onShareResult(int code, String msg);

    //游客登陆
    void onVisitorLoginCallback(boolean codeSuccess, OnVisitorLoginCallback listener);

    //游客账号绑定回调结果
    void onVisitorBindCallback(int code, MiGameUser userBean, OnVisitorBindCallback listener);

}
