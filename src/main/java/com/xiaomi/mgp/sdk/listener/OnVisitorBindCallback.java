/*
 * Reports whether a visitor account bind succeeded, with its identifiers.
 */
package com.xiaomi.mgp.sdk.listener;

/**
 * 游客绑定回调
 */
public interface OnVisitorBindCallback {

    void onVisitorBindResult(boolean result, String userId, String authorizeCode);
}
