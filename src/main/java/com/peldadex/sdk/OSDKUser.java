/*
 * A user plugin built on OSDK. Constructing it starts platform init with the given activity, and
 * after that each call forwards to the shared OSDK singleton, whose listener reports results to
 * PeldaDexSDK. exit falls back to PeldaDexUserAdapter, and showAccountCenter returns true without
 * calling anything.
 */
package com.peldadex.sdk;

import android.app.Activity;

import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.utils.Arrays;

public class OSDKUser extends PeldaDexUserAdapter {
    private String[] supportedMethods = {
            "login",
            "logout",
            "switchLogin",
            "loginCustom",
            "openUserCenter"
    };
    /**
     * Constructing the plugin is what starts platform init, so it must happen before login or any
     * other call reaches the platform. Every new instance starts init again.
     */
    public OSDKUser(Activity context) {
        OSDK.getInstance().initSDK(context);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        OSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String configName) {
        OSDK.getInstance().loginCustom(configName);
    }

    @Override
    public void openUserCenter() {
        OSDK.getInstance().openUserCenter();
    }

    @Override
    public void logout() {
        OSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void switchLogin() {
        OSDK.getInstance().switchLogin();
    }

    @Override
    public void setCanClickToSwitchAccount(boolean can) {
        OSDK.getInstance().setCanClickToSwitchAccount(can);
    }

    /**
     * Forwards to OSDK, which starts init itself if none has begun and then asks the platform to
     * bind the visitor.
     */
    @Override
    public void acquireAccountMessage(IAcquireAccountListener listener) {
        OSDK.getInstance().acquireAccountMessage(listener);
    }

    @Override
    public boolean showAccountCenter() {
        return true;
    }
}
