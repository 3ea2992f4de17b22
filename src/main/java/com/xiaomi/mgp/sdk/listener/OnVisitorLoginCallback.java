package com.xiaomi.mgp.sdk.listener;

/**
 * 游客登录回调
 */
public interface OnVisitorLoginCallback {
    /**
     * 游客登录结果回调
     *
     * @param result         是否成功
     * @param authorizeCodes 授权码
     */
    void onVisitorLoginResult(boolean result, String authorizeCodes);
}
