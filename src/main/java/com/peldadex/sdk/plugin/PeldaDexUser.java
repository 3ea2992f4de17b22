/*
 * A lazily created singleton that forwards login, account, exit and product calls to the IUser
 * instance that init obtains from PluginFactory. Any call made before init, or when no class is
 * configured, is only logged. The listener given to acquireAccountMessage is passed on to the
 * plugin unchanged.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IUser;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.log.Log;

/**
 * Holds the configured user plugin; every call is dropped, with a log line, when there is none.
 */
public class PeldaDexUser {
    private static PeldaDexUser instance;
    private IUser userPlugin;

    private PeldaDexUser() {
    }

    public static PeldaDexUser getInstance() {
        if (instance == null) {
            instance = new PeldaDexUser();
        }
        return instance;
    }

    public void init() {
        // Null when nothing is configured for the user type. A configured class that is not an
        // IUser fails this cast with ClassCastException, and one that cannot be built makes
        // initPlugin throw IllegalStateException. A second init replaces the held plugin.
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
    }

    public boolean isSupport(String method) {
        // Answers false without a log line when no plugin is held.
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    private boolean hasPlugin() {
        if (userPlugin == null) {
            Log.e("PeldaDexSDK", "the user plugin is not initialised");
        }
        return userPlugin != null;
    }

    public void login() {
        if (hasPlugin()) {
            userPlugin.login();
        }
    }

    public void login(String loginType) {
        if (hasPlugin()) {
            // The one-argument login goes to the plugin's loginCustom, not to its login.
            userPlugin.loginCustom(loginType);
        }
    }

    public void logout() {
        if (hasPlugin()) {
            userPlugin.logout();
        }
    }

    public void switchLogin() {
        if (hasPlugin()) {
            userPlugin.switchLogin();
        }
    }

    public void openUserCenter() {
        if (hasPlugin()) {
            userPlugin.openUserCenter();
        }
    }

    public boolean showAccountCenter() {
        // Without a plugin this logs and returns false. Otherwise it returns the plugin's own
        // answer.
        return hasPlugin() && userPlugin.showAccountCenter();
    }

    public void submitExtraData(UserExtraData data) {
        if (hasPlugin()) {
            userPlugin.submitExtraData(data);
        }
    }

    public void exit() {
        if (hasPlugin()) {
            userPlugin.exit();
        }
    }

    public void queryProducts() {
        if (hasPlugin()) {
            userPlugin.queryProducts();
        }
    }

    public void setCanClickToSwitchAccount(boolean can) {
        if (hasPlugin()) {
            userPlugin.setCanClickToSwitchAccount(can);
        }
    }

    public void acquireAccountMessage(IAcquireAccountListener listener) {
        if (hasPlugin()) {
            userPlugin.acquireAccountMessage(listener);
        }
    }
}
